/*
 * Runnable started by onStopTrackingTouch that sends the seek, in seconds, to the selected
 * renderer, if any.
 */
package de.torratix.rcp.android.browse;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;

class SeekRunnable implements Runnable {

	final BasePlayerFragment fragment;
	final int position;

	SeekRunnable(BasePlayerFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void run() {
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if(renderer != null) {
			renderer.seekTo(position);
		}
		// Cleared even without a renderer, so progress updates reach the seek bar again.
		fragment.seeking = false;
	}

}
