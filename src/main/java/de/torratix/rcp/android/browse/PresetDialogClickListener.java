/*
 * Stores the preset chosen in a dialog and sends it with a label to the AmplifierRenderer, marking
 * the service bridge busy on success or reporting a network error when the command fails.
 */
package de.torratix.rcp.android.browse;

import android.content.DialogInterface;

import app.rtc.tunnel.FmPreset;
import app.rtc.tunnel.FmPresetManager;
import app.player.upnp.AmplifierRenderer;
import de.torratix.rcp.android.widget.RcpServiceBridge;

import java.util.Locale;

class PresetDialogClickListener implements DialogInterface.OnClickListener {
	final FmPresetManager presets;
	final AmplifierRenderer device;

	PresetDialogClickListener(FmFragment fragment, FmPresetManager presets, AmplifierRenderer device) {
		this.presets = presets;
		this.device = device;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		presets.savePreset(which);
		FmPreset preset = device.getPresets().getCurrentPreset();
		// The label is the frequency in upper-case hex followed by the preset name, so 42 and
		// "News" give "2ANews".
		String name = Integer.toHexString(preset.getFrequency()).toUpperCase(Locale.getDefault())
				+ preset.getName();
		// The device receives the dialog index plus 7, so index 0 is sent as 7.
		if(!device.applyCommandWithText(67,
				which + 6 + 1, name)) {
			RcpServiceBridge.getInstance().onNetworkError();
		}
		else {
			RcpServiceBridge.getInstance().setBusyState(true);
		}
	}
}
