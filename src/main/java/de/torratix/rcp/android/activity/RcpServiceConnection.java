package de.torratix.rcp.android.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * serviceMessenger is set on connect and cleared on disconnect, so users of it must expect null.
 */
class RcpServiceConnection implements ServiceConnection {
    final AbsRcpActivity activity;

    RcpServiceConnection(AbsRcpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service. We are communicating with the
        // service using a Messenger, so here we get a client-side
        // representation of that from the raw IBinder object.
        activity.serviceMessenger = new Messenger(binder);
        // Send register message to service
        try {
            final Message msg = Message.obtain(null, 1);
            // replyTo must be set before send, or the service has no messenger to answer this
            // client.
            msg.replyTo = activity.clientMessenger;
            activity.serviceMessenger.send(msg);
        } catch (final RemoteException e) {
            // Service has crashed.
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        activity.serviceMessenger = null;
    }
}
