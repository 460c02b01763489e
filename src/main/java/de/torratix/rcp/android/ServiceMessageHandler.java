/*
 * Serves RcpService's messenger: what 1 registers a client's reply messenger and what 2 removes
 * it. The first registration triggers a renderer refresh, later ones notify the widget bridge.
 */
package de.torratix.rcp.android;

import android.os.Handler;
import android.os.Message;

import de.torratix.rcp.android.playback.RendererRefresher;
import de.torratix.rcp.android.widget.RcpServiceBridge;

import java.lang.ref.WeakReference;

class ServiceMessageHandler extends Handler {

    /**
     * Weak, so a pending message does not keep the service alive; raw type, hence the cast on
     * read.
     */
    WeakReference serviceRef;

    ServiceMessageHandler(RcpService service) {
        serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        RcpService service = (RcpService) serviceRef.get();
        // After the service is gone its clients have nothing to register with.
        if (service == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                service.clients.add(msg.replyTo);
                // The first client triggers a renderer refresh and clears the flag; every later
                // client only gets a renderer-selected notification.
                if (service.firstClient) {
                    new RendererRefresher().refreshRenderer();
                    service.firstClient = false;
                } else {
                    RcpServiceBridge.getInstance().onRendererSelected();
                }
                break;

            case 2:
                service.clients.remove(msg.replyTo);
                break;

            default:
                super.handleMessage(msg);
        }
    }

}
