/*
 * Runnable that, when run, calls createRootList(5) on the controller given to its constructor.
 */
package app.upnp.control;

class InitialSearchTask implements Runnable {
    final UpnpController controller;

    InitialSearchTask(UpnpController upnpController) {
        this.controller = upnpController;
    }

    @Override
    public void run() {
        this.controller.createRootList(5);
    }
}
