/*
 * Supplies the drag-scroll speed for the sortable playlist.
 */
package de.torratix.rcp.android.activity;

import com.mobeta.android.dslv.DragSortListView;

class DragSpeedListener implements DragSortListView.DragScrollProfile {
	final OpenPlaylistActivity activity;

	DragSpeedListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	public float getSpeed(float position, long time) {
    if ( position > 0.8f ) {
       // Past 0.8 the speed is the row count divided by 0.001, so 50 rows gives 50000; below that,
       // 0.5 gives 1.0.
       return activity.playlistAdapter.getCount() / 0.001f;
   } else return 2.0f * position;		
	}	
}
