/*
 * Runnable that stops the given renderer when run on a thread; the owner argument is not kept.
 */
package de.torratix.rcp.android.playback;

import app.player.upnp.UpnpRenderer;

class StopTask implements Runnable {
	final UpnpRenderer renderer;

	StopTask(final StopCommand owner, final UpnpRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		this.renderer.stop();
	}

}
