/*
 * Dialog button listener that only dismisses its dialog and does not keep the fragment passed to
 * it.
 */
package de.torratix.rcp.android.browse;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
	DismissDialogListener(FmFragment owner) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
