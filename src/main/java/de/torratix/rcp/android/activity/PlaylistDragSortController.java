/*
 * Lets drag sorting on the playlist list share touches with the activity's gesture detector. A
 * touch the detector consumes returns true and never reaches the base drag-sort controller; any
 * other touch is handled by it as usual.
 */
package de.torratix.rcp.android.activity;

import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

class PlaylistDragSortController extends DragSortController {
	final OpenPlaylistActivity activity;

	PlaylistDragSortController(final OpenPlaylistActivity activity, final DragSortListView view) {
		super(view);
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		final boolean handled = this.activity.gestureDetector.onTouchEvent(event);
		return !handled ? super.onTouch(view, event) : handled;
	}

}
