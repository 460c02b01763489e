/*
 * Dialog button handler that only sets the static AlertDialogHelper.dialogShown flag to false when
 * clicked.
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
	NoopClickListener(AlertDialogHelper ref) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialogHelper.dialogShown = false;
	}
}
