/*
 * Runnable that, when run, asks the shared UpnpController instance to refresh its current item.
 */
package de.torratix.rcp.android.browse;

import app.upnp.control.UpnpController;

class FlushRunnable implements Runnable {

    FlushRunnable(LibraryFragment libraryFragment) {
    }

    @Override
    public void run() {
        UpnpController.getInstance().refreshCurrent();
    }

}
