/*
 * Rescan handler for a dialog button that refreshes the renderer and only then resets
 * AlertDialogHelper's static dialogShown flag; the AlertDialogHelper given to the constructor is
 * not used.
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;

import de.torratix.rcp.android.playback.RendererRefresher;

class RendererRemovedRescanClickListener implements DialogInterface.OnClickListener {
	RendererRemovedRescanClickListener(AlertDialogHelper ref) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Refreshes the renderer, then clears the shared dialog flag.
		new RendererRefresher().refreshRenderer();
		AlertDialogHelper.dialogShown = false;
	}
}
