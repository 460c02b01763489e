package de.torratix.rcp.android.playback;

import shared.client.rcp.core.control.DeviceManager;
import shared.client.rcp.core.control.renderer.PlayerDevice;

public class DeviceSwitchCommand {

	public boolean execute(final boolean enabled) {
		final PlayerDevice device = DeviceManager.getInstance().getPlayerDevice();
		if (device == null) {
			return false;
		}
		// true as soon as the thread starts; a failed send shows only through StatusDisplay.
		new Thread(new DeviceSwitchTask(this, device, enabled)).start();
		return true;
	}

}
