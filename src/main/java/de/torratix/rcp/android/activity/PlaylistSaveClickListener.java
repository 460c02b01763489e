/*
 * Dialog button handler that starts a save through the given PlaylistSaver, then either closes or
 * refreshes the OpenPlaylistActivity.
 */
package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

import de.torratix.rcp.android.playback.PlaylistSaver;

class PlaylistSaveClickListener implements DialogInterface.OnClickListener {
	final OpenPlaylistActivity activity;
	final PlaylistSaver playlistSaver;
	final boolean finishActivity;

	PlaylistSaveClickListener(OpenPlaylistActivity activity, PlaylistSaver playlistSaver, boolean finishActivity) {
		this.activity = activity;
		this.playlistSaver = playlistSaver;
		this.finishActivity = finishActivity;
	}

	/**
	 * The save is started first. finishActivity then chooses between closing the activity and
	 * reloading the saved playlists.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is not checked, so any button wired to this listener saves.
		playlistSaver.saveInBackground();

		if (finishActivity)
			activity.finish();
		else
			activity.loadSavedPlaylists();
		
		return;
	}

}
