/*
 * Runnable that, when run, calls createRootList(5) on the controller it was built with.
 */
package app.upnp.control;

class DelayedSearchTask implements Runnable {
    final UpnpController controller;

    DelayedSearchTask(UpnpController upnpController) {
        this.controller = upnpController;
    }

    @Override
    public void run() {
        this.controller.createRootList(5);
    }
}
