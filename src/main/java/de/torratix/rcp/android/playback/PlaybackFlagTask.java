package de.torratix.rcp.android.playback;

import app.player.upnp.AmplifierRenderer;
import de.torratix.rcp.android.widget.RcpServiceBridge;

class PlaybackFlagTask implements Runnable {
    final AmplifierRenderer device;
    final boolean playback;

    PlaybackFlagTask(PlaybackStarter playbackStarter, AmplifierRenderer device, boolean playback) {
        this.device = device;
        this.playback = playback;
    }

    /**
     * The command is sent only after fastForward succeeds. Its second argument is 7 for playback
     * and 6 otherwise.
     */
    public void run () {
      if (device.fastForward(playback)) {
        int mode = playback ? 1 : 0;
        if (!device.applyCommand(49, 6+mode)) {
          RcpServiceBridge.getInstance().onNetworkError();
        }
      }
    }
}
