/*
 * Runnable that shuts the app down. It closes the log handlers and pings, stops RcpService, then
 * broadcasts a widget update carrying a stopped-service flag. When sendLog is set, it sends the
 * log email before finishing the activity.
 */
package de.torratix.rcp.android.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import app.util.DebugLog;
import de.torratix.rcp.android.RcpService;
import de.torratix.rcp.android.RcpWidgetProvider;

class StopServiceTask implements Runnable {
    final RcpActivity activity;
    final boolean sendLog;

    StopServiceTask(RcpActivity activity, boolean sendLog) {
        this.activity = activity;
        this.sendLog = sendLog;
    }

    @Override
    public void run() {
        // Stop logging
        DebugLog.closeHandlers();
        // The ping is sent after the log handlers are closed.
        activity.sendLogPing();
        // Stop RCP service
        activity.stopService(new Intent(activity, RcpService.class));
        // Update widgets
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity.getApplication());
        // Collects the ids of every widget from this provider so the broadcast updates all of
        // them.
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(activity.getApplication(),
                RcpWidgetProvider.class));
        // Now send a service update to the widget
        final Intent broadcastIntent = new Intent(activity, RcpWidgetProvider.class);
        broadcastIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                appWidgetIds);
        // False tells the widgets that the service is no longer running.
        broadcastIntent.putExtra("AMM_SERVICE_STATE", false);
        activity.sendBroadcast(broadcastIntent);

        // Only sendLog sends the log email, after the widgets have been updated.
        if (sendLog) {
            activity.sendLogEmail();
        }

        // Finishing comes last, so the email intent is started while the activity is still alive.
        activity.finish();
    }
}
