/*
 * Controls one UPnP media renderer Device through an AvTransportController and a
 * RenderingControlClient, and reports every change to DeviceRegistry under the device's UDN. The
 * Device constructor builds both clients, two playlists and a PositionTracker; connect then
 * subscribes to both services. Events come in through onEvent, which routes them by subscription
 * id to handleStatus for transport events or to onRenderingEvent for volume and mute. Transport
 * states drive onTransportStateChanged, which advances the playlist when this app's own playback
 * stops. In GAPLESS mode queueNext sends the following track ahead of time, and onTrackChange
 * follows the device when it moves to it. The playStarted and userInitiated flags separate
 * playback this app started from playback started elsewhere.
 */
package app.player.upnp;

import app.upnp.control.AvTransportController;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.MediaControlPoint;
import app.upnp.control.ResubscribeTimer;
import app.upnp.control.RenderingControlClient;
import app.media.model.LevelFlag;
import app.media.model.RendererState;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.media.model.RepeatMode;
import app.util.PlaylistXmlManager;
import app.util.VolumeSender;
import app.util.MiscUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybergarage.upnp.AllowedValueRange;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.Device;

public class UpnpRenderer {
    public boolean active;
    /**
     * Null means nothing is loaded; reloadCurrent then reports UPNP_STOPPED and sends no command.
     */
    protected MediaTrack currentMedia;
    protected Device device;
    protected static Logger logger;
    /**
     * Static, so one mode applies to every renderer; setGaplessModeIndex changes it.
     */
    protected static GaplessMode gaplessMode = GaplessMode.GAPLESS;
    private ResubscribeTimer resubscribeTimer;
    public String udn;
    protected int volume;
    protected Playlist playlist;
    protected PlayerState playState;
    /**
     * State restored when a fast-forward or rewind is released.
     */
    protected PlayerState previousPlayState;
    /**
     * While it holds any items, selectPlaylist picks it over the main playlist.
     */
    protected Playlist secondaryPlaylist;
    /**
     * Set in the Device constructor from the manufacturer name or URL. It changes the refresh
     * interval, error-status handling and the delay flag passed when queueing the next URI.
     */
    private boolean isXbmc;
    protected final Object volumeLock;
    protected AvTransportController avTransport;
    public PositionTracker positionTracker;
    protected String channel;
    /**
     * Lets applyMedia skip the very first metadata update unless something is playing.
     */
    private boolean firstStateChange;
    protected int minVolume;
    protected int maxVolume;
    protected int volumeStep;
    protected boolean ready;
    /**
     * Set when the device reports PLAYING; cleared on stop, error and before each transition.
     * Track switching and auto-advance require it.
     */
    protected boolean playStarted;
    /**
     * True once this app has loaded media itself. It picks PLAYING over UPNP_PLAYING and allows
     * auto-advance and gapless queueing.
     */
    protected boolean userInitiated;
    int refreshSeconds;
    protected boolean muted;
    protected RenderingControlClient renderingControl;

    /**
     * Sets only the default values. The device, both service clients, both playlists and the
     * position tracker are left unassigned. The static logger is renamed after the runtime class
     * of each new instance.
     */
    public UpnpRenderer() {
        this.currentMedia = null;
        this.playState = PlayerState.STOPPED;
        this.previousPlayState = PlayerState.STOPPED;
        this.playStarted = false;
        this.userInitiated = false;
        this.ready = false;
        this.muted = false;
        this.volume = 0;
        this.minVolume = 0;
        this.maxVolume = 100;
        this.volumeStep = 1;
        this.channel = "Master";
        this.volumeLock = new Object();
        this.isXbmc = false;
        this.refreshSeconds = 30;
        this.firstStateChange = true;
        logger = Logger.getLogger(super.getClass().getName());
    }

    public int getVolume() {
        return readVolume();
    }

    public String getMuteString() {
        return this.muted ? "1" : "0";
    }

    /**
     * Sends the opposite of the local flag. The flag itself changes only when a rendering event
     * reports the new mute value.
     */
    public void toggleMute() {
        setMuteRemote(!this.muted);
    }

