/*
 * Runnable created by InputSpinnerListener that sends command 35 to the amplifier renderer. If
 * applyCommand reports success, it records the position as the renderer's source.
 */
package de.torratix.rcp.android.browse;

import app.player.upnp.AmplifierRenderer;
import de.torratix.rcp.android.widget.RcpServiceBridge;

/**
 * Sent on a background thread. The local source is updated only on success; a failure is reported
 * as a network error.
 */
class InputSelectTask implements Runnable {
    final AmplifierRenderer renderer;
    final int position;
    
    /**
     * The listener argument is not kept.
     */
    InputSelectTask(InputSpinnerListener listener, AmplifierRenderer r, int p) {
        renderer = r;
        position = p;
    }
    
    @Override
    public void run() {
        // The command argument is the position plus 6, so position 2 sends 8.
        if (renderer.applyCommand(35, 6 + position)) {
            renderer.setSource(position);
        } else {
            RcpServiceBridge.getInstance().onNetworkError();
        }
    }
}
