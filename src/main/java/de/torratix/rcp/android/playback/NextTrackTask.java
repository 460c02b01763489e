package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.StatusDisplay;

import shared.client.rcp.core.control.renderer.Renderer;

class NextTrackTask implements Runnable {
	final Renderer renderer;

	NextTrackTask(final NextTrackCommand owner, final Renderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		// A failed skip clears the progress that NextTrackCommand showed; a successful one
		// refreshes renderer state instead.
		if (!this.renderer.next()) {
			StatusDisplay.getInstance().showProgress(false);
		} else {
			this.renderer.refreshState(false);
		}
	}

}
