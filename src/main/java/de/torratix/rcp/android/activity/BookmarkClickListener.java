package de.torratix.rcp.android.activity;

import android.view.View;
import android.widget.AdapterView;

class BookmarkClickListener implements AdapterView.OnItemClickListener {
    final OpenBookmarkActivity activity;

    BookmarkClickListener(OpenBookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // an item was selected go back
        activity.selectedBookmark = activity.entryIndex(position);
        // selectedBookmark must be set before onBackPressed so the selection is in place when the
        // activity closes.
        activity.onBackPressed();
    }
}
