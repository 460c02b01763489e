package de.torratix.rcp.android.playback;

import android.os.AsyncTask;
import android.util.Log;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import java.util.List;

import app.torlenia.login.TorleniaParser;
import app.torlenia.login.model.TorleniaResponse;
import app.torlenia.login.model.TorleniaService;
import app.torlenia.login.model.ResponseType;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import app.player.upnp.AmplifierRenderer;
import app.media.model.MediaContainer;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.localization.Messages;

/**
 * Executes the browse operation in the background. The results are displayed by the main thread.
 */
class BrowseTask extends AsyncTask<Void, Void, TorleniaResponse> {
	
	/**
	 * The task shares this request: doInBackground writes owner.success and showResult reads it on
	 * the main thread after the task finishes.
	 */
	final BrowseRequest owner;
	int action;
	
	/**
	 * Constructor for the BrowseTask.
	 * 
	 * @param request the BrowseRequest instance
	 * @param action the action type (default is 0)
	 */
	public BrowseTask(BrowseRequest request, int action) {
		this.owner = request;
		this.action = action;
	}
	
	/**
	 * Runs the browse operation on the background thread.
	 * If a parent request is given, or the media item is an TorleniaService, or its source
	 * resolves media or prepares a transition, the Torlenia HTTP API is queried with the request's query.
	 * Otherwise the item is browsed via UPnP or, if its source is ready, its flow playlist is loaded.
	 * 
	 * @param params an array of Void parameters
	 * @return an TorleniaResponse object or null
	 */
	@Override
	protected TorleniaResponse doInBackground(Void...params) {
		// Without a manager or an item nothing is browsed, and success keeps its starting value
		// true, so no error is shown.
		if(owner.service == null) return null;
		if(owner.item == null) return null;

		// determine how to handle the selected entry
		boolean torlenia = true;
		// These branches only decide the torlenia flag. The response is dispatched below in the
		// same order: parent request, TorleniaService, resolveMedia, prepareTransition.
		if(owner.parentRequest != null) {
			// a parent request is given
		}
		else if(owner.item instanceof TorleniaService) {
			// navigate into the Torlenia service directly
		}
		else if(owner.item.getSource().isLogout()) {
			// a logout
		}
		else if(owner.item.getSource().isSearch()) {
			// a search
		}
		else
			torlenia = false;
		
		if(torlenia == false) {
			// A disabled item sets success to false, which makes showResult report a browse
			// failure.
			owner.success = (owner.item.isEnabled());
			if(owner.success) {
				
				if(owner.item.isSourceReady()) {
					// load the flow playlist and start playing it
					owner.success = loadFlowPlaylist();
					// Returning null here dispatches no response; only success tells the
					// main thread whether playback started.
					return null;
				}
				else {
					// go to this folder
					boolean playlist = owner.item.getSource().isPlaylist();
					MediaContainer cont = UpnpController.getInstance().browseEntry(owner.item, action, playlist, "", null);
					owner.success = (cont != null);
				}
			}
		}
		else if(owner.item.getSource().isSearch() && action == 8) {
			// issue the UPnP request directly without an Torlenia HTTP request
			MediaContainer cont = UpnpController.getInstance().browseEntry(owner.item, action, false, "", null);
			owner.success = (cont != null);
		}
		else {
			// go to an Torlenia folder
			TorleniaResponse resp = owner.service.sendHttpRequest(owner.query);
			// A missing response returns null without changing success, so no error message
			// follows.
			if(resp == null)
				return null;
			ResponseType type = resp.getType();
			
			// The item is attached before any branch returns, so a parent request's caller also
			// gets it.
			resp.setExtras(owner.item);
	
			// Parent requests get the response back without any UPnP navigation, and success stays
			// unchanged.
			if(owner.parentRequest != null)
				// pass the result on to the caller
				return resp;
			else if(owner.item instanceof TorleniaService) {
				// entering the Torlenia service with the first page
				if(type == ResponseType.LOGIN || type == ResponseType.MESSAGE) {
					// nothing to browse
				}
				else {
					TorleniaService service = (TorleniaService)owner.item;
					// The service is flagged as Torlenia before its server is opened with the first
					// page.
					service.setTorlenia(true);
					MediaContainer cont = UpnpController.getInstance().openUdn(service.getServerUdn(), 16, resp);
					owner.success = (cont != null);
				}
			}
			else if(owner.item.getSource().isLogout()) {
				// When the source needs a login, the matching service loses its Torlenia flag and
				// the subscriptions and current view are refreshed. Success is not changed.
				if(resp.getSource().isLoginRequired()) {
					TorleniaService service = owner.service.findServiceByPrefix(owner.item.getSource().getServicePrefix());
					service.setTorlenia(false);

					// refresh the subscriptions and the current view
					DeviceRegistry.getInstance().refreshSubscriptions();
					UpnpController.getInstance().refreshCurrent();
				}
			}
			else if(owner.item.getSource().isSearch()) {
				// browse the item via UPnP with the Torlenia response
				if(type != ResponseType.SEARCH) {
					
					MediaContainer cont = UpnpController.getInstance().browseEntry(owner.item, 0, true, "", resp);
					owner.success = (cont != null);
				}
				else {
					// go to the search menu
				}
			}
			// Every non-parent branch also returns the response, so showResult dispatches it
			// unless its type is DEFAULT.
			return resp;
		}
		return null;
	}

