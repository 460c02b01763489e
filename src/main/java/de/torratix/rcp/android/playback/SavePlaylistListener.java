package de.torratix.rcp.android.playback;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import de.torratix.rcp.android.R;

/**
 * OnClickListener implementation that takes the entered playlist name and saves it.
 */
class SavePlaylistListener implements DialogInterface.OnClickListener {
	
	final EditText nameInput;
	final PlaylistSaver dialog;
	
	/**
	 * Constructor for a SavePlaylistListener instance.
	 * 
	 * @param dialog the PlaylistSaver instance
	 * @param input the EditText instance containing the playlist name
	 */
	SavePlaylistListener(PlaylistSaver dialog, EditText input) {
		this.dialog = dialog;
		this.nameInput = input;
	}

	/**
	 * Checks if the input name is valid and if a file with the same name already exists.
	 * If the name is valid and file does not exist, the dialog is saved in the background.
	 * If the file already exists, a dialog is shown to the user for confirmation.
	 * 
	 * @param dia the DialogInterface instance
	 * @param which the index of the selected button
	 */
	@Override
	public void onClick(DialogInterface dia, int which) {
		
		// take this as the playlist's name
		dialog.playlistName = nameInput.getText().toString();
		// The name is stored on the saver first, so a later save or overwrite uses it. An empty
		// name saves nothing. A name of only spaces is not trimmed and is accepted.
		if(dialog.playlistName.length() > 0) {
			// An existing name leads to the confirmation dialog, and nothing is saved until it is
			// answered.
			boolean exists = dialog.exists();
			if(!exists)
				dialog.saveInBackground();
			else
				// ask whether the file should be overwritten
				dialog.showFileExistsDialog();
		}
		else
			Toast.makeText(dialog.context, dialog.context.getString(R.string.save_error), Toast.LENGTH_SHORT).show();
	}

}
