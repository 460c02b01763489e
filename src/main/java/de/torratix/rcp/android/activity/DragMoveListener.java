package de.torratix.rcp.android.activity;

import app.media.model.Playlist;

class DragMoveListener implements com.mobeta.android.dslv.m {
	final OpenPlaylistActivity activity;

	DragMoveListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	public void a(int from, int to) {
    	if (from != to) {
			int track[] = {from};
			// Moving down inserts one past the target: from 2 to 5 becomes index 6.
			if (from < to) to++; // insert after 
			// The scroll place is saved before the list is rebuilt and restored afterwards.
			int index = activity.listView.getFirstVisiblePosition();
			((Playlist) activity.playlist).moveTracks(track, to);
			activity.updateList(false);
			activity.playlistModified = true;
			activity.listView.setSelection(index);
    	}
	}	
}
