/*
 * Runnable that, when run, calls fireRefresh on the controller passed in.
 */
package app.upnp.control;

class RefreshTask implements Runnable {
	
	final private UpnpController manager;
	
	RefreshTask(UpnpController upnpController) {
		
		manager = upnpController;
	}

    @Override
    public void run() {
    	
    	manager.fireRefresh();
    }
}
