package de.torratix.rcp.android.playback;

import android.content.DialogInterface;

/**
 * An OnClickListener that dismisses its containing dialog.
 */
class InfoDismissListener implements DialogInterface.OnClickListener {
	
	/**
	 * The owning dialog is not kept.
	 */
	InfoDismissListener(TrackInfoDialog infoDialog) {
	}

	/**
	 * Handles the click event of a dismiss button in a dialog box.
	 * 
	 * @param dialog the DialogInterface of the dialog box.
	 * @param which the id of the button that was clicked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the dialog explicitly when the close button is pressed.
		dialog.dismiss();
	}
}
