package de.torratix.rcp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.widget.RcpServiceBridge;
import de.torratix.rcp.stubs.AmplifierStandIn;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.StandIns;
import de.torratix.rcp.stubs.WebStandIns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.upnp.control.DeviceRegistry;

/**
 * A run of the web-service jobs: the media server, the amplifier on its network input (the user's
 * default renderer) and the HTTP hosts, then the app from its launcher.
 */
public final class WebJobsRun {

    /**
     * Only static helpers; never instantiated.
     */
    private WebJobsRun() {
    }

    /** Starts the stand-ins; the news item is dated newsDate (yyyyMMdd). */
    public static WebStandIns startStandIns(String newsDate) {
        try {
            // A fresh temporary directory holds the generated audio for each run.
            File audio = Files.createTempDirectory("web-jobs-audio").toFile();
            StandIns.generateAudio(audio, true);
            MediaServerStandIn server = MediaServerStandIn.start(audio);
            AmplifierStandIn.Settings amplifier = new AmplifierStandIn.Settings();
            amplifier.input = 7; // the network input: the library tabs
            AmplifierStandIn.start(amplifier);
            return WebStandIns.start(WebStandIns.DEFAULT_PORT, newsDate, server, WebStandIns.DEFAULT_TORLENIA_USER,
                    WebStandIns.DEFAULT_TORLENIA_PASSWORD);
        } catch (IOException e) {
            // Wraps the checked exception so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static void stopStandIns() {
        // Stops in the reverse order of startStandIns.
        WebStandIns.stop();
        AmplifierStandIn.stop();
        MediaServerStandIn.stop();
    }

    /**
     * Launches the app with the amplifier as default renderer and waits until it is selected; when
     * the start's search missed it, the user picks it from the drawer's renderer list. The search
     * keeps 3 s, as in AmplifierApp.launch, so that it outlasts the amplifier's answer.
     */
    public static RcpActivity launchWithAmplifier() {
        String udn = AmplifierStandIn.get().getUdn();
        // The preferences are written and committed synchronously before the launch, so the app
        // reads them at start; DefaultUDN names the amplifier.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("upnp_search_time", "3").putString("DefaultUDN", udn).commit();
        AppHost.confineNetwork();
        // The launched controller's activity is the main screen here.
        RcpActivity main = (RcpActivity) AppHost.launch().get();
        // The waits below use a 30 s wall-clock deadline.
        long end = System.currentTimeMillis() + 30000;
        // the start's search missed it when the no-renderer message is up before it was found
        while (DeviceRegistry.getInstance().getSelectedAnyDevice() == null && System.currentTimeMillis() < end
                && !(DeviceRegistry.getInstance().getRendererByUdn(udn) != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()))
            AppHost.idle(250);
        // Still nothing selected means the search missed the amplifier or the deadline passed, so
        // the user picks it by hand.
        if (DeviceRegistry.getInstance().getSelectedAnyDevice() == null) {
            ListView drawer = main.findViewById(R.id.left_drawer);
            drawer.performItemClick(drawer.getChildAt(1), 1, 1); // change renderer
            // The renderer list appears as the latest alert dialog.
            AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
            // Clicks every entry whose text contains "Amplifier"; if several match, the last click
            // is the one that stands.
            for (int i = 0; i < pick.getListView().getCount(); i++)
                if (String.valueOf(pick.getListView().getItemAtPosition(i)).contains("Amplifier"))
                    pick.getListView().performItemClick(null, i, i);
            // The positive button confirms the choice.
            pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Waits up to 120 × 250 ms (30 s) for the service bridge to report that it is initialized.
        for (int i = 0; i < 120 && !RcpServiceBridge.initialized; i++)
            AppHost.idle(250);
        // Extra time for the work that follows once the bridge is up.
        AppHost.idle(1500);
        return main;
    }

    /** Shows the library tab and returns its list. */
    public static AbsListView library(RcpActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("library");
        // Gives the library tab 1000 ms to build its list.
        AppHost.idle(1000);
        return main.findViewById(R.id.library_abslistview);
    }

    /** Waits until the list shows at least count rows. */
    public static void awaitRows(AbsListView list, int count, long timeoutMillis) {
        // Returns silently on timeout, so callers must check the count themselves.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (list.getCount() < count && System.currentTimeMillis() < end)
            AppHost.idle(200);
    }

    /** Waits until a row shows text; returns its position, -1 if none came. */
    public static int awaitRow(AbsListView list, String text, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (rowOf(list, text) < 0 && System.currentTimeMillis() < end)
            AppHost.idle(200);
        // Checked once more after the loop, so a row that arrives on the last poll still counts.
        return rowOf(list, text);
    }

    /** The position of the first row whose item shows text, -1 if none. */
    public static int rowOf(AbsListView list, String text) {
        // Compares the item's toString, or "null" for a null item, by substring, and the first
        // match wins.
        for (int i = 0; i < list.getCount(); i++)
            if (String.valueOf(list.getItemAtPosition(i)).contains(text))
                return i;
        return -1;
    }

    /** A finger tap on the row at pos, scrolled into view first. */
    public static void tap(AbsListView list, int pos) {
        // Scrolls the row into view so that a child view exists for it.
        list.setSelection(pos);
        AppHost.idle(200);
        // The child index is the position minus the first visible position.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The press lasts 50 ms of event time, and the list gets 400 ms afterwards to react.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(400);
    }
}
