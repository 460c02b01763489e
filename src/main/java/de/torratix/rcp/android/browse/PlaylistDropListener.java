/*
 * Applies a drag-and-drop reorder in the playlist list to the selected renderer's playlist, then
 * refreshes the fragment while keeping its scroll position, and reloads the renderer in the
 * background only when the selected track changed.
 */
package de.torratix.rcp.android.browse;

import com.mobeta.android.dslv.DragSortListView;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;

class PlaylistDropListener implements DragSortListView.DropListener {

	final PlaylistFragment fragment;

	PlaylistDropListener(PlaylistFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void drop(int from, int to) {
		if (from != to) {
			UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
			if (renderer != null) {
				int[] tracks = new int[] { from };
				// Downward moves target one past the drop row: from 2 to 5 passes 6, while from 5
				// to 2 passes 2.
				int targetIndex = (from < to) ? to + 1 : to;
				// Read before the refresh so the same top row can be restored afterwards.
				int topPosition = fragment.playlistView.getFirstVisiblePosition();
				boolean selectedTrackChanged = renderer.getPlaylist().moveTracks(tracks, targetIndex);
				fragment.applyRendererState(renderer);
				// restore scroll position
				fragment.playlistView.setSelection(topPosition);
				if (selectedTrackChanged) {
					fragment.loadRendererInBackground(renderer);
				}
			}
		}
	}


}
