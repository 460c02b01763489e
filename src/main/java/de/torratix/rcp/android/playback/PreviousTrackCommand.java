/*
 * Checks that the current item allows stepping back and that a previous track exists, then starts
 * PreviousTrackTask on a new thread with loading turned on.
 */
package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.media.model.MediaTrack;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;
import app.localization.Messages;

public class PreviousTrackCommand {

	public boolean execute() {
		final UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer != null && renderer.getPlayState() != PlayerState.UPNP_CONNECTING) {
			final MediaTrack currentItem = renderer.resolveMedia();
			// A current item whose source is ready blocks the step with a warning and returns
			// false.
			if (currentItem != null && currentItem.isSourceReady()) {
				RcpServiceBridge.getInstance().showWarning(Messages.translate("DEEZER_PREVIOUS_BLOCKED"));
				return false;
			}
			if (renderer.getPlaylist().previousTrack(false) == null) {
				return false;
			}
			RcpServiceBridge.getInstance().setLoading(true);
			new Thread(new PreviousTrackTask(this, renderer)).start();
		}
		// True is also returned when no renderer is selected or it is still connecting, though
		// nothing is started.
		return true;
	}

}
