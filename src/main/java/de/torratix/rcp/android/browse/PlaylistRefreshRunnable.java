/*
 * Runnable that tells the renderer given at construction to replay its current item; only the
 * renderer is kept.
 */
package de.torratix.rcp.android.browse;

import app.player.upnp.UpnpRenderer;

class PlaylistRefreshRunnable implements Runnable {

    final UpnpRenderer renderer;

    PlaylistRefreshRunnable(PlaylistFragment owner, UpnpRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.replayCurrent();
    }

}
