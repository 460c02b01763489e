/*
 * Dialog handler that calls saveInBackground on its PlaylistSaver. It does not check which button
 * was pressed and does not touch the DialogInterface.
 */
package de.torratix.rcp.android.playback;

import android.content.DialogInterface;

/**
 * The OverwriteConfirmListener is an OnClickListener implementation that saves the playlist in a background thread.
 */
class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	
	/**
	 * Used on the confirmation dialog; saving there overwrites the existing playlist.
	 */
	final PlaylistSaver dialog;
	
	/**
	 * Constructor for the OverwriteConfirmListener instance.
	 * 
	 * @param dialog the PlaylistSaver instance
	 */
	OverwriteConfirmListener(PlaylistSaver dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Click event handler.
	 * @param dia the DialogInterface object
	 * @param which the button clicked
	 */
	@Override
	public void onClick(DialogInterface dia, int which) {
		// save the playlist with overwrite
		dialog.saveInBackground();
	}
}
