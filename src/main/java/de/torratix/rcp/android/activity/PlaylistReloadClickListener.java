package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

class PlaylistReloadClickListener implements DialogInterface.OnClickListener {
	final OpenPlaylistActivity activity;

	PlaylistReloadClickListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reloads the saved playlists of the activity and shows them when the button is pressed.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.loadSavedPlaylists();
		activity.refreshPlaylist(true);
		return;
	}
}
