/*
 * Plays the renderer's previous track on a worker thread; on failure loading is turned off, on
 * success the current item is reloaded.
 */
package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.player.upnp.UpnpRenderer;

class PreviousTrackTask implements Runnable {
	final UpnpRenderer renderer;

	PreviousTrackTask(final PreviousTrackCommand owner, final UpnpRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		if (!this.renderer.playPreviousTrack()) {
			RcpServiceBridge.getInstance().setLoading(false);
		} else {
			this.renderer.reloadCurrent(false);
		}
	}

}
