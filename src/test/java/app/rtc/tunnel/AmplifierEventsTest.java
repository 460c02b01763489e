package app.rtc.tunnel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.player.upnp.AmplifierApp;
import de.torratix.rcp.android.R;
import de.torratix.rcp.stubs.AmplifierStandIn;
import de.torratix.rcp.stubs.AmplifierTunnel;

@RunWith(RobolectricTestRunner.class)
public class AmplifierEventsTest {

    @After
    public void stopAmplifier() {
        AmplifierStandIn.stop();
    }

    /** The text of the next dialog on screen, once it shows; the user then presses its button. */
    private static String nextDialogText(Dialog previous) {
        // Waits for a dialog other than previous that is showing. Passing null accepts the first
        // dialog, and passing the dialog just read keeps the same dialog from being returned
        // twice.
        AmplifierApp.await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    @Test
    public void theDevicesEventsReachTheScreenItsPingIsAnsweredAndFramesItCantTakeAreDropped() {
        AmplifierStandIn.Settings settings = new AmplifierStandIn.Settings();
        settings.input = 2;
        settings.pingIntervalMs = 0;
        Activity main = AmplifierApp.launchSynced(settings);
        View screen = main.getWindow().getDecorView();
        AmplifierTunnel tunnel = AmplifierStandIn.get().getTunnel();
        assertEquals("-30 dB", AmplifierApp.volumeLabel(screen));

        // -30 dB turned by -5 gives -35 dB on the label.
        tunnel.turnVolume(-5);
        AmplifierApp.await(() -> "-35 dB".equals(AmplifierApp.volumeLabel(screen)));
        // Mute replaces the label with "Mute", and unmuting restores -35 dB, so the level survives
        // muting.
        tunnel.pressMute();
        AmplifierApp.await(() -> "Mute".equals(AmplifierApp.volumeLabel(screen)));
        tunnel.pressMute();
        AmplifierApp.await(() -> "-35 dB".equals(AmplifierApp.volumeLabel(screen)));
        tunnel.selectInput(4);
        Spinner inputs = main.findViewById(R.id.control_input_spinner);
        // Input 4 from the device must appear as the spinner's selected item "D4 - D4".
        AmplifierApp.await(() -> "D4 - D4".equals(inputs.getSelectedItem()));

        tunnel.reportError(1);
        // Error code 1 reaches the user as this dialog text; pressing its button dismisses it
        // before the next event.
        assertEquals("Hardware error: Overload Right", nextDialogText(null));
        tunnel.showInfo("Firmware 1.02 ready");
        assertEquals("Device info: Firmware 1.02 ready", nextDialogText(ShadowDialog.getLatestDialog()));
        // ping returns the value sent, and the wait passes only once the app has answered with
        // that same value.
        int ping = tunnel.ping();
        AmplifierApp.await(() -> tunnel.getLastPong() == ping);

        // an unknown command, a data block request and a preset record without its index and
        // text: each is dropped and the tunnel reads on
        tunnel.sendRaw(new byte[]{2, (byte) 0x99, 7, 3});
        tunnel.sendRaw(new byte[]{2, 0x61, 'B', '0', '0', '1', 3});
        tunnel.sendRaw(new byte[]{2, 0x43, 9, 3});
        // From -35 dB a turn of +3 gives -32 dB, and it shows only if the tunnel kept reading
        // after the three dropped frames.
        tunnel.turnVolume(3);
        AmplifierApp.await(() -> "-32 dB".equals(AmplifierApp.volumeLabel(screen)));
    }
}
