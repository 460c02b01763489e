/*
 * Handles clicks in the popup menu opened for a selection of library items, given as the MediaItem
 * array at construction. A click is first looked up in the host fragment's popupItemMap, where a
 * request with a URL starts a BrowseRequest on the first item. Other ids go through a fixed switch
 * to the metadata dialog, the favorite command, one of the queue commands or a title or album
 * search. The queue entries share a last step that shows a toast built from the command's result.
 * The boolean returned tells PopupMenu whether the click was consumed.
 */
package de.torratix.rcp.android.browse;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.torlenia.login.model.UrlRequest;
import app.media.model.MediaItem;
import app.media.model.MediaTrack;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.playback.BrowseRequest;
import de.torratix.rcp.android.playback.AddToQueueCommand;
import de.torratix.rcp.android.playback.SearchRequest;
import de.torratix.rcp.android.playback.TrackInfoDialog;
import de.torratix.rcp.android.playback.BralavioFavoriteCommand;
import de.torratix.rcp.android.widget.AlertDialogHelper;

/**
 * Bound to one host fragment and one selection; a new handler is needed for each menu opened on a
 * different selection.
 */
class PopupMenuHandler implements PopupMenu.OnMenuItemClickListener {

    /**
     * Most actions read only items[0]; the queue commands get the whole array, and its length
     * picks the wording of the confirmation toast.
     */
    private MediaItem[] items;
    /**
     * Supplies popupItemMap, the activity used for toasts and dialogs, and the string resources.
     */
    final LibraryFragment host;

    PopupMenuHandler(LibraryFragment host, final MediaItem[] items) {
        super();
        this.host = host;
        this.items = items;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Entries in popupItemMap are checked before the fixed menu ids. Only entries whose
        // request has a URL are handled; the rest return false, so the click is not consumed.
        if (host.popupItemMap.containsKey(id)) {
            // dynamically added entries carry their own request
            UrlRequest request = (UrlRequest) host.popupItemMap.get(id);
            if (request != null && request.getUrl() != null) {
                new BrowseRequest(items[0], request.getUrl(), request).execute();
                return true;
            }
            return false;
        }

        // The trial check runs before the empty-selection check, so in trial mode the two
        // new-playlist entries show the limit toast and are consumed even with nothing selected.
        boolean baseAction = AbsRcpActivity.trialMode && (id == R.id.popmenu_add_to_new_playlist || id == R.id.popmenu_add_to_new_playlist_and_play);
        if (baseAction) {
            AlertDialogHelper.getInstance().showToast(host.getActivity(), host.getString(R.string.free_version_limit2));
            return true;
        } else if (items.length < 1) {
            return true;
        }

        // allowed keeps the queue command's result for the toast step; startNotice gets a second
        // line only in the two "and play" cases.
        boolean allowed = false;
        String startNotice = "";
        switch (id) {
            case R.id.popmenu_show_meta_data:
                new TrackInfoDialog(host.getActivity(), items[0]).show();
                return true;
            case R.id.popmenu_delete_from_bralavio_favorites:
            case R.id.popmenu_add_to_bralavio_favorites:
                // The add and delete ids lead to the same code path; items that are not a
                // MediaTrack are still consumed, with no action.
                if (items[0] instanceof MediaTrack) {
                    new BralavioFavoriteCommand((MediaTrack) items[0]);
                }
                return true;
            case R.id.popmenu_add_to_new_playlist_and_play:
                baseAction = true;
                // Only the two new-playlist entries use the four-argument command form, with the
                // last flag set to true.
                allowed = new AddToQueueCommand(items, true, false, true).execute();
                startNotice += "\n" + host.getString(R.string.library_add_start);
                break;
            case R.id.popmenu_add_to_new_playlist:
                baseAction = true;
                allowed = new AddToQueueCommand(items, false, false, true).execute();
                break;
            case R.id.popmenu_add_to_playlist_and_play:
                baseAction = true;
                allowed = new AddToQueueCommand(items, true, false).execute();
                startNotice += "\n" + host.getString(R.string.library_add_start);
                break;
            case R.id.popmenu_add_to_playlist:
                baseAction = true;
                allowed = new AddToQueueCommand(items).execute();
                break;
            case R.id.popmenu_add_as_next_to_playlist:
                baseAction = true;
                allowed = new AddToQueueCommand(items, false, true).execute();
                break;
            case R.id.popmenu_search_title:
                new SearchRequest("SHOW_TITLES", items[0]).search();
                // Clearing baseAction skips the toast and makes the method return false even
                // though the search has already started.
                baseAction = false;
                break;
            case R.id.popmenu_search_album:
                new SearchRequest("SHOW_ALBUMS", items[0]).search();
                baseAction = false;
                break;
        }

        // baseAction stays true only for the playlist entries. If execute refuses, the limit
        // message replaces the confirmation. Search entries and unknown ids return false.
        if (baseAction) {
            String msg;
            if (allowed) {
                // Example: one item with category "Rock" gives library_add + " \"Rock\" " +
                // library_add2, plus startNotice; two or more items put the library_add_selection
                // text in place of the quoted category.
                String src = items.length == 1 ? "\"" + items[0].getCategory() + "\"" : host.getString(R.string.library_add_selection);
                msg = host.getString(R.string.library_add) + " " + src + " " + host.getString(R.string.library_add2) + startNotice;
            } else {
                msg = host.getString(R.string.free_version_limit);
            }

            AlertDialogHelper.getInstance().showToast(host.getActivity(), msg);
        }

        return baseAction;
    }
}
