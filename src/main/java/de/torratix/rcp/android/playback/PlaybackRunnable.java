/*
 * Runnable started by PlaylistSorter on its own thread that calls replayCurrent on the renderer
 * captured at construction.
 */
package de.torratix.rcp.android.playback;

import app.player.upnp.UpnpRenderer;

/**
 * Runnable that re-queues the next track of the renderer after its playlist was sorted.
 */
class PlaybackRunnable implements Runnable {

	final UpnpRenderer renderer;

	/**
	 * The sorter is not kept.
	 */
	PlaybackRunnable(PlaylistSorter sorter, UpnpRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		// Runs on the new thread, so replayCurrent does not block the caller that sorted the
		// playlist.
		renderer.replayCurrent();
	}
}
