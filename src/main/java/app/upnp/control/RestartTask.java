package app.upnp.control;

import java.util.HashSet;

class RestartTask implements Runnable {
    final UpnpController controller;

    RestartTask(UpnpController upnpController) {
        this.controller = upnpController;
    }

    /**
     * Stops the old client before replacing it. A fresh cache and firstRun set back to true make
     * startSearch behave like a first search. The static device lists survive the swap.
     */
    @Override
    public void run() {
        /**
         * stop current upnp client
         */
    	UpnpController.upnpClient.stop();
        /**
         * create a new upnp client
         */
    	UpnpController.upnpClient = new MediaControlPoint();
        /**
         * create a new cache for low-level upnp items
         */
    	this.controller.mediaCache = new HashSet();
        /**
         * setup flag that first search has not yet been performed
         */
    	this.controller.firstRun = true;
        /**
         * and start the search again
         */
    	this.controller.startSearch();
    }
}
