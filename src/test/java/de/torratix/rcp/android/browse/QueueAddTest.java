package de.torratix.rcp.android.browse;

import static de.torratix.rcp.android.LibraryUser.await;
import static de.torratix.rcp.android.LibraryUser.awaitLibrary;
import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.torratix.rcp.android.LibraryUser;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.AudioLibrary;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.StandIns;

/** Job 3: adding to the queue from the library, by tap, item menus, the album header, multi-select and the folder menu. */
@RunWith(RobolectricTestRunner.class)
public class QueueAddTest {

    @After
    public void stopStandIns() {
        StandIns.stopAll();
    }

    /**
     * Clicks the menu button inside the row at this position and picks the popup entry with this
     * label; the row must be laid out for LibraryUser.row to find it.
     */
    private static void menuOfRow(AbsListView list, int position, String entry) {
        LibraryUser.row(list, position).findViewById(R.id.item_popmenu_button).performClick();
        LibraryUser.popup(entry);
    }

    /**
     * Polls for up to 10 s until the queue's titles equal these, in this order; on timeout the
     * AssertionError from await is caught and assertEquals compares once more, so a failure shows
     * the expected and actual lists.
     */
    private static void queued(String... titles) {
        List<String> expected = Arrays.asList(titles);
        try {
            await(() -> LibraryUser.queue().equals(expected), 10000);
        } catch (AssertionError e) {
            assertEquals(expected, LibraryUser.queue());
        }
    }

    /** Waits until the stand-in renderer plays the track with this title. */
    private static void playing(String title) {
        // If several tracks share the title, the resource URL of the last one in getAllTracks is
        // kept.
        String url = null;
        for (AudioLibrary.Entry track : MediaServerStandIn.get().getLibrary().getAllTracks())
            if (track.getTitle().equals(title))
                url = MediaServerStandIn.get().getResUrl(track);
        // Copied into an effectively final local so the lambda can capture it.
        String expected = url;
        // Both the URI and the PLAYING state must match within 15 s, since the URI can already be
        // set before the transport starts.
        await(() -> expected.equals(RendererStandIn.get().getCurrentUri())
                && "PLAYING".equals(RendererStandIn.get().getTransportState()), 15000);
    }

    @Test
    public void addsByTapMenusHeaderSelectionAndFolder() throws Exception {
        LibraryUser.startStandIns();
        RcpActivity main = LibraryUser.launch();
        LibraryUser.openTab(main, 1);
        AbsListView list = main.findViewById(R.id.library_abslistview);
        awaitLibrary(main, Arrays.asList("Stand-in Media Server"));
        LibraryUser.tap(list, 0);
        awaitLibrary(main, Arrays.asList("Albums", "Many Short Tones"));
        LibraryUser.tap(list, 0);
        List<String> albums = Arrays.asList("Evening Tones", "Morning Tones");
        awaitLibrary(main, albums);
        LibraryUser.tap(list, 0);
        awaitLibrary(main, Arrays.asList("Long Shadows", "Street Lights", "Last Tram"));
        // Rows of this list by position: 0 Long Shadows, 1 Street Lights, 2 Last Tram.
        ListView album = main.findViewById(R.id.library_listview_album);

        // a tap adds the track and plays it (Last Tram lasts 10 s, long enough for the next steps)
        LibraryUser.tap(album, 2);
        queued("Last Tram");
        playing("Last Tram");
        assertEquals("Adding \"Last Tram\" to the playlist.\nPlayback starts.", ShadowToast.getTextOfLatestToast());
        // "Add to playlist" appends at the end of the queue.
        menuOfRow(album, 0, "Add to playlist");
        queued("Last Tram", "Long Shadows");
        // "Play next" puts Street Lights right after the current track, ahead of the Long Shadows
        // added before it.
        menuOfRow(album, 1, "Play next");
        queued("Last Tram", "Street Lights", "Long Shadows");

        // the album header's menu is the album's own menu
        main.findViewById(R.id.library_album_header).findViewById(R.id.item_popmenu_button).performClick();
        LibraryUser.popup("Add to playlist and play");
        // The header adds the whole album in album order after the three queued tracks, and
        // playback moves to the first of the added tracks.
        queued("Last Tram", "Street Lights", "Long Shadows", "Long Shadows", "Street Lights", "Last Tram");
        playing("Long Shadows");

        // a new playlist holds only what is added to it
        menuOfRow(album, 0, "Add to new playlist");
        // "Add to new playlist" replaces the queue with just the chosen track.
        queued("Long Shadows");
        menuOfRow(album, 1, "Add to new playlist and play");
        queued("Street Lights");
        playing("Street Lights");

        // The long press starts the action mode with row 0 selected, so the following tap selects
        // row 2 instead of playing it.
        LibraryUser.longPress(album, 0);
        LibraryUser.tap(album, 2);
        ((LibraryFragment) main.getSupportFragmentManager().findFragmentByTag("library")).actionMode.getMenu()
                .performIdentifierAction(R.id.popmenu_add_to_playlist, 0);
        // The selected rows are appended in list order after the one-track queue.
        queued("Street Lights", "Long Shadows", "Last Tram");

        // the folder menu adds every album below the folder
        main.onBackPressed();
        // Back returns to the album list of the folder.
        awaitLibrary(main, albums);
        // The folder menu appends the tracks of both albums, album after album in list order.
        LibraryUser.menu(main, R.id.popmenu_add_to_playlist);
        queued("Street Lights", "Long Shadows", "Last Tram", "Long Shadows", "Street Lights", "Last Tram",
                "Dawn Chorus", "First Coffee", "Open Window");
    }
}
