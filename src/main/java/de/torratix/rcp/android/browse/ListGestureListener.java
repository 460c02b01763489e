/*
 * Turns gestures on a library list into actions. A double tap toggles mute through the fragment's
 * volume controller unless the "mute_on_double_tab" preference is off. A long press on a plain
 * item starts the shared selection action mode. A confirmed single tap passes the touched position
 * to fragment.handleItemClick.
 */
package de.torratix.rcp.android.browse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;

import androidx.appcompat.app.AppCompatActivity;

import app.upnp.control.UpnpController;
import app.media.model.Album;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaServer;

class ListGestureListener extends GestureDetector.SimpleOnGestureListener {
	private AbsListView listView;
	final LibraryFragment fragment;

	ListGestureListener(LibraryFragment fragment, AbsListView listView) {
		this.fragment = fragment;
		this.listView = listView;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		// A missing preference counts as true; returning false leaves the double tap unhandled.
		if(!prefs.getBoolean("mute_on_double_tab", true)) return false;

		fragment.getVolumeController().toggleMute();
		return true;
	}

	// long click
	@Override
	public void onLongPress(MotionEvent event) {
		// pointToPosition yields -1 when the touch hits no row, which the check below rejects.
		int position = listView.pointToPosition((int) event.getX(), (int) event.getY());

		MediaContainer source = UpnpController.getInstance().getCurrentItem();
		// The position must also lie below the current container's item count.
		if ((source != null) && (position < source.getItemCount()) && (position != -1)) {
			MediaItem localObject = (MediaItem) listView.getItemAtPosition(position);
			// Albums, servers and items for which hasSource() is true cannot start a selection.
			if ((!(localObject instanceof Album)) && (!(localObject instanceof MediaServer)) && (!localObject.hasSource())) {
				// Only one mode at a time, and only while the fragment has an activity.
				if ((fragment.actionMode == null) && (fragment.getActivity() != null)) {
					
					// The shared callback is pointed at this list first, because
					// onCreateActionMode sets the choice mode on whatever list it holds.
					fragment.selectionHelper.setListView(listView);
					fragment.actionMode = ((AppCompatActivity) fragment.getActivity())
					.startSupportActionMode(fragment.selectionHelper);
					// Runs after the mode starts, whose onCreateActionMode replaces
					// fragment.selectedPositions with an empty list.
					fragment.toggleSelection(position);
				}
			}
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// The position is passed on unchanged, including -1 when the tap hits no row.
		fragment.handleItemClick(listView, listView.pointToPosition((int) event.getX(), (int) event.getY()));
		return true;
	}
}
