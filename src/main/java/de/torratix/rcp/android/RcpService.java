/*
 * Runs the app's long-lived playback service: a start without a command intent wires up the UPnP
 * controller, device registry, widget bridge, phone-call listener, Wi-Fi and wake locks and a
 * status notification, while a start whose action contains the command prefix (as sent by
 * notification buttons) runs one playback or volume command and returns. Bound clients reach it
 * through a Messenger, and broadcastMessage fans messages back out to the client Messengers held
 * in clients. Message 8192 carries a track and player state; before the fan-out it rebuilds the
 * notification and refreshes the widgets. onDestroy removes the notification and releases the
 * locks, and hands the remaining cleanup to a background thread.
 */
package de.torratix.rcp.android;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import app.media.model.MediaTrack;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.mute.CallStateListener;
import de.torratix.rcp.android.mute.UpnpPlayer;
import de.torratix.rcp.android.playback.NextTrackCommand;
import de.torratix.rcp.android.playback.PreviousTrackCommand;
import de.torratix.rcp.android.playback.RendererToggleCommand;
import de.torratix.rcp.android.widget.RcpServiceBridge;

public class RcpService extends Service {

    /**
     * Static, so it is shared by every instance; when false, onStartCommand skips registering the
     * call-state listener.
     */
    private static boolean serviceActive = true;
    boolean firstClient = true;
    /**
     * Client Messengers; broadcastMessage reads each value as a Messenger and drops any whose send
     * throws RemoteException.
     */
    ArraySet clients = new ArraySet();
    private NotificationManager notificationManager;
    /**
     * Id for notify and cancel; it equals the id passed to startForeground on Android 8+, so both
     * refer to the same notification.
     */
    private int notificationId = 1;
    private Messenger messenger;
    CallStateListener phoneListener = null;
    /**
     * Static locks outlive a service instance; onStartCommand creates each one only while it is
     * null, and onDestroy releases and nulls it so the next start makes a fresh one.
     */
    private static PowerManager.WakeLock wakeLock;
    private static WifiManager.WifiLock wifiLock;

