/*
 * Dialog button handler whose click touches no dialog state beyond AlertDialogHelper's static
 * dialogShown flag; the AlertDialogHelper handed to the constructor is dropped.
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;

import app.upnp.control.UpnpController;

class SearchDevicesClickListener implements DialogInterface.OnClickListener {
	SearchDevicesClickListener(AlertDialogHelper ref) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Starts a device search through startSearchAsync, then clears the shared dialog flag.
		UpnpController.getInstance().startSearchAsync();
		AlertDialogHelper.dialogShown = false;
	}
}
