package de.torratix.rcp.android.playback;

import android.os.AsyncTask;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import java.util.UUID;

import app.upnp.control.UpnpController;
import app.media.model.Album;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaTrack;
import app.localization.Messages;

/**
 * Initiates the search for a specific query in the background. 
 */
class SearchTask extends AsyncTask<Void, Void, Boolean> {
	
	final SearchRequest request;
	
	/**
	 * The constructor for the SearchTask class.
	 * 
	 * @param request the SearchRequest instance containing the details of the search query.
	 */
	SearchTask(SearchRequest request) {
		this.request = request;
	}
	
	/**
	 * This method searches for the given object in the background and returns a boolean value indicating the success of the search.
	 * 
	 * @param params array of Void objects
	 * @return a boolean value indicating the success of the search
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		
		// Loading is switched on in the worker thread. showSearchResult switches it off on the
		// main thread after either outcome.
		RcpServiceBridge.getInstance().setLoading(true);
		MediaItem next = new Album();
		String lasturl = "";
		String artist = "";
		
		// Any item that is not a MediaTrack must be an Album, or the cast below throws.
		if(request.item instanceof MediaTrack) {
			artist = ((MediaTrack)request.item).getArtist3();
		}
		else {
			artist = ((Album)request.item).getArtist2();
		}
		
		// escape backslashes and quotes inside the quoted search value
		if(artist != null)
			artist = artist.replace("\\", "\\\\").replace("\"", "\\\"");
		
		// Only the exact keyword SHOW_ALBUMS selects an album search; any other value searches
		// tracks.
		if(request.keyword.equals("SHOW_ALBUMS")) {
			next.setCategory(Messages.translate("ALBUM_SEARCH"));
			lasturl = "(upnp:class = \"object.container.album.musicAlbum\" and upnp:artist = \"" + artist + "\")";
		}
		else {
			next.setCategory(Messages.translate("TITLE_SEARCH"));
			lasturl = "(upnp:class = \"object.item.audioItem.musicTrack\" and (upnp:artist = \"" + artist + "\" or dc:creator = \"" + artist + "\"))";
		}
		
		next.setLastUrl(lasturl);
		// Each search gets a fresh random id, so repeated searches do not share an entry.
		next.setUniqueId(UUID.randomUUID().toString());
		
		UpnpController uc = UpnpController.getInstance();
		// When the controller is not ready, no browse is attempted and the search counts as
		// failed.
		MediaContainer cont = uc.isReady() ? uc.browseEntry(next, 0, false, lasturl, null) : null;
		return (cont != null);
	}
	
	/**
	 * This method is triggered after the execution of the background task, which displays the search result based on the success of the task.
	 * 
	 * @param res the result of the background task
	 */
	@Override
	protected void onPostExecute(Boolean res) {
		
		showSearchResult(res);
	}
	
	/**
	 * This method shows an error message or notifies the library, depending on the result of the search query.
	 * 
	 * @param success a boolean indicating if the search was successful or not
	 */
	protected void showSearchResult(Boolean success) {
		
		if(success == false) {
			String message = Messages.translate("LIBRARY_SEARCH_FAILED");
			RcpServiceBridge.getInstance().showError(message, Messages.translate("ERROR"));
		}
		else
			RcpServiceBridge.getInstance().onNotify("library");
		
		RcpServiceBridge.getInstance().setLoading(false);
	}
}
