package de.torratix.rcp.android.widget;

import app.util.MessageLogger;

class MasterVolumeTask implements Runnable {
	/**
	 * The controller argument is not kept.
	 */
	MasterVolumeTask(VolumeController volumeController) {

	}

	@Override
	public void run() {
		MessageLogger.setEnabled(false, "Master");
	}
}
