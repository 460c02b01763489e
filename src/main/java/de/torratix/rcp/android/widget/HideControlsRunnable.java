package de.torratix.rcp.android.widget;

class HideControlsRunnable implements Runnable {
	final VolumeController outer;

	HideControlsRunnable(VolumeController volumeController) {
		outer = volumeController;
	}

	@Override
	public void run() {
		// Holds the controller so it can hide its controls when run.
		outer.hideControls();
	}
}
