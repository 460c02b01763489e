/*
 * Asks the UpnpController singleton to go back to the breadcrumb listener's target; the target is
 * read when run executes, not when the runnable is built, so a later change on the listener is
 * seen.
 */
package de.torratix.rcp.android.widget;

import app.upnp.control.UpnpController;

class OpenHistoryEntryRunnable implements Runnable {
	final BreadcrumbClickListener listener;

	OpenHistoryEntryRunnable(BreadcrumbClickListener breadcrumbClickListener) {
		listener = breadcrumbClickListener;
	}

	@Override
	public void run() {
		// Runs on a worker thread started by BreadcrumbClickListener, not on the UI thread.
		UpnpController.getInstance().goBackTo(listener.target);
	}
}
