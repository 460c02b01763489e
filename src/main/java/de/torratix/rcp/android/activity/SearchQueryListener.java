/*
 * Feeds search text into the playlist adapter's filter while searchActive is set. Non-empty text
 * shows the add button and jumps to the first row, and empty text hides the button; submitting
 * only drops focus.
 */
package de.torratix.rcp.android.activity;

import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
	final SearchExpandListener parent;

	SearchQueryListener(SearchExpandListener parent) {
		this.parent = parent;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		Log.d("OpenPlaylistActivity", "onQueryTextChange");
		// Text changes that arrive after collapse has cleared searchActive are ignored.
		if (parent.activity.searchActive) {
			parent.activity.playlistAdapter.getFilter().filter(newText);
			if (newText.length() > 0) {
				parent.activity.addButton.setVisibility(View.VISIBLE);
			    parent.activity.playlistView.setSelection(0);		    
			} else parent.activity.addButton.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.d("OpenPlaylistActivity", "onQueryTextSubmit");
		parent.activity.searchView.clearFocus(); // hide keyboard
		// Returning true consumes the submit, so the search view takes no default action of its
		// own.
		return true;
	}
}
