/*
 * Click handler for a breadcrumb tab that opens its stored HistoryEntry through an
 * OpenHistoryEntryRunnable on a new thread.
 */
package de.torratix.rcp.android.widget;

import android.view.View;

import app.media.model.HistoryEntry;

class BreadcrumbClickListener implements View.OnClickListener {

	final HistoryEntry target;

	/**
	 * The tab strip argument is not kept. Only the history entry to open is stored.
	 */
	BreadcrumbClickListener(BreadcrumbTabStrip breadcrumbTabStrip, HistoryEntry target) {
		this.target = target;
	}

	@Override
	public void onClick(View view) {
		// Each click starts a new thread, so repeated clicks run opens in parallel.
		Thread openThread = new Thread(new OpenHistoryEntryRunnable(this));
		openThread.start();
	}
}
