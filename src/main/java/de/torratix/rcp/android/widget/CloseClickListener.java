/*
 * Dialog button handler whose only effect on a click is setting the static
 * AlertDialogHelper.dialogShown flag back to false.
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
	CloseClickListener(AlertDialogHelper ref) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialogHelper.dialogShown = false;
	}
}
