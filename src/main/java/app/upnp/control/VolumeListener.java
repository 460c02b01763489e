/*
 * Callback pair for volume and mute changes. Each call carries the numeric volume together with a
 * text form.
 */
package app.upnp.control;

import java.util.EventListener;

/**
 * Volume and mute changes, forwarded by DeviceRegistry only for the selected device.
 */
public interface VolumeListener extends EventListener {
	public void onVolumeChanged(int volume, String text);
	public void onMuteChanged(String muted, int volume, String text);
}
