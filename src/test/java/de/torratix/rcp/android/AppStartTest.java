/*
 * Starts the app through AppHost.launch under Robolectric and checks the first screen and the
 * layouts of the other screens. The first test checks that launching gives an RcpActivity with an
 * action bar and a six-entry drawer, and that the service has put up a foreground notification.
 * The second switches the main screen's tab mode to each of two tab sets, selects every tab by tag
 * and checks that its fragment's view holds the volume controller. It then builds each secondary
 * activity through setup and looks for one view or preference in it.
 */
package de.torratix.rcp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.torratix.rcp.android.activity.HelpActivity;
import de.torratix.rcp.android.activity.NewsActivity;
import de.torratix.rcp.android.activity.OpenBookmarkActivity;
import de.torratix.rcp.android.activity.OpenPlaylistActivity;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.activity.RcpPreferencesActivity;
import de.torratix.rcp.stubs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainScreenWithTheServiceInTheForeground() {
        // nothing answers on this machine, so the news check finds no feed
        Activity main = AppHost.launch().get();

        assertTrue(main instanceof RcpActivity);
        assertNotNull(shadowOf(AppHost.service.get()).getLastForegroundNotification());
        assertNotNull(((AppCompatActivity) main).getSupportActionBar());
        ListView drawer = main.findViewById(R.id.left_drawer);
        // A change to the number of drawer entries must change this count.
        assertEquals(6, drawer.getAdapter().getCount());
    }

    @Test
    public void everyScreenInflatesFromItsLayout() {
        RcpActivity main = (RcpActivity) AppHost.launch().get();
        // the tab sets of the network input and of the tuner
        for (int mode : new int[]{131072, 262144}) {
            // Each mode brings its own tab set; the tag lists below must match the tabs that mode
            // creates, or findFragmentByTag returns null and the next lines throw.
            main.setTabMode(mode);
            for (String tag : mode == 131072 ? new String[]{"control", "library", "playlist", "player"}
                    : new String[]{"control", "fmRadio"}) {
                ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
                Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
                // The tag is the assertion message, naming the tab whose layout lacks the volume
                // controller.
                assertNotNull(tag, tab.getView().findViewById(R.id.volume_controller));
            }
        }

        assertNotNull(((PreferenceActivity) Robolectric.buildActivity(RcpPreferencesActivity.class).setup().get())
                .findPreference("upnp_search_time"));
        assertNotNull(Robolectric.buildActivity(OpenBookmarkActivity.class).setup().get().findViewById(android.R.id.list));
        assertNotNull(Robolectric.buildActivity(OpenPlaylistActivity.class).setup().get().findViewById(R.id.playlist_listview));
        assertNotNull(Robolectric.buildActivity(HelpActivity.class).setup().get().findViewById(R.id.wv_news));
        // Unlike the other screens, NewsActivity is built from an intent carrying a newsfeedURL
        // extra.
        Intent news = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("newsfeedURL", "http://www.vendor.example");
        assertNotNull(Robolectric.buildActivity(NewsActivity.class, news).setup().get().findViewById(R.id.btn_close));
    }
}
