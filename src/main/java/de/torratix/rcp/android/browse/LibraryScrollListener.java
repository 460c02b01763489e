/*
 * Scroll listener for the library list that requests the next page of the current container once
 * the last row comes into view.
 */
package de.torratix.rcp.android.browse;

import android.util.Log;
import android.widget.AbsListView;

import app.upnp.control.UpnpController;
import app.media.model.MediaContainer;
import de.torratix.rcp.android.playback.BrowseRequest;

class LibraryScrollListener implements AbsListView.OnScrollListener {

    final LibraryFragment owner;

    LibraryScrollListener(LibraryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        MediaContainer item = UpnpController.getInstance().getCurrentItem();
        // load the next page once the end of the list is visible
        if (owner.pendingAction == null && item != null && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !owner.suppressUpdate && !item.isPagingFinished()) {
            // Both fields are set before the request starts, so later scroll callbacks fail the
            // check and send no second request until something resets them.
            owner.suppressUpdate = true;
            owner.pendingAction = item.getCurrentUniqueId();
            // Resumes from the container's own page offset.
            BrowseRequest request = new BrowseRequest(item.getCurrent(), item.buildPageUrl());
            request.executeAt(8);
            Log.d("LibraryFragment", "onScroll -> updateDidlNode");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
