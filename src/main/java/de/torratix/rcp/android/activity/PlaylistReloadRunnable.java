package de.torratix.rcp.android.activity;

class PlaylistReloadRunnable implements Runnable {
	final OpenPlaylistActivity activity;
	final int result;

	PlaylistReloadRunnable(OpenPlaylistActivity openPlaylistActivity, int result) {
		activity = openPlaylistActivity;
		this.result = result;
	}

	/**
	 * Result 3 also reloads the playlists, as does any result while the saved playlists are shown,
	 * so a renamed playlist appears under its new name. Every result clears the modified flag and
	 * refreshes the list.
	 */
	public void run() {
		activity.onTaskFinished();
		if (result == 3 || activity.directoryMode)
			activity.loadSavedPlaylists();
		activity.awaitingSaveChoice = false;
	    activity.refreshPlaylist(true);
	    return;
	}
}
