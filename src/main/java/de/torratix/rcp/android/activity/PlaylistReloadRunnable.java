package de.torratix.rcp.android.activity;

class PlaylistReloadRunnable implements Runnable {
	final OpenPlaylistActivity activity;
	final int mode;

	PlaylistReloadRunnable(OpenPlaylistActivity openPlaylistActivity, int mode) {
		activity = openPlaylistActivity;
		this.mode = mode;
	}

	/**
	 * Mode 3 also reloads the playlists, as does any result while the saved playlists are shown,
	 * so a renamed playlist appears under its new name. Every mode clears the modified flag and
	 * refreshes the list.
	 */
	public void run() {
		activity.onTaskFinished();
		if (mode == 3 || activity.directoryMode)
			activity.loadSavedPlaylists();
		activity.awaitingSaveChoice = false;
	    activity.refreshPlaylist(true);
	    return;
	}
}
