/*
 * Toggles mute on the given renderer by running a PlayerActionTask on a fresh background thread.
 */
package de.torratix.rcp.android.playback;

import app.player.upnp.UpnpRenderer;

public class PlayerActionStarter {
  
  public PlayerActionStarter () {
  }

  public void startPlayerAction(UpnpRenderer playerControl) {
    Thread backgroundThread = new Thread(new PlayerActionTask(this, playerControl));
    backgroundThread.start();
  }
}
