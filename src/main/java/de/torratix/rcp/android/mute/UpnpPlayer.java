/*
 * Local renderer that plays on the device's own MediaPlayer while presenting itself as a UPnP
 * media renderer. The constructor loads a generated description into a Device, registers itself
 * for the player's callbacks, wraps the player in MediaPlayerRenderer as avTransport, and starts a
 * PositionReporter and both playlists. Status changes go through onTransportStateChanged, which
 * sets playState, updates the reporter and dispatches through DeviceRegistry keyed by udn. A track
 * that ends after a user-started play advances the playlist. Volume and mute act on STREAM_MUSIC
 * through AbsRcpActivity.audioManager and are dispatched the same way.
 */
package de.torratix.rcp.android.mute;

import android.media.AudioManager;
import android.media.MediaPlayer;

import app.media.model.RendererState;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.MediaControlPoint;

import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.activity.RcpActivity;

import java.io.File;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.xml.XML;

public class UpnpPlayer extends UpnpRenderer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    MediaPlayer mediaPlayer;

    /**
     * Reports the position of this player's own MediaPlayer.
     */
    private PositionReporter positionReporter;
    /**
     * Volume restored on unmute; it stays 100 until the first mute stores the current volume.
     */
    private int savedVolume = 100;

    public UpnpPlayer() {
        Device device;
        try {
            device = new Device();
            device.loadDescription(buildDeviceDescription());
            this.device = device;

        } catch (InvalidDescriptionException e1) {
            e1.printStackTrace();
        }

        this.mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);

        avTransport = new MediaPlayerRenderer(mediaPlayer);

        udn = this.device.getUDN();

        if (positionReporter == null) {
            positionReporter = new PositionReporter(this);
        }

        playlist = new Playlist();
        secondaryPlaylist = new Playlist();

        ready = true;

    }

    @Override
    public void toggleMute() {
        setMuteRemote(!muted);
    }

    @Override
    public void pause() {
        // Only a PLAYING player pauses. A transport failure removes the device through
        // scheduleFallback and leaves playState unchanged.
        if (playState == PlayerState.PLAYING) {
            if (!avTransport.pausePlayback()) {
                scheduleFallback();
                return;
            }
            playState = PlayerState.PAUSED;
            onTransportStateChanged("PAUSED_PLAYBACK");

        }
    }

    @Override
    public void play() {
        // Three cases. From PAUSED, playback resumes and playState is set through
        // onTransportStateChanged. From a stopped state before any play, the current track is
        // taken from the playlist's saved index and reloaded. While seeking, playback resumes
        // without changing playState. Any other state is ignored.
        if (playState == PlayerState.PAUSED) {
            if (!avTransport.play()) {
                scheduleFallback();
                return;
            }
            userInitiated = true;
            onTransportStateChanged("PLAYING");

        } else if ((playState == PlayerState.STOPPED || playState == PlayerState.UPNP_STOPPED)
                && !playStarted) {
            playlist.syncIndexFromSaved();
            currentMedia = playlist.getCurrentTrack();
            userInitiated = true;
            reloadMedia();

        } else if (playState == PlayerState.FASTFORWARD || playState == PlayerState.REWIND) {
            if (!avTransport.play()) {
                scheduleFallback();
                return;
            }
            userInitiated = true;
        }
    }

    @Override
    protected void applyVolumeRange() {
        // Volume is kept in stream units, 0 up to the stream maximum, not as a percentage, with a
        // step of 1.
        AudioManager am = AbsRcpActivity.audioManager;
        minVolume = 0;

        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeStep = 1;
        volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void scheduleFallback() {
        // The fallback for any failed transport call is to remove this device from the registry.
        DeviceRegistry.getInstance().onDeviceRemoved(device);
    }

    @Override
    public void clearState() {
        // Both flags are cleared before the STOPPED status below, so onTransportStateChanged takes
        // its else branch instead of loading the next track. The explicit STOPPED dispatch at the
        // end is then the one that reaches listeners.
        playStarted = false;
        userInitiated = false;
        if (!avTransport.stopPlayback()) {
            scheduleFallback();
        }
        playState = PlayerState.STOPPED;
        currentMedia = resolveMedia();
        queueNext(null);
        onTransportStateChanged("STOPPED");
        DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.STOPPED, currentMedia, udn);

    }

    @Override
    public void notifyVolume() {
        // Sends volume, mute and play state together, so a new listener gets the full picture in
        // one call.
        DeviceRegistry.getInstance().dispatchVolume(volume, String.valueOf(volume), udn);
        DeviceRegistry.getInstance().dispatchMute(getMuteString(), volume,
                String.valueOf(volume), udn);
        DeviceRegistry.getInstance().dispatchStateChanged(playState, currentMedia, udn);
    }

    @Override
    protected void handleStatus(RendererState state) {
    }

    public String buildDeviceDescription() {
        // The model name is escaped with XML.escapeXMLChars so that characters such as & or <
        // cannot break the document. The UDN is a constant, so udn is the same for every instance.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "   <specVersion>\n"
                + "      <major>1</major>\n"
                + "      <minor>0</minor>\n"
                + "   </specVersion>\n"
                + "   <device>\n"
                + "      <deviceType>urn:schemas-upnp-org:device:MediaRender:1</deviceType>\n"
                + "      <friendlyName>Acme aMM (" + XML.escapeXMLChars(RcpActivity.getDeviceModel())
                + ")</friendlyName>\n"
                + "      <manufacturer>Northwind GmbH &amp; Co. KG</manufacturer>\n"
                + "      <manufacturerURL>http://www.acme.example</manufacturerURL>\n"
                + "      <modelDescription>Digital Media Player</modelDescription>\n"
                + "      <modelName>Acme Streaming Client</modelName>\n"
                + "      <modelNumber>1.0</modelNumber>\n"
                + "      <modelURL>http://www.acme.example</modelURL>\n"
                + "      <UDN>rcpid:5F9EC1B3-ED59-79BB-4532-0011F68C9B36</UDN>\n"
                + "   </device>\n"
                + "</root>";
    }

    @Override
    public void onTransportStateChanged(String status) {
        // quick check for playback completion
        if (status.equals("STOPPED") || status.equals("NO_MEDIA_PRESENT")) {

            // Example: the user starts track A and it ends, so onCompletion sends STOPPED with
            // both flags true and track B is loaded through reloadMedia. At the end of the
            // playlist clearState runs instead.
            if (playStarted && userInitiated) {
                // automatically loads next media (if exists)
                playState = PlayerState.UPNP_STOPPED;

                MediaTrack track = playlist.nextTrack(true);
                if (track != null) {
                    currentMedia = track;
                    reloadMedia();
                } else {
                    this.clearState();
                }
            } else {
                // A stop that was not a user-started track ending only updates the reporter; the
                // UPNP_STOPPED dispatch still needs userInitiated.
                positionReporter.setTrackAndState(this.currentMedia, playState);
                if (userInitiated) {
                    DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.UPNP_STOPPED,
                            null, udn);
                }
            }
        }

        if (status.equals("PLAYING")) {
            // playStarted is set only for user-initiated play, and it is what later lets a STOPPED
            // status advance the playlist.
            if (userInitiated) {
                playStarted = true;
            }

            playState = PlayerState.PLAYING;
            DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.PLAYING, currentMedia,
                    udn);

            DeviceRegistry.getInstance().dispatchStatusChanged("", udn);
            positionReporter.setTrackAndState(this.currentMedia, playState);
        }

        if (status.equals("PAUSED_PLAYBACK")) {
            playState = PlayerState.PAUSED;
            positionReporter.setTrackAndState(this.currentMedia, playState);
            DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.PAUSED, this.currentMedia,
                    udn);
        }
        if (status.equals("TRANSITIONING")) {
            // While fast-forwarding or rewinding, TRANSITIONING is reported as SEEKING.
            if (playState == PlayerState.FASTFORWARD || playState == PlayerState.REWIND) {
                DeviceRegistry.getInstance().dispatchStatusChanged("SEEKING", udn);
            } else {
                DeviceRegistry.getInstance().dispatchStatusChanged(status, udn);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished track arrives here the same way as a transport STOPPED status, which drives
        // the automatic advance.
        onTransportStateChanged("STOPPED");
    }

    @Override
    public void prepareTransition() {
        // playStarted is cleared even when nothing is playing, so a later STOPPED status is not
        // treated as the end of a track.
        playStarted = false;
        if (playState == PlayerState.PLAYING || playState == PlayerState.PAUSED) {
            if (!avTransport.stopPlayback()) {
                scheduleFallback();
            }
            positionReporter.setTrackAndState(this.currentMedia, PlayerState.STOPPED);
        }
    }

    @Override
    public boolean connect(MediaControlPoint controller) {
        // Setting active lets PositionTask start reporting.
        active = true;
        // The range and current stream volume are read before notifyVolume, so the first dispatch
        // carries the stream's real volume.
        applyVolumeRange();
        notifyVolume();
        return true;
    }

    @Override
    public void setMuteRemote(boolean mute) {
        if (mute && !muted) {
            // The volume is saved only when muting an unmuted player, and unmuting restores it.
            // Example: volume 7, mute gives 0, a second mute keeps 7, unmute gives 7.
            savedVolume = volume;
        }
        muted = mute;
        volume = (mute) ? 0 : savedVolume;

        String s = mute ? "1" : "0";
        String vol = String.valueOf(volume);
        // FLAG_SHOW_UI shows the system volume panel for every mute change.
        AbsRcpActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                AudioManager.FLAG_SHOW_UI);
        DeviceRegistry.getInstance().dispatchMute(s, volume, vol, udn);
    }

    @Override
    public boolean seekTo(int toSeconds) {
        if (playState == PlayerState.PLAYING) {
            // Seconds are converted to milliseconds. A seek outside PLAYING is ignored, but true
            // is still returned.
            mediaPlayer.seekTo(toSeconds * 1000);
            positionReporter.setTrackAndState(this.currentMedia, playState);
        }

        return true;
    }

    @Override
    protected void onRenderingEvent(RendererState state) {
    }

    @Override
    public void onTrackChange(String nextPath, String previousPath) {
    }

    @Override
    public void onEvent(RendererState state) {
    }

    @Override
    public int toDeviceVolume(int volumeInPercent) {
        AudioManager am = AbsRcpActivity.audioManager;
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Example: stream maximum 15 and 50 percent give round(0.5 * 15 = 7.5), which is 8.
        return Math.round(volumeInPercent * 0.01f * maxVolume);
    }

    @Override
    public void sendVolume(String seq) {
    }

    @Override
    public void reloadCurrent(boolean wantsNext) {
        if (currentMedia != null) {
            // sets the expected state
            DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.UPNP_CONNECTING,
                    currentMedia, udn);

            // On failure, handleError reports the error and playState is left unchanged; the
            // CONNECTING state sent above stays the last state dispatched.
            if (!avTransport.setUriAndPlay(currentMedia.getUrl(), currentMedia.getDidlXml())) {
                handleError();
                return;
            }

            userInitiated = true;
            // The following track is only announced to listeners here; it is loaded when the
            // current one ends.
            MediaTrack next = playlist.nextTrack(false);
            if (next != null) {
                DeviceRegistry.getInstance().dispatchNextTrack(next, udn);
            }

            onTransportStateChanged("PLAYING");
        } else {
            // With no current track, playStarted is cleared first so the STOPPED status does not
            // try to advance the playlist.
            playStarted = false;
            onTransportStateChanged("STOPPED");
            DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.UPNP_STOPPED, null, udn);
        }
    }

    @Override
    public void decreaseVolumeBy(String delta, boolean sequenced, int sequence) {
        // delta and the sequence arguments are ignored; the change is always one volumeStep. At
        // minVolume it returns without touching the stream or notifying.
        volume = Math.max(minVolume, volume);

        // Example: with minVolume 0 and step 1, volume 1 becomes 0 and is dispatched, while volume
        // 0 returns with nothing sent.
        if (volume - volumeStep < minVolume) {
            volume = minVolume;
            return;
        }
        volume = volume - volumeStep;

        String vol = String.valueOf(volume);
        AudioManager am = AbsRcpActivity.audioManager;
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);

        DeviceRegistry.getInstance().dispatchVolume(volume, vol, udn);
    }

    @Override
    public void increaseVolumeBy(String delta, boolean sequenced, int sequence) {
        // Unlike the decrease, a successful step clears muted; savedVolume is left as it was.
        // Example: maximum 15, volume 14 becomes 15, and volume 15 returns with nothing sent.
        volume = Math.min(maxVolume, volume);

        if (volume + volumeStep > maxVolume) {
            volume = maxVolume;
            return;
        }
        muted = false;
        volume = volume + volumeStep;

        AudioManager am = AbsRcpActivity.audioManager;
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);

        String vol = String.valueOf(volume);
        DeviceRegistry.getInstance().dispatchVolume(volume, vol, udn);
    }

    @Override
    public void setPlaylistUri(String playlistName) {
        // While playing, the current track is kept; otherwise it is cleared and the reporter falls
        // back to the unknown-length placeholder.
        playlist.resetWithName(playlistName);

        if (playState != PlayerState.PLAYING && playState != PlayerState.UPNP_PLAYING) {
            // clean up the current track object
            currentMedia = null;
            positionReporter.setTrackAndState(currentMedia, playState);
        }
    }

    @Override
    public void notifyTransitioning() {
        DeviceRegistry.getInstance().dispatchStatusChanged("TRANSITIONING", udn);
    }

    @Override
    public void savePlaylistFile(File playListFile, boolean setGlobal) {
        super.savePlaylistFile(playListFile, setGlobal);

        if (setGlobal) {
            mediaPlayer.release();
        }
    }

    @Override
    public void handleError() {
        // playState is not changed; listeners get STOPPED with no track, plus the ERROR_OCCURRED
        // status.
        playStarted = false;
        DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.STOPPED, null, udn);
        DeviceRegistry.getInstance().dispatchStatusChanged("ERROR_OCCURRED", udn);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means the error is not handled, so MediaPlayer then calls onCompletion,
        // which goes through the STOPPED path and may load the next track.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false marks every info event as not handled.
        return false;
    }

}
