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

/**
 * Multi-select mode for the library list: selected positions live in the fragment, and one menu
 * action is applied to all selected items at once.
 */
class ListActionModeCallback implements ActionMode.Callback {
    private AbsListView listView;
    final LibraryFragment fragment;

    ListActionModeCallback(LibraryFragment fragment, AbsListView paramSourceListFragment) {
        this.fragment = fragment;
        listView = paramSourceListFragment;
    }

    void setListView(AbsListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onActionItemClicked(ActionMode paramActionMode, MenuItem paramMenuItem) {
        if (fragment.selectedPositions != null && fragment.selectedPositions.size() > 0) {
            ArrayList localArrayList = new ArrayList();
            int i = 0;
            while (i < fragment.selectedPositions.size()) {
                int intValue = (Integer) fragment.selectedPositions.get(i);
                // Positions may refer past the end of the current adapter, so only those below its
                // count are resolved; the rest are dropped without notice.
                if (fragment.currentAdapter!=null && intValue < fragment.currentAdapter.getCount()) {
                    localArrayList.add((MediaItem) listView.getItemAtPosition(intValue));
                }
                ++i;
            }
            // If every selection was dropped, the menu action does not run, but the mode still
            // ends.
            if (localArrayList.size() > 0) {
                MediaItem[] arrayOfMediaObject3 = (MediaItem[]) localArrayList.toArray(new MediaItem[localArrayList.size()]);
                PopupMenuHandler popupMenuHandler = new PopupMenuHandler(fragment, arrayOfMediaObject3);
                popupMenuHandler.onMenuItemClick(paramMenuItem);
            }
            paramActionMode.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode paramActionMode, Menu paramMenu) {
        fragment.selectedPositions = new ArrayList();
        // 2 is AbsListView.CHOICE_MODE_MULTIPLE; onDestroyActionMode sets it back to 0,
        // CHOICE_MODE_NONE.
        this.listView.setChoiceMode(2);
        paramActionMode.getMenuInflater().inflate(R.menu.library_upnp_popup, paramMenu);
        // The shared popup menu is reused, and these entries are hidden while several items are
        // selected.
        paramMenu.findItem(R.id.popmenu_add_to_bralavio_favorites).setVisible(false);
        paramMenu.findItem(R.id.popmenu_delete_from_bralavio_favorites).setVisible(false);
        paramMenu.findItem(R.id.popmenu_show_meta_data).setVisible(false);
        paramMenu.findItem(R.id.popmenu_search_album).setVisible(false);
        paramMenu.findItem(R.id.popmenu_search_title).setVisible(false);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode paramActionMode) {
        SparseBooleanArray localSparseBooleanArray = this.listView.getCheckedItemPositions();
        if (localSparseBooleanArray != null) {
            for (int i = 0; i < localSparseBooleanArray.size(); ++i) {
                int j = localSparseBooleanArray.keyAt(i);
                this.listView.setItemChecked(j, false);
            }
        }
        this.listView.clearChoices();
        this.listView.setChoiceMode(0);
        int firstVisiblePosition = this.listView.getFirstVisiblePosition();
        ListAdapter localAdapter = this.listView.getAdapter();
        // Setting the same adapter again makes every row rebind, dropping the checked look. The
        // first visible position is saved before and restored after so the list keeps its scroll
        // place.
        this.listView.setAdapter(localAdapter);
        this.listView.setDrawSelectorOnTop(true);
        this.listView.setSelection(firstVisiblePosition);
        // Clearing this lets a later long press start a new mode, since ListGestureListener only
        // starts one while actionMode is null.
        fragment.actionMode = null;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu) {
        // Returning false tells the framework the menu needs no update.
        return false;
    }
}
