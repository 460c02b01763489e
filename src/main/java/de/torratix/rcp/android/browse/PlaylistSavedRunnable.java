/*
 * Runnable that shows the playlist-saved toast and, when a name is given, uses that name as the
 * action bar title.
 */
package de.torratix.rcp.android.browse;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.widget.AlertDialogHelper;

class PlaylistSavedRunnable implements Runnable {

    final PlaylistFragment owner;
    final String name;

    PlaylistSavedRunnable(PlaylistFragment owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void run() {
        AlertDialogHelper.getInstance().showToast(owner.getActivity(), owner.getString(R.string.playlist_saved), 0);
        // A null name keeps the existing title.
        if (name != null) {
            owner.setActionBarTitle(name);
        }
    }

}
