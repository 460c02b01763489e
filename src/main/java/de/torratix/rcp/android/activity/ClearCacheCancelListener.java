/*
 * Negative-button handler for the clear-cache dialog; pressing it leaves the cache as it is and
 * the dialog closes.
 */
package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

class ClearCacheCancelListener implements DialogInterface.OnClickListener {
	ClearCacheCancelListener(ClearCachePreferenceListener clearCachePreferenceListener) {
	}

  	public void onClick(DialogInterface dialog, int which) {
 		// do nothing
    }
}
