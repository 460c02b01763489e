package de.torratix.rcp.android.widget;

import android.content.DialogInterface;

import de.torratix.rcp.android.playback.RendererSelector;

/**
 * Dialog handler that, whichever button was pressed, selects one fixed renderer through a new
 * RendererSelector and then sets AlertDialogHelper's shared dialogShown flag to false.
 */
class LocalRendererClickListener implements DialogInterface.OnClickListener {
	/**
	 * The AlertDialogHelper argument is not kept; the flag is reached statically.
	 */
	LocalRendererClickListener(AlertDialogHelper ref) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RendererSelector rendererSelector = new RendererSelector();
		// Always selects this one fixed renderer id, then clears the shared dialog flag.
		rendererSelector.selectRenderer("rcpid:5F9EC1B3-ED59-79BB-4532-0011F68C9B36");
		AlertDialogHelper.dialogShown = false;
	}
}
