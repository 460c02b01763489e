package de.torratix.rcp.android.activity;

import android.view.View;

class RowClickListener implements View.OnClickListener {
    final BookmarkListAdapter holder;

    RowClickListener(BookmarkListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The row tag must be an Integer position. A null or different tag throws here.
        final int p = (Integer) v.getTag();
        // route onClick events
        holder.listener.onItemMenuClick(v, p);
    }
}
