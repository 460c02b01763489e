package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;
import app.localization.Messages;

/**
 * Creates a new playlist on the selected renderer and runs a PlaylistRunnable on a separate thread. 
 * The method sets the loading status to true before execution and to false after execution.
 */
public class NewPlaylistAction {
	
	/**
	 * Creates a new playlist.
	 */
	public void createPlaylist() {
		
		RcpServiceBridge.getInstance().setLoading(true);
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if(renderer != null) {
			// The translated name is set before the worker thread calls queueNext.
			renderer.setPlaylistUri(Messages.translate("NEW_PLAYLIST"));

			RcpServiceBridge.getInstance().onStopped();
			
			Thread comp = new Thread(new PlaylistRunnable(this, renderer));
			comp.start();
		}
		// Loading is cleared before the worker thread finishes.
		RcpServiceBridge.getInstance().setLoading(false);
	}
}
