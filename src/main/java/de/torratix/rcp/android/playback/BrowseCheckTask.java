package de.torratix.rcp.android.playback;

import android.os.AsyncTask;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import app.media.model.MediaContainer;
import app.media.model.MediaServer;
import app.media.model.MediaTrack;
import app.localization.Messages;
import app.bralavio.BralaVioService;

/**
 * A BrowseCheckTask is a class that extends AsyncTask to browse and perform different tasks depending on item type.
 * It also displays the browse result.
 */
class BrowseCheckTask extends AsyncTask<Void, Void, Boolean> {
	
	/**
	 * The browse target is read from the starter on the background thread.
	 */
	final BrowseStarter owner;
	
	/**
	 * Constructor for a BrowseCheckTask instance.
	 *
	 * @param starter a BrowseStarter instance
	 */
	BrowseCheckTask(BrowseStarter starter) {
		this.owner = starter;
	}
	
	/**
	 * This method browses and checks the item type to perform certain tasks depending on the type.
	 * It handles three scenarios: MediaServer, MediaTrack or other, 
	 * and calls appropriate methods to perform different actions. 
	 * It then returns whether the browse was successful or not.
	 * 
	 * @param params empty list of Void
	 * @return boolean value indicating whether the browse was successful or not
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// Starts as true, so tracks, disabled entries and the no-server case never report an
		// error.
		boolean ret = true;
		
		if(owner.item instanceof MediaServer) {
			String udn = ((MediaServer)owner.item).getServerUdn();
			
			// A server entry carrying this UDN means no server exists. It triggers a notification
			// instead of a browse.
			if(udn.equals("NO_SERVER_FOUND"))
				// no media server found
				RcpServiceBridge.getInstance().onNoMediaServer();
			else {
				MediaContainer cont = UpnpController.getInstance().openUdn(udn, 16, null);
				ret = (cont != null);
			}
		}
		else if(owner.item instanceof MediaTrack) {
			MediaTrack track = (MediaTrack)owner.item;
			// The index returned by appendTrack tells PlayIndexCommand where the track was placed.
			int trackIndex = DeviceRegistry.getInstance().getDisplayState().appendTrack(track);
			PlayIndexCommand playCommand = new PlayIndexCommand(trackIndex);
			// add a track when selecting it
			playCommand.execute();
			RcpServiceBridge.getInstance().onStopped();
		}
		else {
			if(owner.item.isEnabled() == false) {
				// A disabled entry is not browsed; only the loading flag is cleared.
				RcpServiceBridge.getInstance().setLoading(false);
			}
			else {
				// move into a subdirectory
				MediaContainer cont = UpnpController.getInstance().openEntry(owner.item, 0);
				ret = (cont != null);
			}
		}
		
		return ret;
	}
	
	/**
	 * Displays the result of the browse request.
	 * 
	 * @param ret a boolean value indicating whether the browse was successful or not
	 */
	@Override
	protected void onPostExecute(Boolean ret) {
		showBrowseResult(ret);
	}

	/**
	 * This method shows an error message if the browse failed, depending on the type of the media item.
	 * 
	 * @param ret a boolean value indicating whether the browse was successful or not
	 */
	protected void showBrowseResult(Boolean ret) {
		
		// Only a failed browse refreshes the current state and shows an error.
		if(ret == false) {
			// refresh renderer state and leave the action
			UpnpController.getInstance().refreshCurrent();
			
			// show some information
			if(owner.item instanceof BralaVioService) {
				String message = Messages.translate("LIBRARY_BROWSER_BRALAVIO_FAILED");
				RcpServiceBridge.getInstance().showError(message, Messages.translate("ERROR"));
			}
			else if(owner.item instanceof MediaServer) {
				String message = Messages.translate("LIBRARY_BROWSER_BROWSE_FAILED");
				RcpServiceBridge.getInstance().showError(message, Messages.translate("ERROR"));
			}
			else {
				String message = Messages.translate("LIBRARY_BROWSER_BROWSE_FAILED");
				RcpServiceBridge.getInstance().showError(message, Messages.translate("ERROR"));
			}
		}
	}
}
