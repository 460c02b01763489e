/*
 * Dialog button handler that requests READ_PHONE_STATE for the splash activity with request code
 * 0, so the result comes back to that activity's permission callback under that code.
 */
package de.torratix.rcp.android.activity;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PhoneStatePermissionListener implements DialogInterface.OnClickListener {
	final RcpSplashActivity activity;

	PhoneStatePermissionListener(RcpSplashActivity activity) {
		this.activity = activity;
	}

   	public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, 
        		new String[] {Manifest.permission.READ_PHONE_STATE}, 0);
    }
}
