package de.torratix.rcp.android.widget;

import static de.torratix.rcp.android.RendererJobSupport.await;
import static de.torratix.rcp.android.RendererJobSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RendererJobSupport;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.RendererStandIn;

@RunWith(RobolectricTestRunner.class)
public class VolumeJobTest {

    @After
    public void stopStandIns() {
        RendererJobSupport.stopStandIns();
    }

    private static void tap(Notification notification, String title) throws Exception {
        // Fires every action with a matching title, not just the first. Delivering the service
        // intents afterwards must report exactly one, so a title that matches nothing fails here
        // rather than at a later await.
        for (Notification.Action action : notification.actions)
            if (action.title.equals(title))
                action.actionIntent.send();
        assertEquals(1, AppHost.deliverServiceIntents());
    }

    /**
     * Each tap reuses one downTime for its down and up events at the same point, so neither tap
     * moves. The main looper advances 100 ms between the two taps.
     */
    private static void doubleTap(VolumeController knob, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(knob, MotionEvent.ACTION_DOWN, down, x, y);
        touch(knob, MotionEvent.ACTION_UP, down, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        down = SystemClock.uptimeMillis();
        touch(knob, MotionEvent.ACTION_DOWN, down, x, y);
        touch(knob, MotionEvent.ACTION_UP, down, x, y);
    }

    /**
     * Two fingers spread from 200 to 330 px apart, as the user pinches the volume up: the first
     * lands at (x, y) of the window, the second below it.
     */
    private static void spread(View window, float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x;
            at[i].y = y;
        }
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP name the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Steps -2 and -1 put down the first finger, then the second 200 px lower. Steps 0..13
        // move the second finger down 10 px each: step 13 gives 200 + 130 = 330. Step 14 lifts the
        // second finger at 330, and step 15 lifts the first.
        for (int step = -2; step <= 15; step++) {
            at[1].y = y + 200 + 10 * Math.max(0, Math.min(step, 13));
            int action = step == -2 ? MotionEvent.ACTION_DOWN : step == -1 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step == 14 ? MotionEvent.ACTION_POINTER_UP | second : step == 15 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The pointer count is 1 on the first DOWN and last UP, so only finger 0 appears in
            // those events, as on a real screen.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, step == -2 || step == 15 ? 1 : 2,
                    fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            AppHost.idle(50);
        }
    }

    @Test
    public void knobKeysAndNotificationSetTheRendererVolumeAndTheKnobFollowsIt() throws Exception {
        RendererJobSupport.startStandIns();
        RcpActivity main = RendererJobSupport.launch();
        RendererStandIn renderer = RendererStandIn.get();
        assertTrue(await(() -> main.findViewById(R.id.volume_controller) != null, 5000));
        VolumeController knob = main.findViewById(R.id.volume_controller);
        ImageViewLabel label = knob.findViewById(R.id.volume_label);
        // The knob appears before the renderer's volume reaches it, so the label is awaited until
        // it shows 30, the base for every expected value below.
        assertTrue(await(() -> "30".equals(label.labelText), 5000));

        // The key pair goes through the activity's key handlers, and one press moves the volume by
        // one step: 30 becomes 31, then the down key below returns it to 30.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(await(() -> renderer.getVolume() == 31 && "31".equals(label.labelText), 5000));
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        main.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(await(() -> renderer.getVolume() == 30 && "30".equals(label.labelText), 5000));

        // a quarter turn clockwise from the top of the knob, in 20 degree moves: five steps up
        float cx = knob.knobWidth / 2f, cy = knob.knobHeight / 2f, radius = Math.min(cx, cy) * 0.8f;
        long down = SystemClock.uptimeMillis();
        // Starts on the circle at 0.8 of half the smaller side, at the top of the knob.
        touch(knob, MotionEvent.ACTION_DOWN, down, cx, cy - radius);
        for (int degrees = 20; degrees <= 100; degrees += 20) {
            double a = Math.toRadians(degrees);
            // At angle a from the top, sin gives the clockwise x offset and cos the upward y
            // offset. The five moves reach 20, 40, 60, 80 and 100 degrees, and the test expects 30
            // to become 35.
            touch(knob, MotionEvent.ACTION_MOVE, down, cx + radius * (float) Math.sin(a), cy - radius * (float) Math.cos(a));
            AppHost.idle(150);
        }
        // Lifts at 90 degrees, slightly back from the last move.
        touch(knob, MotionEvent.ACTION_UP, down, cx + radius, cy);
        assertTrue(await(() -> renderer.getVolume() == 35 && "35".equals(label.labelText), 5000));

        // a double tap mutes, another one unmutes
        String mute = main.getString(R.string.volume_mute);
        doubleTap(knob, cx, cy);
        // While muted, the label shows the mute string instead of a number; unmuting below must
        // restore 35.
        assertTrue(await(() -> renderer.isMuted() && mute.equals(label.labelText), 5000));
        doubleTap(knob, cx, cy);
        assertTrue(await(() -> !renderer.isMuted() && "35".equals(label.labelText), 5000));

        // the notification's volume actions: steps of 5
        Notification notification = shadowOf(AppHost.service.get()).getLastForegroundNotification();
        // Up then down: 35 becomes 40, then 35 again.
        tap(notification, "VolumeUp");
        assertTrue(await(() -> renderer.getVolume() == 40, 5000));
        tap(notification, "VolumeDown");
        assertTrue(await(() -> renderer.getVolume() == 35, 5000));

        // turned at the renderer itself, once the knob is left alone
        AppHost.idle(2000);
        renderer.turnVolume(55);
        assertTrue(await(() -> "55".equals(label.labelText), 5000));

        // a quick flick straight across the top of the knob spins it on, well past the one step
        // the finger turned it
        down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x goes from cx - 0.4r to cx + 0.4r in steps of r/5 along the top of the circle, with
            // event times 5 ms apart. The whole flick covers 0.8r in 20 ms.
            MotionEvent event = MotionEvent.obtain(down, down + 5 * step, action, cx + radius * (step - 2) / 5f, cy - radius, 0);
            knob.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(await(() -> renderer.getVolume() > 60, 5000));
        AppHost.idle(2000);
        // Sets the renderer back to 55 after the same 2000 ms pause, so the pinch below starts
        // from a known level.
        renderer.turnVolume(55);
        assertTrue(await(() -> "55".equals(label.labelText), 5000));

        // a pinch that starts on the player's cover
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("player");
        // Idles so the player tab can lay out and the cover gets its size and position.
        AppHost.idle(500);
        View cover = main.findViewById(R.id.album_art_viewflipper);
        int[] corner = new int[2];
        cover.getLocationInWindow(corner);
        // Dispatches to the decor view so the gesture enters through the window. The first finger
        // starts at the cover's horizontal middle, 10 px below its top; the second lands 200 px
        // lower.
        spread(main.getWindow().getDecorView(), corner[0] + cover.getWidth() / 2f, corner[1] + 10);
        assertTrue(await(() -> renderer.getVolume() > 55, 5000));
    }
}
