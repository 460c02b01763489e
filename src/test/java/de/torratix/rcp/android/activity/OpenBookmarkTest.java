package de.torratix.rcp.android.activity;

import static de.torratix.rcp.android.LibraryUser.awaitLibrary;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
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
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.StandIns;

/** Job 6: bookmarks of library folders, added in the library and opened or deleted in their own screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookmarkTest {

    /**
     * The tracks of Evening Tones.
     */
    private static final List<String> EVENING = Arrays.asList("Long Shadows", "Street Lights", "Last Tram");
    /**
     * The tracks of Morning Tones.
     */
    private static final List<String> MORNING = Arrays.asList("Dawn Chorus", "First Coffee", "Open Window");

    @After
    public void stopStandIns() {
        StandIns.stopAll();
    }

    private static void addBookmark(RcpActivity main, String title) {
        // The add-bookmark menu action opens a dialog that asks for the title.
        LibraryUser.menu(main, R.id.action_bookmark_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The title goes into the first EditText found in the dialog's view tree.
        LibraryUser.find(dialog.getWindow().getDecorView(), EditText.class).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
    }

    /** Opens the bookmarks screen from the library's menu; the system pauses the main screen. */
    private static OpenBookmarkActivity openBookmarks(RcpActivity main) {
        LibraryUser.menu(main, R.id.action_bookmark_open);
        // The pause is done by hand, since Robolectric does not pause the caller when another
        // activity starts.
        LibraryUser.main.pause();
        return (OpenBookmarkActivity) AppHost.next(main, 5000).get();
    }

    /** The system hands the bookmarks screen's result to the main screen and resumes it. */
    private static void returnTo(RcpActivity main, OpenBookmarkActivity bookmarks) {
        // A fresh intent aimed at the bookmarks screen identifies which started request the result
        // answers.
        Intent asked = new Intent(main, OpenBookmarkActivity.class);
        // The result code and intent are whatever the bookmarks screen set before it finished.
        shadowOf(main).receiveResult(asked, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
        // Resumes after the result, in the system's order.
        LibraryUser.main.resume();
    }

    @Test
    public void addsOpensAndDeletesBookmarksBesideTheHiddenLastPath() throws Exception {
        LibraryUser.startStandIns();
        RcpActivity main = LibraryUser.launch();
        LibraryUser.openTab(main, 1);
        AbsListView library = main.findViewById(R.id.library_abslistview);
        awaitLibrary(main, Arrays.asList("Stand-in Media Server"));
        LibraryUser.tap(library, 0);
        awaitLibrary(main, Arrays.asList("Albums", "Many Short Tones"));
        // Row 0 of the server is Albums.
        LibraryUser.tap(library, 0);
        List<String> albums = Arrays.asList("Evening Tones", "Morning Tones");
        awaitLibrary(main, albums);
        // Row 0 of Albums is Evening Tones.
        LibraryUser.tap(library, 0);
        awaitLibrary(main, EVENING);
        // this title sorts after the last path the app keeps among the bookmarks
        addBookmark(main, "my evening");
        // Up goes back to the album list.
        LibraryUser.up(main);
        awaitLibrary(main, albums);
        // Row 1 of the album list is Morning Tones.
        LibraryUser.tap(library, 1);
        awaitLibrary(main, MORNING);
        addBookmark(main, "Morning");

        // leaving the main screen stores the last path (hidden in the list) beside the bookmarks
        OpenBookmarkActivity bookmarks = openBookmarks(main);
        AbsListView list = bookmarks.findViewById(android.R.id.list);
        // The hidden last path is missing from the list, and "Morning" comes before "my evening".
        assertEquals("[Morning, my evening]", String.valueOf(titlesOf(list)));
        File saved = new File(main.getExternalFilesDir(null), "bookmarks.xml");
        // read returns "" while the file is missing, so the check stays false instead of throwing;
        // the last path should now be Morning Tones, where the user was.
        LibraryUser.await(() -> read(saved).contains("title=\"lastRcpBookmarkPath\"")
                && read(saved).contains("title=\"Morning Tones\""), 5000);
        // Row 1 is "my evening", so the library should go back to Evening Tones.
        LibraryUser.tap(list, 1);
        returnTo(main, bookmarks);
        awaitLibrary(main, EVENING);

        bookmarks = openBookmarks(main);
        list = bookmarks.findViewById(android.R.id.list);
        // Row 1's popup menu deletes "my evening" once the confirmation dialog is accepted.
        LibraryUser.row(list, 1).findViewById(R.id.item_popmenu_button).performClick();
        LibraryUser.popup("Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        assertEquals("[Morning]", String.valueOf(titlesOf(list)));
        // The remaining row 0, "Morning", opens through its popup menu.
        LibraryUser.row(list, 0).findViewById(R.id.item_popmenu_button).performClick();
        LibraryUser.popup("Open");
        returnTo(main, bookmarks);
        awaitLibrary(main, MORNING);
    }

    private static String read(File file) {
        try {
            // Returns "" for a missing or unreadable file, so it can serve as a polling condition.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static List<String> titlesOf(AbsListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }
}
