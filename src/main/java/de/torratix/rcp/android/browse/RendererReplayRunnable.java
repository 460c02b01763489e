/*
 * Runnable that asks the renderer given at construction to replay its current track.
 */
package de.torratix.rcp.android.browse;

import app.player.upnp.UpnpRenderer;

class RendererReplayRunnable implements Runnable {

	final UpnpRenderer renderer;

	RendererReplayRunnable(PlaylistFragment fragment, UpnpRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		renderer.replayCurrent();
	}

}
