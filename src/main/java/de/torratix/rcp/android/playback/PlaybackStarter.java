/*
 * Looks up the selected device and, if there is one, sends the playback flag on a new thread
 * through PlaybackFlagTask.
 */
package de.torratix.rcp.android.playback;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;

public class PlaybackStarter {

    public boolean startPlayback (boolean start) {
      AmplifierRenderer current = DeviceRegistry.getInstance().getSelectedDevice();
      if (current == null) {
        return false;
      }
        Thread backgroundThread = new Thread(new PlaybackFlagTask(this, current, start));
        backgroundThread.start();
      // True only means the thread was started, not that the device accepted the command.
      return true;
    }
}
