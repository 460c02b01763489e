package de.torratix.rcp.android.playback;

/**
 * Defines the interface for the callback object used to report the completion of a saving operation. 
 * The callback method onResult is executed when the save process has finished.
 */
public interface ResultCallback {
	/**
	 * Handles the result of a saving operation.
	 * 
	 * @param result the result code of the saving operation
	 * @param message the message string describing the result of the saving operation
	 */
	public void onResult(int result, String message);
}
