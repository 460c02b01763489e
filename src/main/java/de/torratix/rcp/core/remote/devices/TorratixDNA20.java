/*
 * Describes the fourteen-input model for the TorratixDevice base: name and type tables, feature
 * and headphone-state keys, per-index firmware minimums and the startup handshake.
 * runStartupSequence walks steps 0 to 4, zeroing elapsed before each so every step has its own
 * wait budget, and returns false as soon as one step fails. Step 1 captures the target level, and
 * step 4 puts it back into the settings bank, then sends request 52 only if the transport reports
 * a wrong mains phase.
 */
package de.torratix.rcp.core.remote.devices;

import app.rtc.tunnel.InputSource;

public class TorratixDNA20 extends TorratixDevice {
	/**
	 * inputNames and inputTypes share indices and must keep 14 entries in matching order; USB sits
	 * at 8 and the PHONO input An3 at 12.
	 */
	private static final String[] inputNames = { "No Input", "D1", "D2", "D3", "D4", "D5", "D6", "NET", "USB", "FM", "An1", "An2", "An3", "An4" };
	private static final InputSource[] inputTypes = {
			InputSource.OTHER, InputSource.DIGITAL, InputSource.DIGITAL,
			InputSource.DIGITAL, InputSource.DIGITAL, InputSource.DIGITAL, InputSource.DIGITAL, 
			InputSource.OTHER, InputSource.USB, InputSource.OTHER, InputSource.ANALOG, InputSource.ANALOG, InputSource.PHONO,
			InputSource.ANALOG };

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
			// Command 7 goes out once per channel from 1 to channels-1 with argument 6 + channel; 3 channels
			// send 7 and 8. A count at or below 1 sends nothing and succeeds.
			for (int channel = 1; channel < channels; ++channel) {
				result = transport.applyCommand(7, 6 + channel);
				while (result
						&& (transport.getStatus() != 8)) {
					result = waitStep();
				}
				// Without this reset, the 8 received for one channel would end the next channel's
				// wait at once.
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
			if(transport.isMainsPhaseIncorrect()){
				boolean result = transport.applyCode(52);
				while (result
						&& (transport.getStatus() != 53)) {
					result = waitStep();
				}
				transport.setStatus(0);
			}
			// Step 4 returns true even when the phase request fails or times out.
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int getMinFirmwareVersion(int index) {
		// Only indices 1 to 6 have minimums, and any other index yields Integer.MAX_VALUE.
		// Firmware parsed as 1020250 meets the minimums for indices 1 to 4 but not 5 or 6.
		int result = Integer.MAX_VALUE;
		switch (index) {
		case 1:
			result = 0;
			break;
		case 2:
			result = 1020100;
			break;
		case 3:
			result = 1020200;
			break;
		case 4:
			result = 1020250;
			break;
		case 5:
			result = 1020300;
			break;
		case 6:
			result = 1020350;
			break;
		}
		return result;
	}
	
	@Override
	public String[] getFeatureNames() {
		return new String[]{"USER_SETTINGS", "EQUALIZER", "GLOBAL_SETUP_HEADPHONES"};
	}
	
	@Override
	public int getDefaultSource() {
		return 9;
	}
	
	@Override
	public String[] getHeadphoneStateNames() {
		return new String[]{"GLOBAL_SETUP_HEADPHONES_OFF", "GLOBAL_SETUP_HEADPHONES_ON1", "GLOBAL_SETUP_HEADPHONES_ON2"};
	}
	
	@Override
	public int getHeadphoneIndex() {
		return 7;
	}
}
