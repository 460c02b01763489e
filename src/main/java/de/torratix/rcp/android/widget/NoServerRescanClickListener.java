/*
 * Rescan handler for a dialog button: a new RendererRefresher starts a renderer refresh, and only
 * after that call returns is AlertDialogHelper.dialogShown reset; the constructor argument is
 * discarded.
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;

import de.torratix.rcp.android.playback.RendererRefresher;

class NoServerRescanClickListener implements DialogInterface.OnClickListener {
	NoServerRescanClickListener(AlertDialogHelper ref) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Refreshes the renderer, then clears the shared dialog flag.
		RendererRefresher rendererRefresher = new RendererRefresher();
		rendererRefresher.refreshRenderer();
		AlertDialogHelper.dialogShown = false;
	}
}
