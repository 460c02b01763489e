package de.torratix.rcp.android.playback;

import app.media.model.MediaItem;

/**
 * Handles the request for searching a media item based on the keyword and the media item itself. 
 * The request can be executed via the search() method.
 */
public class SearchRequest {
	
	/**
	 * The keyword SHOW_ALBUMS selects an album search; anything else searches tracks.
	 */
	String keyword;
	MediaItem item;
	
	/**
	 * The constructor of the SearchRequest class.
	 * 
	 * @param keyword the keyword to be searched for.
	 * @param selected the MediaItem selected by the user.
	 */
	public SearchRequest(String keyword, MediaItem selected) {
		this.keyword = keyword;
		this.item = selected;
	}
	
	/**
	 * Executes the search request by invoking the SearchTask.
	 */
	public void search() {
		
		// AsyncTask instances run only once, so every search creates a new task.
		SearchTask st = new SearchTask(this);
		st.execute(new Void[] {});
	}

}
