/*
 * Walks the playlist tab through its main jobs. The queue is filled from the library: tapping
 * "Last Tram" plays it, then adding the root folder's items appends 166 more titles, giving 167.
 * The test then checks the seek bar and a row's texts. It plays a row, drags, flings and
 * multi-selects rows to remove them, and sorts the queue both ways. It toggles repeat and shuffle,
 * adds streams by URL, opens a row's details and clears everything. The h2000dp qualifier gives a
 * screen tall enough for drags in the middle of the list.
 */
package de.torratix.rcp.android.browse;

import static de.torratix.rcp.android.LibraryUser.await;
import static de.torratix.rcp.android.LibraryUser.awaitLibrary;
import static de.torratix.rcp.android.LibraryUser.text;
import static de.torratix.rcp.stubs.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.model.RepeatMode;
import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.LibraryUser;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.StandIns;

/**
 * Job 4: the queue in the playlist tab. The screen is tall, so rows can be dragged in the middle of
 * the list, away from where dragging scrolls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlaylistTabTest {

    @After
    public void stopStandIns() {
        StandIns.stopAll();
    }

    /**
     * The first count titles of the current queue, taken after each change.
     */
    private static List<String> head(int count) {
        return LibraryUser.queue().subList(0, count);
    }

    /**
     * Fills the add-URL dialog and confirms it, then runs the main looper for 300 ms so a toast or
     * a new row can appear before the caller checks.
     */
    private static void addUrl(RcpActivity main, String title, String url) {
        LibraryUser.menu(main, R.id.playlist_add_url);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.et_url)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    @Test
    public void playsReordersRemovesSortsRepeatsShufflesAddsStreamsAndClears() throws Exception {
        LibraryUser.startStandIns();
        RcpActivity main = LibraryUser.launch();
        // Turns the playlist's play controls on before the tab is built.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("playlist_playcontrols_visible", true).commit();
        LibraryUser.openTab(main, 1);
        AbsListView library = main.findViewById(R.id.library_abslistview);
        awaitLibrary(main, Arrays.asList("Stand-in Media Server"));
        LibraryUser.tap(library, 0);
        List<String> root = Arrays.asList("Albums", "Many Short Tones");
        awaitLibrary(main, root);
        LibraryUser.tap(library, 0);
        awaitLibrary(main, Arrays.asList("Evening Tones", "Morning Tones"));
        LibraryUser.tap(library, 0);
        awaitLibrary(main, Arrays.asList("Long Shadows", "Street Lights", "Last Tram"));
        // Row 2 of "Evening Tones" is "Last Tram"; tapping it starts playback and puts it first in
        // the queue.
        LibraryUser.tap((AbsListView) main.findViewById(R.id.library_listview_album), 2);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.library_breadcrumb)).getChildAt(0)).getChildAt(1).performClick();
        awaitLibrary(main, root);
        LibraryUser.menu(main, R.id.popmenu_add_to_playlist);
        // 1 tapped track plus 160 tones and two albums of three make 167.
        await(() -> LibraryUser.queue().size() == 167, 15000);
        String lastTram = MediaServerStandIn.get().getResUrl(MediaServerStandIn.get().getLibrary().get("t3"));
        await(() -> lastTram.equals(RendererStandIn.get().getCurrentUri())
                && RendererStandIn.get().getPositionSeconds() >= 1, 15000);

        // opened while a track plays, the seek bar shows where in its 10 s it is, from the first
        // update on (each message the main thread handles is looked at)
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        SeekBar seekBar = main.findViewById(R.id.track_seekbar);
        // Main-thread tasks run one at a time so every seek bar update is seen. Each change to a
        // non-zero value counts as an update, and the loop ends after two updates or 6 seconds.
        int most = 0;
        int updates = 0;
        long end = System.currentTimeMillis() + 6000;
        while (updates < 2 && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle())
                idle(20);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
            if (seekBar.getProgress() != most && seekBar.getProgress() > 0)
                updates++;
            most = Math.max(most, seekBar.getProgress());
        }
        // The bar must show a position inside the track, neither empty nor at its end.
        assertTrue("seek bar at " + most + "%", most > 0 && most < 90);

        AbsListView list = main.findViewById(R.id.playlist_listview);
        View second = LibraryUser.row(list, 1);
        assertEquals(Arrays.asList("Long Shadows", "Dusk Signal Choir", "0:06"), Arrays.asList(
                text(second, R.id.item_title), text(second, R.id.item_subtitle), text(second, R.id.item_duration)));
        // 3:35 is the 215 seconds of all 167 titles together.
        assertEquals("167 titles / 3:35", ((TextView) main.findViewById(R.id.statistics)).getText().toString());

        // Row 2 is "Street Lights" (t2), which must start playing on the renderer.
        LibraryUser.tap(list, 2);
        String streetLights = MediaServerStandIn.get().getResUrl(MediaServerStandIn.get().getLibrary().get("t2"));
        await(() -> streetLights.equals(RendererStandIn.get().getCurrentUri())
                && "PLAYING".equals(RendererStandIn.get().getTransportState()), 15000);

        // Scrolls to the top so rows 6 to 8 are laid out where drag and fling expect them.
        list.setSelection(0);
        idle(300);
        // Row 6, "Open Window", is dragged to row 8, past "Tone 001" and "Tone 002".
        LibraryUser.drag(list, 6, 8);
        assertEquals(Arrays.asList("First Coffee", "Tone 001", "Tone 002", "Open Window", "Tone 003"),
                LibraryUser.queue().subList(5, 10));
        // A fling on row 6 removes "Tone 001", leaving 166 titles.
        LibraryUser.fling(list, 6);
        assertEquals(Arrays.asList("First Coffee", "Tone 002", "Open Window", "Tone 003"), LibraryUser.queue().subList(5, 9));
        // A long press starts multi-select on "Tone 002", the tap adds "Open Window", and the
        // action mode's remove drops both, leaving 164.
        LibraryUser.longPress(list, 6);
        LibraryUser.tap(list, 7);
        ((PlaylistFragment) main.getSupportFragmentManager().findFragmentByTag("playlist")).actionMode.getMenu()
                .performIdentifierAction(R.id.popmenu_remove_from_playlist, 0);
        assertEquals(Arrays.asList("First Coffee", "Tone 003", "Tone 004"), LibraryUser.queue().subList(5, 8));
        assertEquals(164, list.getAdapter().getCount());

        LibraryUser.menu(main, R.id.playlist_sort1);
        await(() -> head(4).equals(Arrays.asList("Dawn Chorus", "First Coffee", "Long Shadows", "Street Lights")), 5000);
        // After the second sort, "Dawn Chorus" and "First Coffee" end up last, at indexes 162 and
        // 163 of the 164.
        LibraryUser.menu(main, R.id.playlist_sort2);
        await(() -> head(5).equals(Arrays.asList("Long Shadows", "Street Lights", "Last Tram", "Last Tram", "Tone 003")), 5000);
        assertEquals(Arrays.asList("Dawn Chorus", "First Coffee"), LibraryUser.queue().subList(162, 164));

        // Repeat cycles from off: the first tap announces repeat of the playlist and the second
        // sets repeat of the track.
        LibraryUser.menu(main, R.id.repeat);
        assertEquals("Repeat playlist", ShadowToast.getTextOfLatestToast());
        LibraryUser.menu(main, R.id.repeat);
        assertEquals(RepeatMode.REPEAT_TRACK, DeviceRegistry.getInstance().getDisplayState().getRepeatMode());
        LibraryUser.menu(main, R.id.shuffle);
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceRegistry.getInstance().getDisplayState().isShuffled());

        // a stream needs an http URL
        addUrl(main, "Empty", "");
        assertEquals("The URL is not valid", ShadowToast.getTextOfLatestToast());
        addUrl(main, "Other", "ftp://127.0.0.1/stream");
        addUrl(main, "Radio", "http://127.0.0.1:" + MediaServerStandIn.get().getPort() + "/media/t1.wav");
        await(() -> LibraryUser.queue().size() == 165, 5000);
        assertEquals("Radio", LibraryUser.queue().get(164));
        // The stream has no known length, so the total duration shows as "--:--:--".
        assertEquals("165 titles / --:--:--", ((TextView) main.findViewById(R.id.statistics)).getText().toString());

        LibraryUser.row(list, 0).findViewById(R.id.item_popmenu_button).performClick();
        LibraryUser.popup("Details");
        Dialog details = ShadowDialog.getLatestDialog();
        // describeTexts joins the dialog's texts with "|", so the title row appears as "Title|Long
        // Shadows|".
        assertTrue(LibraryUser.describeTexts(details.getWindow().getDecorView()).contains("Title|Long Shadows|"));
        details.dismiss();

        // Clearing must empty both the queue and the list's adapter.
        LibraryUser.menu(main, R.id.playlist_clear);
        await(() -> LibraryUser.queue().isEmpty() && list.getAdapter().getCount() == 0, 5000);
    }
}
