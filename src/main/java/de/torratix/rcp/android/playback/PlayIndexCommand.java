package de.torratix.rcp.android.playback;

import shared.client.rcp.core.control.DeviceManager;
import shared.client.rcp.core.control.renderer.Renderer;

public class PlayIndexCommand {
	int index = -1;

	public PlayIndexCommand(final int index) {
		this.index = index;
	}

	public void execute() {
		final Renderer renderer = DeviceManager.getInstance().getSelectedRenderer();
		if (renderer == null) {
			return;
		}
		// Does nothing without a selected renderer; the index is passed on without a range check.
		new Thread(new PlayIndexTask(this, renderer)).start();
	}

}
