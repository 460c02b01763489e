/*
 * Runnable that, when run, turns off the VolumeSender for "Master".
 */
package de.torratix.rcp.android.widget;

import app.util.VolumeSender;

class MasterVolumeTask implements Runnable {
	MasterVolumeTask(VolumeController volumeController) {

	}

	@Override
	public void run() {
		VolumeSender.setEnabled(false, "Master");
	}
}
