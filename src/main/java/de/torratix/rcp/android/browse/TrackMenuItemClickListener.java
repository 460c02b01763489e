/*
 * Carries the track a popup was opened for and forwards each clicked item id to onTrackMenuItem,
 * whose return value tells the popup whether the click was handled.
 */
package de.torratix.rcp.android.browse;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import app.media.model.MediaTrack;

public class TrackMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    private MediaTrack mMedia;
    final BasePlayerFragment fragment;

    TrackMenuItemClickListener(BasePlayerFragment fragment, MediaTrack media) {
        this.fragment = fragment;
        mMedia = media;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int menuItemId = item.getItemId();
        return fragment.onTrackMenuItem(mMedia, menuItemId);
    }
}
