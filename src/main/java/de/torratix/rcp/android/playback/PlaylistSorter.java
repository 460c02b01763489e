/*
 * Sorts the selected renderer's playlist in place by the given SortMode and reports a stop through
 * RcpServiceBridge. It then starts a thread running PlaybackRunnable, with the bridge's loading
 * flag set around this work.
 */
package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;
import app.media.model.Playlist;
import app.media.model.SortMode;

/**
 * Sorts the playlist of the selected renderer and starts a PlaybackRunnable for it on a separate thread.
 */
public class PlaylistSorter {
	
	/**
	 * Sorts the tracks of the selected renderer's playlist with the given sort mode
	 * and starts a PlaybackRunnable for the renderer on a new thread.
	 * 
	 * @param mode the SortMode for sorting the tracks.
	 */
	public void playQueue(SortMode mode) {
		
		// The loading flag is set and cleared on this thread. It is already off again while the
		// playback thread runs.
		RcpServiceBridge.getInstance().setLoading(true);
		// The device is looked up once per call; with no selected device, only the loading flag is
		// toggled.
		UpnpRenderer device = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if(device != null) {
			// sort the tracks
			Playlist playlist = device.getPlaylist();
			// A device without a playlist skips sorting but still gets a playback thread.
			if(playlist != null)
				playlist.sortTracks(mode);
			
			// onStopped is reported after sorting and before the playback thread starts.
			RcpServiceBridge.getInstance().onStopped();
			
			// Playback runs on its own thread, so this method returns without waiting for it.
			Thread comp = new Thread(new PlaybackRunnable(this, device));
			comp.start();
		}
		RcpServiceBridge.getInstance().setLoading(false);
	}
}
