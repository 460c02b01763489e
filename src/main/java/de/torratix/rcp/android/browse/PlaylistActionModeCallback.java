/*
 * Contextual action mode for removing tracks from the selected renderer's playlist. Creating the
 * mode turns dragging off and switches the list to multiple choice, and the remove item deletes
 * every checked track and then finishes the mode. Destroying the mode clears the checks, turns
 * choice mode off and dragging back on, keeps the scroll position, reloads from the renderer and
 * clears owner.actionMode.
 */
package de.torratix.rcp.android.browse;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;

import app.upnp.control.DeviceRegistry;
import app.media.model.Playlist;
import app.player.upnp.UpnpRenderer;
import de.torratix.rcp.android.R;

class PlaylistActionModeCallback implements ActionMode.Callback {

    final PlaylistFragment owner;

    PlaylistActionModeCallback(PlaylistFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.popmenu_remove_from_playlist) {
            UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
            if (renderer != null) {
                Playlist playlist = renderer.getPlaylist();
                SparseBooleanArray checkedPositions = owner.playlistView.getCheckedItemPositions();
                if (checkedPositions != null) {
                    // SparseBooleanArray keeps its keys in ascending order. Walking from the last
                    // key removes higher positions first, so a removal that shifts later tracks
                    // cannot move a position that is still to be handled.
                    for (int p = checkedPositions.size() - 1; p >= 0; --p) {
                        final int position = checkedPositions.keyAt(p);
                        final boolean checked = checkedPositions.valueAt(p);
                        // validate removal.
                        if (checked && position < playlist.getTrackCount()) {
                            // Positions at or past the current track count are skipped, for
                            // example position 5 in a four-track playlist.
                            playlist.removeTrack(position);
                        }
                    }
                }
            }
            // The mode finishes even when no renderer is selected, and finishing leads to
            // onDestroyActionMode.
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // disable dragging
        owner.playlistView.setDragEnabled(false);
        // set choice mode
        owner.playlistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.playlist_remove, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        //remove selected options
        SparseBooleanArray checkedPositions = owner.playlistView.getCheckedItemPositions();
        if (checkedPositions != null) {
            for (int i = 0; i < checkedPositions.size(); i++) {
                // Each checked key is unchecked before choice mode is turned off, so no checked
                // rows carry over into the next action mode.
                int pos = checkedPositions.keyAt(i);
                owner.playlistView.setItemChecked(pos, false);
            }
        }

        // remove choice mode
        owner.playlistView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // enable dragging again
        owner.playlistView.setDragEnabled(true);

        // The first visible row is saved across cancelDrag() and restored afterwards, so the list
        // keeps its scroll position.
        int pos = owner.playlistView.getFirstVisiblePosition();
        owner.playlistView.cancelDrag();
        owner.playlistView.setSelection(pos);

        // refresh playlist from renderer
        UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
        if (renderer != null) {
            // This brings the list back in line with the renderer after any removals.
            owner.applyRendererState(renderer);
        }

        // PlaylistGestureListener.onLongPress starts a new action mode only while this field is
        // null.
        owner.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

}
