package de.torratix.rcp.android.playback;

import shared.client.rcp.core.control.MediaBrowser;

public class ResetBrowserCommand {

	public void execute() {
		// Delegates to the shared MediaBrowser; this class holds no state.
		MediaBrowser.getInstance().reset();
	}

}
