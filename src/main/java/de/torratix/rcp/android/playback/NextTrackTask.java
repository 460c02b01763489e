/*
 * Plays the renderer's next track on a worker thread; on failure loading is turned off, on success
 * the current item is reloaded.
 */
package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.player.upnp.UpnpRenderer;

class NextTrackTask implements Runnable {
	final UpnpRenderer renderer;

	NextTrackTask(final NextTrackCommand owner, final UpnpRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		if (!this.renderer.playNextTrack()) {
			RcpServiceBridge.getInstance().setLoading(false);
		} else {
			this.renderer.reloadCurrent(false);
		}
	}

}
