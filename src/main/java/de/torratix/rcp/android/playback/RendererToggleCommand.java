/*
 * Starts a PlayToggleTask on a new thread with the given flag for the selected renderer; without a
 * selected renderer it does nothing.
 */
package de.torratix.rcp.android.playback;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;

public class RendererToggleCommand {

	public void execute(final boolean enabled) {
		final UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer == null) {
			return;
		}
		new Thread(new PlayToggleTask(this, enabled, renderer)).start();
	}

}
