/*
 * Provides the eighteen-input model's tables, feature and headphone-state keys, firmware minimums
 * and startup handshake to the TorratixDevice base. runStartupSequence executes steps 0 to 4 in
 * order, zeroing the shared elapsed counter first each time, and ends early with false when a step
 * fails. Steps 0, 2 and 3 each send one request and wait for its reply code, and step 1 repeats
 * that for each channel. Step 4 restores the level saved in step 1, then sends an optional
 * mains-phase request.
 */
package de.torratix.rcp.core.remote.devices;

import app.rtc.tunnel.InputSource;

public class TorratixDNP extends TorratixDevice {
	/**
	 * Names and types are looked up by the same index, so both arrays must keep 18 entries in
	 * step; the last one, An5 at index 17, is typed PHONO.
	 */
	private static final String[] inputNames = { "No Input", "D1", "D2", "D3",
			"D4", "D5", "D6", "D7", "D8", "D9", "NET", "USB", "FM", "An1",
			"An2", "An3", "An4", "An5" };
	private static final InputSource[] inputTypes = { InputSource.OTHER,
			InputSource.DIGITAL, InputSource.DIGITAL, InputSource.DIGITAL,
			InputSource.DIGITAL, InputSource.DIGITAL, InputSource.DIGITAL,
			InputSource.DIGITAL, InputSource.DIGITAL, InputSource.DIGITAL,
			InputSource.OTHER, InputSource.USB, InputSource.OTHER,
			InputSource.ANALOG, InputSource.ANALOG, InputSource.ANALOG,
			InputSource.ANALOG, InputSource.PHONO };
	/**
	 * These are static but not final, so a change to them applies to every instance.
	 */
	private static int headphoneIndex = 10, defaultSource = 12;

	@Override
	public int getDefaultSource() {
		return defaultSource;
	}

	@Override
	public String[] getInputNames() {
		return inputNames;
	}

	@Override
	public InputSource[] getInputTypes() {
		return inputTypes;
	}

	@Override
	public int getHeadphoneIndex() {
		return headphoneIndex;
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
			// The status goes back to 0 after every wait, so a later loop can't match an old
			// reply.
			transport.setStatus(0);
			return result;
		} else if (step == 1) {
			boolean result = true;
			setting = transport.getSettings().getTargetLevel();
			int channels = transport.loadChannels();
			// Sends command 7 for each channel from 1 to channels-1 with argument 6 + channel; 5 channels send
			// 7 to 10. With a count of 1 or less, nothing is sent and the step succeeds.
			for (int channel = 1; channel < channels; ++channel) {
				result = transport.applyCommand(7, 6 + channel);
				while (result
						&& (transport.getStatus() != 8)) {
					result = waitStep();
				}
				transport.setStatus(0);
				// Each channel that succeeds restarts elapsed, and the first failure ends both the
				// loop and step 1.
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
			if(transport.isMainsPhaseIncorrect()){
				boolean result = transport.applyCode(52);
				while (result
						&& (transport.getStatus() != 53)) {
					result = waitStep();
				}
				transport.setStatus(0);
			}
			// The step succeeds even if the phase request fails or times out.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getMinFirmwareVersion(int index) {
		// Indices 1 to 6 map to rising minimums and any other index to Integer.MAX_VALUE; firmware
		// parsed as 1000200 meets the minimums for indices 1 to 3.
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
		return new String[] { "USER_SETTINGS", "EQUALIZER",
				"GLOBAL_SETUP_HEADPHONES" };
	}

	@Override
	public String[] getHeadphoneStateNames() {
		return new String[] { "GLOBAL_SETUP_HEADPHONES_OFF",
				"GLOBAL_SETUP_HEADPHONES_ON1", "GLOBAL_SETUP_HEADPHONES_ON2" };
	}

}
