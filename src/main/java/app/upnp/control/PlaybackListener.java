package app.upnp.control;

import java.util.EventListener;

import app.media.model.MediaTrack;
import app.player.upnp.PlayerState;

/**
 * Receives events forwarded by DeviceRegistry. State, next-track, status and time events arrive
 * only for the selected device; removal arrives for any device.
 */
public interface PlaybackListener extends EventListener
{
	public void onStateChanged(PlayerState state, MediaTrack position);
	public void onNextTrackChanged(MediaTrack track);
	public void onStatusChanged(String status);
	public void onTimeChanged(String position, String duration);
	public void onDeviceRemoved(String device);
}
