/*
 * Runnable that opens the navigation-history entry at a given index by passing it to a new
 * BookmarkOpener.
 */
package de.torratix.rcp.android.browse;

import app.media.model.NavigationEntry;
import app.media.model.NavigationHistory;
import de.torratix.rcp.android.playback.BookmarkOpener;

class OpenBookmarkRunnable implements Runnable {

    final LibraryFragment fragment;
    final int index;

    OpenBookmarkRunnable(LibraryFragment fragment, int position) {
        this.fragment = fragment;
        index = position;

    }

    @Override
    public void run() {
        // The entry is looked up when the runnable runs, not when it is built, so the index must
        // still be valid in the history list at that time.
        NavigationEntry entry = (NavigationEntry) NavigationHistory.getInstance().getEntries()
                .get(index);

        // A non-null pendingAction also keeps LibraryScrollListener from requesting more pages.
        fragment.pendingAction = "openingBookmark";
        new BookmarkOpener(entry);
    }

}
