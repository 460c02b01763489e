/*
 * Filters the fragment's current adapter on each change of the search text, but only while the
 * fragment's loading flag is set. The flag is set on expand and cleared on collapse by
 * LibrarySearchActionListener. Submitting only clears focus from the search view, and both
 * callbacks report the event as handled.
 */
package de.torratix.rcp.android.browse;

import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.SearchView;

class LibrarySearchListener implements SearchView.OnQueryTextListener {
    final LibrarySearchActionListener owner;
    
    LibrarySearchListener(LibrarySearchActionListener listener) {
        owner = listener;
    }
    
    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log.d("LibraryFragment", "onQueryTextChange");
        
        if (owner.fragment.loading) {
            owner.fragment.currentAdapter.getFilter().filter(newQuery);
            // Typing shows the add button and moves the list to its first row; an empty query
            // hides the button again.
            if (newQuery.length() > 0) {
                owner.fragment.addButton.setVisibility(View.VISIBLE);
                owner.fragment.mainList.setSelection(0);
            } else {
                owner.fragment.addButton.setVisibility(View.GONE);
            }
        }
        
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("LibraryFragment", "onQueryTextSubmit");
        
        owner.fragment.searchView.clearFocus();
        return true;
    }
}
