/*
 * Runs the multi-select action mode for a library list, sharing selection state with
 * LibraryFragment. onCreateActionMode starts a fresh fragment.selectedPositions list, puts the
 * list into multiple-choice mode and hides five entries of the inflated popup menu. A menu click
 * turns the stored positions into MediaItem objects, hands them to PopupMenuHandler and ends the
 * mode. onDestroyActionMode unchecks every row, returns the list to no-choice mode, rebinds the
 * adapter at the same scroll position and clears fragment.actionMode. setListView must point at
 * the right list before the mode starts, since every callback works on that field.
 */
package de.torratix.rcp.android.browse;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import androidx.appcompat.view.ActionMode;

import de.torratix.rcp.android.R;

import app.media.model.MediaItem;

import java.util.ArrayList;

class ListActionModeCallback implements ActionMode.Callback {
    private AbsListView listView;
    final LibraryFragment fragment;

    ListActionModeCallback(LibraryFragment fragment, AbsListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    void setListView(AbsListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With no stored positions the click is not consumed (false) and the mode stays open.
        if (fragment.selectedPositions != null && fragment.selectedPositions.size() > 0) {
            ArrayList selectedItems = new ArrayList();
            int i = 0;
            while (i < fragment.selectedPositions.size()) {
                int intValue = (Integer) fragment.selectedPositions.get(i);
                // Positions at or past the adapter count are dropped, e.g. with 10 rows a stored
                // position 12 adds nothing.
                if (fragment.currentAdapter!=null && intValue < fragment.currentAdapter.getCount()) {
                    selectedItems.add((MediaItem) listView.getItemAtPosition(intValue));
                }
                ++i;
            }
            // If every position was dropped, no handler runs but the mode still finishes below.
            if (selectedItems.size() > 0) {
                MediaItem[] itemArray = (MediaItem[]) selectedItems.toArray(new MediaItem[selectedItems.size()]);
                PopupMenuHandler popupMenuHandler = new PopupMenuHandler(fragment, itemArray);
                popupMenuHandler.onMenuItemClick(item);
            }
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Each new mode starts with an empty list, so positions from an earlier mode are not
        // carried over.
        fragment.selectedPositions = new ArrayList();
        // onDestroyActionMode sets it back to CHOICE_MODE_NONE.
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // The five hidden items are turned off for multi-selection; the rest of the popup menu
        // stays as inflated.
        mode.getMenuInflater().inflate(R.menu.library_upnp_popup, menu);
        menu.findItem(R.id.popmenu_add_to_bralavio_favorites).setVisible(false);
        menu.findItem(R.id.popmenu_delete_from_bralavio_favorites).setVisible(false);
        menu.findItem(R.id.popmenu_show_meta_data).setVisible(false);
        menu.findItem(R.id.popmenu_search_album).setVisible(false);
        menu.findItem(R.id.popmenu_search_title).setVisible(false);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // keyAt walks every recorded position, including ones already false, and each is set
        // unchecked before clearChoices runs.
        SparseBooleanArray checkedPositions = this.listView.getCheckedItemPositions();
        if (checkedPositions != null) {
            for (int i = 0; i < checkedPositions.size(); ++i) {
                int j = checkedPositions.keyAt(i);
                this.listView.setItemChecked(j, false);
            }
        }
        this.listView.clearChoices();
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        // The first visible row is read before setAdapter and passed to setSelection afterwards,
        // so the rebuilt list shows the same top row.
        int firstVisiblePosition = this.listView.getFirstVisiblePosition();
        ListAdapter localAdapter = this.listView.getAdapter();
        this.listView.setAdapter(localAdapter);
        this.listView.setDrawSelectorOnTop(true);
        this.listView.setSelection(firstVisiblePosition);
        // Clearing the field lets ListGestureListener start a new mode on the next long press.
        fragment.actionMode = null;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }
}
