package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;

/**
 * Sets the loading status of RcpServiceBridge to true, retrieves the selected renderer from DeviceRegistry and clears its state, 
 * and then sets the loading status to false.
 */
class StopRunnable implements Runnable {

	/**
	 * The starter is not kept.
	 */
	StopRunnable(BackgroundStarter backgroundStarter) {
	}

	/**
	 * Clears the state of the selected renderer.
	 */
	@Override
	public void run() {
		
		// Loading is set and cleared on this thread around clearState. Without a selected
		// renderer, only the flag toggles.
		RcpServiceBridge.getInstance().setLoading(true);
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if(renderer != null) {
			renderer.clearState();
		}
		RcpServiceBridge.getInstance().setLoading(false);
	}
}
