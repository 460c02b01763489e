/*
 * Drives the contextual action mode used to select several playlist rows. Creating the mode resets
 * the activity's selectedItems, switches the list to multiple choice and shows the playlist pop-up
 * menu without the favorites and meta-data entries. A menu click turns the selected positions into
 * MediaItems and passes them to a PlaylistPopupMenuListener. Ending the mode unchecks every row,
 * returns the list to no-choice mode and clears the activity's actionMode reference.
 */
package de.torratix.rcp.android.activity;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;

import app.media.model.MediaItem;
import de.torratix.rcp.android.R;

import java.util.ArrayList;
import java.util.List;

class MultiSelectCallback implements ActionMode.Callback {
	private AbsListView listView;
	final OpenPlaylistActivity activity;

	public MultiSelectCallback(OpenPlaylistActivity activity, AbsListView lview) {
		this.activity = activity;
		listView = lview;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// With nothing selected, the click is refused and the mode stays open.
		if (activity.selectedItems == null || activity.selectedItems.size() <= 0) return false;

		List list = new ArrayList();
		for (int i = 0; i < activity.selectedItems.size(); i++) {
			int itemPosition = ((Integer) activity.selectedItems.get(i)).intValue();
			// Positions at or beyond the adapter's current count are skipped.
			if (activity.playlistAdapter != null && itemPosition < activity.playlistAdapter.getCount())
				list.add((MediaItem)listView.getItemAtPosition(itemPosition));
		}
		
		if (list.size() > 0) {
			MediaItem array[] = (MediaItem[]) list.toArray(new MediaItem[list.size()]);
			final PlaylistPopupMenuListener listener = new PlaylistPopupMenuListener(activity, array);
			listener.onMenuItemClick(item);
		}
		// Finishing the mode after the click runs onDestroyActionMode, which resets the list.
		mode.finish();
		return true;			
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		activity.selectedItems = new ArrayList<Integer>();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mode.getMenuInflater().inflate(R.menu.openplaylist_popup, menu);
		menu.findItem(R.id.popmenu_add_to_bralavio_favorites).setVisible(false);   	
		menu.findItem(R.id.popmenu_delete_from_bralavio_favorites).setVisible(false);  		
		menu.findItem(R.id.popmenu_show_meta_data).setVisible(false);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		SparseBooleanArray arr = listView.getCheckedItemPositions();
		if(arr != null) {
		    for (int i = 0; i < arr.size(); i++) {
		        int key = arr.keyAt(i);
		        listView.setItemChecked(key, false);
		    }
		}
		listView.clearChoices();
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		int index = listView.getFirstVisiblePosition();
		ListAdapter adapter = listView.getAdapter();
		// Setting the same adapter again redraws the rows without leftover check state, and the
		// saved first visible position then restores the scroll.
		listView.setAdapter(adapter);
		listView.setSelection(index);
		activity.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu needs no update after creation.
		return false;
	}
}
