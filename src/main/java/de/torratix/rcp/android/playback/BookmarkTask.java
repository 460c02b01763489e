/*
 * Runs on BookmarkOpener's thread: it resolves the bookmark path away from the caller, then passes
 * the result, null on failure, to finishOpen.
 */
package de.torratix.rcp.android.playback;

import app.media.model.MediaContainer;

class BookmarkTask implements Runnable {
    final BookmarkOpener bookmarkTarget;

    BookmarkTask(BookmarkOpener bookmarkTarget) {
        this.bookmarkTarget = bookmarkTarget;
    }

    public void run() {
      MediaContainer result = bookmarkTarget.resolveBookmark();
      bookmarkTarget.finishOpen(result);
    }
}
