/*
 * Creates threads for the tasks it is given, each set to priority 1, which equals
 * Thread.MIN_PRIORITY.
 */
package app.upnp.control;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {
    PriorityThreadFactory(UpnpController controller) {
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setPriority(1);
        return thread;
    }
}
