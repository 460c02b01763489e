/*
 * Removes the dragged-out row's track from the current playlist, marks a save choice as pending,
 * and then refreshes the list.
 */
package de.torratix.rcp.android.activity;

import com.mobeta.android.dslv.DragSortListView;

import app.media.model.Playlist;

class DragRemoveListener implements DragSortListView.RemoveListener {
	final OpenPlaylistActivity activity;

	DragRemoveListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	public void remove(int position) {
		((Playlist) activity.currentPlaylist).removeTrack(position);
		activity.awaitingSaveChoice = true;
		activity.refreshPlaylist(false);
	}
}