    /**
     * The handler gets this service so incoming client messages can reach it; onBind hands out the
     * binder of the Messenger built here.
     */
    public RcpService() {
        // Create our Messenger object, which receives messages from clients.
        ServiceMessageHandler handler = new ServiceMessageHandler(this);
        messenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the messenger binder
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any notification is shown or cancelled, since buildNotification,
        // broadcastMessage and onDestroy all use this manager.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Removes the status notification first, then releases each lock only if it exists, so a
        // destroy without a prior initialising start skips them.
        notificationManager.cancel(notificationId);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
        // release RcpBridge instance
        RcpServiceBridge.getInstance().release();
        // clean up in a background thread
        Thread t = new Thread(new ServiceStopper(this));
        t.start();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as in a restart by the system, or an action without the command prefix
        // takes the initialisation path; an action such as the play command takes the command
        // path.
        String command = (intent != null) ? intent.getAction() : null;
        if (intent == null || !(command != null && command.contains("de.torratix.rcp.android.command"))) {
            // add the local player as extra source of the player service
            UpnpController.getInstance().setExtraSource(new UpnpPlayer());
            // initialize devices
            DeviceRegistry.getInstance();
            // holds RcpBridge instance
            RcpServiceBridge.getInstance().bind(this); // for event handling
        }
        else {
            // Command path: it runs one action and returns at once, so the listener, lock and
            // notification setup below runs only on the initialisation path.
            RendererToggleCommand controller;
            PreviousTrackCommand trackRewinder;
            NextTrackCommand trackAdvancer;
            switch (command) {
                case "de.torratix.rcp.android.command.skipnext":
                    trackAdvancer = new NextTrackCommand();
                    // execute returns false when there is no next track; only then does a short
                    // toast report the end of the playlist.
                    if (!trackAdvancer.execute()) {
                        Toast toast = Toast.makeText(this.getApplicationContext(), this.getString(R.string.end_of_playlist), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case "de.torratix.rcp.android.command.skipprevious":
                    trackRewinder = new PreviousTrackCommand();
                    trackRewinder.execute();
                    break;
                case "de.torratix.rcp.android.command.pause":
                    controller = new RendererToggleCommand();
                    // false pauses and true plays the selected renderer.
                    controller.execute(false);
                    break;
                case "de.torratix.rcp.android.command.play":
                    controller = new RendererToggleCommand();
                    controller.execute(true);
                    break;
                case "de.torratix.rcp.android.command.volumeup":
                    // Any non-zero direction raises and 0 lowers. An action that carries the
                    // prefix but matches no case does nothing.
                    adjustVolume(1);
                    break;
                case "de.torratix.rcp.android.command.volumedown":
                    adjustVolume(0);
                    break;
            }
            return super.onStartCommand(intent, flags, startId);
        }

        TelephonyManager manager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Registered once per instance and only while serviceActive is true; the listener receives
        // this service.
        if (phoneListener == null && serviceActive && manager != null){
            // listen for phone events
            phoneListener = new CallStateListener(this);
            manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // force wifi on device
        WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiLock == null && wifi != null) {
            // A high-performance Wi-Fi lock keeps the network up while the screen is off; it is
            // created and acquired once while the static field is null.
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "aMM:Wifi_Lock");
            wifiLock.acquire();
        }

        // keep the CPU awake
        PowerManager power = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The wake lock object survives being released, so it is created once and acquired only
        // when not already held, which keeps repeated starts from stacking acquisitions.
        if (wakeLock == null && power != null) {
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aMM:Wake_Lock");
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // Display a notification about us starting. We put an icon in the status bar.
        Notification notification = buildNotification(null, PlayerState.UNKNOWN);
        notificationManager.notify(notificationId, notification);
        updateWidgets(1);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return super.onUnbind(intent);
    }

    /**
     * A serviceState of -1 omits the AMM_SERVICE_STATE extra, 1 sends true and any other value
     * sends false; the broadcast targets RcpWidgetProvider with every installed widget id.
     */
    private void updateWidgets(int serviceState) {
        // access app widgets
        AppWidgetManager wm = AppWidgetManager.getInstance(getApplication());
        int[] installedWidgetIds = wm.getAppWidgetIds(new ComponentName(getApplication(), RcpWidgetProvider.class));
        // update app widgets
        Intent appWidgetUpdate = new Intent(this, RcpWidgetProvider.class);
        appWidgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        appWidgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, installedWidgetIds);
        if(serviceState > -1) {
            appWidgetUpdate.putExtra("AMM_SERVICE_STATE", serviceState == 1);
        }
        sendBroadcast(appWidgetUpdate);
    }

    /**
     * Broadcasts messages to registered clients.
     *
     * @param what
     *            The message id
     * @param data
     *            Message data
     */
    public void broadcastMessage(int what, Object data, int arg1, int arg2) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        // 8192 is handled as a track update: obj must be a MediaTrack or null and arg1 a valid
        // PlayerState ordinal, or the cast or array index throws; for example, arg1 0 selects the
        // first PlayerState. Widgets get -1, so their service-state extra is left out.
        if (msg.what == 8192) {
            MediaTrack track = (MediaTrack) msg.obj;
            PlayerState state = PlayerState.values()[msg.arg1];
            Notification notification = buildNotification(track, state);
            notificationManager.notify(notificationId, notification);
            updateWidgets(-1);
        }
        // Broadcast to all clients, each its own copy: a client in this process queues the
        // message it is sent, and a queued message cannot be sent again
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                ((Messenger) clients.valueAt(i)).send(Message.obtain(msg));

            } catch (RemoteException e) {
                // The client is dead. Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                clients.removeAt(i);
            } catch (IllegalStateException e) {
                // Unlike a RemoteException, a failure here leaves the client registered.
                e.printStackTrace();
            }
        }
    }

    @TargetApi(26)
    private NotificationCompat.Action createAction(int iconResId, String title, String commandName) {
        Intent intent = new Intent(getApplicationContext(), RcpService.class);
        intent.setAction(commandName);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new NotificationCompat.Action.Builder(iconResId, title, pendingIntent).build();
    }

    private Notification buildNotification(MediaTrack trackExtended, PlayerState state) {

        // Tapping the notification opens RcpActivity; SINGLE_TOP with CLEAR_TOP reuses an existing
        // instance by clearing activities above it instead of stacking a new one.
        Intent notificationIntent = new Intent(this, RcpActivity.class);
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
        notificationIntent.addFlags(flags);
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        notificationIntent.addFlags(flags);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap logo = null;
        String header = null;
        String info = null;
        // The track title is passed to the image loader as the image source and loaded
        // synchronously at the notification image size, so this call waits for the image; the
        // category becomes the header and getArtist3 the text.
        if (trackExtended != null) {
            if (trackExtended.getTitle() != null) {
                Resources resources = getResources();
                int size = resources.getDimensionPixelSize(R.dimen.amm_notification_img_size);
                ImageSize thumbSize = new ImageSize(size, size);
                logo = RcpActivity.getImageLoader().loadImageSync(trackExtended.getTitle(), thumbSize);
            }
            header = trackExtended.getCategory();
            info = trackExtended.getArtist3();
        }
        // A missing track and a failed image load both fall back to the bundled placeholder image.
        if (logo == null) {
            logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_no_file_small);
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.x support
            CharSequence name = getString(R.string.notification_playback);
            String channelId = "aMM_media_playback_channel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Creating a channel with an id that already exists does not add a second channel, so
            // this runs on every rebuild; low importance keeps it silent.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            int iconResId = R.drawable.ic_stat_notify_amm;
            builder.setSmallIcon(iconResId);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(header);
            builder.setContentText(info);
            builder.setLargeIcon(logo);
            MediaStyle mediaStyle = new MediaStyle();
            builder.setStyle(mediaStyle);
            // Five actions in fixed order: volume down, previous, play or pause, next, volume up.
            builder.addAction(createAction(R.drawable.ic_notification_volume_down, "VolumeDown", "de.torratix.rcp.android.command.volumedown"));
            builder.addAction(createAction(R.drawable.ic_notification_skip_previous, "Previous", "de.torratix.rcp.android.command.skipprevious"));
            // States ordered up to and including UPNP_PLAYING count as playing and show Pause;
            // every later state shows Play.
            if (state.ordinal() <= PlayerState.UPNP_PLAYING.ordinal()) {
                builder.addAction(createAction(R.drawable.ic_notification_pause, "Pause", "de.torratix.rcp.android.command.pause"));
            } else {
                builder.addAction(createAction(R.drawable.ic_notification_play, "Play", "de.torratix.rcp.android.command.play"));
            }
            builder.addAction(createAction(R.drawable.ic_notification_skip_next, "Next", "de.torratix.rcp.android.command.skipnext"));
            builder.addAction(createAction(R.drawable.ic_notification_volume_up, "VolumeUp", "de.torratix.rcp.android.command.volumeup"));
            notification = builder.build();
            int id = 1;
            // Uses id 1, the same as notificationId, so later notify calls update this foreground
            // notification; on Android 8+ it runs on every rebuild.
            startForeground(id, notification);
        }
        else {
            // Before Android 8 a custom layout is used; its PendingIntents all use request code 0
            // and differ only by action, which keeps them distinct.
            RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_view);
            Intent intentNext = new Intent("de.torratix.rcp.android.command.skipnext").setClass(this, RcpService.class);
            PendingIntent pendingIntentNext = PendingIntent.getService(this, 0, intentNext, 0);
            notificationView.setOnClickPendingIntent(R.id.notification_skip_forward, pendingIntentNext);
            Intent intentPrevious = new Intent("de.torratix.rcp.android.command.skipprevious").setClass(this, RcpService.class);
            PendingIntent pendingIntentPrevious = PendingIntent.getService(this, 0, intentPrevious, 0);
            notificationView.setOnClickPendingIntent(R.id.notification_skip_backward, pendingIntentPrevious);
            // set texts
            if (header == null && info == null) {
                header = "Acme"; // fallback without a track
                info = "Music Manager";
            }
            notificationView.setTextViewText(R.id.item_title, header);
            notificationView.setTextViewText(R.id.item_subtitle, info);
            notificationView.setImageViewBitmap(R.id.album_art_image, logo);
            // set icon and listener on play pause button:
            if (state.ordinal() <= PlayerState.UPNP_PLAYING.ordinal()) { // show pause button
                notificationView.setImageViewResource(R.id.notification_play_pause, R.drawable.ic_pause);
                Intent pauseIntent = new Intent("de.torratix.rcp.android.command.pause").setClass(this, RcpService.class);
                PendingIntent buttonPause = PendingIntent.getService(this, 0, pauseIntent, 0);
                notificationView.setOnClickPendingIntent(R.id.notification_play_pause, buttonPause);
            }
            else { // play button
                notificationView.setImageViewResource(R.id.notification_play_pause, R.drawable.ic_player_play_pause);
                Intent playIntent = new Intent("de.torratix.rcp.android.command.play").setClass(this, RcpService.class);
                PendingIntent buttonPlay = PendingIntent.getService(this, 0, playIntent, 0);
                notificationView.setOnClickPendingIntent(R.id.notification_play_pause, buttonPlay);
            }
            // NotificationCompat ignores the channel id on these versions; setting the
            // notification ongoing keeps it from being swiped away.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "aMM_media_playback_channel");

            int iconResId = R.drawable.ic_stat_notify_amm;

            builder.setSmallIcon(iconResId);
            builder.setContent(notificationView);
            builder.setOngoing(true);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Affects only later onStartCommand calls; a listener that is already registered stays in
     * place.
     */
    public static void setServiceActive(boolean serviceActive) {
        RcpService.serviceActive = serviceActive;
    }

    public static boolean isServiceActive() {
        return serviceActive;
    }

    /**
     * adjust volume of the selected device
     * @param direction 0 lowers the volume, any other value raises it
     */
    public void adjustVolume(int direction) {
        // When no device is selected, nothing happens.
        UpnpRenderer upnpRenderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
        if (upnpRenderer != null) {
            // Remote renderers step by 5. UpnpPlayer and AmplifierRenderer step by 1.
            int step = 5;
            if (upnpRenderer instanceof UpnpPlayer || upnpRenderer instanceof AmplifierRenderer) step = 1;
            // For example, a remote renderer with direction 0 lowers the volume by 5, while the
            // local UpnpPlayer with direction 1 raises it by 1.
            if (direction == 0){
                upnpRenderer.decreaseVolumeBy("Master", true, step);
            }
            else {
                upnpRenderer.increaseVolumeBy("Master", true, step);
            }
        }
    }
}
