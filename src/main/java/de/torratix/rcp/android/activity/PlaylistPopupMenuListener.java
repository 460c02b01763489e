/*
 * Carries out a playlist pop-up menu choice for an array of media items, for a single row or a
 * multi-row selection alike. Add choices run an AddToQueueCommand with flags for play, insert-next
 * and new playlist, then report success or the free-version limit in a toast. Load, append, rename
 * and delete act on the playlist named by the first item's category. Meta-data and favorites treat
 * the first item as a track.
 */
package de.torratix.rcp.android.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.media.model.MediaItem;
import app.media.model.MediaTrack;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.AddToQueueCommand;
import de.torratix.rcp.android.playback.TrackInfoDialog;
import de.torratix.rcp.android.playback.BralavioFavoriteCommand;

class PlaylistPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
	final OpenPlaylistActivity activity;
	private MediaItem[] items;

	public PlaylistPopupMenuListener(OpenPlaylistActivity activity, MediaItem[] array) {
		this.activity = activity;
		items = array;
	}

	/**
	 * The first item supplies the playlist name, and the track for meta data and bralaVio
	 * actions.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		int menuId = item.getItemId();
		// In trial mode only the two new-playlist choices are blocked, and they show the limit
		// toast before any item is looked at.
		boolean addMenuForbidden = AbsRcpActivity.trialMode && 
				(menuId == R.id.popmenu_add_to_new_playlist ||
				menuId == R.id.popmenu_add_to_new_playlist_and_play);
		
		if (addMenuForbidden) {				
			activity.showToast(activity.getString(R.string.free_version_limit2));			
			return true;
		}
		
		// An empty item array is consumed without any action.
		if (items.length < 1)
			return true;

		// track stays null when the first item is not a MediaTrack.
		MediaTrack track = null;
		if (items[0] instanceof MediaTrack)
			track = (MediaTrack)items[0];
		String playlistName = items[0].getCategory();
	    boolean success = false, handled = true;
		String successMessage = "";

		switch (menuId) {
		case R.id.popmenu_add_to_playlist:
			success = new AddToQueueCommand(items).execute();
			break;
			
		case R.id.popmenu_add_to_playlist_and_play:
			success = new AddToQueueCommand(items, true, false).execute();
			successMessage = "\n" + activity.getString(R.string.library_add_start);
			break;
			
		case R.id.popmenu_add_as_next_to_playlist:
			success = new AddToQueueCommand(items, false, true).execute();
			break;
			
		case R.id.popmenu_add_to_new_playlist:
			success = new AddToQueueCommand(items, false, false, true).execute();
			break;
			
		case R.id.popmenu_add_to_new_playlist_and_play:
			success = new AddToQueueCommand(items, true, false, true).execute();
			successMessage = "\n" + activity.getString(R.string.library_add_start);
			break;
			
		case R.id.popmenu_load_playlist:
			new PlaylistLoadTask(activity, 1).execute(playlistName);
			// For load, append, rename and delete, handled is false, so no toast is shown and the
			// method returns false.
			handled = false;
			break;
			
		case R.id.popmenu_append_to_playlist:
			new PlaylistLoadTask(activity, 2).execute(playlistName);
			handled = false;
			break;

		case R.id.popmenu_rename_playlist:
			activity.onPlaylistAction(playlistName, 2);
			handled = false;
			break;

		case R.id.popmenu_delete_playlist:
			activity.onPlaylistAction(playlistName, 3);
			handled = false;
			break;
			
		case R.id.popmenu_show_meta_data:
			new TrackInfoDialog(activity, track).show();
			return true;
			
		case R.id.popmenu_add_to_bralavio_favorites:
			// This action is allowed even under limited trial version !!!
		case R.id.popmenu_delete_from_bralavio_favorites:
			// Both bralaVio cases fall through to here. Constructing the command sends the request.
			new BralavioFavoriteCommand(track);
			return true;
			
		default:
			// Unrecognized ids leave handled false, so the click is reported as not consumed.
			handled = false;
		}

		if (handled) {
			String title;
			if (success) {
				// With one item whose category is Rock, the toast reads the library_add text, then
				// "Rock", then the library_add2 text, plus the start line for the play variants;
				// several items use the selection text instead.
				title = items.length == 1 ?  
						"\"" + items[0].getCategory() + "\"" :
							activity.getString(R.string.library_add_selection);
				title = activity.getString(R.string.library_add) + " " + title + 
						" " + activity.getString(R.string.library_add2) +
						successMessage;					
			} else title = activity.getString(R.string.free_version_limit);
				
			activity.showToast(title);
		}	
		return handled;
	}
}
