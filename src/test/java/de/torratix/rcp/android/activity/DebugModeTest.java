/*
 * Checks debug mode from end to end: the user turns it on in Settings, the app restarts and warns
 * with the log directory, and the log file records the Internet Protocol setting. Quitting then
 * offers to send the log, which opens a send intent with the file attached through the app's
 * content provider. Each step waits on the previous one through AppHost and UserSteps polling.
 */
package de.torratix.rcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import app.util.DebugLog;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.UserSteps;
import de.torratix.rcp.stubs.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Debug mode: the log file, the warning at start and the offer to send the log on quit. */
@RunWith(RobolectricTestRunner.class)
public class DebugModeTest {

    @Test
    public void debugModeLogsToAFileAndOffersToSendItOnQuit() throws Exception {
        // A one-second search makes the start's dialog come quickly.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("upnp_search_time", "1").commit();
        ActivityController<? extends Activity> main = AppHost.launch();
        ((androidx.appcompat.app.AlertDialog) UserSteps.awaitDialog(15000))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(500);

        PreferenceActivity settings = UserSteps.openSettings(main);
        ((ListPreference) settings.findPreference("upnp_ip_address_mode")).setValue("1");
        ((CheckBoxPreference) settings.findPreference("debug_mode")).setChecked(true);
        // Closing hands the result to the main screen, which restarts the app because debug mode
        // changed.
        UserSteps.closeSettings(main, settings);
        // the app starts again through its splash screen, now logging
        Activity splash = AppHost.next(main.get(), 2000).get();
        // The splash screen leads on to the main screen within 10 s.
        Activity debugging = AppHost.next(splash, 10000).get();
        // The toast text is the warning string followed directly by the log directory's absolute
        // path.
        assertTrue(ShadowToast.showedToast(debugging.getString(R.string.prefs_debug_mode_waring)
                + AbsRcpActivity.logDir.getAbsolutePath()));
        // Polls up to 40 × 100 ms until the log file exists and holds the protocol line,
        // re-reading the file each time.
        for (int i = 0; i < 40 && (DebugLog.getLogFile() == null || !read(DebugLog.getLogFile()).contains("Internet Protocol")); i++)
            AppHost.idle(100);
        File log = DebugLog.getLogFile();
        assertEquals(AbsRcpActivity.logDir, log.getParentFile());
        // Address mode "1" is logged as IPv4 and IPv6.
        assertTrue(read(log).contains("Internet Protocol = UPNP_ADDRESS_IPV4_AND_IPV6"));

        // Row 5 of the drawer quits.
        UserSteps.drawer(debugging, 5);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(debugging.getString(R.string.msg_send_debug_log), shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent email = null;
        // The assignment inside the condition keeps the first started activity found, polling up
        // to 4 s.
        for (int i = 0; i < 40 && (email = shadowOf(debugging).getNextStartedActivity()) == null; i++)
            AppHost.idle(100);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is shared through the app's content provider, with the file name as the last
        // path segment.
        assertEquals("de.torratix.rcp.android.provider", attached.getAuthority());
        assertEquals(log.getName(), attached.getLastPathSegment());
        // Quitting also stops a service.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
