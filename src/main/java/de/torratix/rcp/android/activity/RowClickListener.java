/*
 * Forwards a click on a bookmark row's view to the adapter's listener as a menu click, along with
 * the row position.
 */
package de.torratix.rcp.android.activity;

import android.view.View;

class RowClickListener implements View.OnClickListener {
    final BookmarkListAdapter adapter;

    RowClickListener(BookmarkListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold the Integer position set by the adapter; a null tag fails when
        // it is unboxed.
        final int p = (Integer) v.getTag();
        // route onClick events
        adapter.listener.onItemMenuClick(v, p);
    }
}
