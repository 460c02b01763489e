/*
 * Follows a saved playlist through its whole life, using the library and queue of the app launched
 * by LibraryUser. Two albums are queued, one album's cover file is removed, and the queue is
 * saved, which writes a playlist file and a cover file. The playlist is then opened in
 * OpenPlaylistActivity and edited by drag and fling. The test checks the prompt shown on Back,
 * both when the change is kept and when it is dropped. It then renames, loads, appends and deletes
 * the playlist. The playlist is located by its files in AbsRcpActivity's playlist and cover
 * folders. Finally it feeds a save result to the queue fragment after the main activity is
 * destroyed.
 */
package de.torratix.rcp.android.activity;

import static de.torratix.rcp.android.LibraryUser.await;
import static de.torratix.rcp.android.LibraryUser.awaitLibrary;
import static de.torratix.rcp.android.LibraryUser.titles;
import static de.torratix.rcp.stubs.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import de.torratix.rcp.android.LibraryUser;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.browse.PlaylistFragment;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.StandIns;

/**
 * Job 5: saved playlists. The screen is tall, so rows can be dragged in the list as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SavedPlaylistsTest {

    /**
     * Runs after the test even if an assertion fails, so StandIns.stopAll is always reached.
     */
    @After
    public void stopStandIns() {
        StandIns.stopAll();
    }

    /**
     * A saved playlist is stored as name plus ".apl" in the playlist folder; whether it exists is
     * how the test tells it was saved, renamed or deleted.
     */
    private static File file(String name) {
        return new File(AbsRcpActivity.playlistDir, name + ".apl");
    }

    /**
     * Each saved playlist's cover is stored as name plus ".jpg" in the covers folder, and is
     * renamed and deleted together with its playlist.
     */
    private static File cover(String name) {
        return new File(AbsRcpActivity.playlistCoversDir, name + ".jpg");
    }

    /** Types the name into the save dialog shown last and presses Save. */
    private static void saveAs(String name) {
        // Rename uses the same kind of dialog as save, so both go through the latest dialog and
        // the first EditText found in its view tree.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        LibraryUser.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void menuOfRow(AbsListView list, int position, String entry) {
        // Opens the row's own popup menu button, then picks the entry whose title matches.
        LibraryUser.row(list, position).findViewById(R.id.item_popmenu_button).performClick();
        LibraryUser.popup(entry);
    }

    private static OpenPlaylistActivity open(RcpActivity main) {
        // The activity started next after the main menu's Open entry, waited for up to 5 s, is the
        // one that lists saved playlists.
        LibraryUser.menu(main, R.id.playlist_open);
        return (OpenPlaylistActivity) AppHost.next(main, 5000).get();
    }

    @Test
    public void savesOpensEditsRenamesLoadsAppendsAndDeletes() throws Exception {
        // startStandIns returns the folder of the server's audio, so album files such as covers
        // can be changed on disk.
        File audio = LibraryUser.startStandIns();
        File eveningCover = new File(audio, "Albums/Evening Tones/cover.jpg");
        // Four bytes are written over the cover file of Evening Tones so it exists while the album
        // is queued; it is deleted below, before the save.
        Files.write(eveningCover.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        RcpActivity main = LibraryUser.launch();
        LibraryUser.openTab(main, 1);
        AbsListView library = main.findViewById(R.id.library_abslistview);
        // Each awaitLibrary waits until the list shows exactly the given titles, so the next tap
        // at row 0 opens the intended entry.
        awaitLibrary(main, Arrays.asList("Stand-in Media Server"));
        LibraryUser.tap(library, 0);
        awaitLibrary(main, Arrays.asList("Albums", "Many Short Tones"));
        LibraryUser.tap(library, 0);
        awaitLibrary(main, Arrays.asList("Evening Tones", "Morning Tones"));
        LibraryUser.menu(main, R.id.popmenu_add_to_playlist);
        List<String> six = Arrays.asList("Long Shadows", "Street Lights", "Last Tram", "Dawn Chorus", "First Coffee",
                "Open Window");
        // The six titles are both albums' tracks in queue order; the wait allows up to 10 s.
        await(() -> LibraryUser.queue().equals(six), 10000);

        // one album's cover is gone from the server by now; the playlist cover is made of the other
        assertTrue(eveningCover.delete());
        LibraryUser.openTab(main, 2);
        LibraryUser.menu(main, R.id.playlist_save);
        saveAs("Evening and Morning");
        // Saving is finished when both the playlist file and its cover exist; the cover can only
        // be built from the album whose cover is still present.
        await(() -> file("Evening and Morning").exists() && cover("Evening and Morning").exists(), 10000);

        OpenPlaylistActivity saved = open(main);
        AbsListView list = saved.findViewById(R.id.playlist_listview);
        assertEquals(Arrays.asList("Evening and Morning"), titles(list));
        // Tapping the playlist shows its tracks in the same list view and puts the playlist name
        // in the action bar.
        LibraryUser.tap(list, 0);
        await(() -> titles(list).equals(six), 5000);
        assertEquals("Evening and Morning", saved.getSupportActionBar().getTitle());
        // Dragging row 1 to 3 moves Street Lights behind Dawn Chorus. Flinging row 5 then removes
        // Open Window, which gives the five titles in edited.
        LibraryUser.drag(list, 1, 3);
        LibraryUser.fling(list, 5);
        List<String> edited = Arrays.asList("Long Shadows", "Last Tram", "Dawn Chorus", "Street Lights", "First Coffee");
        assertEquals(edited, titles(list));

        // Back after a change asks to save it, then shows the saved playlists
        saved.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Save the changes to this playlist?", shadowOf(prompt).getMessage().toString());
        // Save on the prompt stores the edit and returns the list to the saved playlists;
        // reopening shows the edited order, which proves it was written.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> titles(list).equals(Arrays.asList("Evening and Morning")), 5000);
        LibraryUser.tap(list, 0);
        await(() -> titles(list).equals(edited), 5000);
        // a change the user does not save is dropped
        LibraryUser.fling(list, 0);
        saved.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> titles(list).equals(Arrays.asList("Evening and Morning")), 5000);

        menuOfRow(list, 0, "Rename");
        // saveAs types into the rename dialog here; the rename must move both the playlist and its
        // cover to the new name and remove the old files.
        saveAs("Evening Favourites");
        await(() -> titles(list).equals(Arrays.asList("Evening Favourites")), 5000);
        await(() -> cover("Evening Favourites").exists(), 10000);
        assertFalse(file("Evening and Morning").exists());
        assertFalse(cover("Evening and Morning").exists());

        // Loading replaces the queue with the playlist and closes the playlist screen.
        menuOfRow(list, 0, "Load playlist");
        await(() -> LibraryUser.queue().equals(edited), 5000);
        assertTrue(saved.isFinishing());

        saved = open(main);
        AbsListView again = saved.findViewById(R.id.playlist_listview);
        menuOfRow(again, 0, "Append to playlist");
        // Appending adds the five saved tracks to the five already queued: 10 in all, with the
        // saved order at positions 5 to 9.
        await(() -> LibraryUser.queue().size() == 10, 5000);
        assertEquals(edited, LibraryUser.queue().subList(5, 10));
        menuOfRow(again, 0, "Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 300 ms idle lets the delete finish before the adapter and file are checked.
        idle(300);
        assertEquals(0, again.getAdapter().getCount());
        assertFalse(file("Evening Favourites").exists());

        // a save from the queue whose result comes after the main screen has closed is dropped
        PlaylistFragment queue = (PlaylistFragment) main.getSupportFragmentManager().findFragmentByTag("playlist");
        LibraryUser.main.destroy();
        // A save result that arrives for a fragment whose activity is gone must return without
        // throwing, or the test fails.
        queue.onResult(0, "Evening and Morning");
    }
}
