/*
 * Click listener that holds its LibraryFragment and asks it to show the add-all dialog on each
 * click.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

/**
 * The clicked view is ignored; the fragment alone decides what happens.
 */
class AddAllClickListener implements View.OnClickListener {
    final LibraryFragment fragment;
    
    AddAllClickListener(LibraryFragment owner) {
        fragment = owner;
    }
    
    @Override
    public void onClick(View v) {
        fragment.showAddAllDialog();
    }
}
