/*
 * Describes the thirteen-input model for the TorratixDevice base: name and type tables, feature
 * and headphone-state keys, a firmware minimum and the startup handshake. runStartupSequence runs
 * steps 0 to 4 in order, resetting the shared elapsed counter before each one, and stops at the
 * first step that returns false. Step 1 saves the target level in setting for step 4 to restore in
 * the settings bank. Step 3 reads firmwareVersion through isVersionSupported, and every step uses
 * transport, so transport must be set before the sequence starts.
 */
package de.torratix.rcp.core.remote.devices;

import app.rtc.tunnel.InputSource;

public class TorratixDNA extends TorratixDevice {
	/**
	 * Both tables are read by the same index, so they must keep 13 entries in matching order; An3
	 * at index 11 is typed PHONO.
	 */
	private static final String[] inputNames = { "No Input", "D1", "D2", "D3",
			"D4", "D5", "D6", "NET", "FM", "An1", "An2", "An3", "An4" };
	private static final InputSource[] inputTypes = {
			InputSource.OTHER, InputSource.DIGITAL, InputSource.DIGITAL,
			InputSource.DIGITAL, InputSource.DIGITAL, InputSource.DIGITAL,
			InputSource.DIGITAL, InputSource.OTHER, InputSource.OTHER,
			InputSource.ANALOG, InputSource.ANALOG, InputSource.PHONO,
			InputSource.ANALOG };
	private static int headphoneIndex = 7;
	private static int defaultSource = 8;
	private static int minFirmwareVersion = 1010000;

	@Override
	public int getMinFirmwareVersion(int index) {
		// Only index 1 has a minimum, and every other index gets Integer.MAX_VALUE. Firmware that
		// parses to 1010000 or more passes isVersionSupported.
		int result = Integer.MAX_VALUE;
		if (index == 1) {
			result = minFirmwareVersion;
		}
		return result;
	}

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
			transport.setStatus(0);
			return result;
		}else if (step == 1) {
			boolean result = true;
			setting = transport.getSettings().getTargetLevel();
			int channels = transport.loadChannels();
			// Sends command 7 once per channel from 1 to channels-1 with argument 6 + channel; 3 channels
			// send 7 and 8. A count of 1 or less sends nothing and succeeds.
			for (int channel = 1; channel < channels; ++channel) {
				result = transport.applyCommand(7, 6 + channel);
				while (result
						&& (transport.getStatus() != 8)) {
					result = waitStep();
				}
				// Clearing the status keeps the 8 from one channel from ending the next channel's
				// wait at once. A failed channel breaks out of the loop, so step 1 returns false.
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
			boolean result = false;
			// Firmware below minFirmwareVersion skips this request and still succeeds.
			if (isVersionSupported()) {
				result = transport.applyCode(64);
				while (result
						&& (transport.getStatus() != 65)) {
					result = waitStep();
				}
				transport.setStatus(0);
			} else {
				result = true;
			}
			return result;
		} else if (step == 4) {
			// Step 4 returns true even if request 52 times out.
			transport.getSettingsBank().setSelectedIndex(setting);
			if(transport.isMainsPhaseIncorrect()){
				boolean result = transport.applyCode(52);
				while (result
						&& (transport.getStatus() != 53)) {
					result = waitStep();
				}
				transport.setStatus(0);
			}
			return true;
		} else {
			return false;
		}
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
