/*
 * Runs on its own thread to send an on or off switch to an amplifier, reporting a network error
 * when the command is not applied.
 */
package de.torratix.rcp.android.playback;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.player.upnp.AmplifierRenderer;

class DeviceSwitchTask implements Runnable {
	final AmplifierRenderer device;
	final boolean enabled;

	DeviceSwitchTask(final DeviceSwitchCommand owner, final AmplifierRenderer device, final boolean enabled) {
		this.device = device;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		// Nothing is sent and no error is shown when rewind returns false.
		if (this.device.rewind(this.enabled)) {
			final int value = this.enabled ? 1 : 0;
			// The second argument is 7 when enabled and 6 when not.
			if (!this.device.applyCommand(41, value + 6)) {
				RcpServiceBridge.getInstance().onNetworkError();
			}
		}
	}

}
