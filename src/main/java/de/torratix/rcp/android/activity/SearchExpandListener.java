/*
 * Ties the search action view to the playlist filter. Expanding installs a SearchQueryListener and
 * sets searchActive. Collapsing removes that listener, hides the add button, clears the adapter
 * filter and resets searchActive.
 */
package de.torratix.rcp.android.activity;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;

class SearchExpandListener implements MenuItem.OnActionExpandListener {
	final OpenPlaylistActivity activity;

	SearchExpandListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	@Override
	  public boolean onMenuItemActionExpand(MenuItem item) {
	    Log.d("OpenPlaylistActivity", "onMenuItemActionExpand");
	    activity.searchView.setOnQueryTextListener(new SearchQueryListener(this));
	    activity.searchActive = true;
	    return true;
	  }
	
	@Override
	  public boolean onMenuItemActionCollapse(MenuItem item) {
	    Log.d("OpenPlaylistActivity", "onMenuItemActionCollapse");
	    activity.addButton.setVisibility(View.GONE);
	    activity.searchView.setOnQueryTextListener(null);
	    activity.playlistAdapter.getFilter().filter(null);
	    activity.searchActive = false;
	    return true;
	  }
}
