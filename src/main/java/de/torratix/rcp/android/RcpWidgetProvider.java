/*
 * A 4x1 home-screen widget shows the selected renderer's current item and, while the service runs,
 * skip, play/pause and stop buttons. Each button is a broadcast back to this provider with a
 * custom action, which onReceive maps to a playback command. The static serviceActive flag, set by
 * enable/disable callbacks or an AMM_SERVICE_STATE extra, combines with a running-service check in
 * onUpdate to pick between the online and offline layouts.
 */
package de.torratix.rcp.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.upnp.control.DeviceRegistry;
import app.media.model.MediaTrack;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.playback.BackgroundStarter;
import de.torratix.rcp.android.playback.NextTrackCommand;
import de.torratix.rcp.android.playback.PreviousTrackCommand;
import de.torratix.rcp.android.playback.RendererToggleCommand;

public class RcpWidgetProvider extends AppWidgetProvider {

    /**
     * Static so it outlives the short-lived provider objects; true after onEnabled, false after
     * onDisabled, or whatever the last AMM_SERVICE_STATE extra said.
     */
    private static boolean serviceActive;

    @Override
    public void onDisabled(Context context) {
        serviceActive = false;
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        serviceActive = true;
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent yields "" and falls to the default branch; an intent with no action
        // returns without reaching super.
        String action = intent != null ? intent.getAction() : "";
        if (action == null) return;
        switch (action) {
            case "de.torratix.rcp.android.command.skipbackward":
                new PreviousTrackCommand().execute();
                break;
            case "de.torratix.rcp.android.command.skipforward":
                // A false result from the next-track command means nothing follows, so the user
                // gets an end-of-playlist toast.
                if (!new NextTrackCommand().execute())
                    Toast.makeText(context, context.getString(R.string.end_of_playlist),
                            Toast.LENGTH_SHORT).show();
                break;
            case "de.torratix.rcp.android.command.pause":
                new RendererToggleCommand().execute(false);
                break;
            case "de.torratix.rcp.android.command.play":
                new RendererToggleCommand().execute(true);
                break;
            case "de.torratix.rcp.android.command.stop":
                new BackgroundStarter().start();
                break;
            default:
                // Any other action, including framework widget broadcasts, first updates
                // serviceActive from the extra, then goes to super, which dispatches to onUpdate
                // and the other callbacks.
                if (intent != null && intent.hasExtra("AMM_SERVICE_STATE")) {
                    RcpWidgetProvider.serviceActive = intent.getBooleanExtra(
                            "AMM_SERVICE_STATE", false);
                }
                super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName componentName = new ComponentName(context, RcpWidgetProvider.class);
        MediaTrack selectedMediaItem = null;
        PlayerState playState = PlayerState.UNKNOWN;
        boolean serviceRunning = AbsRcpActivity.isServiceRunning(context) && serviceActive;
        UpnpRenderer dev;

        // The registry is queried only when the service is up; otherwise the state stays UNKNOWN
        // and no item is shown.
        if (serviceRunning && (dev = DeviceRegistry.getInstance().getSelectedAnyDevice()) != null) {
            playState = dev.getPlayState();
            selectedMediaItem = dev.resolveMedia();
        }

        for (int widgetId : appWidgetManager.getAppWidgetIds(componentName)) {
            Intent launchIntent = new Intent(context, RcpActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
            views.setOnClickPendingIntent(R.id.item_icon, pendingIntent);

            if (serviceRunning) {
                // Each command intent targets this provider and differs by action, so Android
                // keeps the PendingIntents apart even with request code 0.
                Intent skipBack = new Intent(context, RcpWidgetProvider.class);
                skipBack.setAction("de.torratix.rcp.android.command.skipbackward");
                views.setOnClickPendingIntent(R.id.notification_skip_backward,
                        PendingIntent.getBroadcast(context, 0, skipBack, 0));

                Intent skipForward = new Intent(context, RcpWidgetProvider.class);
                skipForward.setAction("de.torratix.rcp.android.command.skipforward");
                views.setOnClickPendingIntent(R.id.notification_skip_forward,
                        PendingIntent.getBroadcast(context, 0, skipForward, 0));

                // Any PlayerState declared at or before UPNP_PLAYING counts as playing and gets a
                // pause button; later states get a play button.
                if (playState.ordinal() <= PlayerState.UPNP_PLAYING.ordinal()) {
                    views.setImageViewResource(R.id.notification_play_pause, R.drawable.ic_pause);

                    Intent pause = new Intent(context, RcpWidgetProvider.class);
                    pause.setAction("de.torratix.rcp.android.command.pause");
                    views.setOnClickPendingIntent(R.id.notification_play_pause,
                            PendingIntent.getBroadcast(context, 0, pause, 0));
                } else {
                    views.setImageViewResource(R.id.notification_play_pause, R.drawable.ic_player_play_pause);

                    Intent play = new Intent(context, RcpWidgetProvider.class);
                    play.setAction("de.torratix.rcp.android.command.play");
                    views.setOnClickPendingIntent(R.id.notification_play_pause,
                            PendingIntent.getBroadcast(context, 0, play, 0));
                }

                Intent stop = new Intent(context, RcpWidgetProvider.class);
                stop.setAction("de.torratix.rcp.android.command.stop");
                views.setOnClickPendingIntent(R.id.notification_stop,
                        PendingIntent.getBroadcast(context, 0, stop, 0));
            }

            Bitmap bitmap = null;
            if (selectedMediaItem != null) {
                // The item's getTitle() value is handed to the image loader as the image source at
                // the widget's pixel size, loaded synchronously; a null value skips loading.
                if (selectedMediaItem.getTitle() != null) {
                    int size = context.getResources().getDimensionPixelSize(R.dimen.amm_widget_img_size);
                    ImageSize imageSize = new ImageSize(size, size);
                    bitmap = RcpActivity.getImageLoader().loadImageSync(selectedMediaItem.getTitle(), imageSize);
                }
                // Category fills the title line and getArtist3 the subtitle, prefixed with " - ".
                views.setTextViewText(R.id.item_title, selectedMediaItem.getCategory());
                views.setTextViewText(R.id.item_subtitle, " - " + selectedMediaItem.getArtist3());
            } else {
                // With no item, the title stays blank while the service runs and shows the offline
                // text otherwise.
                String title = serviceRunning ? "" : context.getString(R.string.widget_amm_offline);
                views.setTextViewText(R.id.item_title, title);
                views.setTextViewText(R.id.item_subtitle, "");
            }

            // If no cover was loaded, a "no file" icon is used online and the app icon offline.
            int defaultIcon = serviceRunning ? R.drawable.ic_no_file_small : R.drawable.ic_widget_amm;
            if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), defaultIcon);
            // Playback controls are hidden entirely while the service is not running.
            views.setViewVisibility(R.id.playlist_playcontrols, serviceRunning ? View.VISIBLE : View.GONE);
            views.setImageViewBitmap(R.id.item_icon, bitmap);

            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Size or option changes are ignored; the layout does not adapt.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
    }
}
