package de.torratix.rcp.android.playback;

import app.player.upnp.UpnpRenderer;

/**
 * Runnable that re-queues the next track of the renderer after its playlist was sorted.
 */
class PlaybackRunnable implements Runnable {

	final UpnpRenderer renderer;

	/**
	 * The loader is not kept.
	 */
	PlaybackRunnable(PlaylistLoader loader, UpnpRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		renderer.replayCurrent();
	}
}
