/*
 * Responds to a tap on the clear-image-cache preference by building a yes/cancel confirmation
 * dialog. The confirm and cancel listeners both receive this object, which lets the confirm side
 * reach the preferences activity.
 */
package de.torratix.rcp.android.activity;

import android.app.AlertDialog;
import android.preference.Preference;

import de.torratix.rcp.android.R;

class ClearCachePreferenceListener implements Preference.OnPreferenceClickListener {
	final RcpPreferencesActivity activity;

	ClearCachePreferenceListener(RcpPreferencesActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString((R.string.prefs_clear_image_cache)));
		builder.setMessage(activity.getString((R.string.prefs_clear_image_cache_alert)));
		builder.setPositiveButton(R.string.alert_dialog_yes, new ClearCacheConfirmListener(this));
		builder.setNegativeButton(R.string.alert_dialog_cancel, new ClearCacheCancelListener(this));
		AlertDialog dialog = builder.create(); 	
		// A stray tap outside the dialog cannot dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Returning true reports the click as handled.
		return true;
	}
}
