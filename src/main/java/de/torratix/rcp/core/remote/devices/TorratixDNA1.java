/*
 * Supplies the eight-input model's tables and its five-step startup handshake to the
 * TorratixDevice base. runStartupSequence calls runStep for steps 0 to 4 in order, zeroing the
 * shared elapsed counter before each, and stops at the first false. Step 1 saves the target level
 * into setting and step 4 selects it in the settings bank, so the two must run in that order. Step
 * 4 sends request 52 only when the transport reports an incorrect mains phase, and the result of
 * that request does not affect the step's result.
 */
package de.torratix.rcp.core.remote.devices;

import app.rtc.tunnel.InputSource;

public class TorratixDNA1 extends TorratixDevice {
	/**
	 * Both tables are indexed together and must stay at eight entries in the same order; An1 at
	 * index 5 is the PHONO input.
	 */
	private static final String[] inputNames = { "No Input", "D1",
			"D2", "NET", "USB", "An1", "An2", "An3" };
	private static final InputSource[] inputTypes = {
		InputSource.OTHER, InputSource.DIGITAL, InputSource.DIGITAL, InputSource.OTHER,
		InputSource.USB, InputSource.PHONO, InputSource.ANALOG, InputSource.ANALOG
	};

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
			// Resetting the status to 0 means the next wait loop can match only a reply that
			// arrives after this point.
			transport.setStatus(0);
			return result;
		} else if (step == 1) {
			boolean result = true;
			setting = transport.getSettings().getTargetLevel();
			int channels = transport.loadChannels();
			// One command 7 per channel below channels with argument 6 + channel; 4 channels send 7, 8 and 9.
			// A count of 1 or less sends nothing.
			for (int channel = 1; channel < channels; ++channel) {
				result = transport.applyCommand(7, 6 + channel);
				while (result
						&& (transport.getStatus() != 8)) {
					result = waitStep();
				}
				transport.setStatus(0);
				// On success, elapsed restarts for the next channel. On failure, the loop stops
				// and step 1 returns false.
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
			// No firmware check here, unlike TorratixDNA.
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
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int getMinFirmwareVersion(int index) {
		// Index 1 is 0, so isVersionSupported accepts any non-negative firmware value, and indices
		// outside 1-6 give Integer.MAX_VALUE. A firmware value of 1000300 meets the minimums for
		// indices 1 to 5 but not 6.
		int result = Integer.MAX_VALUE;
		switch (index) {
		case 1:
			result = 0;
			break;
		case 2:
			result = 1000200;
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
		return new String[]{"GLOBAL_SETUP_HEADPHONES"};
	}
	
	@Override
	public int getDefaultSource() {
		return -2;
	}
	
	@Override
	public String[] getHeadphoneStateNames() {
		return new String[]{"GLOBAL_SETUP_HEADPHONES_DNA1_OFF", "GLOBAL_SETUP_HEADPHONES_DNA1_ON1", "GLOBAL_SETUP_HEADPHONES_DNA1_ON2"};
	}
	
	@Override
	public int getHeadphoneIndex() {
		return 3;
	}
}
