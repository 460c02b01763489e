/*
 * Checks the FM tab against the amplifier's tuner: picking a preset, searching for the next and
 * previous station, saving a preset and tuning by holding the seek buttons. station() joins the
 * frequency, station name and RDS text as shown, and every step waits until both the tuner and
 * that text agree. Tuner frequencies are in hundredths of a megahertz, so 9480 is shown as "94.80
 * MHz". hold() presses a button for a moment and returns the frequency the tuner reached, and that
 * frequency is then checked against the screen.
 */
package de.torratix.rcp.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.player.upnp.AmplifierApp;
import de.torratix.rcp.android.R;
import de.torratix.rcp.stubs.AmplifierStandIn;
import de.torratix.rcp.stubs.AmplifierTunnel;
import de.torratix.rcp.stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FmTabTest {

    @After
    public void stopAmplifier() {
        // Runs after the test, whatever its outcome.
        AmplifierStandIn.stop();
    }

    /** Frequency, station name and RDS text as the FM tab shows them. */
    private static String station(Activity main) {
        // An empty name or RDS text leaves nothing between the separators, as in "95.00 MHz |  |
        // ".
        return ((TextView) main.findViewById(R.id.fm_frequency)).getText() + " | "
                + ((TextView) main.findViewById(R.id.fm_station_name)).getText() + " | "
                + ((TextView) main.findViewById(R.id.fm_rds_text)).getText();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment and the touch is at (1, 1), inside the
        // view's bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** The user holds the button down for a moment; returns the frequency the tuner is on after. */
    private static int hold(Activity main, int button) {
        View view = main.findViewById(button);
        // The 400 ms between down and up lets the tuner step while the button is held. The 500 ms
        // after lets the last step finish before the frequency is read.
        touch(view, MotionEvent.ACTION_DOWN);
        AppHost.idle(400);
        touch(view, MotionEvent.ACTION_UP);
        AppHost.idle(500);
        return AmplifierStandIn.get().getTunnel().getFrequency();
    }

    @Test
    public void presetsSearchAndTuningReachTheTunerAndItsStationShows() {
        AmplifierStandIn.Settings settings = new AmplifierStandIn.Settings();
        settings.input = 8; // FM
        settings.pingIntervalMs = 0;
        Activity main = AmplifierApp.launchSynced(settings);
        AmplifierTunnel tunnel = AmplifierStandIn.get().getTunnel();
        AmplifierApp.openTab(main, "fmRadio");
        Spinner presets = main.findViewById(R.id.fm_presets_spinner);
        // The starting station must be shown once the tab has synced with the tuner.
        AmplifierApp.await(() -> station(main).equals("88.50 MHz | LOOP FM | Loopback FM - test tones all day"));

        // the third preset picked from the list
        touch(presets, MotionEvent.ACTION_DOWN);
        touch(presets, MotionEvent.ACTION_CANCEL);
        presets.setSelection(2);
        // 9480 is the tuner's value for 94.80 MHz.
        AmplifierApp.await(() -> tunnel.getFrequency() == 9480
                && station(main).equals("94.80 MHz | TONE ONE | Tone One - sine waves"));

        // the next and the previous station found
        main.findViewById(R.id.skip_forward).performClick();
        // Skip forward finds the next station at 101.10 MHz, and skip back returns to 94.80.
        AmplifierApp.await(() -> station(main).equals("101.10 MHz | QUIET | Quiet FM - nothing but silence"));
        main.findViewById(R.id.skip_backward).performClick();
        AmplifierApp.await(() -> station(main).equals("94.80 MHz | TONE ONE | Tone One - sine waves"));

        // saved as the eighth preset under the station's name
        main.findViewById(R.id.fm_add_preset).performClick();
        // List item 7 is the eighth preset slot, shown as "08:" because the labels count from 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        AmplifierApp.await(() -> tunnel.getPresetFrequency(7) == 9480
                && "08: 94.80 MHz - TONE ONE".equals(presets.getAdapter().getItem(7)));
        // The preset keeps the station's name, TONE ONE, at the tuner too.
        assertEquals("TONE ONE", tunnel.getPresetName(7));

        // held up, then down: the tuner steps while the button is down
        int up = hold(main, R.id.seek_forward);
        // Holding seek forward must leave the tuner above 94.80 MHz.
        assertTrue(up > 9480);
        // No station is expected at the new frequency: 9500, for example, must show "95.00 MHz |
        // | ".
        AmplifierApp.await(() -> station(main).equals(String.format(Locale.US, "%.2f MHz |  | ", up / 100.0)));
        int down = hold(main, R.id.seek_backward);
        assertTrue(down < up);
        // Only the frequency is checked after going down, since a station found there could show a
        // name and RDS text.
        AmplifierApp.await(() -> station(main).startsWith(String.format(Locale.US, "%.2f MHz", down / 100.0)));
    }
}
