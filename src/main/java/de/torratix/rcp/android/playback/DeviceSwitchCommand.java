package de.torratix.rcp.android.playback;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;

public class DeviceSwitchCommand {

	public boolean execute(final boolean enabled) {
		final AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
		if (device == null) {
			return false;
		}
		// true as soon as the thread starts; a failed send shows only through RcpServiceBridge.
		new Thread(new DeviceSwitchTask(this, device, enabled)).start();
		return true;
	}

}
