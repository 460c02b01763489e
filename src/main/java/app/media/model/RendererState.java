/*
 * Mutable record of a renderer's last reported values, filled through setters as event fields
 * arrive and read back through getters. Every value except the track is kept as the raw string it
 * came in as. Nothing is validated or converted, so a getter returns exactly what the last setter
 * stored, or null.
 */
package app.media.model;

/**
 * Values of one renderer event, with the track parsed from its CurrentTrackMetaData.
 */
public class RendererState {
    private String nextTransportUri;
    private String transportStatus;
    private String transportUri;
    protected String id;
    private String mute;
    private MediaTrack currentTrack;
    private String transportState;
    private String volume;

    /**
     * The id is set only here. Every other field stays null until its setter is called.
     */
    public RendererState(String id) {
        this.id = id;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    /**
     * Returns null until setCurrentTrack has been called.
     */
    public MediaTrack getCurrentTrack() {
        return this.currentTrack;
    }

    public void setNextTransportUri(String nextTransportUri) {
        this.nextTransportUri = nextTransportUri;
    }

    public void setTransportState(String transportState) {
        this.transportState = transportState;
    }

    public String getTransportState() {
        return this.transportState;
    }

    public String getTransportStatus() {
        return this.transportStatus;
    }

    public String getId() {
        return this.id;
    }

    public String getVolume() {
        return this.volume;
    }

    public String getTransportUri() {
        return this.transportUri;
    }

    /**
     * Only the volume is stored and the channel argument is not kept, so a value for one channel
     * overwrites the one stored for another.
     */
    public void setVolume(String volume, String channel) {
        this.volume = volume;
    }

    public String getMute() {
        return this.mute;
    }

    public String getNextTransportUri() {
        return this.nextTransportUri;
    }

    public void setTransportStatus(String transportStatus) {
        this.transportStatus = transportStatus;
    }

    public void setCurrentTrack(MediaTrack currentTrack) {
        this.currentTrack = currentTrack;
    }

    /**
     * As with setVolume, the channel is not stored and the latest mute value replaces the previous
     * one whatever its channel.
     */
    public void setMute(String mute, String channel) {
        this.mute = mute;
    }

    public void touch(String value) {
    }
}
