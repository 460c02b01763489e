package de.torratix.rcp.android.playback;

import app.upnp.control.UpnpController;

public class ResetBrowserCommand {

	public void execute() {
		// Delegates to the shared UpnpController; this class holds no state.
		UpnpController.getInstance().cancelAndWait();
	}

}
