/*
 * Checks that the advanced settings screen changes how the app behaves, running against a local
 * media server with generated audio. The test sets a short UPnP search time before launch,
 * dismisses the first dialog and waits for a renderer. It then browses the Albums folder until a
 * cover reaches the disk cache, and clears that cache through the settings with a confirmation. It
 * sets a new search time, sync timeout and cache size, and checks each where the app reads it. The
 * cache size is read through displayOptions, the timeout through AppSettings, and the search time
 * through how long a rescan stays visible.
 */
package de.torratix.rcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.UserSteps;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.AudioLibrary;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.StandIns;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings of the advanced screen: UPnP search time, sync timeout, image cache. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesAdvancedTest {

    /**
     * Holds the generated audio that the media server serves; JUnit creates it before each test
     * and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test, including one that fails partway, so StandIns.stopAll is always
        // reached.
        StandIns.stopAll();
    }

    @Test
    public void advancedSettingsTakeEffect() throws Exception {
        // The audio has to exist before the server starts on the same folder, or the server has no
        // library to offer.
        StandIns.generateAudio(folder.getRoot(), false);
        MediaServerStandIn server = MediaServerStandIn.start(folder.getRoot());
        // commit() writes synchronously, so the one-second search time is stored before launch
        // reads it. The later rescan is measured against the value 4 set in the settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("upnp_search_time", "1").commit();
        AppHost.confineNetwork();
        // The first dialog shown after launch is waited for up to 15000 ms and closed with its
        // negative button; it is the androidx AlertDialog, not the framework one used later.
        ActivityController<? extends Activity> main = AppHost.launch();
        ((androidx.appcompat.app.AlertDialog) UserSteps.awaitDialog(15000))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A renderer name must turn up within 10 s before any browsing starts.
        assertNotNull(AppHost.awaitRenderer(10000));

        // the covers of the Albums folder go to the disk cache; clearing it asks first
        UserSteps.tab(main.get(), "library");
        // The same list view is reused for each level, so both taps target row 0 of whatever the
        // list shows at that moment.
        AbsListView library = main.get().findViewById(R.id.library_abslistview);
        UserSteps.tap(library, 0);
        // The pause lets the first level load before row 0 is tapped again, which opens the Albums
        // folder named in the comment above.
        AppHost.idle(1500);
        UserSteps.tap(library, 0);
        // The URL the server gives for the first album's art is the key looked up in the image
        // loader's disk cache.
        String cover = server.getArtUrl(server.getLibrary().getAlbums().get(0));
        // Polls for up to 40 × 250 ms = 10 s and stops as soon as the cover file is present.
        for (int i = 0; i < 40 && cached(cover) == null; i++)
            AppHost.idle(250);
        assertNotNull(cached(cover));
        PreferenceActivity settings = UserSteps.openSettings(main);
        Preference clear = settings.findPreference("clearImageCache");
        // Calls the preference's click listener directly instead of tapping its row; the
        // confirmation it opens must be the latest dialog for the positive click to reach it.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 200 ms idle gives the clear a chance to run before the cache is checked for the file
        // again.
        AppHost.idle(200);
        assertNull(cached(cover));

        ((EditTextPreference) settings.findPreference("upnp_search_time")).setText("4");
        ((ListPreference) settings.findPreference("torratix_renderer_sync_timeout")).setValue("3");
        ((EditTextPreference) settings.findPreference("image_cache_size")).setText("0");
        // The asserts below only hold once closing the settings has made the app read the changed
        // values.
        UserSteps.closeSettings(main, settings);
        // A cache size of "0" must turn disk caching off in the shared display options.
        assertFalse(RcpActivity.displayOptions.isCacheOnDisk());
        // The timeout list value is taken in seconds and stored in milliseconds: "3" becomes 3000.
        assertEquals(3000, app.client.AppSettings.connectTimeout);

        // a rescan now waits the 4 seconds
        View rescanning = main.get().findViewById(R.id.main_rescan_msg);
        // The start time is taken before the drawer tap, so the measured time covers the whole
        // rescan.
        long start = System.currentTimeMillis();
        // Drawer item 0 starts the rescan whose message is timed.
        UserSteps.drawer(main.get(), 0);
        // Waits up to 200 × 50 ms = 10 s for the message to appear.
        for (int i = 0; i < 200 && rescanning.getVisibility() != View.VISIBLE; i++)
            AppHost.idle(50);
        assertEquals(View.VISIBLE, rescanning.getVisibility());
        // Waits while the message shows, capped at 20 s from the start so a message that never
        // hides cannot hang the test.
        while (rescanning.getVisibility() == View.VISIBLE && System.currentTimeMillis() - start < 20000)
            AppHost.idle(50);
        long took = System.currentTimeMillis() - start;
        // With the search time set to "4", the message must have stayed at least 4000 ms.
        assertTrue(took >= 4000);
    }

    /**
     * Returns the disk cache's file for the URL; the asserts treat null as meaning the URL is not
     * cached.
     */
    private static java.io.File cached(String url) {
        return RcpActivity.getImageLoader().getDiskCache().get(url);
    }
}
