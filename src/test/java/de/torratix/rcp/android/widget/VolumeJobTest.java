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
import android.view.MotionEvent;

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
        for (Notification.Action action : notification.actions)
            if (action.title.equals(title))
                action.actionIntent.send();
        assertEquals(1, AppHost.deliverServiceIntents());
    }

    private static void doubleTap(VolumeController knob, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(knob, MotionEvent.ACTION_DOWN, down, x, y);
        touch(knob, MotionEvent.ACTION_UP, down, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        down = SystemClock.uptimeMillis();
        touch(knob, MotionEvent.ACTION_DOWN, down, x, y);
        touch(knob, MotionEvent.ACTION_UP, down, x, y);
    }

    @Test
    public void knobKeysAndNotificationSetTheRendererVolumeAndTheKnobFollowsIt() throws Exception {
        RendererJobSupport.startStandIns();
        RcpActivity main = RendererJobSupport.launch();
        RendererStandIn renderer = RendererStandIn.get();
        assertTrue(await(() -> main.findViewById(R.id.volume_controller) != null, 5000));
        VolumeController knob = main.findViewById(R.id.volume_controller);
        ImageViewLabel label = knob.findViewById(R.id.volume_label);
        assertTrue(await(() -> "30".equals(label.labelText), 5000));

        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(await(() -> renderer.getVolume() == 31 && "31".equals(label.labelText), 5000));
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        main.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(await(() -> renderer.getVolume() == 30 && "30".equals(label.labelText), 5000));

        // a quarter turn clockwise from the top of the knob, in 20 degree moves: five steps up
        float cx = knob.knobWidth / 2f, cy = knob.knobHeight / 2f, radius = Math.min(cx, cy) * 0.8f;
        long down = SystemClock.uptimeMillis();
        touch(knob, MotionEvent.ACTION_DOWN, down, cx, cy - radius);
        for (int degrees = 20; degrees <= 100; degrees += 20) {
            double a = Math.toRadians(degrees);
            touch(knob, MotionEvent.ACTION_MOVE, down, cx + radius * (float) Math.sin(a), cy - radius * (float) Math.cos(a));
            AppHost.idle(150);
        }
        touch(knob, MotionEvent.ACTION_UP, down, cx + radius, cy);
        assertTrue(await(() -> renderer.getVolume() == 35 && "35".equals(label.labelText), 5000));

        // a double tap mutes, another one unmutes
        String mute = main.getString(R.string.volume_mute);
        doubleTap(knob, cx, cy);
        assertTrue(await(() -> renderer.isMuted() && mute.equals(label.labelText), 5000));
        doubleTap(knob, cx, cy);
        assertTrue(await(() -> !renderer.isMuted() && "35".equals(label.labelText), 5000));

        // the notification's volume actions: steps of 5
        Notification notification = shadowOf(AppHost.service.get()).getLastForegroundNotification();
        tap(notification, "VolumeUp");
        assertTrue(await(() -> renderer.getVolume() == 40, 5000));
        tap(notification, "VolumeDown");
        assertTrue(await(() -> renderer.getVolume() == 35, 5000));

        // turned at the renderer itself, once the knob is left alone
        AppHost.idle(2000);
        renderer.turnVolume(55);
        assertTrue(await(() -> "55".equals(label.labelText), 5000));
    }
}
