/*
 * Touch controller for the playlist's drag-sort list that gives the fragment's gesture detector
 * each event first and uses drag-sort handling only for events the detector does not consume.
 */
package de.torratix.rcp.android.browse;

import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortController;

class DragTouchListener extends DragSortController {

    final PlaylistFragment owner;

    DragTouchListener(PlaylistFragment owner, DragSortListView view) {
        super(view);
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the detector consumes the event, the drag-sort controller never sees it, so that
        // event cannot also start or move a drag.
        boolean value = owner.gestureDetector.onTouchEvent(event);
        if (!value) {
            value = super.onTouch(v, event);
        }
        return value;
    }

}
