package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

import app.media.model.NavigationEntry;
import app.media.model.NavigationHistory;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final BookmarkMenuListener owner;

    ConfirmDeleteListener(BookmarkMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedBookmark is set by BookmarkMenuListener before the dialog shows. It is the row's
        // index among the history entries.
        final NavigationEntry entry = (NavigationEntry) NavigationHistory.getInstance().getEntries()
                .get(owner.activity.selectedBookmark);
        NavigationHistory.getInstance().removeEntry(entry);
        // Update list
        owner.activity.refreshBookmarks();
        // Reset selected position
        owner.activity.selectedBookmark = -1;
    }
}
