/*
 * AV transport controller that drives the device's own android MediaPlayer instead of a remote
 * renderer. Play, pause, stop and URI calls go straight to the player and report true unless an
 * exception is caught. setUriAndPlay does a full, blocking reset, prepare and start cycle, while
 * setTransportUri only sets the source. Info queries return fixed values, and bindDevice refuses
 * any device. setNextTransportUri is the only path that goes through a UPnP service action.
 */
package de.torratix.rcp.android.mute;

import android.media.AudioManager;
import android.media.MediaPlayer;

import app.upnp.control.AvTransportController;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

public class MediaPlayerRenderer extends AvTransportController {

    MediaPlayer mediaPlayer;
    private boolean transportReady;
    private Service upnpService;
    /**
     * Sent as the InstanceID argument of the SetNextAVTransportURI action.
     */
    private String instanceId = "0";
    private Logger logger;

    public MediaPlayerRenderer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // The stream type is set here and set again in setUriAndPlay after each reset.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.transportReady = false;
        this.logger = Logger.getLogger(MediaPlayerRenderer.class.getName());
    }

    @Override
    public boolean setUriAndPlay(String uri, String didl) {
        try {
            // reset returns the player to the idle state, the only state where setDataSource is
            // allowed, whatever it was playing before. prepare blocks until the source is ready.
            // Any exception along the way gives false and leaves the player wherever it stopped.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean getTransportInfo() {
        // Fixed answers: PositionTask reads position and duration from the MediaPlayer directly,
        // so nothing here queries the player.
        return true;
    }

    @Override
    public ArgumentList getPositionInfo() {
        return new ArgumentList();
    }

    @Override
    public boolean bindDevice(Device device) {
        // Returns false for any device.
        return false;
    }

    @Override
    public boolean setTransportUri(String uri, String metaData) {
        // No reset runs before this, so the IllegalStateException branch returns false whenever
        // the player is not idle.
        try {
            // Only sets the source; the player is neither prepared nor started here.
            mediaPlayer.setDataSource(uri);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean setNextTransportUri(String nextUri, String nextDidl) {
        // Only when transportReady is set does this reach upnpService; otherwise it returns false
        // at once.
        if (!transportReady) {
            return false;
        }

        Action action = upnpService.getAction("SetNextAVTransportURI");
        if (action == null) {
            logger.log(Level.INFO, "SETAVTRANSPORTURI action not found");
            return false;
        }
        action.setArgumentValue("InstanceID", instanceId);
        action.setArgumentValue("NextURI", nextUri);
        action.setArgumentValue("NextURIMetaData", "");
        return action.postControlAction();
    }

    @Override
    public boolean pausePlayback() {
        return sendPause();
    }

    @Override
    public boolean sendPause() {
        // pause and stop return true without checking the player's state.
        mediaPlayer.pause();
        return true;
    }

    @Override
    public boolean play() {
        mediaPlayer.start();
        return true;
    }

    @Override
    public boolean stopPlayback() {
        return sendStop();
    }

    @Override
    public boolean sendStop() {
        mediaPlayer.stop();
        return true;
    }

}
