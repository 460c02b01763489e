/*
 * Holds the track length string and playback state that PositionTask reads. The constructor starts
 * a Timer that runs PositionTask at once and then every 1000 ms, and it keeps running for the
 * reporter's lifetime. UpnpPlayer updates the track and state through setTrackAndState.
 */
package de.torratix.rcp.android.mute;

import app.media.model.MediaTrack;
import app.player.upnp.PlayerState;

import java.util.Timer;

public class PositionReporter {

    String trackTime;
    PlayerState playbackState;
    final UpnpPlayer player;
    private Timer timer;

    public PositionReporter(UpnpPlayer player) {
        this.player = player;
        this.trackTime = "0:00:00";

        this.timer = new Timer();
        this.playbackState = PlayerState.UNKNOWN;
        startTimer();
    }

    public void setTrackAndState(MediaTrack currentMedia, PlayerState state) {
        setTrack(currentMedia);
        if (state == PlayerState.PLAYING || state == PlayerState.UPNP_PLAYING) {
            onPlaying();
        }

        playbackState = state;
    }

    public void onPlaying() {

    }

    public void startTimer() {
        timer.schedule(new PositionTask(this), 0, 1000);
    }

    public void setTrack(MediaTrack currentTrack) {
        // The "99:99:99" placeholder remains only for a null track; PositionTask then reads the
        // length from the player.
        this.trackTime = "99:99:99";
        if (currentTrack != null) {
            this.trackTime = currentTrack.getDuration();
        }
    }

}
