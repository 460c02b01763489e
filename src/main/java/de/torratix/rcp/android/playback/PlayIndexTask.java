/*
 * Plays the command's queue index on the renderer from a worker thread and, only if that succeeds,
 * turns loading on and reloads the current item; a failure changes nothing here.
 */
package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.player.upnp.UpnpRenderer;

class PlayIndexTask implements Runnable {
	final PlayIndexCommand command;
	final UpnpRenderer renderer;

	PlayIndexTask(final PlayIndexCommand command, final UpnpRenderer renderer) {
		this.command = command;
		this.renderer = renderer;
	}

	@Override
	public void run() {
		if (this.renderer.playQueueIndex(this.command.index)) {
			RcpServiceBridge.getInstance().setLoading(true);
			this.renderer.reloadCurrent(false);
		}
	}

}
