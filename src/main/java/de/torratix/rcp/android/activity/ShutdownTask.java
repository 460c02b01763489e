/*
 * Runnable that stops the UPnP controller and then saves the playlists, passing false to both
 * calls.
 */
package de.torratix.rcp.android.activity;

import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;

class ShutdownTask implements Runnable {

    ShutdownTask(RcpActivity activity) {
    }

    @Override
    public void run() {
        UpnpController.getInstance().stop(false);
        DeviceRegistry.getInstance().savePlaylists(false);
    }
}
