/*
 * Runnable started by PlayerActionStarter; its run toggles mute on the renderer it was given, away
 * from the calling thread.
 */
package de.torratix.rcp.android.playback;

import app.player.upnp.UpnpRenderer;

class PlayerActionTask implements Runnable {
    final UpnpRenderer playerControl;

    PlayerActionTask(PlayerActionStarter playerActionStarter, UpnpRenderer playerControl) {
        this.playerControl = playerControl;
    }

    public void run() {
      playerControl.toggleMute();
    }

}
