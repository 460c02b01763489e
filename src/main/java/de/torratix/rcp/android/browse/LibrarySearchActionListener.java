/*
 * Links the library search menu item to the fragment. Expanding it installs a
 * LibrarySearchListener and sets the fragment's loading flag. Collapsing it removes that listener,
 * passes a null filter to the adapter and hides the add button. LibrarySearchListener filters only
 * while loading is true.
 */
package de.torratix.rcp.android.browse;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;

class LibrarySearchActionListener implements MenuItem.OnActionExpandListener {
    final LibraryFragment fragment;
    
    LibrarySearchActionListener(LibraryFragment owner) {
        fragment = owner;
    }
    
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        Log.d("LibraryFragment", "onMenuItemActionCollapse");
        fragment.addButton.setVisibility(View.GONE);
        fragment.searchView.setOnQueryTextListener(null);
        fragment.currentAdapter.getFilter().filter(null);
        fragment.loading = false;
        // Return true to collapse action view
        return true;
    }
    
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        Log.d("LibraryFragment", "onMenuItemActionExpand");
        
        // A new listener is made on each expand, and it reaches the fragment through this object's
        // field.
        fragment.searchView.setOnQueryTextListener(new LibrarySearchListener(this));
        fragment.loading = true;
        
        return true;
    }
}
