/*
 * Positive-button handler for the clear-cache dialog. When an external cache directory exists, it
 * clears the image loader's disk cache and sets the preferences activity's resultCode to 1;
 * otherwise it does nothing.
 */
package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	final ClearCachePreferenceListener parent;

	ClearCacheConfirmListener(ClearCachePreferenceListener clearCachePreferenceListener) {
		parent = clearCachePreferenceListener;
	}

  	public void onClick(DialogInterface dialog, int which) {
  		if (AbsRcpActivity.externalCacheDir != null) {
  			RcpActivity.getImageLoader().clearDiskCache();
			parent.activity.resultCode = 1;
		}
    }
}
