/*
 * Runnable that calls hideControls on the VolumeController it was built with whenever it is run.
 */
package de.torratix.rcp.android.widget;

class HideControlsRunnable implements Runnable {
	final VolumeController controller;

	HideControlsRunnable(VolumeController volumeController) {
		controller = volumeController;
	}

	@Override
	public void run() {
		// Holds the controller so it can hide its controls when run.
		controller.hideControls();
	}
}
