/*
 * Stops the UPnP controller, saves playlists, logs, then ends the whole process; the service
 * argument is unused.
 */
package de.torratix.rcp.android;

import android.util.Log;

import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;

class ServiceStopper implements Runnable {

    ServiceStopper(RcpService service) {
    }

    @Override
    public void run() {
        // Playlists are saved before System.exit, which ends the process immediately.
        UpnpController.getInstance().stop(true);
        DeviceRegistry.getInstance().savePlaylists(true);
        Log.w(ServiceStopper.class.getName(), "Received Service Stop");
        System.exit(0);
    }
}
