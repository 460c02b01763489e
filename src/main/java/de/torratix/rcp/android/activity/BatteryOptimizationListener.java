/*
 * Handles the confirm button of the battery-optimization dialog. It records that the check was
 * done and opens the system battery-optimization settings with request code 0. If no activity can
 * handle that screen, it also sets the ignore flag so the check is not offered again. Both flags
 * are saved together in one final save.
 */
package de.torratix.rcp.android.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import de.torratix.rcp.android.mute.AppUtils;

class BatteryOptimizationListener implements DialogInterface.OnClickListener {
    final RcpActivity activity;
    final SharedPreferences prefs;

    BatteryOptimizationListener(RcpActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("check_battery", true);
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 0);
        } catch (final ActivityNotFoundException e) {
            // No settings page found
            editor.putBoolean("ignore_check_battery", true);
        }
        // Runs after the try/catch, so whichever flags were set are saved in a single write.
        AppUtils.savePreferences(editor);
    }
}
