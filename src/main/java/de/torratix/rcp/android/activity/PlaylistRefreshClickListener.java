package de.torratix.rcp.android.activity;

import android.view.View;

class PlaylistRefreshClickListener implements View.OnClickListener {
	final OpenPlaylistActivity activity;

	PlaylistRefreshClickListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	/**
	 * Handles the '+' button by asking whether all listed items shall be added.
	 */
	public void onClick(View refreshButton) {
		activity.confirmAddAllToLibrary();
	}

}
