package de.torratix.rcp.android.playback;

import shared.client.rcp.core.control.DeviceManager;
import shared.client.rcp.core.control.renderer.Renderer;

public class RendererToggleCommand {

	public void execute(final boolean enabled) {
		final Renderer renderer = DeviceManager.getInstance().getSelectedRenderer();
		if (renderer == null) {
			return;
		}
		// Does nothing without a selected renderer; otherwise the toggle runs on a new thread.
		new Thread(new RendererToggleTask(this, enabled, renderer)).start();
	}

}
