/*
 * Applies a drag-and-drop reorder to the current playlist, refreshes the list, marks a save choice
 * as pending and restores the scroll position.
 */
package de.torratix.rcp.android.activity;

import com.mobeta.android.dslv.DragSortListView;

import app.media.model.Playlist;

class DragMoveListener implements DragSortListView.DropListener {
	final OpenPlaylistActivity activity;

	DragMoveListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	public void drop(int from, int to) {
    	if (from != to) {
			int track[] = {from};
			// A downward drop shifts the target by one, so dragging from 2 to 5 passes 6 to
			// moveTracks.
			if (from < to) to++; // insert after 
			// Read before the refresh so the list can scroll back afterwards.
			int index = activity.playlistView.getFirstVisiblePosition();
			((Playlist) activity.currentPlaylist).moveTracks(track, to);
			activity.refreshPlaylist(false);
			activity.awaitingSaveChoice = true;
			activity.playlistView.setSelection(index);
    	}
	}	
}
