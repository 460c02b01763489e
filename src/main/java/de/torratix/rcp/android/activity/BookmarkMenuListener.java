/*
 * Handles the popup menu of one bookmark row. Open stores the row's position as the selection and
 * closes the activity. Delete stores the position first and then asks for confirmation; the
 * dialog's two buttons either remove that entry or clear the selection.
 */
package de.torratix.rcp.android.activity;

import android.app.AlertDialog;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import de.torratix.rcp.android.R;

/**
 * Popup menu for a single bookmark row. position is the history index of the row the menu was
 * opened for.
 */
class BookmarkMenuListener implements PopupMenu.OnMenuItemClickListener {
    final OpenBookmarkActivity activity;
    final int position;

    BookmarkMenuListener(OpenBookmarkActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popmenu_open_bookmark:
                // an item was selected go back
                activity.selectedBookmark = position;
                // The selection is set before closing so it is already in place when the activity
                // finishes.
                activity.onBackPressed();
                return true;

            case R.id.popmenu_delete_bookmark:
                // ConfirmDeleteListener later reads this index to find the history entry, and
                // CancelDeleteListener resets it to -1.
                activity.selectedBookmark = position;
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.delete_bookmark))
                        .setTitle(activity.getString(R.string.torratix))
                        .setPositiveButton(activity.getString(R.string.alert_dialog_yes),
                                new ConfirmDeleteListener(this))
                        .setNegativeButton(activity.getString(R.string.alert_dialog_no),
                                new CancelDeleteListener(this))
                        .show();

                return true;

            default:
                // Unknown ids are also reported as handled, so the click is not passed on.
                return true;
        }
    }
}
