package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

import de.torratix.rcp.android.playback.PlaylistSaver;

class PlaylistAddClickListener implements DialogInterface.OnClickListener {
	final OpenPlaylistActivity activity;
	final PlaylistSaver playlistSelection;
	final boolean finishActivity;

	PlaylistAddClickListener(OpenPlaylistActivity activity, PlaylistSaver selection, boolean finishActivity) {
		this.activity = activity;
		playlistSelection = selection;
		this.finishActivity = finishActivity;
	}

	/**
	 * The save is started first. finishActivity then chooses between closing the activity and
	 * reloading the saved playlists.
	 */
	public void onClick(DialogInterface dialog, int which) {
		playlistSelection.saveInBackground();

		if (finishActivity)
			activity.finish();
		else
			activity.loadSavedPlaylists();
		
		return;
	}

}
