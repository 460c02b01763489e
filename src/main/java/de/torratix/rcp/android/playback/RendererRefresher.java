/*
 * Stateless helper that asks the UpnpController singleton to start a device search; HelpActivity
 * calls it on destroy.
 */
package de.torratix.rcp.android.playback;

import app.upnp.control.UpnpController;

/**
 * Starts the UPnP device search; the first call does the initial search, later calls rescan.
 */
public class RendererRefresher {

	/**
	 * Does nothing while a search is already running.
	 */
	public void refreshRenderer() {
		UpnpController.getInstance().startSearch();
	}
}
