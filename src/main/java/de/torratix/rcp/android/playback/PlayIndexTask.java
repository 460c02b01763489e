package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.StatusDisplay;

import shared.client.rcp.core.control.renderer.Renderer;

class PlayIndexTask implements Runnable {
	final PlayIndexCommand command;
	final Renderer renderer;

	PlayIndexTask(final PlayIndexCommand command, final Renderer renderer) {
		this.command = command;
		this.renderer = renderer;
	}

	@Override
	public void run() {
		// Progress is shown only after playIndex succeeds; on failure nothing changes.
		if (this.renderer.playIndex(this.command.index)) {
			StatusDisplay.getInstance().showProgress(true);
			this.renderer.refreshState(false);
		}
	}

}
