/*
 * Checks that a next track exists before starting NextTrackTask on a new thread with loading
 * turned on. For an amplifier, its secondary playlist is consulted instead of the main one while
 * it holds items.
 */
package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.media.model.Playlist;
import app.player.upnp.PlayerState;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.UpnpRenderer;

public class NextTrackCommand {

	public boolean execute() {
		final UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer != null && renderer.getPlayState() != PlayerState.UPNP_CONNECTING) {
			if (renderer instanceof AmplifierRenderer) {
				final Playlist internalPlaylist = ((AmplifierRenderer) renderer).getSecondaryPlaylist();
				if (internalPlaylist.getItemCount() > 0) {
					if (internalPlaylist.nextTrack(false) == null) {
						return false;
					}
				} else if (renderer.getPlaylist().nextTrack(false) == null) {
					return false;
				}
			} else if (renderer.getPlaylist().nextTrack(false) == null) {
				return false;
			}
			RcpServiceBridge.getInstance().setLoading(true);
			new Thread(new NextTrackTask(this, renderer)).start();
		}
		// True is also returned when no renderer is selected or it is still connecting, though
		// nothing is started.
		return true;
	}

}
