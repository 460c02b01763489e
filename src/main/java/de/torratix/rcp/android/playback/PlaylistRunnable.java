package de.torratix.rcp.android.playback;

import app.player.upnp.UpnpRenderer;

/**
 * Runnable that passes a null track to queueNext of a given renderer.
 */
class PlaylistRunnable implements Runnable {

	/**
	 * The renderer whose queued next track is cleared.
	 */
	final UpnpRenderer renderer;

	/**
	 * Constructor of a PlaylistRunnable instance.
	 * 
	 * @param action the NewPlaylistAction instance
	 * @param renderer the UpnpRenderer instance
	 */
	PlaylistRunnable(NewPlaylistAction action, UpnpRenderer renderer) {
		this.renderer = renderer;
	}
	
	/**
	 * Calls queueNext with a null track on the renderer.
	 */
	@Override
	public void run() {
		renderer.queueNext(null);
	}
}
