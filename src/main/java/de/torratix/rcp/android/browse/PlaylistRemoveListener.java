/*
 * Handles a removal in the playlist list: the track is removed from the registry's display state,
 * the fragment is refreshed, and the renderer is reloaded in the background only if the selected
 * track changed.
 */
package de.torratix.rcp.android.browse;

import com.mobeta.android.dslv.DragSortListView;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;

class PlaylistRemoveListener implements DragSortListView.RemoveListener {

	final PlaylistFragment fragment;

	PlaylistRemoveListener(PlaylistFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void remove(int position) {
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer != null) {
			// A selected renderer is required, although the removal goes to the display state
			// rather than the renderer's playlist.
			boolean selectedTrackChanged = DeviceRegistry.getInstance().getDisplayState().removeTrack(position);
			fragment.applyRendererState(renderer);
			if (selectedTrackChanged) {
				fragment.loadRendererInBackground(renderer);
			}
		}
	}

}
