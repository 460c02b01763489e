package de.torratix.rcp.android.playback;

import app.player.upnp.AmplifierRenderer;
import de.torratix.rcp.android.widget.RcpServiceBridge;

class PlaybackFlagTask implements Runnable {
    final AmplifierRenderer playlist;
    final boolean playback;

    PlaybackFlagTask(PlaybackStarter playbackStarter, AmplifierRenderer playlist, boolean playback) {
        this.playlist = playlist;
        this.playback = playback;
    }

    /**
     * The command is sent only after fastForward succeeds. Its second argument is 7 for playback
     * and 6 otherwise.
     */
    public void run () {
      if (playlist.fastForward(playback)) {
        int mode = playback ? 1 : 0;
        if (!playlist.applyCommand(49, 6+mode)) {
          RcpServiceBridge.getInstance().onNetworkError();
        }
      }
    }
}
