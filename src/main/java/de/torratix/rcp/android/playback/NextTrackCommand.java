package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.StatusDisplay;

import shared.client.rcp.core.control.DeviceManager;
import app.media.model.Playlist;
import shared.client.rcp.core.control.renderer.ConnectionState;
import app.player.upnp.AmplifierRenderer;
import shared.client.rcp.core.control.renderer.Renderer;

public class NextTrackCommand {

	public boolean execute() {
		final Renderer renderer = DeviceManager.getInstance().getSelectedRenderer();
		// While the UPnP connection is being set up, nothing is sent and true is still returned.
		if (renderer != null && renderer.getConnectionState() != ConnectionState.UPNP_CONNECTING) {
			if (renderer instanceof AmplifierRenderer) {
				// A player device with a non-empty internal playlist is checked there for a next
				// item; otherwise the renderer playlist decides.
				final Playlist internalPlaylist = ((AmplifierRenderer) renderer).getInternalPlaylist();
				if (internalPlaylist.size() > 0) {
					if (internalPlaylist.getNextItem(false) == null) {
						// false only when there is no next item; no thread is started.
						return false;
					}
				} else if (renderer.getPlaylist().getNextItem(false) == null) {
					return false;
				}
			} else if (renderer.getPlaylist().getNextItem(false) == null) {
				return false;
			}
			// NextTrackTask clears this progress only when the skip fails.
			StatusDisplay.getInstance().showProgress(true);
			new Thread(new NextTrackTask(this, renderer)).start();
		}
		return true;
	}

}
