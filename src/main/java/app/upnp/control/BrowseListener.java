package app.upnp.control;

import java.util.EventListener;

/**
 * Browse progress and items, forwarded by DeviceRegistry only for the selected device.
 */
public interface BrowseListener extends EventListener {
	public void onStatus(int percentage, String page);
	public void onItem(String title, int index, String path);
}
