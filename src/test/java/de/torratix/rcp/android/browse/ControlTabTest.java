/*
 * Drives each control on the amplifier's control tab and checks both the command that reaches
 * AmplifierTunnel and what the screen shows back. The test covers master volume from the hardware
 * keys and room 2 volume after the input is grouped. It also covers the input spinner and three
 * rows of the settings list through their dialogs, a bypass set at the device, and power off with
 * a confirmation and power on without one. Each step waits with AmplifierApp.await until the
 * tunnel state and the text on screen agree, so it cannot pass on a half-done update.
 */
package de.torratix.rcp.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.player.upnp.AmplifierApp;
import de.torratix.rcp.android.R;
import de.torratix.rcp.stubs.AmplifierStandIn;
import de.torratix.rcp.stubs.AmplifierTunnel;

@RunWith(RobolectricTestRunner.class)
public class ControlTabTest {

    @After
    public void stopAmplifier() {
        // Runs after the test, whatever its outcome.
        AmplifierStandIn.stop();
    }

    /** The value shown in the row of the settings list. */
    private static String row(Activity main, int position) {
        ListView list = main.findViewById(R.id.control_dnx_listview);
        // Reads the value from the adapter's SettingsRow, not from the row view, and trims it so
        // spacing does not affect the comparison.
        return ((SettingsRow) list.getAdapter().getItem(position)).getValue().trim();
    }

    /** The user opens the row's dialog, checks the choice and presses its positive button. */
    private static void choose(Activity main, int row, int choice) {
        ListView list = main.findViewById(R.id.control_dnx_listview);
        // Tapping the row opens its choice dialog. Checking the item and pressing positive is what
        // sends the command; only checking it sends nothing.
        shadowOf(list).performItemClick(row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().setItemChecked(choice, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pressKey(Activity main, int key) {
        // Both a down and an up event are sent, as a physical key press would send them.
        main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        main.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void eachControlSendsItsCommandAndTheDevicesAnswerShows() {
        AmplifierStandIn.Settings settings = new AmplifierStandIn.Settings();
        // Input 2 is the starting input; later steps switch it to 4.
        settings.input = 2;
        settings.pingIntervalMs = 0;
        Activity main = AmplifierApp.launchSynced(settings);
        View screen = main.getWindow().getDecorView();
        AmplifierTunnel tunnel = AmplifierStandIn.get().getTunnel();
        // The settings list is hidden until this button is pressed, and row() reads from it.
        main.findViewById(R.id.control_show_settings_button).performClick();
        assertEquals("Neutral", row(main, 0));

        // master volume, then room 2 once the input is grouped
        pressKey(main, KeyEvent.KEYCODE_VOLUME_UP);
        // One volume-up press must bring the tunnel to level 51 and the label to "-29 dB".
        AmplifierApp.await(() -> tunnel.getLevel() == 51 && "-29 dB".equals(AmplifierApp.volumeLabel(screen)));
        // Grouping input 2 at the device must make the room button visible.
        tunnel.setGrouped(2, true);
        View room = main.findViewById(R.id.control_room_button);
        AmplifierApp.await(() -> room.getVisibility() == View.VISIBLE);
        // After the room button is pressed, the volume keys control room 2: one press down gives
        // room level 29 and "-51 dB".
        room.performClick();
        pressKey(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        AmplifierApp.await(() -> tunnel.getRoom2Level() == 29 && "-51 dB".equals(AmplifierApp.volumeLabel(screen)));

        // input, user setting, equaliser, headphones
        Spinner inputs = main.findViewById(R.id.control_input_spinner);
        // Spinner index 3 is input 4, because the index starts at 0 and the input number at 1.
        inputs.setSelection(3);
        AmplifierApp.await(() -> tunnel.getInput() == 4 && "D4 - D4".equals(inputs.getSelectedItem()));
        // Choice 2 in row 0 sets user setting 3 for input 4, shown as "Bright"; the setting rows
        // now refer to the new input.
        choose(main, 0, 2);
        AmplifierApp.await(() -> tunnel.getSettingNumber(4) == 3 && "Bright".equals(row(main, 0)));
        choose(main, 1, 1);
        // Row 1 is bit 0 of byte 5 in input 4's channel definition: choice 1 sets it ("Enabled")
        // and choice 0 clears it ("Disabled").
        AmplifierApp.await(() -> (tunnel.getChannelDefinition(4)[5] & 1) == 1 && "Enabled".equals(row(main, 1)));
        choose(main, 1, 0);
        AmplifierApp.await(() -> (tunnel.getChannelDefinition(4)[5] & 1) == 0 && "Disabled".equals(row(main, 1)));
        choose(main, 2, 2);
        // Choice 2 in the headphones row sets headphones to 2, shown as "On 2".
        AmplifierApp.await(() -> tunnel.getHeadphones() == 2 && "On 2".equals(row(main, 2)));

        // bypass at the device
        View bypass = main.findViewById(R.id.control_bypass_text);
        // Bypass is switched at the device, not in the app, so only the device's answer can show
        // or hide the text.
        tunnel.setBypass(true);
        AmplifierApp.await(() -> bypass.getVisibility() == View.VISIBLE);
        tunnel.setBypass(false);
        AmplifierApp.await(() -> bypass.getVisibility() == View.GONE);

        // power off after the confirmation, power on without one
        View inputView = main.findViewById(R.id.control_input_view);
        main.findViewById(R.id.control_power_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Power off must both reach the tunnel and hide the input view as INVISIBLE.
        AmplifierApp.await(() -> !tunnel.isPowered() && inputView.getVisibility() == View.INVISIBLE);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.control_power_button).performClick();
        // The latest dialog is the same object as before, which shows that powering on opened no
        // new confirmation.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == confirmation);
        AmplifierApp.await(() -> tunnel.isPowered() && inputView.getVisibility() == View.VISIBLE);
    }
}
