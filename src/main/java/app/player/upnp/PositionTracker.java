/*
 * Keeps the elapsed time and total length of one UpnpRenderer's current track for display.
 * Construction starts a daemon Timer that runs a PositionTimerTask on this tracker every 1000 ms,
 * with no first delay, until cancel is called. The renderer reports each state change through
 * onStateChanged or onStateChangedWithText, which record the track's duration and, while playing,
 * re-read the position with updateFromRelTime. formatTime turns the stored numbers into display
 * text.
 */
package app.player.upnp;

import app.client.AppSettings;
import app.media.model.MediaTrack;
import app.util.MiscUtil;

import java.util.Timer;

import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;

public class PositionTracker {
    private Timer timer;
    final UpnpRenderer renderer;
    /**
     * Stays -1 until a reading passes the range check in updateFromRelTime; formatTime passes it
     * on unchanged.
     */
    volatile int elapsedSeconds;
    volatile int totalSeconds;
    /**
     * Fallback position text used when the renderer returns no RelTime; nothing in this class
     * changes it after construction.
     */
    String position;
    volatile String duration;
    volatile PlayerState state;

    public PositionTracker(UpnpRenderer upnpRenderer) {
        this.renderer = upnpRenderer;
        this.position = "0:00:00";
        this.duration = "0:00:00";
        this.timer = new Timer(true);
        this.elapsedSeconds = -1;
        this.totalSeconds = -1;
        this.state = PlayerState.UNKNOWN;
        startTimer();
    }

    /**
     * A null track leaves the unknown-duration marker in place; otherwise the track's own duration
     * text replaces it.
     */
    public void setMediaInfo(MediaTrack mediaTrack) {
        // "99:99:99" marks an unknown duration
        String str = "99:99:99";
        this.duration = str;
        if (mediaTrack != null) {
            str = mediaTrack.getDuration();
        }
        this.duration = str;
    }

    final String formatTime() {
        return MiscUtil.formatSignedTime(this.elapsedSeconds, 1, this.totalSeconds, AppSettings.showRemainingTime);
    }

    public void startTimer() {
        this.timer.schedule(new PositionTimerTask(this), 0, 1000);
    }

    public void cancel() {
        this.timer.cancel();
    }

    public void onStateChanged(MediaTrack mediaTrack, PlayerState playerState) {
        onStateChangedWithText(mediaTrack, playerState, null);
    }

    /**
     * The renderer is asked for the position only in the two playing states, and the new state is
     * stored only after that.
     */
    public void onStateChangedWithText(MediaTrack mediaTrack, PlayerState playerState, String str) {
        setMediaInfo(mediaTrack);
        if (playerState == PlayerState.PLAYING || playerState == PlayerState.UPNP_PLAYING) {
            updateFromRelTime(str);
        }
        this.state = playerState;
    }

    public void reset() {
        updateFromRelTime(null);
    }

    /**
     * Position text is chosen in order: stored fallback, then the renderer's RelTime, then the
     * caller's text if not null. Broadcasts force the unknown duration; an unknown duration is
     * otherwise filled from TrackDuration, with NOT_IMPLEMENTED treated as unknown.
     */
    public void updateFromRelTime(String str) {
        String str2 = this.position;
        ArgumentList positionInfo = this.renderer.avTransport.getPositionInfo();
        if (positionInfo != null) {
            Argument argument = positionInfo.getArgument("RelTime");
            if (argument != null) {
                str2 = argument.getValue();
            }
        }
        if (str != null) {
            str2 = str;
        }
        int parseDuration = MiscUtil.parseDuration(str2);
        MediaTrack mediaTrack = this.renderer.currentMedia;
        if (mediaTrack != null && mediaTrack.isBroadcast()) {
            this.duration = "99:99:99";
        } else if (this.duration.equals("99:99:99") && positionInfo != null) {
            Argument argument2 = positionInfo.getArgument("TrackDuration");
            if (argument2 != null) {
                this.duration = argument2.getValue();
                if (this.duration.equals("NOT_IMPLEMENTED")) {
                    this.duration = "99:99:99";
                }
            }
        }
        int i = MiscUtil.parseDuration(this.duration);
        // Both numbers change only when the position parses to at least 0 and below the duration.
        // With parsed values of 90 and 180 they become 90 and 180; 180 against 180 keeps the old
        // numbers.
        if (parseDuration < i && parseDuration > -1) {
            this.elapsedSeconds = parseDuration;
            this.totalSeconds = i;
        }
    }
}
