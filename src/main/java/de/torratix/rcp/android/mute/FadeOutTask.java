package de.torratix.rcp.android.mute;

import app.util.VolumeSender;

import de.torratix.rcp.android.playback.RendererToggleCommand;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each run lowers level by one and the fade finishes at endLevel. Example: start 10, end 5
 * finishes on the fifth run.
 */
class FadeOutTask extends TimerTask {

    final VolumeFader owner;
    final int startLevel;
    final int endLevel;
    final boolean pausePlaybackOnEnd;
    int level;

    FadeOutTask(VolumeFader volumeFader, int start, int end, boolean pauseOnEnd) {
        this.owner = volumeFader;
        this.startLevel = start;
        this.endLevel = end;
        this.pausePlaybackOnEnd = pauseOnEnd;
        this.level = start;
    }

    @Override
    public void run() {
        level--;
        // Sent on every run, including the final one, before the end re-sends the volume.
        new VolumeSender(true).sendStep(0, "Master");
        if (level <= endLevel) {
            // pending stays true after a fade-out until a fade-in clears it.
            owner.pending = true;
            this.cancel();
            // The task cancels only itself; the owner gets a fresh Timer for the next fade.
            owner.timer = new Timer();

            VolumeSender.setEnabled(false, "Master");
            if (pausePlaybackOnEnd) {
                // Playback pauses only once the fade has ended.
                new RendererToggleCommand().execute(false);
            }

        }
    }
}
