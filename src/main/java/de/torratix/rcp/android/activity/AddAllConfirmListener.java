package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

import app.media.model.MediaItem;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.PlaylistBuilder;

import java.util.ArrayList;
import java.util.List;

class AddAllConfirmListener implements DialogInterface.OnClickListener {
  	final OpenPlaylistActivity activity;

  	AddAllConfirmListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
  		List list = new ArrayList();
  		// Collects every item the adapter currently holds.
  		for (int i = 0; i < activity.adapter.getCount(); i++)
  			list.add((MediaItem) activity.adapter.getItem(i));   	
  		PlaylistBuilder builder = new PlaylistBuilder(
  				(MediaItem[]) list.toArray(new MediaItem[list.size()]));
  		// A false result from startBuild shows the free-version limit message instead.
  		String altMessage = builder.startBuild() ? 
  				activity.getString(R.string.library_add_all) :
  				activity.getString(R.string.free_version_limit);

  		activity.showMessage(altMessage);
  	  	// An expanded search is collapsed once the items have been handed on.
  	  	if (activity.searchItem != null && activity.searchItem.isActionViewExpanded())
  	  		activity.searchItem.collapseActionView();
  	}
}
