/*
 * Callback interface that LogHub calls on every registered listener for each message, device
 * message and piece of text it dispatches.
 */
package app.client;

import de.torratix.rcp.core.remote.devices.StringConverter;

public interface LogListener {

	public abstract void onMessage(Message message);

	public abstract void onDeviceMessage(Message m, StringConverter converter);

	public abstract void onText(String s);
}
