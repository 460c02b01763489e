/*
 * Cancel handler for a dialog: it releases AlertDialogHelper's static dialogShown flag and
 * switches the activity's indeterminate progress off, reaching the activity through the
 * AlertDialogHelper it holds.
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;

import de.torratix.rcp.android.activity.RcpActivity;

class NoServerCancelClickListener implements DialogInterface.OnClickListener {
	/**
	 * Kept only so its activity field can be read at click time.
	 */
	final AlertDialogHelper owner;

	NoServerCancelClickListener(AlertDialogHelper ref) {
		this.owner = ref;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clears the shared dialog flag and stops the indeterminate progress. The owner's activity
		// must be an RcpActivity, or the cast throws.
		AlertDialogHelper.dialogShown = false;
		((RcpActivity) this.owner.activity).setProgressIndeterminate(false);
	}
}
