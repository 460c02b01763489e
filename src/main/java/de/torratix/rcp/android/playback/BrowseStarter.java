package de.torratix.rcp.android.playback;

import app.media.model.MediaItem;

/**
 * Class that provides a method to perform a background browse operation on a media item.
 */
public class BrowseStarter {
	
	final MediaItem item;
	
	/**
	 * Constructor for a new BrowseStarter object.
	 * 
	 * @param item the MediaItem to browse
	 */
	public BrowseStarter(MediaItem item) {
		this.item = item;
	}
	
	/**
	 * Starts the browsing operation using a BrowseCheckTask instance.
	 */
	public void browse() {
		// Each call creates a new task, because an AsyncTask runs only once. It must be started on
		// the main thread.
		BrowseCheckTask bt = new BrowseCheckTask(this);
		bt.execute(new Void[] {});
	}

}
