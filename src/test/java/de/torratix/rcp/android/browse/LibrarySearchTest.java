/*
 * Exercises search in the library tab under Robolectric. It first filters the 160-track folder
 * through the toolbar SearchView and adds the filtered titles to the queue with the view's "+" and
 * a confirming dialog. It then starts artist searches from a track's and an album's popup menu and
 * checks what Back does from their results. With caching of lists turned off, Back from an album
 * of the results must search again.
 */
package de.torratix.rcp.android.browse;

import static de.torratix.rcp.android.LibraryUser.await;
import static de.torratix.rcp.android.LibraryUser.awaitLibrary;
import static de.torratix.rcp.android.LibraryUser.titles;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.torratix.rcp.android.LibraryUser;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.StandIns;

/** Job 2: the search view's filter and its "+" in a long folder, the artist searches from item menus, and back to their results. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySearchTest {

    /**
     * The two entries shown once the server is opened, compared whenever the test returns there.
     */
    private static final List<String> ROOT = Arrays.asList("Albums", "Many Short Tones");

    @After
    public void stopStandIns() {
        StandIns.stopAll();
    }

    /**
     * Opens the row's overflow button and picks the entry by its visible label, so the strings
     * passed in must match the menu text exactly.
     */
    private static void menuOfRow(AbsListView list, int position, String entry) {
        LibraryUser.row(list, position).findViewById(R.id.item_popmenu_button).performClick();
        LibraryUser.popup(entry);
    }

    @Test
    public void filtersAddsTheShownTitlesAndSearchesByArtist() throws Exception {
        LibraryUser.startStandIns();
        RcpActivity main = LibraryUser.launch();
        LibraryUser.openTab(main, 1);
        AbsListView list = main.findViewById(R.id.library_abslistview);
        awaitLibrary(main, Arrays.asList("Stand-in Media Server"));
        LibraryUser.tap(list, 0);
        awaitLibrary(main, ROOT);
        LibraryUser.tap(list, 1);
        List<String> tones = new ArrayList<String>();
        for (int i = 1; i <= 160; i++)
            tones.add(String.format("Tone %03d", i));
        awaitLibrary(main, tones);

        // 160 titles are more than the search bar limit: the search entry shows and filters them
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Expanding the action view creates the SearchView that LibraryUser.find then locates in
        // the toolbar.
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = LibraryUser.find(toolbar, SearchView.class);
        // "Tone 15" matches "Tone 150" to "Tone 159" only, because the zero-padded "Tone 015" does
        // not contain it, so ten rows remain.
        search.setQuery("Tone 15", false);
        ListView album = main.findViewById(R.id.library_listview_album);
        List<String> shown = new ArrayList<String>();
        for (int i = 150; i <= 159; i++)
            shown.add("Tone " + i);
        await(() -> titles(album).equals(shown), 5000);
        // The "+" is taken to be the last child of the search view's first child.
        ViewGroup plate = (ViewGroup) search.getChildAt(0);
        View plus = plate.getChildAt(plate.getChildCount() - 1);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed, the queue must hold exactly the ten filtered titles in
        // their shown order.
        await(() -> LibraryUser.queue().equals(shown), 10000);
        // Once the search is done, the album shows all 160 tracks again.
        await(() -> album.getAdapter().getCount() == 160, 5000);

        // from a track's menu: the albums and the titles of its artist
        main.onBackPressed();
        awaitLibrary(main, ROOT);
        LibraryUser.tap(list, 0);
        List<String> albums = Arrays.asList("Evening Tones", "Morning Tones");
        awaitLibrary(main, albums);
        LibraryUser.tap(list, 1);
        List<String> morning = Arrays.asList("Dawn Chorus", "First Coffee", "Open Window");
        awaitLibrary(main, morning);
        // Row 0 of "Morning Tones" opens the artist's albums, which must be only that album.
        menuOfRow(album, 0, "Show albums by Aurora Test Ensemble");
        awaitLibrary(main, Arrays.asList("Morning Tones"));
        LibraryUser.tap(list, 0);
        awaitLibrary(main, morning);
        menuOfRow(album, 2, "Show titles by Aurora Test Ensemble");
        // Before the titles are checked, the view switcher must show its first child again.
        await(() -> ((ViewSwitcher) main.findViewById(R.id.library_viewswitcher)).getDisplayedChild() == 0, 10000);
        awaitLibrary(main, morning);

        // from an album's menu: the albums of its artist
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.library_breadcrumb)).getChildAt(0)).getChildAt(1).performClick();
        awaitLibrary(main, ROOT);
        LibraryUser.tap(list, 0);
        awaitLibrary(main, albums);
        // with lists no longer cached, back from an album of the results searches again
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("cacheDidlNodes", false).commit();
        menuOfRow(list, 0, "Show albums by Dusk Signal Choir");
        awaitLibrary(main, Arrays.asList("Evening Tones"));
        LibraryUser.tap(list, 0);
        // The album opened from the results lists its three tracks.
        awaitLibrary(main, Arrays.asList("Long Shadows", "Street Lights", "Last Tram"));
        // Back from that album must show the search result again, found by searching once more.
        main.onBackPressed();
        awaitLibrary(main, Arrays.asList("Evening Tones"));
    }
}
