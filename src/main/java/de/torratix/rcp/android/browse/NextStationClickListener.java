/*
 * Holds the FmFragment and, on any click, calls stepStation(true), the counterpart of the
 * previous-station listener's false.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

/**
 * Click handler that steps the FM station with the flag true.
 */
class NextStationClickListener implements View.OnClickListener {
	final FmFragment owner;
	NextStationClickListener(FmFragment owner) {
		this.owner = owner;
	}
	public void onClick(View v) {
		owner.stepStation(true);
	}
}
