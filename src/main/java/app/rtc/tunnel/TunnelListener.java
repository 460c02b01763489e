/*
 * Callback through which TunnelSocket hands each chunk of received characters to its listeners.
 */
package app.rtc.tunnel;

import java.util.EventListener;

public abstract interface TunnelListener extends EventListener {
	public abstract void receive(char data[]);
}
