/*
 * Checks the player tab's transport controls against the renderer. It queues the second album,
 * then exercises play, pause, resume, skip forward and back, both by button and by swiping the
 * title area. A tap on the titles must reach as one click. A drag of the seek bar to 4 of 5
 * seconds must let the renderer run on into the next track, and stop must end playback. The waits
 * poll the renderer through RendererJobSupport, with timeouts in milliseconds.
 */
package de.torratix.rcp.android.browse;

import static de.torratix.rcp.android.RendererJobSupport.await;
import static de.torratix.rcp.android.RendererJobSupport.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RendererJobSupport;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.RendererStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {

    @After
    public void stopStandIns() {
        RendererJobSupport.stopStandIns();
    }

    @Test
    public void transportControlsDriveTheRendererAndBackLeaves() throws Exception {
        RendererJobSupport.startStandIns();
        RcpActivity main = RendererJobSupport.launch();
        // Queues album index 1, whose tracks are 5, 7 and 9 seconds long.
        RendererJobSupport.queueAlbum(1); // Morning Tones: t4 (5 s), t5 (7 s), t6 (9 s)
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("player");
        RendererStandIn renderer = RendererStandIn.get();
        TextView time = main.findViewById(R.id.time);

        main.findViewById(R.id.play).performClick();
        assertTrue(await(() -> plays("t4.wav"), 10000));
        // Any elapsed time from 1 to 4 seconds of the 5-second track passes, since the exact tick
        // depends on timing.
        assertTrue(await(() -> time.getText().toString().matches("0:0[1-4] / 0:05"), 5000));

        // The play button toggles, so a second click pauses and a third resumes the same track.
        main.findViewById(R.id.play).performClick();
        assertTrue(await(RendererJobSupport::paused, 5000));
        main.findViewById(R.id.play).performClick();
        assertTrue(await(() -> plays("t4.wav"), 5000));

        main.findViewById(R.id.skip_forward).performClick();
        assertTrue(RendererJobSupport.skipsTo(1));
        assertTrue(await(() -> plays("t5.wav"), 10000));
        main.findViewById(R.id.skip_backward).performClick();
        assertTrue(await(() -> plays("t4.wav"), 10000));
        // swiping the track's title to the left skips forward, to the right back
        View titles = main.findViewById(R.id.player_artist_title_view);
        // Moves from x 300 to x 20 at height 10, a leftward swipe, which must skip to queue index
        // 1.
        RendererJobSupport.swipe(titles, 300, 20, 10);
        assertTrue(RendererJobSupport.skipsTo(1));
        assertTrue(await(() -> plays("t5.wav"), 10000));
        RendererJobSupport.swipe(titles, 20, 300, 10);
        assertTrue(await(() -> plays("t4.wav"), 10000));
        // a tap on them, which is no swipe, is passed on as one click
        int[] clicks = {0};
        titles.setOnClickListener(v -> clicks[0]++);
        long down = SystemClock.uptimeMillis();
        // Down and up share one time and point, so the pair is a tap with no movement and must not
        // count as a swipe.
        RendererJobSupport.touch(titles, MotionEvent.ACTION_DOWN, down, 100, 10);
        RendererJobSupport.touch(titles, MotionEvent.ACTION_UP, down, 100, 10);
        assertEquals(1, clicks[0]);

        // drag the bar to 80 % of 5 s; the renderer then moves on to the next track by itself
        SeekBar bar = main.findViewById(R.id.track_seekbar);
        // The app's own listener is fetched from the shadow and called by hand, as a real drag
        // would call it.
        SeekBar.OnSeekBarChangeListener user = shadowOf(bar).getOnSeekBarChangeListener();
        user.onStartTrackingTouch(bar);
        bar.setProgress(80);
        user.onProgressChanged(bar, 80, true);
        // 80 % of 5 seconds is 4 seconds, shown before the drag ends.
        assertEquals("0:04 / 0:05", time.getText().toString());
        user.onStopTrackingTouch(bar);
        // Either the renderer reached second 4 or it already moved on to t5, so a quick track
        // change does not fail the check.
        assertTrue(await(() -> renderer.getPositionSeconds() >= 4 || renderer.getCurrentUri().endsWith("t5.wav"), 3000));
        assertTrue(await(() -> renderer.getCurrentUri().endsWith("t5.wav"), 5000));
        // The screen must follow the renderer to t5, whose title is "First Coffee".
        assertTrue(await(() -> ((TextView) main.findViewById(R.id.title)).getText().toString().equals("First Coffee"), 3000));

        main.findViewById(R.id.stop).performClick();
        assertTrue(await(() -> renderer.getTransportState().equals("STOPPED"), 5000));

        // Back on the player tab leaves the main screen
        main.onBackPressed();
        // Back on the player tab finishes the activity rather than switching tabs.
        assertTrue(main.isFinishing());
    }
}
