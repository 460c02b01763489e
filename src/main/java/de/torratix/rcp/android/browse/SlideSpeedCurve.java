package de.torratix.rcp.android.browse;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag-scroll speed profile for the playlist that switches to a steep speed near the edge of the
 * drag zone.
 */
class SlideSpeedCurve implements DragSortListView.DragScrollProfile {

    final PlaylistFragment owner;

    SlideSpeedCurve(PlaylistFragment owner) {
        this.owner = owner;
    }

    @Override
    public float getSpeed(float w, long t) {
        // Above 0.8 the speed is the item count times 1000, so 20 items give 20000. Otherwise it
        // is twice w, so 0.5 gives 1.0.
        if (w > 0.8F) {
            return owner.adapter.getCount() / 0.001F;
        }
        return w * 2.0F;
    }

}
