package de.torratix.rcp.android.playback;

import shared.client.rcp.core.control.DeviceManager;
import app.player.upnp.AmplifierRenderer;

public class DeviceSwitchCommand {

	public boolean execute(final boolean enabled) {
		final AmplifierRenderer device = DeviceManager.getInstance().getPlayerDevice();
		if (device == null) {
			return false;
		}
		// true as soon as the thread starts; a failed send shows only through StatusDisplay.
		new Thread(new DeviceSwitchTask(this, device, enabled)).start();
		return true;
	}

}
