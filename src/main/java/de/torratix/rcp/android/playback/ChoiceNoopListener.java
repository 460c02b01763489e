/*
 * Listener for the renderer dialog's choice list; it ignores clicks, since RendererPickListener
 * reads the checked position.
 */
package de.torratix.rcp.android.playback;

import android.content.DialogInterface;

/**
 * An OnClickListener that does nothing.
 */
class ChoiceNoopListener implements DialogInterface.OnClickListener {

	ChoiceNoopListener(RendererSelector rendererSelector) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
