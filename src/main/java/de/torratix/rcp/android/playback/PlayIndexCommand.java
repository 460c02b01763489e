/*
 * Starts PlayIndexTask on a new thread to play the stored queue index on the selected renderer;
 * nothing happens without a selected renderer.
 */
package de.torratix.rcp.android.playback;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;

public class PlayIndexCommand {
	int index = -1;

	public PlayIndexCommand(final int index) {
		this.index = index;
	}

	public void execute() {
		final UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer == null) {
			return;
		}
		new Thread(new PlayIndexTask(this, renderer)).start();
	}

}
