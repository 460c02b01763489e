/*
 * Describes the nine-input model, which has digital, network, USB and FM inputs but no analog
 * ones, for the TorratixDevice base. runStartupSequence runs steps 0 to 4 in order, resetting
 * elapsed before each, and stops on the first failure. Step 1 stores the target level that step 4
 * selects in the settings bank; step 4 does nothing else here and always succeeds.
 * getHeadphoneStateNames is not overridden, so the base class returns null for it.
 */
package de.torratix.rcp.core.remote.devices;

import app.rtc.tunnel.InputSource;

public class TorratixDNC extends TorratixDevice {
	/**
	 * The two tables are read by a shared index and must both keep nine entries in the same order.
	 */
	private static final String[] inputNames = { "No Input", "D1", "D2", "D3", "D4", "D5", "NET", "USB", "FM" };
	private static final InputSource[] inputTypes = {
			InputSource.OTHER, InputSource.DIGITAL, InputSource.DIGITAL,
			InputSource.DIGITAL, InputSource.DIGITAL, InputSource.DIGITAL,
			InputSource.OTHER, InputSource.USB, InputSource.OTHER };

	@Override
	public String[] getInputNames() {
		return inputNames;
	}

	@Override
	public InputSource[] getInputTypes() {
		return inputTypes;
	}
	
	@Override
	public boolean runStartupSequence() {
		boolean result = true;
		int step = 0;
		while (result && (step < 5)) {
			elapsed = 0;
			result = runStep(step);
			++step;
		}
		return result;
	}

	// Each step sends a request and polls the status until the expected reply code arrives or the wait times out.
	protected boolean runStep(int step) {
		if (step == 0) {
			boolean result = transport.applyCommand(16, -1);
			while (result
					&& (transport.getStatus() != 17)) {
				result = waitStep();
			}
			transport.setStatus(0);
			return result;
		} else if (step == 1) {
			boolean result = true;
			setting = transport.getSettings().getTargetLevel();
			int channels = transport.loadChannels();
			// One command 7 per channel below channels with argument 6 + channel. A count of 1 or less sends
			// none.
			for (int channel = 1; channel < channels; ++channel) {
				result = transport.applyCommand(7, 6 + channel);
				while (result
						&& (transport.getStatus() != 8)) {
					result = waitStep();
				}
				// The status is reset so that the 8 from one channel can't end the following
				// channel's wait early.
				transport.setStatus(0);
				if (result)
					elapsed = 0;
				else
					break;
			}
			return result;
		} else if (step == 2) {
			boolean result = transport.applyCode(20);
			while (result
					&& (transport.getStatus() != 21)) {
				result = waitStep();
			}
			transport.setStatus(0);
			return result;
		} else if (step == 3) {
			boolean result = transport.applyCode(64);
			while (result
					&& (transport.getStatus() != 65)) {
				result = waitStep();
			}
			transport.setStatus(0);
			return result;
		} else if (step == 4) {
			transport.getSettingsBank().setSelectedIndex(setting);
			return true;
		} else {
			return false;
		}
	}
	@Override
	public int getMinFirmwareVersion(int index) {
		// Indices outside 1-6 return Integer.MAX_VALUE. Index 1 is 0, so isVersionSupported
		// accepts any non-negative firmware value.
		int result = Integer.MAX_VALUE;
		switch (index) {
		case 1:
			result = 0;
			break;
		case 2:
			result = 1000100;
			break;
		case 3:
			result = 1000200;
			break;
		case 4:
			result = 1000250;
			break;
		case 5:
			result = 1000300;
			break;
		case 6:
			result = 1000350;
			break;
		}
		return result;
	}
	@Override
	public String[] getFeatureNames() {
		return new String[]{"USER_SETTINGS", "EQUALIZER"};
	}
	
	@Override
	public int getDefaultSource() {
		return 8;
	}
	
	@Override
	public int getHeadphoneIndex() {
		return 6;
	}
}
