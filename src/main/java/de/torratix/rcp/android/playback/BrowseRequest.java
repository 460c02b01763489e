package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.torlenia.login.TorleniaManager;
import app.torlenia.login.model.UrlRequest;
import app.upnp.control.DeviceRegistry;
import app.media.model.MediaItem;

/**
 * Holds the data of a browse request for a media item and starts it as a BrowseTask.
 */
public class BrowseRequest {
	
	/**
	 * These fields are fixed at construction and read by BrowseTask on its background thread.
	 */
	final MediaItem item;
	final TorleniaManager service;
	final String query;
	final UrlRequest parentRequest;
	/**
	 * Starts as true and is only set by BrowseTask. A request that returns early therefore keeps
	 * it true and shows no error.
	 */
	boolean success = true;
	
	/**
	 * Constructs a new BrowseRequest instance and calls the other constructor of the class with the provided input parameters 
	 * as they are and an additional null value for UrlRequest.
	 * 
	 * @param item     the MediaItem to browse
	 * @param query    the query string to search the MediaItem with
	 */
	public BrowseRequest(MediaItem item, String query) {
		this(item, query, null);
	}

	/**
	 * Constructs a new BrowseRequest instance.
	 * 
	 * @param item     the MediaItem to browse
	 * @param query    the query string to search the MediaItem with
	 * @param parent   the parent UrlRequest object, if any
	 */
	public BrowseRequest(MediaItem item, String query, UrlRequest parent) {
		this.item = item;
		DeviceRegistry reg = DeviceRegistry.getInstance();
		// The manager is taken from the registry when the request is built, not when it executes.
		this.service = reg.getTorleniaManager();
		this.query = query;
		this.parentRequest = parent;
	}

	/**
	 * Executes the request with action 0.
	 */
	public void execute() {
		executeAt(0);
	}

	/**
	 * Executes the request with the given action in a BrowseTask
	 * after switching the loading state on.
	 * 
	 * @param action the integer value representing the action to perform while browsing the directory
	 */
	public void executeAt(int action) {
		RcpServiceBridge.getInstance().setLoading(true);
		BrowseTask bt = new BrowseTask(this, action);
		// AsyncTask runs each instance once and must be started on the main thread. A new
		// BrowseTask per call lets executeAt be called repeatedly.
		bt.execute(new Void[]{});
	}

}
