/*
 * Robolectric test of the amplifier's sync when its tunnel is not on the expected port. The app
 * must ask for the port in an error dialog, reject a wrong one with a toast and store the right
 * one per device. It must also send the exact sync frames and set the tabs by the selected input.
 * retryWithPort drives the dialog, and AmplifierApp starts the app and reads the tabs.
 */
package app.player.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.torratix.rcp.stubs.AmplifierStandIn;
import de.torratix.rcp.stubs.AmplifierTunnel;

@RunWith(RobolectricTestRunner.class)
public class AmplifierSyncTest {

    @After
    public void stopAmplifier() {
        // Stops the amplifier after each test, so the next test starts it fresh.
        AmplifierStandIn.stop();
    }

    /** Types the port into the sync error dialog's field and presses Retry. */
    private static void retryWithPort(String port) {
        // Waits until the latest dialog is showing and contains a text field.
        AmplifierApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AmplifierApp.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = AmplifierApp.editText(dialog.getWindow().getDecorView());
        // Both calls expect the field prefilled with 54321, even the second one, after 60000 was
        // typed.
        assertEquals("54321", field.getText().toString());
        field.setText(port);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPortAskedForAfterAFailedConnectIsStoredAndTheSyncSetsTheTabsByTheInput() {
        AmplifierStandIn.Settings settings = new AmplifierStandIn.Settings();
        settings.tunnelPort = 55555;
        settings.input = 7; // NET
        settings.pingIntervalMs = 0;
        Activity main = AmplifierApp.launch(settings);
        AmplifierTunnel tunnel = AmplifierStandIn.get().getTunnel();
        String udn = AmplifierStandIn.get().getUdn();

        // nothing listens on the default port: the sync error dialog asks for the port
        retryWithPort("60000");
        Dialog refused = ShadowDialog.getLatestDialog();
        // Waits for a dialog other than the one where 60000 was entered.
        AmplifierApp.await(() -> ShadowDialog.getLatestDialog() != refused);
        assertTrue(ShadowToast.showedToast("No valid port"));
        // The tunnel port set in the settings above.
        retryWithPort("55555");

        AmplifierApp.await(() -> tunnel.isSynced() && AmplifierApp.tabs(main).equals("control library playlist player"));
        // The accepted port is stored under the device's UDN followed by _RCP-PORT.
        assertEquals("55555", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(udn + "_RCP-PORT", null));
        // power, device info, global definition, the 12 inputs' channel definitions, labels, FM
        // presets, bypass, language, sync done, mute
        assertEquals(Arrays.asList("20", "75", "10", "07 07", "07 08", "07 09", "07 0A", "07 0B", "07 0C", "07 0D",
                "07 0E", "07 0F", "07 10", "07 11", "07 12", "14", "40", "34", "36 65 6E 67", "51", "26"),
                tunnel.getReceivedFrames());

        // the tuner selected at the device: control and FM tabs
        tunnel.selectInput(8);
        // Changing the input at the device alone changes the tabs, with no action in the app.
        AmplifierApp.await(() -> AmplifierApp.tabs(main).equals("control fmRadio"));
    }
}
