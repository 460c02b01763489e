package de.torratix.rcp.android.widget;

import app.upnp.control.UpnpController;

class RescanRunnable implements Runnable {
	final ScanClickListener outer;

	RescanRunnable(ScanClickListener scannerClickListener) {
		outer = scannerClickListener;
	}

	@Override
	public void run() {
		// Runs on a worker thread started by ScanClickListener, not on the UI thread.
		UpnpController.getInstance().goBackTo(outer.target);
	}
}
