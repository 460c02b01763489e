/*
 * Runs on a worker thread started by PresetSpinnerListener: it selects and loads a preset on the
 * selected AmplifierRenderer and sends the selection, then marks the bridge busy or reports a
 * network error.
 */
package de.torratix.rcp.android.browse;

import app.rtc.tunnel.FmPresetManager;
import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;
import de.torratix.rcp.android.widget.RcpServiceBridge;

class PresetSelectRunnable implements Runnable {

	final int index;

	PresetSelectRunnable(PresetSpinnerListener listener, int index) {
		this.index = index;
		
	}

	@Override
	public void run() {
		AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
		if(device != null) {
			FmPresetManager presets = device.getPresets();
			if(presets.getSelectedIndex() == index) { //avoid double-sending
				return;
			}
			presets.setSelectedIndex(index);
			presets.loadSelectedPreset();
			// The sent value is the preset index plus 7, so index 0 becomes 7.
			if(!device.applyCommand(66,
					index + 6 + 1)) {
				RcpServiceBridge.getInstance().onNetworkError();
			}
			else {
				RcpServiceBridge.getInstance().setBusyState(true);
			}
		}
	}

}
