package de.torratix.rcp.android.playback;

import app.player.upnp.UpnpRenderer;
import app.media.model.MediaTrack;

/**
 * Runnable that passes a null track to queueNext of a given renderer.
 */
class PlaylistRunnable implements Runnable {

	/**
	 * Holds the renderer, not a playlist, despite its name.
	 */
	final UpnpRenderer playlist;

	/**
	 * Constructor of a PlaylistRunnable instance.
	 * 
	 * @param action the NewPlaylistAction instance
	 * @param r the UpnpRenderer instance
	 */
	PlaylistRunnable(NewPlaylistAction action, UpnpRenderer r) {
		this.playlist = r;
	}
	
	/**
	 * Calls queueNext with a null track on the renderer.
	 */
	@Override
	public void run() {
		// The cast selects the MediaTrack overload of queueNext for the null argument.
		playlist.queueNext((MediaTrack)null);
	}
}
