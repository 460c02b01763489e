/*
 * On a click, resets AlertDialogHelper.dialogShown and then launches HelpActivity from the owner's
 * activity. The intent carries a "startRescan" extra set to "rescanOnDestroy".
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;
import android.content.Intent;

import de.torratix.rcp.android.activity.HelpActivity;

class HelpRescanClickListener implements DialogInterface.OnClickListener {
	/**
	 * Helper whose activity builds and starts the help intent.
	 */
	final AlertDialogHelper owner;

	HelpRescanClickListener(AlertDialogHelper ref) {
		this.owner = ref;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialogHelper.dialogShown = false;
		Intent rescanIntent = new Intent(this.owner.activity, HelpActivity.class);
		rescanIntent.putExtra("startRescan", "rescanOnDestroy");
		this.owner.activity.startActivity(rescanIntent);
	}
}
