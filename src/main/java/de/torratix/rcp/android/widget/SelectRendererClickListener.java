/*
 * Button handler that, on click, releases AlertDialogHelper's static dialogShown flag and opens a
 * RendererSelector for the activity of the AlertDialogHelper it stores; that activity is read at
 * click time, not at construction.
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;

import de.torratix.rcp.android.playback.RendererSelector;

class SelectRendererClickListener implements DialogInterface.OnClickListener {
	final AlertDialogHelper owner;

	SelectRendererClickListener(AlertDialogHelper ref) {
		this.owner = ref;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clears the shared dialog flag first, then shows a renderer selector built on the owner's
		// activity.
		AlertDialogHelper.dialogShown = false;
		RendererSelector rendererSelector = new RendererSelector(this.owner.activity);
		rendererSelector.show();
	}
}
