/*
 * Runs on a worker thread and pauses the renderer when resume is false; otherwise it starts play,
 * first turning on the loading indicator if playback was stopped.
 */
package de.torratix.rcp.android.playback;

import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;
import de.torratix.rcp.android.widget.RcpServiceBridge;

class PlayToggleTask implements Runnable {
    final boolean resume;
    final UpnpRenderer player;

    PlayToggleTask(RendererToggleCommand playbackController, boolean resume, UpnpRenderer player) {
        this.resume = resume;
        this.player = player;
    }

    public void run() {
      if (!resume) {
        player.pause();
      }
      else {
        if (player.getPlayState() == PlayerState.STOPPED) {
          RcpServiceBridge.getInstance().setLoading(true);
        }
        player.play();
      }
    }
}
