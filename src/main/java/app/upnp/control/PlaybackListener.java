package app.upnp.control;

import java.util.EventListener;

import app.media.model.MediaTrack;
import app.player.upnp.PlayerState;

/**
 * Receives events forwarded by DeviceRegistry. State, position, URI and metadata events arrive
 * only for the selected device; removal arrives for any device.
 */
public interface PlaybackListener extends EventListener
{
	public void onStateChanged(PlayerState state, MediaTrack position);
	public void onPositionChanged(MediaTrack position);
	public void onUriChanged(String message);
	public void onMetadataChanged(String message, String metadata);
	public void onDeviceRemoved(String device);
}
