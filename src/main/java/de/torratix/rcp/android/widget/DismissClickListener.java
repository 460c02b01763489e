/*
 * Dialog button handler that, when clicked, does nothing but reset the static
 * AlertDialogHelper.dialogShown flag to false.
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(AlertDialogHelper ref) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialogHelper.dialogShown = false;
	}
}
