package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.StatusDisplay;

import shared.client.rcp.core.control.DeviceManager;
import app.media.model.MediaItem;
import shared.client.rcp.core.control.renderer.ConnectionState;
import shared.client.rcp.core.control.renderer.Renderer;
import shared.client.rcp.core.util.Localization;

public class PreviousTrackCommand {

	public boolean execute() {
		final Renderer renderer = DeviceManager.getInstance().getSelectedRenderer();
		// While the UPnP connection is being set up, returns true without acting.
		if (renderer != null && renderer.getConnectionState() != ConnectionState.UPNP_CONNECTING) {
			final MediaItem currentItem = renderer.getCurrentItem();
			// A Deezer track cannot step back: a warning is shown and false returned before the
			// playlist is checked.
			if (currentItem != null && currentItem.isDeezerTrack()) {
				StatusDisplay.getInstance().showWarning(Localization.instance.getString("DEEZER_PREVIOUS_BLOCKED"));
				return false;
			}
			// Only the renderer playlist is checked here, never a player device's internal
			// playlist.
			if (renderer.getPlaylist().getPreviousItem(false) == null) {
				return false;
			}
			StatusDisplay.getInstance().showProgress(true);
			new Thread(new PreviousTrackTask(this, renderer)).start();
		}
		return true;
	}

}
