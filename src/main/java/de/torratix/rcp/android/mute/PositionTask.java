package de.torratix.rcp.android.mute;

import app.client.AppSettings;
import app.player.upnp.PlayerState;
import app.upnp.control.DeviceRegistry;
import app.util.MiscUtil;

import java.util.TimerTask;

/**
 * Runs every second and publishes position and total time of the local player.
 */
class PositionTask extends TimerTask {

    final PositionReporter owner;

    PositionTask(PositionReporter reporter) {
        this.owner = reporter;
    }

    @Override
    public void run() {
        // Nothing is reported until the player has been connected, which sets active.
        if (!owner.player.active) {
            return;
        }

        int currentPos = 0;
        int duration = 0;

        // While STOPPED, both position and total are reported as 0.
        if (owner.playbackState != PlayerState.STOPPED) {
            try {
                // Milliseconds to seconds. Any failure reading the player reports position 0.
                currentPos = owner.player.mediaPlayer.getCurrentPosition() / 1000;
            } catch (Exception e) {
                currentPos = 0;
            }

            // "99:99:99" marks an unknown track length, so the player's duration is used. If that
            // is 0, or the player cannot be read, the placeholder is used: 356400 + 5940 + 99 =
            // 362439 s.
            if (owner.trackTime.equals("99:99:99")) {
                try {
                    duration = (owner.player.mediaPlayer.getDuration() / 1000);
                } catch (Exception e) {
                    duration = 0;
                }
                if (duration == 0) {
                    // 99:99:99 in seconds
                    duration = 99 * 3600 + 99 * 60 + 99;
                }
            } else {
                duration = MiscUtil.parseDuration(owner.trackTime);
            }
        }

        String pos = MiscUtil.formatSignedTime(currentPos, 1, duration, AppSettings.showRemainingTime);
        String total = MiscUtil.formatSeconds(duration);

        DeviceRegistry.getInstance().dispatchTimeChanged(pos, total, owner.player.udn);
    }

}
