package de.torratix.rcp.android.browse;

import static de.torratix.rcp.android.LibraryUser.await;
import static de.torratix.rcp.android.LibraryUser.awaitLibrary;
import static de.torratix.rcp.android.LibraryUser.text;
import static de.torratix.rcp.stubs.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SeekBar;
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

    private static List<String> head(int count) {
        return LibraryUser.queue().subList(0, count);
    }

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
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("playlist_playcontrols_visible", true).commit();
        LibraryUser.openTab(main, 1);
        AbsListView library = main.findViewById(R.id.library_abslistview);
        awaitLibrary(main, Arrays.asList("Stand-in Media Server"));
        LibraryUser.tap(library, 0);
        awaitLibrary(main, Arrays.asList("Albums", "Many Short Tones"));
        LibraryUser.menu(main, R.id.popmenu_add_to_playlist);
        await(() -> LibraryUser.queue().size() == 166, 15000);

        LibraryUser.openTab(main, 2);
        AbsListView list = main.findViewById(R.id.playlist_listview);
        View first = LibraryUser.row(list, 0);
        assertEquals(Arrays.asList("Long Shadows", "Dusk Signal Choir", "0:06"), Arrays.asList(
                text(first, R.id.item_title), text(first, R.id.item_subtitle), text(first, R.id.item_duration)));
        assertEquals("166 titles / 3:25", ((TextView) main.findViewById(R.id.statistics)).getText().toString());

        // a tap plays the row; the seek bar starts near its start, scaled to this track's 10 s
        LibraryUser.tap(list, 2);
        String lastTram = MediaServerStandIn.get().getResUrl(MediaServerStandIn.get().getLibrary().get("t3"));
        await(() -> lastTram.equals(RendererStandIn.get().getCurrentUri())
                && "PLAYING".equals(RendererStandIn.get().getTransportState()), 15000);
        SeekBar seekBar = main.findViewById(R.id.track_seekbar);
        int[] most = {0};
        await(() -> {
            most[0] = Math.max(most[0], seekBar.getProgress());
            return RendererStandIn.get().getPositionSeconds() >= 3;
        }, 10000);
        assertTrue("seek bar at " + most[0] + "% in the first seconds", most[0] > 0 && most[0] <= 50);

        list.setSelection(0);
        idle(300);
        LibraryUser.drag(list, 6, 8);
        assertEquals(Arrays.asList("Open Window", "Tone 002", "Tone 003", "Tone 001", "Tone 004"),
                LibraryUser.queue().subList(5, 10));
        LibraryUser.fling(list, 6);
        assertEquals(Arrays.asList("Open Window", "Tone 003", "Tone 001", "Tone 004"), LibraryUser.queue().subList(5, 9));
        LibraryUser.longPress(list, 6);
        LibraryUser.tap(list, 7);
        ((PlaylistFragment) main.getSupportFragmentManager().findFragmentByTag("playlist")).actionMode.getMenu()
                .performIdentifierAction(R.id.popmenu_remove_from_playlist, 0);
        assertEquals(Arrays.asList("Open Window", "Tone 004", "Tone 005"), LibraryUser.queue().subList(5, 8));
        assertEquals(163, list.getAdapter().getCount());

        LibraryUser.menu(main, R.id.playlist_sort1);
        await(() -> head(4).equals(Arrays.asList("Dawn Chorus", "First Coffee", "Open Window", "Long Shadows")), 5000);
        LibraryUser.menu(main, R.id.playlist_sort2);
        await(() -> head(4).equals(Arrays.asList("Long Shadows", "Street Lights", "Last Tram", "Tone 004")), 5000);
        assertEquals(Arrays.asList("Dawn Chorus", "First Coffee", "Open Window"), LibraryUser.queue().subList(160, 163));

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
        await(() -> LibraryUser.queue().size() == 164, 5000);
        assertEquals("Radio", LibraryUser.queue().get(163));
        assertEquals("164 titles / --:--:--", ((TextView) main.findViewById(R.id.statistics)).getText().toString());

        LibraryUser.row(list, 0).findViewById(R.id.item_popmenu_button).performClick();
        LibraryUser.popup("Details");
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(LibraryUser.describeTexts(details.getWindow().getDecorView()).contains("Title|Long Shadows|"));
        details.dismiss();

        LibraryUser.menu(main, R.id.playlist_clear);
        await(() -> LibraryUser.queue().isEmpty() && list.getAdapter().getCount() == 0, 5000);
    }
}
