package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.widget.RcpServiceBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.model.MediaTrack;
import app.util.PlaylistXmlManager;
import app.localization.Messages;

/**
 * A Runnable task that saves the current playlist to a file and loads the images of the first 4 distinct image paths of its tracks. 
 * If the saving process fails, it reports an error message. 
 * The Runnable also calls the onResult method of the callback object with result code 0 and the playlist name.
 */
class PlaylistSaveRunnable implements Runnable {
	
	final PlaylistSaver dialog;
	
	/**
	 * Constructor for the PlaylistSaveRunnable class.
	 * 
	 * @param dialog The PlaylistSaver that holds the playlist and callback.
	 */
	PlaylistSaveRunnable(PlaylistSaver dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Writes the current playlist to a file and loads the images of the first 4 distinct image paths of its tracks. 
	 * If the saving process fails, it reports an error message. 
	 * Finally, it calls the onResult method of the callback object with result code 0 and the playlist name.
	 */
	@Override
	public void run() {
		
		// write the playlist to a file
		File targetFile = new File(AbsRcpActivity.playlistDir, dialog.withExtension(dialog.playlistName));
		
		// store the playlist name
		dialog.playlist.setPlaylistName(dialog.playlistName);
		// The name is set on the playlist before saving, so it is written into the file.
		boolean success = PlaylistXmlManager.getInstance().savePlaylistAuto(targetFile, dialog.playlist);
		// A renamed playlist drops the file it was read from.
		if(success && dialog.fileName != null && !dialog.fileName.equals(dialog.playlistName))
			dialog.deleteFile();
		// A failed save reports an error, but the cover images still load and the callback still
		// gets code 0.
		if(!success) {
			// display the error dialog
			String msg = Messages.translate("PLAYLIST_SAVE_ERROR");
			
			String title = Messages.translate("INFO");
			RcpServiceBridge.getInstance().showError(msg, title);
		}

		List<String> artUrls = null;
		@SuppressWarnings("unchecked")
		List<MediaTrack> copy = new ArrayList<MediaTrack>(dialog.playlist.getExpandedItems());
		artUrls = new ArrayList<String>();
		boolean exceed_limit = false;
		
		// collect up to 4 distinct image paths
		for(int trackno = 0; trackno < copy.size() && exceed_limit == false; trackno++) {
			MediaTrack t = copy.get(trackno);
			String url = t.getPath();
			// Null and repeated paths are skipped. For example, a, a, b, null, c, d, e yields a,
			// b, c, d.
			if(url != null && artUrls.contains(url) == false) {
				artUrls.add(url);
				if(artUrls.size() >= 4)
					exceed_limit = true;
			}
		}

		// Without any path no composer is created.
		if(artUrls.size() > 0) {
			// load the images and pass them to the composer
			CoverArtComposer composer = new CoverArtComposer(artUrls, dialog.playlistName);
			int url_index = 0;
			while(url_index < artUrls.size()) {
				
				String url = artUrls.get(url_index);
				if(url != null)
					RcpActivity.getImageLoader().loadImage(url, RcpActivity.displayOptions, composer);
				url_index++;
			}
		}

		// The callback runs on this worker thread, not the main thread.
		if(dialog.callback != null)
			dialog.callback.onResult(0, dialog.playlist.getPlaylistName());
	}
}
