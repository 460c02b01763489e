/*
 * Runnable that refreshes the playlist's status icon and then moves input focus to the playlist
 * view.
 */
package de.torratix.rcp.android.browse;

class FocusRunnable implements Runnable {

    final PlaylistFragment owner;

    FocusRunnable(PlaylistFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.updateStatusIcon();
        owner.playlistView.requestFocus();
    }

}
