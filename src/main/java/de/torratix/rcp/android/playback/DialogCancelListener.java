/*
 * Cancel-button listener for the renderer dialog; it does nothing, so cancelling switches no
 * renderer.
 */
package de.torratix.rcp.android.playback;

import android.content.DialogInterface;

/**
 * An OnClickListener that does nothing.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {

	/**
	 * The selector argument is not stored.
	 */
	DialogCancelListener(RendererSelector rendererSelector) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
