/*
 * Turns long presses and confirmed single taps on the playlist list into row actions in
 * OpenPlaylistActivity. Both map the touch point to a row with pointToPosition, which gives -1
 * when the point is off every row.
 */
package de.torratix.rcp.android.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.media.model.MediaItem;

class PlaylistGestureListener extends GestureDetector.SimpleOnGestureListener {
	final OpenPlaylistActivity activity;

	PlaylistGestureListener(final OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLongPress(final MotionEvent event) {
		final int position = this.activity.playlistView.pointToPosition((int) event.getX(), (int) event.getY());
		// playlist entries themselves cannot be selected for editing
		if (position != -1
				&& !((MediaItem) this.activity.playlistView.getItemAtPosition(position)).getObjectClass()
						.equals("de.torratix.playlist")
				&& this.activity.actionMode == null) {
			// actionMode is assigned before onPlaylistItemClick runs, so that call sees the mode
			// already set; the null check above keeps a second long press from starting another
			// mode.
			this.activity.actionMode = this.activity.startSupportActionMode(this.activity.multiSelectCallback);
			this.activity.onPlaylistItemClick(position);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent event) {
		final int position = this.activity.playlistView.pointToPosition((int) event.getX(), (int) event.getY());
		// A tap outside any row passes -1 straight to onPlaylistItemClick.
		this.activity.onPlaylistItemClick(position);
		return true;
	}

}