    /**
     * Only marks the renderer inactive and announces STOPPED with no track; no transport command
     * is sent.
     */
    public void stop() {
        this.active = false;
        DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.STOPPED, null, this.udn);
    }

    /**
     * Acts only while playing. An audio broadcast is not paused; its state is announced again
     * instead. On success the state becomes PAUSED at once, without waiting for the device event;
     * on failure the resubscribe fallback starts and the state is kept.
     */
    public void pause() {
        PlayerState playerState = this.playState;
        if (playerState == PlayerState.PLAYING || playerState == PlayerState.UPNP_PLAYING) {
            MediaTrack mediaTrack = this.currentMedia;
            if (mediaTrack == null || !mediaTrack.isAudioBroadcast()) {
                if (!this.avTransport.pausePlayback()) {
                    scheduleFallback();
                    return;
                }
                this.playState = PlayerState.PAUSED;
                return;
            }
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
        }
    }

    /**
     * PAUSED resumes. A state at or after STOPPED in PlayerState's declaration order, with nothing
     * started, loads the playlist's saved track from scratch. FASTFORWARD or REWIND resumes normal
     * play.
     */
    public void play() {
        PlayerState playerState = this.playState;
        if (playerState == PlayerState.PAUSED) {
            if (!this.avTransport.play()) {
                scheduleFallback();
            } else {
                this.userInitiated = true;
            }
        } else if (playerState.ordinal() >= PlayerState.STOPPED.ordinal() && !this.playStarted) {
            this.playlist.syncIndexFromSaved();
            this.currentMedia = this.playlist.getCurrentTrack();
            this.userInitiated = true;
            reloadMedia();
        } else {
            PlayerState playerState2 = this.playState;
            if (playerState2 == PlayerState.FASTFORWARD || playerState2 == PlayerState.REWIND) {
                if (!this.avTransport.play()) {
                    scheduleFallback();
                } else {
                    this.userInitiated = true;
                }
            }
        }
    }

    /**
     * Allowed only after playback started or when fully STOPPED. It stops the device, moves the
     * active playlist and announces UPNP_CONNECTING, but does not load the new track itself.
     */
    public boolean playNextTrack() {
        if (this.playStarted || this.playState == PlayerState.STOPPED) {
            prepareTransition();
            this.currentMedia = selectPlaylist().nextTrack(true);
            this.playState = PlayerState.UPNP_CONNECTING;
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
            return true;
        }
        return false;
    }

    public void reloadMedia() {
        reloadCurrent(true);
    }

    public boolean playPreviousTrack() {
        if (this.playStarted || this.playState == PlayerState.STOPPED) {
            prepareTransition();
            this.currentMedia = selectPlaylist().previousTrack(true);
            this.playState = PlayerState.UPNP_CONNECTING;
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
            return true;
        }
        return false;
    }

    /**
     * Identity mapping: the app's volume value is sent to the device unchanged.
     */
    public int toDeviceVolume(int i) {
        return i;
    }

    public void replayCurrent() {
        queueNext(selectPlaylist().nextTrack(false));
    }

    /**
     * Parsing stops at the first bad number. If the step is "x", min and max take the new values
     * and step keeps 1. The master volume is then read in either case.
     */
    protected void applyVolumeRange() {
        AllowedValueRange volumeRange = this.renderingControl.getVolumeRange();
        if (volumeRange != null) {
            try {
                this.minVolume = Integer.parseInt(volumeRange.getMinimum());
                this.maxVolume = Integer.parseInt(volumeRange.getMaximum());
                this.volumeStep = Integer.parseInt(volumeRange.getStep());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            logger.log(Level.INFO, "Renderer VolumeRange: Min=" + this.minVolume + " | Max=" + this.maxVolume + " | Step=" + this.volumeStep);
        }
        setVolumeFromString(this.renderingControl.getMasterVolume());
    }

    /**
     * The secondary queue always restarts at its first track. reloadCurrent(false) skips a second
     * stop, because prepareTransition has already run.
     */
    public boolean playSecondaryQueue() {
        if (this.playStarted || this.playState == PlayerState.STOPPED) {
            prepareTransition();
            this.secondaryPlaylist.selectTrack(0);
            this.currentMedia = this.secondaryPlaylist.getCurrentTrack();
            this.playState = PlayerState.UPNP_CONNECTING;
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
            reloadCurrent(false);
            return true;
        }
        return false;
    }

    /**
     * The ResubscribeTimer is created once, on the first failed transport command, and restarted
     * on every later failure.
     */
    protected void scheduleFallback() {
        if (this.resubscribeTimer == null) {
            this.resubscribeTimer = new ResubscribeTimer();
        }
        this.resubscribeTimer.startResubscribing(this);
    }

    /**
     * After clearState stops playback, selecting -1 resets the active playlist's selection, and
     * the resulting track is announced with an empty status.
     */
    public void restart() {
        clearState();
        selectPlaylist().selectTrack(-1);
        this.currentMedia = selectPlaylist().getCurrentTrack();
        this.positionTracker.onStateChanged(this.currentMedia, this.playState);
        DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
        DeviceRegistry.getInstance().dispatchStatusChanged("", this.udn);
    }

    /**
     * Local state becomes STOPPED even if the stop command fails. resolveMedia then keeps the
     * current track or falls back to the playlist's selection, and queueNext(null) clears the
     * device's next URI in GAPLESS mode.
     */
    public void clearState() {
        this.playStarted = false;
        this.userInitiated = false;
        if (!this.avTransport.stopPlayback()) {
            scheduleFallback();
        }
        this.playState = PlayerState.STOPPED;
        this.currentMedia = resolveMedia();
        this.positionTracker.onStateChanged(this.currentMedia, this.playState);
        queueNext((MediaTrack) null);
        DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.STOPPED, this.currentMedia, this.udn);
        DeviceRegistry.getInstance().dispatchStatusChanged("", this.udn);
    }

    /**
     * When muted, the mute flag is reported through dispatchMute; otherwise the volume
     * goes out as progress.
     */
    public void notifyVolume() {
        if (this.muted) {
            DeviceRegistry instance = DeviceRegistry.getInstance();
            String muteString = getMuteString();
            int i = this.volume;
            instance.dispatchMute(muteString, i, String.valueOf(i), this.udn);
        } else {
            DeviceRegistry instance2 = DeviceRegistry.getInstance();
            int i2 = this.volume;
            instance2.dispatchVolume(i2, String.valueOf(i2), this.udn);
        }
        // The play state is announced again after the volume or mute in both branches.
        DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
    }

    /**
     * Returns true only when both services exist and both subscriptions succeed. A missing or
     * failed rendering subscription does not stop the transport subscription from being tried. The
     * volume range is read only after a successful rendering subscription.
     */
    public boolean subscribe(MediaControlPoint mediaControlPoint) {
        boolean subscribed;
        if (this.renderingControl.getService() != null) {
            subscribed = mediaControlPoint.subscribe(this.renderingControl.getService());
            if (subscribed) {
                applyVolumeRange();
            }
            Logger logger2 = logger;
            Level level = Level.INFO;
            StringBuilder sb = new StringBuilder();
            sb.append("subscribe RenderingControlService: ");
            sb.append(subscribed ? "ok" : "failed");
            logger2.log(level, sb.toString());
        } else {
            subscribed = false;
        }
        if (this.avTransport.getService() != null) {
            boolean subscribe = mediaControlPoint.subscribe(this.avTransport.getService());
            if (subscribe) {
                this.positionTracker.setMediaInfo(this.currentMedia);
            }
            Logger logger3 = logger;
            Level level2 = Level.INFO;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("subscribe AvTransportService: ");
            sb2.append(subscribe ? "ok" : "failed");
            logger3.log(level2, sb2.toString());
            subscribed &= subscribe;
            String lowerCase = this.device.getManufactureURL().toLowerCase();
            String lowerCase2 = this.device.getFriendlyName().toLowerCase();
            boolean contains = lowerCase.contains("whd");
            // these devices need their play mode set back to NORMAL
            if (contains && lowerCase2.contains("hifizimmer")) {
                this.avTransport.setPlayMode("NORMAL");
            }
        }
        return subscribed;
    }

    /**
     * Only "1" counts as muted; every other value unmutes. A null argument throws, so callers such
     * as onRenderingEvent check for null first.
     */
    public void setMuted(String str) {
        this.muted = str.equals("1");
    }

    /**
     * Starting from a state up to PAUSED, for non-broadcasts, saves it and enters REWIND. Starting
     * during FASTFORWARD switches direction, with PLAYING as the state to return to. Releasing
     * during REWIND restores the saved state. In every case the tracker and listeners are updated,
     * even when the request is reported as not handled.
     */
    public boolean rewind(boolean start) {
        MediaTrack mediaTrack = this.currentMedia;
        boolean handled = true;
        if (mediaTrack != null) {
            if (start && !mediaTrack.isAudioBroadcast() && this.playState.ordinal() <= PlayerState.PAUSED.ordinal()) {
                this.previousPlayState = this.playState;
                this.playState = PlayerState.REWIND;
                DeviceRegistry.getInstance().dispatchStatusChanged("SEEKING <", this.udn);
            } else if (start && this.playState == PlayerState.FASTFORWARD) {
                this.previousPlayState = PlayerState.PLAYING;
                this.playState = PlayerState.REWIND;
                DeviceRegistry.getInstance().dispatchStatusChanged("", this.udn);
                DeviceRegistry.getInstance().dispatchStatusChanged("SEEKING <", this.udn);
            } else if (start && this.playState == PlayerState.REWIND) {
                DeviceRegistry.getInstance().dispatchStatusChanged("SEEKING <", this.udn);
            } else if (!start && !this.currentMedia.isAudioBroadcast() && this.playState == PlayerState.REWIND) {
                this.playState = this.previousPlayState;
                DeviceRegistry.getInstance().dispatchStatusChanged("", this.udn);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        this.positionTracker.onStateChanged(this.currentMedia, this.playState);
        DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
        return handled;
    }

    public void setReady(boolean z) {
        this.ready = z;
    }

    public Device getDevice() {
        return this.device;
    }

    public String getUdn() {
        return this.udn;
    }

    public Playlist getSecondaryPlaylist() {
        return this.secondaryPlaylist;
    }

    /**
     * A device named "Speaker" at host "den" shows as "Speaker (den)"; a null or empty host leaves
     * the bare name.
     */
    public String getDisplayName() {
        String friendlyName = this.device.getFriendlyName();
        String host2 = MiscUtil.getHost(this.device.getLocation());
        if (host2 == null || host2.equals("")) {
            return friendlyName;
        }
        return friendlyName + " (" + host2 + ")";
    }

    public MediaTrack getNextMedia() {
        return selectPlaylist().nextTrack(false);
    }

    public PlayerState getPlayState() {
        return this.playState;
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    /**
     * The current track is kept while playing, or while the main playlist has items and a track is
     * set. Otherwise the active playlist's selected track is used.
     */
    public MediaTrack resolveMedia() {
        PlayerState playerState = this.playState;
        if (playerState == PlayerState.PLAYING || playerState == PlayerState.UPNP_PLAYING || (this.playlist.getItemCount() > 0 && this.currentMedia != null)) {
            return this.currentMedia;
        }
        return selectPlaylist().getCurrentTrack();
    }

    /**
     * While the secondary queue has items, the main queue reports index -1 and not playing.
     * Otherwise the playing flag is true only for PLAYING, not for UPNP_PLAYING.
     */
    public LevelFlag getQueueState() {
        if (this.secondaryPlaylist.getItemCount() != 0) {
            return new LevelFlag(-1, false);
        }
        return new LevelFlag(this.playlist.getCurrentIndex(), this.playState == PlayerState.PLAYING);
    }

    public int readVolume() {
        int i;
        synchronized (this.volumeLock) {
            i = this.volume;
        }
        return i;
    }

    /**
     * Width of the device's volume scale, e.g. 100 for the defaults 0 and 100.
     */
    public int getVolumeRange() {
        return this.maxVolume - this.minVolume;
    }

    public String getVolumeText() {
        return String.valueOf(this.volume);
    }

    /**
     * playStarted is cleared first. The stop command is sent only for states declared before
     * SEEKING in PlayerState. The tracker is told STOPPED, but playState itself is left for the
     * caller to set.
     */
    public void prepareTransition() {
        this.playStarted = false;
        if (this.playState.ordinal() < PlayerState.SEEKING.ordinal()) {
            if (!this.avTransport.stopPlayback()) {
                scheduleFallback();
            }
            this.positionTracker.onStateChanged(this.currentMedia, PlayerState.STOPPED);
        }
    }

    @Override
    public String toString() {
        return this.device.getFriendlyName();
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isMaster() {
        return "Master".equals(this.channel);
    }

    public boolean isMuted() {
        return this.muted;
    }

    public boolean isPlaying() {
        PlayerState playerState = this.playState;
        return playerState == PlayerState.PLAYING || playerState == PlayerState.UPNP_PLAYING;
    }

    /**
     * Both services must be present; a device that offers only one counts as not connected.
     */
    public boolean isConnected() {
        return (this.avTransport.getService() == null || this.renderingControl.getService() == null) ? false : true;
    }

    public void clearReady() {
        this.ready = false;
    }

    /**
     * Without an AV transport service the answer is false; otherwise the transport client's report
     * is used.
     */
    public boolean canSeek() {
        if (this.avTransport.getService() == null) {
            return false;
        }
        return this.avTransport.getTransportInfo();
    }

    /**
     * Synchronized with checkEnd, so an end check cannot run in the middle of a reload. Loading
     * marks the playback as this app's own, announces TRANSITIONING, optionally stops, and then
     * sets the URI and plays. A failed load goes to handleError, which drops the track. On success
     * the following track is queued, except under REPEAT_TRACK on the main playlist, so the device
     * will not move on to another track.
     */
    public synchronized void reloadCurrent(boolean stopFirst) {
        if (this.currentMedia != null) {
            this.userInitiated = true;
            notifyTransitioning();
            String url = this.currentMedia.getUrl();
            String didlXml = this.currentMedia.getDidlXml();
            if (stopFirst) {
                prepareTransition();
            }
            this.positionTracker.setMediaInfo(this.currentMedia);
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
            if (!this.avTransport.setUriAndPlay(url, didlXml)) {
                handleError();
            } else {
                MediaTrack nextTrack = selectPlaylist().nextTrack(false);
                if (this.playlist.getRepeatMode() != RepeatMode.REPEAT_TRACK) {
                    queueNext(nextTrack);
                }
            }
        } else {
            this.playStarted = false;
            this.userInitiated = false;
            this.playState = PlayerState.UPNP_STOPPED;
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, null, this.udn);
        }
    }

    public void notifyTransitioning() {
        DeviceRegistry.getInstance().dispatchStatusChanged("TRANSITIONING", this.udn);
    }

    /**
     * Null or non-numeric text, such as "abc", leaves the volume unchanged.
     */
    public void setVolumeFromString(String str) {
        try {
            this.volume = Integer.parseInt(str);
        } catch (NumberFormatException unused) {
        }
    }

    public void setChannel(String str) {
        this.channel = str;
        notifyVolume();
    }

    public Playlist selectPlaylist() {
        return this.secondaryPlaylist.getItemCount() == 0 ? this.playlist : this.secondaryPlaylist;
    }

    /**
     * active is set and the position is re-read before state and volume are re-announced.
     */
    public boolean connect(MediaControlPoint mediaControlPoint) {
        // active is set and the state is announced even when subscribing fails; only the return
        // value shows the failure.
        boolean subscribe = subscribe(mediaControlPoint);
        this.active = true;
        this.positionTracker.reset();
        PlayerState playerState = this.playState;
        if (playerState == PlayerState.PLAYING || playerState == PlayerState.UPNP_PLAYING) {
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
        }
        notifyVolume();
        return subscribe;
    }

    /**
     * Rebinds both existing service clients, so it needs clients built by the Device constructor.
     */
    public void setDevice(Device device2) {
        this.device = device2;
        this.avTransport.bindDevice(device2);
        this.renderingControl.bindDevice(device2);
        this.udn = device2.getUDN();
    }

    /**
     * The flag is ignored; the save is the same as the one-argument form.
     */
    public void savePlaylistFile(File file, boolean z) {
        savePlaylistFile(file);
    }

    /**
     * The new playlist inherits shuffle and repeat settings from the old one before replacing it,
     * and starts with no track selected.
     */
    public void setPlaylist(Playlist playlist2) {
        playlist2.setShuffled(this.playlist.isShuffled());
        playlist2.setRepeatMode(this.playlist.getRepeatMode());
        this.playlist = playlist2;
        this.playlist.selectTrack(-1);
    }

    /**
     * The file name is the second colon-separated part of the UDN plus ".apl": "uuid:abc-1" saves
     * "abc-1.apl". A UDN without a colon saves nothing.
     */
    public void savePlaylistFile(File file) {
        if (this.udn.contains(":")) {
            String str = this.udn.split(":")[1] + ".apl";
            PlaylistXmlManager.getInstance().savePlaylistXml(new File(file, str), this.playlist);
        }
    }

    public void loadPlaylistFile(File file) {
        loadPlaylistFile(file, false);
    }

    /**
     * Only sends the command; the local flag waits for the device's event.
     */
    public void setMuteRemote(boolean z) {
        this.renderingControl.setMute(z ? "1" : "0");
    }

    /**
     * STOPPED and NO_MEDIA_PRESENT end this app's own playback by advancing to the next track.
     * Under REPEAT_TRACK the same track is reloaded instead, unless the media is gone. With no
     * next track, or in SINGLE_TRACK mode, everything is cleared. A stop during external playback
     * resets to STOPPED. A stop arriving before this app's load has started playing only sets
     * UPNP_STOPPED, with no announcement.
     */
    public void onTransportStateChanged(String state) {
        if (state.equals("STOPPED") || state.equals("NO_MEDIA_PRESENT")) {
            this.playState = PlayerState.UPNP_STOPPED;
            if (this.playStarted && this.userInitiated) {
                if (selectPlaylist().getRepeatMode() != RepeatMode.REPEAT_TRACK || state.equals("NO_MEDIA_PRESENT")) {
                    MediaTrack nextTrack = selectPlaylist().nextTrack(true);
                    if (nextTrack == null || gaplessMode == GaplessMode.SINGLE_TRACK) {
                        clearState();
                        this.positionTracker.onStateChanged(this.currentMedia, this.playState);
                    } else {
                        this.currentMedia = nextTrack;
                        reloadMedia();
                    }
                } else {
                    reloadMedia();
                    return;
                }
            } else if (!this.userInitiated) {
                this.playState = PlayerState.STOPPED;
                this.playStarted = false;
                this.positionTracker.onStateChanged(this.currentMedia, this.playState);
                DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.STOPPED, this.currentMedia, this.udn);
            }
        }
        // PLAYING is recorded as PLAYING for this app's own loads and as UPNP_PLAYING otherwise;
        // the status shows "external track" in the second case.
        if (state.equals("PLAYING")) {
            if (this.userInitiated) {
                this.playState = PlayerState.PLAYING;
            } else {
                this.playState = PlayerState.UPNP_PLAYING;
            }
            this.playStarted = true;
            this.positionTracker.onStateChanged(this.currentMedia, this.playState);
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
            if (this.userInitiated) {
                DeviceRegistry.getInstance().dispatchStatusChanged("", this.udn);
            } else {
                DeviceRegistry.getInstance().dispatchStatusChanged("external track", this.udn);
            }
        }
        if (state.equals("PAUSED_PLAYBACK")) {
            PlayerState playerState = PlayerState.PAUSED;
            this.playState = playerState;
            this.positionTracker.onStateChanged(this.currentMedia, playerState);
            DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.PAUSED, this.currentMedia, this.udn);
        }
        // Seeking already shows its own status, so TRANSITIONING is not passed on during
        // FASTFORWARD or REWIND.
        if (state.equals("TRANSITIONING")) {
            PlayerState playerState2 = this.playState;
            if (playerState2 != PlayerState.FASTFORWARD && playerState2 != PlayerState.REWIND) {
                DeviceRegistry.getInstance().dispatchStatusChanged(state, this.udn);
            }
        }
    }

    public UpnpRenderer(Device device2) {
        this.currentMedia = null;
        this.playState = PlayerState.STOPPED;
        this.previousPlayState = PlayerState.STOPPED;
        this.playStarted = false;
        this.userInitiated = false;
        this.ready = false;
        this.muted = false;
        this.volume = 0;
        this.minVolume = 0;
        this.maxVolume = 100;
        this.volumeStep = 1;
        this.channel = "Master";
        this.volumeLock = new Object();
        this.isXbmc = false;
        this.refreshSeconds = 30;
        this.firstStateChange = true;
        logger = Logger.getLogger(super.getClass().getName());
        this.device = device2;
        // Manufacturer name or URL decide isXbmc, which shortens the refresh interval to 2.
        String lowerCase = device2.getManufacture().toLowerCase();
        String lowerCase2 = device2.getManufactureURL().toLowerCase();
        this.isXbmc = lowerCase.contains("xbmc") || lowerCase2.contains("kodi.tv");
        if (this.isXbmc) {
            this.refreshSeconds = 2;
        }
        this.avTransport = new AvTransportController(device2);
        this.renderingControl = new RenderingControlClient(device2);
        this.playlist = new Playlist();
        this.secondaryPlaylist = new Playlist();
        this.udn = device2.getUDN();
        // Created after avTransport, which updateFromRelTime reads through the renderer, because
        // its timer starts running as soon as it is constructed.
        this.positionTracker = new PositionTracker(this);
        this.ready = true;
    }

    /**
     * The main playlist is replaced only when the file exists and loading returns a playlist; the
     * flag is passed to the loader unchanged.
     */
    public void loadPlaylistFile(File file, boolean z) {
        if (this.udn.contains(":")) {
            String str = this.udn.split(":")[1] + ".apl";
            File file2 = new File(file, str);
            if (file2.exists()) {
                Playlist loadPlaylistOptions = PlaylistXmlManager.getInstance().loadPlaylistOptions(file2, true, z);
                if (loadPlaylistOptions != null) {
                    this.playlist = loadPlaylistOptions;
                }
            }
        }
    }

    public void increaseVolume(String channelName, boolean send) {
        increaseVolumeBy(channelName, send, this.volumeStep);
    }

    /**
     * The volume is first clamped to the maximum; at the maximum nothing is announced or sent.
     * With max 100, volume 98 and step 5 the result is 100, not 103. The new value goes to the
     * device on a separate thread.
     */
    public void increaseVolumeBy(String channelName, boolean send, int step) {
        synchronized (this.volumeLock) {
            this.volume = Math.min(this.maxVolume, this.volume);
            if (this.volume != this.maxVolume) {
                if (this.volume + step > this.maxVolume) {
                    this.volume = this.maxVolume;
                } else {
                    this.volume += step;
                }
                String valueOf = String.valueOf(this.volume);
                DeviceRegistry.getInstance().dispatchVolume(this.volume, valueOf, this.udn);
                if (send) {
                    new Thread(new VolumeUpSendTask(this, valueOf, channelName)).start();
                }
            }
        }
    }

    /**
     * While the seek runs, the tracker is given the SEEKING state. If the seek succeeds, the
     * requested time becomes the position text. If it fails, null makes the tracker re-read
     * RelTime, but only when playing.
     */
    public boolean seekTo(int seconds) {
        this.positionTracker.onStateChanged(this.currentMedia, PlayerState.SEEKING);
        String formatSeconds = MiscUtil.formatSeconds(seconds);
        boolean seekByTime = this.avTransport.seekByTime(formatSeconds);
        PositionTracker positionTracker2 = this.positionTracker;
        MediaTrack mediaTrack = this.currentMedia;
        PlayerState playerState = this.playState;
        if (!seekByTime) {
            formatSeconds = null;
        }
        positionTracker2.onStateChangedWithText(mediaTrack, playerState, formatSeconds);
        return seekByTime;
    }

    /**
     * The mute value is the mute flag, where "1" mutes. The volume value is parsed as
     * the volume. Volume from events is ignored while VolumeSender is enabled.
     */
    protected void onRenderingEvent(RendererState state) {
        // The mute change is announced together with the current volume.
        String imageUrl = state.getMute();
        if (imageUrl != null) {
            setMuted(imageUrl);
            String volumeText = getVolumeText();
            DeviceRegistry.getInstance().dispatchMute(imageUrl, this.volume, volumeText, this.udn);
        }
        if (!VolumeSender.isEnabled()) {
            String url = state.getVolume();
            if (url != null) {
                setVolumeFromString(url);
                // While muted, the new volume is stored but not announced.
                if (!isMuted()) {
                    DeviceRegistry.getInstance().dispatchVolume(this.volume, url, this.udn);
                }
            }
        }
    }

    public void decreaseVolume(String channelName, boolean send) {
        decreaseVolumeBy(channelName, send, this.volumeStep);
    }

    /**
     * Mirror of increaseVolumeBy. With min 0, volume 3 and step 5 the result is 0; at the minimum
     * nothing happens.
     */
    public void decreaseVolumeBy(String channelName, boolean send, int step) {
        synchronized (this.volumeLock) {
            this.volume = Math.max(this.minVolume, this.volume);
            if (this.volume != this.minVolume) {
                if (this.volume - step < this.minVolume) {
                    this.volume = this.minVolume;
                } else {
                    this.volume -= step;
                }
                String valueOf = String.valueOf(this.volume);
                DeviceRegistry.getInstance().dispatchVolume(this.volume, valueOf, this.udn);
                if (send) {
                    new Thread(new VolumeDownSendTask(this, valueOf, channelName)).start();
                }
            }
        }
    }

    /**
     * While muted, nothing is sent.
     */
    public void sendVolume(String channelName) {
        if (!this.muted) {
            String valueOf = String.valueOf(this.volume);
            new Thread(new NotifyTask(this, valueOf, channelName)).start();
        }
    }

    /**
     * Always uses the main playlist, even while the secondary queue has items, with the same
     * started-or-STOPPED guard as playNextTrack.
     */
    public boolean playQueueIndex(int index) {
        if (!this.playStarted && this.playState != PlayerState.STOPPED) {
            return false;
        }
        prepareTransition();
        this.playlist.selectTrack(index);
        this.currentMedia = this.playlist.getCurrentTrack();
        this.playState = PlayerState.UPNP_CONNECTING;
        DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
        return true;
    }

    /**
     * Mirror of rewind with the directions swapped: starting during REWIND switches to
     * FASTFORWARD, with PLAYING as the state to return to.
     */
    public boolean fastForward(boolean start) {
        MediaTrack mediaTrack = this.currentMedia;
        boolean handled = true;
        if (mediaTrack != null) {
            if (start && !mediaTrack.isAudioBroadcast() && this.playState.ordinal() <= PlayerState.PAUSED.ordinal()) {
                this.previousPlayState = this.playState;
                this.playState = PlayerState.FASTFORWARD;
                DeviceRegistry.getInstance().dispatchStatusChanged("SEEKING >", this.udn);
            } else if (start && this.playState == PlayerState.REWIND) {
                this.previousPlayState = PlayerState.PLAYING;
                this.playState = PlayerState.FASTFORWARD;
                DeviceRegistry.getInstance().dispatchStatusChanged("", this.udn);
                DeviceRegistry.getInstance().dispatchStatusChanged("SEEKING >", this.udn);
            } else if (start && this.playState == PlayerState.FASTFORWARD) {
                DeviceRegistry.getInstance().dispatchStatusChanged("SEEKING >", this.udn);
            } else if (!start && !this.currentMedia.isAudioBroadcast() && this.playState == PlayerState.FASTFORWARD) {
                this.playState = this.previousPlayState;
                DeviceRegistry.getInstance().dispatchStatusChanged("", this.udn);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        this.positionTracker.onStateChanged(this.currentMedia, this.playState);
        DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
        return handled;
    }

    /**
     * Events whose id matches neither subscription are dropped.
     */
    public void onEvent(RendererState state) {
        if (state.getId().equals(this.avTransport.getSessionId())) {
            handleStatus(state);
        } else if (state.getId().equals(this.renderingControl.getSid())) {
            onRenderingEvent(state);
        }
    }

    /**
     * True only for the ERROR_OCCURRED status; the transport state plays no part.
     */
    private boolean isError(String status, String state) {
        return status != null && status.equals("ERROR_OCCURRED");
    }

    private void applyMedia(MediaTrack mediaTrack) {
        // only the first update is ignored unless something is playing
        if (!this.firstStateChange || (this.playState == PlayerState.UPNP_PLAYING || this.playState == PlayerState.PLAYING)) {
            this.currentMedia = mediaTrack;
            this.positionTracker.onStateChanged(this.currentMedia, this.playState);
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
        }
        // Cleared after any call, so only the first update can be skipped.
        this.firstStateChange = false;
    }

    /**
     * Drops the track and both playback flags, then reports the error status before announcing
     * STOPPED.
     */
    public void handleError() {
        this.playStarted = false;
        this.userInitiated = false;
        this.playState = PlayerState.STOPPED;
        this.currentMedia = null;
        this.positionTracker.onStateChanged(this.currentMedia, this.playState);
        DeviceRegistry.getInstance().dispatchStatusChanged("ERROR_OCCURRED", this.udn);
        DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.STOPPED, null, this.udn);
    }

    /**
     * Polls the position; a RelTime that parses to 0 during this app's own started playback is
     * treated as the end of the track and handled like a STOPPED event.
     */
    public synchronized boolean checkEnd() {
        ArgumentList positionInfo = this.avTransport.getPositionInfo();
        if (positionInfo == null) {
            return false;
        }
        Argument argument = positionInfo.getArgument("RelTime");
        if (argument == null) {
            return false;
        }
        int parseDuration = MiscUtil.parseDuration(argument.getValue());
        if (!this.playStarted || !this.userInitiated || parseDuration != 0) {
            return false;
        }
        System.out.println("\nSetting PlayState to STOPPED\n");
        onTransportStateChanged("STOPPED");
        return true;
    }

    /**
     * The main playlist is emptied under the new name. While playing, the current track stays
     * shown; otherwise it is cleared and announced.
     */
    public void setPlaylistUri(String str) {
        this.playlist.resetWithName(str);
        PlayerState playerState = this.playState;
        if (playerState != PlayerState.PLAYING && playerState != PlayerState.UPNP_PLAYING) {
            this.currentMedia = null;
            this.positionTracker.onStateChanged(this.currentMedia, playerState);
            DeviceRegistry.getInstance().dispatchStateChanged(this.playState, this.currentMedia, this.udn);
        }
    }

    /**
     * The index follows GaplessMode's declaration order; an index out of range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setGaplessModeIndex(int i) {
        gaplessMode = GaplessMode.values()[i];
    }

    /**
     * With a track, GAPLESS mode and this app's own playback, the track is sent as the next URI,
     * with the isXbmc delay flag. Outside GAPLESS mode the track is only announced. With no track,
     * or external playback, GAPLESS mode clears the device's next URI and announces none; other
     * modes do nothing.
     */
    public void queueNext(MediaTrack mediaTrack) {
        if (mediaTrack == null || gaplessMode != GaplessMode.GAPLESS || !this.userInitiated) {
            if (mediaTrack == null || gaplessMode == GaplessMode.GAPLESS || !this.userInitiated) {
                if (gaplessMode == GaplessMode.GAPLESS) {
                    this.avTransport.setNextTransportUri("", "");
                    DeviceRegistry.getInstance().dispatchNextTrack((MediaTrack) null, this.udn);
                    return;
                }
                return;
            }
            DeviceRegistry.getInstance().dispatchNextTrack(mediaTrack, this.udn);
            return;
        }
        this.avTransport.setNextUriWithDelay(mediaTrack.getUrl(), mediaTrack.getDidlXml(), this.isXbmc);
        DeviceRegistry.getInstance().dispatchNextTrack(mediaTrack, this.udn);
    }

    /**
     * The device is followed only when its new URI equals the URL of the track this renderer
     * queued next. The playlist then advances and the track after it is queued. With nothing
     * queued, PLAYING is announced again; any other URI is ignored.
     */
    public void onTrackChange(String uri, String nextUri) {
        MediaTrack nextTrack = selectPlaylist().nextTrack(false);
        if (nextTrack == null) {
            DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.PLAYING, this.currentMedia, this.udn);
        } else if (nextTrack.getUrl().equals(uri)) {
            this.currentMedia = selectPlaylist().nextTrack(true);
            DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.PLAYING, this.currentMedia, this.udn);
            this.positionTracker.onStateChanged(this.currentMedia, PlayerState.PLAYING);
            queueNext(selectPlaylist().nextTrack(false));
        }
    }

    /**
     * The transport status is the status label or the error marker, the transport state is
     * passed on, the current track is the track metadata and the transport URI is
     * the reported URI.
     */
    protected void handleStatus(RendererState state) {
        boolean detectTrackChange;
        String artist = state.getTransportStatus();
        String title = state.getTransportState();
        if (artist != null) {
            // For isXbmc devices an error status ends event handling early, so the transport state
            // and metadata in the same event are skipped.
            if (this.isXbmc && isError(artist, title)) {
                return;
            }
            if (this.isXbmc || !artist.equals("ERROR_OCCURRED")) {
                DeviceRegistry.getInstance().dispatchStatusChanged(artist, this.udn);
            } else {
                handleError();
            }
        }
        if (title != null) {
            onTransportStateChanged(title);
        }
        MediaTrack parent = state.getCurrentTrack();
        // With no current track, reported metadata is adopted directly.
        if (this.currentMedia == null || parent == null) {
            if (parent != null) {
                applyMedia(parent);
            }
        } else if (!this.currentMedia.getObjectClass().equals("object.item.audioItem.audioBroadcast")) {
            // During this app's own playback, or before anything started, the known track is kept;
            // metadata from external playback replaces it.
            if (this.userInitiated || !this.playStarted) {
                this.currentMedia.hasSource();
            } else {
                applyMedia(parent);
            }
        } else if (this.currentMedia != null) {
            // broadcasts keep the known metadata and have no fixed duration
            parent.setTitle(this.currentMedia.getTitle());
            parent.setObjectClass(this.currentMedia.getObjectClass());
            parent.setResourceValue(this.currentMedia.getFirstByteRate());
            parent.setDuration("99:99:99");
            applyMedia(parent);
        }
        // Track changes are followed only in GAPLESS mode, and not while the main playlist repeats
        // one track with no secondary queue.
        if (gaplessMode != GaplessMode.GAPLESS || (this.playlist.getRepeatMode() == RepeatMode.REPEAT_TRACK && this.secondaryPlaylist.getTrackCount() <= 0)) {
            detectTrackChange = false;
        } else {
            detectTrackChange = true;
        }
        if (state.getTransportUri() != null && this.playStarted && detectTrackChange) {
            String album = state.getNextTransportUri();
            onTrackChange(state.getTransportUri(), album);
        }
    }
}
