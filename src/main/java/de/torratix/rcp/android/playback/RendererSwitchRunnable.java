package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.AppSettings;
import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;

/**
 * A Runnable implementation that switches the current renderer.
 * It deselects the current device if clearFirst is true, sets the renderer's port from the settings,
 * selects the new renderer and notifies the service bridge.
 */
class RendererSwitchRunnable implements Runnable {

	final boolean clearFirst;
	final String udn;

	/**
	 * The selector is not kept; only the flag and the UDN are used.
	 */
	RendererSwitchRunnable(RendererSelector rendererSelector, boolean clear_first, String udn) {
		this.clearFirst = clear_first;
		this.udn = udn;
	}
	
	/**
	 * Switches the current renderer and notifies the service bridge about the selection.
	 */
	@Override
	public void run() {
		
		DeviceRegistry devices = DeviceRegistry.getInstance();
		
		// Deselecting happens before the lookup and the new selection, never after.
		if(clearFirst) {
			// deselect the current device first
			devices.deselectDevice();
		}
		
		AmplifierRenderer renderer = devices.getRendererByUdn(udn);
		if(renderer != null) {
			// The port is set from the configured port before selection. An unknown UDN skips
			// this but is still passed to selectDevice.
			int rcpPort = AppSettings.getInstance().getRcpPort(udn);
			renderer.setPort(rcpPort);
		}
		
		// switch the selected renderer
		devices.selectDevice(udn);
		
		// Called on the worker thread whether or not the renderer was found.
		RcpServiceBridge.getInstance().onRendererSelected();
	}
}
