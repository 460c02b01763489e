/*
 * Gives the renderer, playback, volume and notification tests their shared setup and checks. It
 * starts the media server on generated tones and the renderer, launches the app until a renderer
 * is selected, and queues an album by browsing the server through UpnpController and running
 * AddToQueueCommand. The checks compare the renderer's own transport state with the selected
 * device's PlayerState, so they hold only once the app has taken a change in. await polls such a
 * check while idling the app, and the touch helpers build MotionEvents by hand and dispatch them
 * straight to a view.
 */
package de.torratix.rcp.android;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaTrack;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.playback.AddToQueueCommand;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.StandIns;

/**
 * What the renderer, playback, volume and notification jobs start from: the media server and
 * renderer stand-ins, the app started from its launcher, and albums of the media server put into
 * the selected renderer's queue; and the user's touches and the waits for what they lead to.
 */
public final class RendererJobSupport {

    private RendererJobSupport() {
    }

    /** Starts the media server (two albums of three short tones) and the renderer. */
    public static void startStandIns() throws IOException {
        File audio = Files.createTempDirectory("stand-in-audio").toFile();
        // false asks StandIns for the audio set without the long folder that LibraryUser's set
        // includes.
        StandIns.generateAudio(audio, false);
        MediaServerStandIn.start(audio);
        RendererStandIn.start();
    }

    /** Starts the app and returns its main screen once a renderer is selected. */
    public static RcpActivity launch() {
        AppHost.confineNetwork();
        RcpActivity main = (RcpActivity) AppHost.launch().get();
        // awaitRenderer returning null within 30 s is turned into a failure here, so callers
        // always get a main screen with a selected renderer.
        if (AppHost.awaitRenderer(30000) == null)
            throw new IllegalStateException("no renderer selected");
        return main;
    }

    /**
     * Opens the media server as the library does and adds the tracks of an album (0: Evening
     * Tones, 1: Morning Tones) to the selected renderer's queue; returns them.
     */
    public static List<MediaTrack> queueAlbum(int album) {
        UpnpController browser = UpnpController.getInstance();
        long end = System.currentTimeMillis() + 20000;
        MediaContainer list;
        // openUdn returns null until the server is found, so it is retried every 500 ms with the
        // same arguments for up to 20 s.
        while ((list = browser.openUdn(MediaServerStandIn.get().getUdn(), 16, null)) == null) {
            if (System.currentTimeMillis() > end)
                throw new IllegalStateException("media server not found");
            AppHost.idle(500);
        }
        // The root's first collapsed entry is opened, then the album at the given index inside it;
        // both calls pass 0 as the second argument.
        list = browser.openEntry((MediaItem) list.getCollapsedItems().get(0), 0);
        list = browser.openEntry((MediaItem) list.getCollapsedItems().get(album), 0);
        List<MediaTrack> tracks = list.getExpandedItems();
        // A false result from execute fails the setup at once instead of letting later playback
        // checks time out.
        if (!new AddToQueueCommand(tracks.toArray(new MediaItem[0])).execute())
            throw new IllegalStateException("queue not taken");
        // One second of idling gives the app time to take the queued tracks in before callers
        // start playback.
        AppHost.idle(1000);
        return tracks;
    }

    /** Whether the renderer plays that file of the media server and the app has taken it in. */
    public static boolean plays(String file) {
        UpnpRenderer selected = DeviceRegistry.getInstance().getSelectedAnyDevice();
        // All three must agree: e.g. the renderer already PLAYING t4.wav while the selected device
        // is not yet PLAYING gives false, so await keeps idling.
        return RendererStandIn.get().getTransportState().equals("PLAYING")
                && RendererStandIn.get().getCurrentUri().endsWith("/media/" + file)
                && selected != null && selected.getPlayState() == PlayerState.PLAYING;
    }

    /**
     * Whether the app has moved to that track of its queue within the next 2 s, well before the
     * track playing (just started) ends by itself.
     */
    public static boolean skipsTo(int index) {
        // The selected device's playlist index is polled for 2 s through await.
        return await(() -> DeviceRegistry.getInstance().getSelectedAnyDevice().getPlaylist().getCurrentIndex() == index, 2000);
    }

    /** Whether the renderer has paused and the app has taken it in. */
    public static boolean paused() {
        UpnpRenderer selected = DeviceRegistry.getInstance().getSelectedAnyDevice();
        // As in plays, the renderer's PAUSED_PLAYBACK alone is not enough; the selected device
        // must also report PAUSED.
        return RendererStandIn.get().getTransportState().equals("PAUSED_PLAYBACK")
                && selected != null && selected.getPlayState() == PlayerState.PAUSED;
    }

    /**
     * Lets the app work until the condition holds, and a little longer so that the screen shows
     * what led to it; false when it still fails after the time.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        // The wall clock bounds the wait while AppHost.idle advances the app in 100 ms steps; the
        // condition is tested before any idling, so one already true costs only the final 200 ms.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            AppHost.idle(100);
        }
        AppHost.idle(200);
        return true;
    }

    /** A finger down and up at (x, y) of the view, as a tap; the app's gesture timers then run. */
    public static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x, y);
        // Both events carry the same down time and the current clock, so the tap has no measurable
        // hold.
        touch(view, MotionEvent.ACTION_UP, down, x, y);
        // 600 ms of idling lets the app's gesture timers fire before the caller checks the result.
        AppHost.idle(600);
    }

    /** Taps the row of a list at the position. */
    public static void tapRow(AbsListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The centre is taken in the list's own coordinates because the events go to the list
        // directly, not to the window root as in LibraryUser.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** A quick horizontal swipe over the view, from x1 to x2 at height y, in 100 ms. */
    public static void swipe(View view, float x1, float x2, float y) {
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Five events 25 ms apart with computed times: x1 = 100, x2 = 500 gives x 100, 200,
            // 300, 400, 500 at 0 to 100 ms after down, so the speed the view sees does not depend
            // on the clock.
            MotionEvent event = MotionEvent.obtain(down, down + 25 * step, action, x1 + (x2 - x1) * step / 4, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        AppHost.idle(300);
    }

    /** One touch event of a gesture that began at downTime, dispatched to the view. */
    public static void touch(View view, int action, long downTime, float x, float y) {
        // The event time is the current clock, while callers pass the down time shared by the
        // whole gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * NotificationWidgetJobTest calls this after each test to stop every server that StandIns
     * started.
     */
    public static void stopStandIns() {
        StandIns.stopAll();
    }
}
