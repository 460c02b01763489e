/*
 * Plays an album queued on the renderer and controls it from the service's foreground notification
 * and from a 4x1 home-screen widget, checking that the renderer, the app's player state, the
 * notification, the widget and extra bound clients all follow. Each control is followed by an
 * await on a RendererJobSupport check that holds only when RendererStandIn and the selected device
 * agree. Notification actions are fired by sending their PendingIntent and then having AppHost
 * hand the pending service intent over; widget buttons are clicked on the view Robolectric keeps
 * for the widget. Quitting from the drawer ends the test, after which the widget must show its
 * offline text with the controls hidden.
 */
package de.torratix.rcp.android;

import static de.torratix.rcp.android.RendererJobSupport.await;
import static de.torratix.rcp.android.RendererJobSupport.paused;
import static de.torratix.rcp.android.RendererJobSupport.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.media.model.MediaTrack;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.RendererStandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationWidgetJobTest {

    private RendererStandIn renderer;

    @After
    public void stopStandIns() {
        // Runs after every test, failed ones included, so the servers started by the test are
        // stopped before the next one.
        RendererJobSupport.stopStandIns();
    }

    private static Notification notification() {
        // Read anew on each call, so checks see the latest notification the service put in the
        // foreground as the track changes.
        return shadowOf(AppHost.service.get()).getLastForegroundNotification();
    }

    private static Notification.Action action(String title) {
        // null when the notification has no action of that exact title yet, which tapAction waits
        // on.
        for (Notification.Action action : notification().actions)
            if (action.title.equals(title))
                return action;
        return null;
    }

    /** Taps the notification's action of that title once it shows; the system hands its intent to the service. */
    private static void tapAction(String title) throws Exception {
        assertTrue(await(() -> action(title) != null, 3000));
        // Sending the PendingIntent only queues it; deliverServiceIntents then passes it to the
        // service and must report exactly one, so a lost or duplicated intent fails here.
        action(title).actionIntent.send();
        assertEquals(1, AppHost.deliverServiceIntents());
    }

    /** Whether the widget's play/pause button shows that image. */
    private static boolean widgetButton(ShadowAppWidgetManager widgets, int widget, int image) {
        ImageView button = widgets.getViewFor(widget).findViewById(R.id.notification_play_pause);
        // Compares the resource the drawable was created from, e.g. R.drawable.ic_pause while the
        // track plays.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == image;
    }

    /** Registers a client of this process with the service, as a screen does; returns the titles it is told of. */
    private static List<String> registerClient() throws Exception {
        // The returned list keeps filling as the service's replies are handled on the main looper,
        // so callers can await its contents.
        List<String> told = new CopyOnWriteArrayList<>();
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 8192 && msg.obj != null) told.add(((MediaTrack) msg.obj).getCategory());
            }
        });
        // The registration goes to the binder the service returns from onBind, with replyTo
        // carrying this client's messenger.
        new Messenger(AppHost.service.get().onBind(new Intent())).send(register);
        return told;
    }

    @Test
    public void notificationAndWidgetControlThePlaybackAndTheWidgetGoesOfflineOnQuit() throws Exception {
        RendererJobSupport.startStandIns();
        RcpActivity main = RendererJobSupport.launch();
        renderer = RendererStandIn.get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main));
        // createWidget inflates widget4x1 for RcpWidgetProvider and returns its id; the view is
        // fetched again for every check so the latest update is read.
        int widget = widgets.createWidget(RcpWidgetProvider.class, R.layout.widget4x1);
        // In this album, the tracks at queue positions 0 and 1 play as t4.wav and t5.wav in the
        // checks below.
        List<MediaTrack> album = RendererJobSupport.queueAlbum(1);
        // two more clients in this process besides the main screen: each is told of the track
        List<String> first = registerClient();
        List<String> second = registerClient();

        // Play from the widget starts the queue at its first track.
        widgets.getViewFor(widget).findViewById(R.id.notification_play_pause).performClick();
        assertTrue(await(() -> plays("t4.wav"), 10000));
        assertTrue(await(() -> "Dawn Chorus".equals(notification().extras.getCharSequence(Notification.EXTRA_TITLE)), 3000));
        assertEquals("Aurora Test Ensemble", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(await(() -> first.contains("Dawn Chorus") && second.contains("Dawn Chorus"), 3000));
        assertTrue(await(() -> ((TextView) widgets.getViewFor(widget).findViewById(R.id.item_title)).getText()
                .toString().equals("Dawn Chorus"), 3000));
        View shown = widgets.getViewFor(widget);
        // The widget's subtitle is the artist with " - " in front.
        assertEquals(" - Aurora Test Ensemble", ((TextView) shown.findViewById(R.id.item_subtitle)).getText().toString());
        // both show the album's cover
        Bitmap art;
        // The first track's getTitle is opened as a URL and decoded as the reference cover;
        // matching pixel (1, 1) in the notification's large icon and the widget icon shows both
        // came from it.
        try (InputStream in = new URL(album.get(0).getTitle()).openStream()) {
            art = BitmapFactory.decodeStream(in);
        }
        Bitmap icon = ((BitmapDrawable) notification().getLargeIcon().loadDrawable(main)).getBitmap();
        assertEquals(art.getPixel(1, 1), icon.getPixel(1, 1));
        Bitmap widgetIcon = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.item_icon)).getDrawable()).getBitmap();
        assertEquals(art.getPixel(1, 1), widgetIcon.getPixel(1, 1));

        tapAction("Next");
        // skipsTo(1) must hold within 2 s, so the move comes from the tap and not from t4 ending
        // by itself.
        assertTrue(RendererJobSupport.skipsTo(1));
        assertTrue(await(() -> plays("t5.wav"), 10000));
        tapAction("Previous");
        assertTrue(await(() -> plays("t4.wav"), 10000));
        tapAction("Pause");
        assertTrue(await(() -> paused(), 5000));
        tapAction("Play");
        assertTrue(await(() -> plays("t4.wav"), 5000));

        widgets.getViewFor(widget).findViewById(R.id.notification_skip_forward).performClick();
        assertTrue(RendererJobSupport.skipsTo(1));
        assertTrue(await(() -> plays("t5.wav"), 10000));
        widgets.getViewFor(widget).findViewById(R.id.notification_skip_backward).performClick();
        assertTrue(await(() -> plays("t4.wav"), 10000));
        // The pause image must show before the next widget tap, so that tap pauses rather than
        // plays.
        assertTrue(await(() -> widgetButton(widgets, widget, R.drawable.ic_pause), 3000));
        widgets.getViewFor(widget).findViewById(R.id.notification_play_pause).performClick();
        assertTrue(await(() -> paused(), 5000));
        widgets.getViewFor(widget).findViewById(R.id.notification_stop).performClick();
        assertTrue(await(() -> renderer.getTransportState().equals("STOPPED"), 5000));

        // quit: the widget goes offline and hides its controls
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(5);
        assertTrue(await(() -> ((TextView) widgets.getViewFor(widget).findViewById(R.id.item_title)).getText()
                .toString().equals(main.getString(R.string.widget_amm_offline)), 5000));
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.playlist_playcontrols).getVisibility());
    }
}
