package app.upnp.control;

import java.util.EventListener;

/**
 * The listener interface for receiving content change events inside the user interface.
 * @see UpnpController
 */
public interface ControllerListener extends EventListener
{
	/**
	 * Asks the listener to refresh its display.
	 */
	public void onRefresh();
	
	/**
	 * Signals that a list was opened.
	 * @param item The request holding the list
	 */
	public void onItemAdded(BrowseRequest item);

	/**
	 * If the content was updated, the displayed list needs to be replaced.
	 * @param item The future displayed item
	 */
    public void onItemUpdated(BrowseRequest item);

    /**
     * Signals that <b>partial</b> data was added to the current list, together with its page information.
     * 
     * @param item The request holding the list and its page information
     */
    public void onPageLoaded(BrowseRequest item);
}
