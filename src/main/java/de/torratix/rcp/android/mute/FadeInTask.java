/*
 * TimerTask that counts level up by one on each run, starting from startLevel, and sends a Master
 * volume step each time. When level reaches endLevel, it clears owner.pending, cancels itself,
 * gives the owner a new Timer and calls VolumeSender.setEnabled(false, "Master").
 */
package de.torratix.rcp.android.mute;

import app.util.VolumeSender;

import java.util.Timer;
import java.util.TimerTask;

class FadeInTask extends TimerTask {

    final VolumeFader owner;
    final int startLevel;
    final int endLevel;
    int level;

    FadeInTask(VolumeFader volumeFader, int start, int end) {
        this.owner = volumeFader;
        this.startLevel = start;
        this.endLevel = end;
        this.level = start;
    }

    @Override
    public void run() {
        level++;
        // Sent on every run, including the final one, before the end re-sends the volume.
        new VolumeSender(true).sendStep(1, "Master");
        if (level >= endLevel) {
            owner.pending = false;
            this.cancel();
            owner.timer = new Timer();

            VolumeSender.setEnabled(false, "Master");
        }
    }
}
