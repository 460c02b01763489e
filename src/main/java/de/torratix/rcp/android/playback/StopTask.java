package de.torratix.rcp.android.playback;

import shared.client.rcp.core.control.renderer.Renderer;

class StopTask implements Runnable {
	final Renderer renderer;

	StopTask(final StopCommand owner, final Renderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		// Runs on its caller's thread, with no progress or error reporting.
		this.renderer.stop();
	}

}