	/**
	 * Displays the task's result on the main thread.
	 * 
	 * @param torlenia an TorleniaResponse object or null
	 */
	@Override
	protected void onPostExecute(TorleniaResponse torlenia) {
		showResult(torlenia);
	}

	/**
	 * This method dispatches the given TorleniaResponse object to the registry's status listeners, 
	 * if present, and displays an error message, if the operation was unsuccessful.
	 *
	 * @param torlenia an TorleniaResponse object or null
	 */
	protected void showResult(TorleniaResponse torlenia) {
		// A null response or one of type DEFAULT is not dispatched.
		if(torlenia != null && torlenia.getType() != ResponseType.DEFAULT)
			DeviceRegistry.getInstance().dispatchResponse(torlenia);
		
		// This runs on the main thread after doInBackground, so the success value written there is
		// final here.
		if(!owner.success) {
			// refresh renderer state and leave the action
			UpnpController.getInstance().refreshCurrent();
			
			String message = Messages.translate("LIBRARY_BROWSER_BROWSE_FAILED");
			RcpServiceBridge.getInstance().showError(message, Messages.translate("ERROR"));
		}
	}

	/**
	 * This method fetches the selected item's "flow" playlist page by page
	 * and starts playback by replacing the selected device's playlist with its entries.
	 * 
	 * @return true if playback of the resulting playlist could be started, false otherwise. 
	 */
	private boolean loadFlowPlaylist() {

		// The warning is shown before the first page request, so it stays up while all the pages
		// load.
		RcpServiceBridge.getInstance().showWarning(Messages.translate("TORLENIA_START") + " " + owner.item.getCategory());

		// we receive the full track list of the selected node via several successive page requests
		MediaContainer cont = new MediaContainer(owner.item, "flow");
		// itemIndex becomes the start of the next page. For example, index 0 with a page limit of
		// 50 moves the container to 50.
		int itemIndex = cont.getPageIndex();
		String path = cont.buildPageUrl();
		TorleniaResponse resp = owner.service.sendHttpRequest(path);

		if(resp != null && resp.getSource().isValid()) {
			itemIndex += resp.getPageLimit();
			cont.setPageCount(resp.getItemCount());
			cont.setPageSize(resp.getPageLimit());
			cont.moveToPage(itemIndex);

			TorleniaParser.handleResponse(cont, resp);
		}
		else if(cont.getPageIndex() > 0) {
			Log.d("UpnpController", "read error");
			cont = null;
		}

		// At most 25 further pages are requested, with a 500 ms pause after each, so the pauses
		// add up to at most 12.5 s. An interrupted sleep does not count as a try.
		int tries = 0, maxTries = 25;
		while(cont != null && cont.isPagingFinished() == false && tries < maxTries) {
			itemIndex = cont.getPageIndex();
			path = cont.buildPageUrl();
			resp = owner.service.sendHttpRequest(path);
			
			// Any failed page discards the whole container, so no partial list is played.
			if(resp != null && resp.getSource().isValid()) {
				itemIndex += resp.getPageLimit();
				cont.setPageCount(resp.getItemCount());
				cont.setPageSize(resp.getPageLimit());
				cont.moveToPage(itemIndex);

				TorleniaParser.handleResponse(cont, resp);
			}
			else
				cont = null;
			
			// pause between page requests
			try {
				Thread.sleep(500);
				tries++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// If the loop stops at maxTries before paging finishes, the tracks collected so far are
		// still played.
		if(cont != null) {
			// browsing is finished, load the playlist contents to the selected renderer
			List<MediaTrack> tracks = cont.getExpandedItems();
			AmplifierRenderer renderer = DeviceRegistry.getInstance().getSelectedDevice();
			if(renderer != null) {
				Playlist playlist = renderer.getPlaylist();
				// The playlist is emptied and the current track cleared before the new entries are
				// added, so playback starts within the new shuffled list.
				playlist.resetWithName(Messages.translate("NEW_PLAYLIST"));
				renderer.setCurrentTrack(null);
				playlist.addTracksAndShuffle(tracks);
				return renderer.startPlaying();
			}
			else
				return false;
		}
		else
			return false;
	}
}
