/*
 * Checks what follows the end of a track. Each case sets the "playlist_mode" preference, repeat
 * mode or shuffle, then drags the seek bar near the end of the playing track and waits for the
 * renderer's next state. The cases run in one test and build on each other: each starts from the
 * track and the repeat mode the previous one left. The repeat button is tapped three times, so the
 * mode moves from off to playlist to track and back to off. With shuffle on, showsRenderer checks
 * that the Playlist, the renderer and the player tab agree on both the current and the next track.
 */
package de.torratix.rcp.android.browse;

import static de.torratix.rcp.android.RendererJobSupport.await;
import static de.torratix.rcp.android.RendererJobSupport.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.media.model.RepeatMode;
import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RendererJobSupport;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.RendererStandIn;

/** What follows the end of a track: the playlist mode of the preferences, repeat and shuffle. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackModesTest {

    /**
     * Set in the test and used by seekToEnd, playlistMenu and showsRenderer, so those helpers work
     * only after launch.
     */
    private RcpActivity main;
    private TabHost tabs;

    @After
    public void stopStandIns() {
        RendererJobSupport.stopStandIns();
    }

    /** Drags the player's seek bar close to the end of the track. */
    private void seekToEnd() {
        SeekBar bar = main.findViewById(R.id.track_seekbar);
        SeekBar.OnSeekBarChangeListener user = shadowOf(bar).getOnSeekBarChangeListener();
        user.onStartTrackingTouch(bar);
        // 85 % leaves a short tail of the track, about 0.75 s of the 5-second t4, so the renderer
        // reaches the end by itself soon after.
        bar.setProgress(85);
        user.onProgressChanged(bar, 85, true);
        user.onStopTrackingTouch(bar);
    }

    /** Taps an item of the playlist tab's menu. */
    private void playlistMenu(int item) {
        tabs.setCurrentTabByTag("playlist");
        AppHost.idle(300);
        // The options menu is read while the playlist tab is current, so it holds that tab's items
        // such as repeat and shuffle; the player tab is selected again afterwards.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(main).getOptionsMenu().findItem(item));
        tabs.setCurrentTabByTag("player");
        AppHost.idle(300);
    }

    @Test
    public void playlistModeRepeatAndShuffleDecideWhatFollowsATrack() throws Exception {
        RendererJobSupport.startStandIns();
        main = RendererJobSupport.launch();
        RendererJobSupport.queueAlbum(1); // Morning Tones: t4, t5, t6
        tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("player");
        RendererStandIn renderer = RendererStandIn.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The device's own Playlist object, whose repeat mode, shuffle and current track are
        // asserted directly.
        Playlist queue = DeviceRegistry.getInstance().getSelectedAnyDevice().getPlaylist();

        // without gapless playback the next track is loaded once the renderer has stopped
        prefs.edit().putString("playlist_mode", "1").commit();
        main.findViewById(R.id.play).performClick();
        assertTrue(await(() -> plays("t4.wav"), 10000));
        // An empty next URI shows the renderer was given nothing to follow the current track.
        assertEquals("", renderer.getNextUri());
        seekToEnd();
        assertTrue(await(() -> plays("t5.wav"), 10000));

        // single track: playback ends with the track
        prefs.edit().putString("playlist_mode", "3").commit();
        seekToEnd();
        assertTrue(await(() -> renderer.getTransportState().equals("STOPPED"), 5000));
        // Three more seconds of running prove that playback stays stopped and does not restart.
        AppHost.idle(3000);
        assertEquals("STOPPED", renderer.getTransportState());

        // gapless again; repeating the playlist goes on from the last track to the first
        prefs.edit().putString("playlist_mode", "0").commit();
        playlistMenu(R.id.repeat);
        assertEquals(RepeatMode.REPEAT_PLAYLIST, queue.getRepeatMode());
        main.findViewById(R.id.play).performClick();
        // Play resumes with t6, the last of three, so its end shows the wrap back to t4.
        assertTrue(await(() -> plays("t6.wav"), 10000));
        seekToEnd();
        assertTrue(await(() -> plays("t4.wav"), 10000));

        // repeating the track plays it again
        playlistMenu(R.id.repeat);
        assertEquals(RepeatMode.REPEAT_TRACK, queue.getRepeatMode());
        main.findViewById(R.id.stop).performClick();
        assertTrue(await(() -> renderer.getTransportState().equals("STOPPED"), 5000));
        main.findViewById(R.id.play).performClick();
        assertTrue(await(() -> plays("t4.wav"), 10000));
        seekToEnd();
        // With the track repeated, the renderer stops first and then starts the same URI again.
        assertTrue(await(() -> renderer.getTransportState().equals("STOPPED"), 5000));
        assertTrue(await(() -> plays("t4.wav"), 10000));

        // shuffled, the renderer is handed the shuffled order's next track, and the screen moves
        // with the renderer when a track ends and on next and previous
        RendererJobSupport.queueAlbum(0);
        playlistMenu(R.id.repeat);
        // A third tap returns repeat to off before shuffle is turned on.
        assertEquals(RepeatMode.REPEAT_OFF, queue.getRepeatMode());
        playlistMenu(R.id.shuffle);
        assertTrue(queue.isShuffled());
        assertTrue(await(() -> showsRenderer(queue), 10000));
        // Taken before the end of the track; the test relies on nextTrack(false) not moving the
        // queue, as showsRenderer calls it on every poll.
        MediaTrack next = queue.nextTrack(false);
        seekToEnd();
        assertTrue(await(() -> queue.getCurrentTrack() == next && showsRenderer(queue), 10000));
        // With the current track now moved on, this is the track that skip forward should reach.
        MediaTrack skipped = queue.nextTrack(false);
        main.findViewById(R.id.skip_forward).performClick();
        assertTrue(await(() -> queue.getCurrentTrack() == skipped && showsRenderer(queue), 10000));
        main.findViewById(R.id.skip_backward).performClick();
        // Skip backward must return to the track before, the one the first end of track reached.
        assertTrue(await(() -> queue.getCurrentTrack() == next && showsRenderer(queue), 10000));
    }

    /**
     * Whether the renderer plays the queue's current track, has its next one queued, and the
     * player tab shows both.
     */
    private boolean showsRenderer(Playlist queue) {
        RendererStandIn renderer = RendererStandIn.get();
        MediaTrack current = queue.getCurrentTrack();
        MediaTrack next = queue.nextTrack(false);
        String title = ((TextView) main.findViewById(R.id.title)).getText().toString();
        String shownNext = ((TextView) main.findViewById(R.id.next_playlist_item)).getText().toString();
        // Every check must hold at once, including PLAYING, so the waits pass only when the
        // renderer, the queue and the screen have all caught up; a null current or next fails at
        // once.
        return current != null && next != null && renderer.getTransportState().equals("PLAYING")
                && current.getUrl().equals(renderer.getCurrentUri()) && next.getUrl().equals(renderer.getNextUri())
                && title.equals(current.getCategory()) && shownNext.endsWith(next.getCategory());
    }
}
