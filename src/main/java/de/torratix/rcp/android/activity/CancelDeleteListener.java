/*
 * Clears the bookmark selection back to -1 when the user declines the delete dialog.
 */
package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final BookmarkMenuListener owner;

    CancelDeleteListener(BookmarkMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset selected position
        owner.activity.selectedBookmark = -1;
    }
}
