/*
 * Drives the library tab under Robolectric as a user would. It opens the single server and enters
 * the long folder, then checks that all 160 tracks, the album header, the statistics line and the
 * breadcrumb appear. It then leaves the folder by Back, by the up action and by the first
 * breadcrumb, reloads, and toggles between list and grid. Every step waits in
 * LibraryUser.awaitLibrary for the expected titles before the next tap, so no assertion races the
 * asynchronous loading.
 */
package de.torratix.rcp.android.browse;

import static de.torratix.rcp.android.LibraryUser.await;
import static de.torratix.rcp.android.LibraryUser.text;
import static de.torratix.rcp.android.LibraryUser.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.torratix.rcp.android.LibraryUser;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.StandIns;

/** Job 1: browsing the stand-in media server in the library tab. */
@RunWith(RobolectricTestRunner.class)
public class LibraryBrowseTest {

    @After
    public void stopStandIns() {
        // Runs after every test, pass or fail, so no server or renderer from one test is still
        // answering in the next.
        StandIns.stopAll();
    }

    /**
     * Blocks until the library shows exactly these titles, then returns the same list so a level
     * can be kept and compared when the test comes back to it.
     */
    private static List<String> shown(RcpActivity main, List<String> expected) {
        LibraryUser.awaitLibrary(main, expected);
        return expected;
    }

    private static String crumbs(RcpActivity main) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.library_breadcrumb)).getChildAt(0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++)
            out.append(i > 0 ? " > " : "").append(((TextView) tabs.getChildAt(i)).getText());
        return out.toString();
    }

    @Test
    public void browsesFoldersTheLongAlbumPageBackUpReloadAndGrid() throws Exception {
        LibraryUser.startStandIns();
        RcpActivity main = LibraryUser.launch();
        LibraryUser.openTab(main, 1);
        AbsListView list = main.findViewById(R.id.library_abslistview);
        shown(main, Arrays.asList("Stand-in Media Server"));

        // The library lists one entry at first, so row 0 is the server.
        LibraryUser.tap(list, 0);
        List<String> root = shown(main, Arrays.asList("Albums", "Many Short Tones"));
        assertEquals("Servers > Stand-in Media Ser...", crumbs(main));

        // the long folder is an album: every one of its 160 tracks arrives, the last one too
        LibraryUser.tap(list, 1);
        // Builds "Tone 001" to "Tone 160"; %03d zero-pads to match the titles in their shown
        // order.
        List<String> tones = new ArrayList<String>();
        for (int i = 1; i <= 160; i++)
            tones.add(String.format("Tone %03d", i));
        shown(main, tones);
        ListView album = main.findViewById(R.id.library_listview_album);
        // Row 159 is the last of 160, so its title proves the end of the long folder arrived and
        // not only a first page.
        assertEquals("Tone 160", text(LibraryUser.row(album, 159), R.id.item_title));
        ViewGroup header = main.findViewById(R.id.library_album_header);
        assertEquals("Many Short Tones", text(header, R.id.title));
        assertEquals("Tone Generator", text(header, R.id.artist));
        assertEquals("2022", text(header, R.id.year));
        // 2:40 is 160 seconds spread over the 160 titles.
        assertEquals("160 titles / 2:40", ((TextView) main.findViewById(R.id.statistics)).getText().toString());
        assertEquals("Servers > Stand-in Media Ser... > Many Short Tones", crumbs(main));

        // Back from the album returns to the folder that holds it, and the same two titles must
        // come back.
        main.onBackPressed();
        shown(main, root);
        LibraryUser.tap(list, 0);
        shown(main, Arrays.asList("Evening Tones", "Morning Tones"));
        LibraryUser.up(main);
        shown(main, root);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.library_breadcrumb)).getChildAt(0)).getChildAt(0).performClick();
        // The first breadcrumb tab jumps two levels up, to the server list.
        shown(main, Arrays.asList("Stand-in Media Server"));
        LibraryUser.tap(list, 0);
        shown(main, root);

        // A reload must rebuild the same level, not fall back to the server list.
        LibraryUser.menu(main, R.id.action_library_reload);
        shown(main, root);

        LibraryUser.menu(main, R.id.action_library_view);
        // The view action swaps in a GridView under the same id, so the view is looked up again
        // rather than through the old list reference.
        await(() -> main.findViewById(R.id.library_abslistview) instanceof GridView, 5000);
        shown(main, root);
        LibraryUser.menu(main, R.id.action_library_view);
        await(() -> main.findViewById(R.id.library_abslistview) instanceof ListView, 5000);
        // A second toggle restores a ListView, still showing the root titles.
        assertTrue(titles(main.findViewById(R.id.library_abslistview)).equals(root));
    }
}
