package de.torratix.rcp.android.browse;

import app.player.upnp.UpnpRenderer;

/**
 * Replays the current item on the renderer given at construction. The fragment argument is not
 * kept.
 */
class PlaylistRefreshRunnable implements Runnable {

    final UpnpRenderer playlist;

    PlaylistRefreshRunnable(PlaylistFragment owner, UpnpRenderer mediaManager) {
        this.playlist = mediaManager;
    }

    @Override
    public void run() {
        playlist.replayCurrent();
    }

}
