/*
 * Checks that each setting on the design screen shows up where the app uses it, running against a
 * local media server and renderer. The test changes the library design, cover size, statistics
 * footer, keep-screen-on flag and the two playlist settings in one visit, and closes the screen.
 * It then checks the window flags, the library grid and the footer. It plays the Albums folder to
 * check the sort order and that no next track is sent. Last, it switches the app design, which
 * restarts the app through another activity, and checks the theme of the activity that follows.
 */
package de.torratix.rcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.UserSteps;
import de.torratix.rcp.android.mute.AppUtils;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.AudioLibrary;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.StandIns;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings of the design screen take effect where the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesDesignTest {

    /**
     * Holds the generated audio served by the media server and is removed by JUnit after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after the test even when an assertion fails, so StandIns.stopAll is always reached.
        StandIns.stopAll();
    }

    @Test
    public void designSettingsTakeEffect() throws Exception {
        StandIns.generateAudio(folder.getRoot(), false);
        MediaServerStandIn server = MediaServerStandIn.start(folder.getRoot());
        // The renderer is started before launch so the app can find it during its first search.
        RendererStandIn renderer = RendererStandIn.start();
        AppHost.confineNetwork();
        ActivityController<? extends Activity> main = AppHost.launch();
        // The renderer's friendly name must be found within 15 s.
        assertEquals("Stand-in Renderer", AppHost.awaitRenderer(15000));

        // All six values are set in one settings visit; closing it at the next step is what
        // applies them together.
        PreferenceActivity settings = UserSteps.openSettings(main);
        ((ListPreference) settings.findPreference("library_design")).setValue("gridView");
        ((ListPreference) settings.findPreference("album_cover_size")).setValue("0");
        ((CheckBoxPreference) settings.findPreference("statistics_footer")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("keep_screen_on")).setChecked(true);
        ((ListPreference) settings.findPreference("playlist_sort_mode")).setValue("1");
        ((ListPreference) settings.findPreference("playlist_mode")).setValue("1");
        // Every check below depends on the app having read the new values when the settings screen
        // closed.
        UserSteps.closeSettings(main, settings);

        // Keep-screen-on must set FLAG_KEEP_SCREEN_ON in the window's flag bits; masking tests
        // just that bit.
        assertTrue((main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        UserSteps.tab(main.get(), "library");
        AbsListView library = main.get().findViewById(R.id.library_abslistview);
        // The "gridView" library design must swap the library list for a GridView.
        assertTrue(library instanceof GridView);
        // Cover size "0" hides the item icon as INVISIBLE, which keeps its space in the row,
        // rather than GONE.
        assertEquals(View.INVISIBLE, library.getChildAt(0).findViewById(R.id.item_icon).getVisibility());
        // Turning the statistics footer off removes it from the layout.
        assertEquals(View.GONE, main.get().findViewById(R.id.footer).getVisibility());

        // the Albums folder, sorted by artist: "Morning Tones" of "Aurora Test Ensemble" first;
        // without gapless playback the renderer gets no next track
        UserSteps.tap(library, 0);
        AppHost.idle(1500);
        UserSteps.tap(library, 0);
        AppHost.idle(1500);
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.popmenu_add_to_playlist_and_play, 0);
        // Polls up to 40 × 250 ms = 10 s for the renderer to report PLAYING.
        for (int i = 0; i < 40 && !renderer.getTransportState().equals("PLAYING"); i++)
            AppHost.idle(250);
        // The server's second album is the one the app lists first, because the app sorts by
        // artist; its first track must be the one playing.
        AudioLibrary.Entry first = server.getLibrary().getAlbums().get(1).getTracks().get(0);
        assertEquals(server.getResUrl(first), renderer.getCurrentUri());
        // The pause leaves time for a next track to be sent, so the empty next URI below does not
        // just come from checking too early.
        AppHost.idle(1500);
        assertEquals("", renderer.getNextUri());

        // The default design is light, so the switch to dark below can be told apart.
        assertTrue(AppUtils.isLightTheme(main.get()));
        settings = UserSteps.openSettings(main);
        ((ListPreference) settings.findPreference("app_design")).setValue("torratix_dark");
        UserSteps.closeSettings(main, settings);
        // Changing the design restarts the app: the activity after main, within 2 s, is the splash
        // screen, and the one after it, within 10 s, must use a dark theme.
        Activity splash = AppHost.next(main.get(), 2000).get();
        assertFalse(AppUtils.isLightTheme(AppHost.next(splash, 10000).get()));
    }
}
