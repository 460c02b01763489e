package de.torratix.rcp.android.activity;

import android.view.View;

class PlaylistRefreshClickListener implements View.OnClickListener {
	final OpenPlaylistActivity activity;

	PlaylistRefreshClickListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	/**
	 * Handles the refresh button by delegating to the activity's refresh.
	 */
	public void onClick(View refreshButton) {
		activity.refresh();
	}

}
