package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.StatusDisplay;

import shared.client.rcp.core.control.renderer.Renderer;

class PreviousTrackTask implements Runnable {
	final Renderer renderer;

	PreviousTrackTask(final PreviousTrackCommand owner, final Renderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		// A failed step back clears the progress that PreviousTrackCommand showed; success
		// refreshes renderer state.
		if (!this.renderer.previous()) {
			StatusDisplay.getInstance().showProgress(false);
		} else {
			this.renderer.refreshState(false);
		}
	}

}
