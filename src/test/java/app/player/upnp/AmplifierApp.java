/*
 * Test helpers shared by the amplifier tests. They set preferences and the battery state, launch
 * the app, and drive the main looper until a renderer is selected or a dialog appears. They then
 * read the tab host, the volume label and the text fields of the running screen. launch comes
 * first and launchSynced builds on it, while the tab and view readers work on the activity it
 * returned. The selected device and the dialogs are read from the DeviceRegistry singleton and
 * from Robolectric's list of shown dialogs.
 */
package app.player.upnp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RendererJobSupport;
import de.torratix.rcp.stubs.AmplifierStandIn;
import de.torratix.rcp.stubs.AppHost;

/** Starts the app against the stand-in amplifier, as the amplifier jobs begin, and reads its screen. */
public final class AmplifierApp {

    private AmplifierApp() {
    }

    /**
     * Starts the amplifier (its Torlenia flag off), then the app from its launcher with a short
     * sync wait, the battery prompt answered by the system; returns the main screen once the app
     * has selected a renderer. The search keeps 3 s: its two rounds then outlast the up to 5 s (the
     * search's MX) that a device may wait before it answers.
     */
    public static Activity launch(AmplifierStandIn.Settings settings) {
        // Set before start, so the amplifier comes up with the flag already off.
        settings.torlenia = false;
        AmplifierStandIn.start(settings);
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the app reads them at
        // launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("upnp_search_time", "3")
                .putString("torratix_renderer_sync_timeout", "1").putBoolean("show_torratix_news", false).commit();
        // Robolectric's PowerManager shadow reports the app as exempt from battery optimizations.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        AppHost.confineNetwork();
        Activity main = AppHost.launch().get();
        // A 20 s deadline; the loop ends earlier once a device is selected or any dialog is shown.
        long end = System.currentTimeMillis() + 20000;
        while (DeviceRegistry.getInstance().getSelectedAnyDevice() == null && ShadowDialog.getLatestDialog() == null
                && System.currentTimeMillis() < end)
            AppHost.idle(250);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Presses the positive button only when no device was selected and the dialog is an
        // androidx AlertDialog; other dialogs are left alone.
        if (DeviceRegistry.getInstance().getSelectedAnyDevice() == null && prompt instanceof AlertDialog) {
            // the search ended before the amplifier's answer came: the user rescans
            ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Fails the test when no renderer is chosen within a further 20 s.
        assertNotNull(AppHost.awaitRenderer(20000));
        return main;
    }

    /** Starts as launch does and waits until the sync is done and the amplifier is ready. */
    public static Activity launchSynced(AmplifierStandIn.Settings settings) {
        Activity main = launch(settings);
        // Checks getSelectedDevice here, not getSelectedAnyDevice as launch does.
        await(() -> AmplifierStandIn.get().getTunnel().isSynced()
                && DeviceRegistry.getInstance().getSelectedDevice() != null);
        // Idles another 500 ms after the condition holds.
        AppHost.idle(500);
        return main;
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static void await(BooleanSupplier condition) {
        // If the condition never holds within 10000 ms, assertTrue fails the test.
        assertTrue(RendererJobSupport.await(condition, 10000));
    }

    /** The tags of the main screen's tabs, in order. */
    public static String tabs(Activity main) {
        TabHost host = main.findViewById(android.R.id.tabhost);
        StringBuilder tags = new StringBuilder();
        // The current tab is saved because the loop switches tabs to read each tag, and it is
        // restored afterwards.
        int current = host.getCurrentTab();
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            host.setCurrentTab(i);
            // A space goes before every tag but the first, giving for example "control library
            // playlist player".
            tags.append(i > 0 ? " " : "").append(host.getCurrentTabTag());
        }
        host.setCurrentTab(current);
        return tags.toString();
    }

    /** The user taps the main screen's tab with the tag. */
    public static void openTab(Activity main, String tag) {
        TabHost host = main.findViewById(android.R.id.tabhost);
        // The check runs before each click, so nothing is clicked when the tab is already open,
        // and there is at most one click per tab.
        for (int i = 0; i < host.getTabWidget().getTabCount() && !tag.equals(host.getCurrentTabTag()); i++) {
            host.getTabWidget().getChildTabViewAt(i).performClick();
            // Lets the tab switch take effect before the next check.
            AppHost.idle(200);
        }
        assertTrue(tag.equals(host.getCurrentTabTag()));
    }

    /** The text the volume knob shows. */
    public static String volumeLabel(View screen) {
        try {
            // labelText is read by reflection on ImageViewLabel, a class looked up by name; the
            // view with id volume_label must be of that class.
            Field text = Class.forName("de.torratix.rcp.android.widget.ImageViewLabel").getDeclaredField("labelText");
            text.setAccessible(true);
            return (String) text.get(screen.findViewById(R.id.volume_label));
        } catch (ReflectiveOperationException e) {
            // Any lookup or access failure becomes an unchecked exception that fails the test.
            throw new IllegalStateException(e);
        }
    }

    /** The first text field below the view, or null. */
    public static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup) {
            // Depth-first search: each child is searched fully before the next one, so the first
            // EditText in child order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
