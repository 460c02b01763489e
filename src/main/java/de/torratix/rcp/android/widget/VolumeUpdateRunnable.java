package de.torratix.rcp.android.widget;

class VolumeUpdateRunnable implements Runnable {
	final VolumeController outer;

	VolumeUpdateRunnable(VolumeController volumeController) {
		outer = volumeController;
	}

	@Override
	public void run() {
		// Holds the controller so it can hide its controls when run.
		outer.hideControls();
	}
}
