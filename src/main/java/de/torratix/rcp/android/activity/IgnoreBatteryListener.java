/*
 * Dialog button that permanently sets ignore_check_battery and saves it. This is the same flag
 * BatteryOptimizationListener sets when no settings screen exists.
 */
package de.torratix.rcp.android.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.torratix.rcp.android.mute.AppUtils;

class IgnoreBatteryListener implements DialogInterface.OnClickListener {
    final SharedPreferences prefs;

    IgnoreBatteryListener(RcpActivity activity, SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ignore_check_battery", true);
        AppUtils.savePreferences(editor);
    }
}
