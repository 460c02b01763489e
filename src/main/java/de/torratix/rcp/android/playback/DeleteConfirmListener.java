/*
 * Confirmation handler for deletion that works on a PlaylistSaver. A click runs the saver's
 * deleteFile and then reports the result to the saver's callback field.
 */
package de.torratix.rcp.android.playback;

import android.content.DialogInterface;

/**
 * The DeleteConfirmListener class implements the OnClickListener interface and handles a click in the delete dialog. 
 * It calls deleteFile on the PlaylistSaver and reports result code 3 to its callback.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	/**
	 * Holds the saver whose deleteFile and callback are used; the DialogInterface passed to
	 * onClick is ignored.
	 */
	final PlaylistSaver dialog;
	
	/**
	 * Constructor for the DeleteConfirmListener class.
	 * 
	 * @param dialog the PlaylistSaver dialog
	 */
	DeleteConfirmListener(PlaylistSaver dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Calls deleteFile on the PlaylistSaver and notifies its callback, if any.
	 * 
	 * @param dia the dialog interface being used.
	 * @param which the button id that was clicked.
	 */
	@Override
	public void onClick(DialogInterface dia, int which) {
		// Code 3 and an empty message are reported only after deleteFile returns. Without a
		// callback, only the deletion happens.
		dialog.deleteFile();
		// callback is read after deleteFile returns, so whichever callback is set at that moment
		// is notified.
		if (dialog.callback != null)
			dialog.callback.onResult(3, "");
	}
}
