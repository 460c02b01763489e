/*
 * Handles the confirm button of an add-all dialog by copying every row of the playlist adapter
 * into a MediaItem array and passing it to an AddToQueueCommand. It then shows a toast chosen by
 * the command's result, and collapses the search view if it is expanded.
 */
package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

import app.media.model.MediaItem;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.AddToQueueCommand;

import java.util.ArrayList;
import java.util.List;

class AddAllConfirmListener implements DialogInterface.OnClickListener {
  	final OpenPlaylistActivity activity;

  	AddAllConfirmListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
  		// Rows are read by index from 0 to getCount() minus 1, so an empty adapter yields an empty
  		// array that is still handed to the command.
  		List list = new ArrayList();
  		for (int i = 0; i < activity.playlistAdapter.getCount(); i++)
  			list.add((MediaItem) activity.playlistAdapter.getItem(i));   	
  		AddToQueueCommand command = new AddToQueueCommand(
  				(MediaItem[]) list.toArray(new MediaItem[list.size()]));
  		// A false result from execute shows the free-version limit message instead.
  		String altMessage = command.execute() ? 
  				activity.getString(R.string.library_add_all) :
  				activity.getString(R.string.free_version_limit);

  		activity.showToast(altMessage);
  	  	if (activity.searchMenuItem != null && activity.searchMenuItem.isActionViewExpanded())
  	  		activity.searchMenuItem.collapseActionView();
  	}
}
