/*
 * Holds the FmFragment and, on any click, calls stepStation(false), mirroring the next-station
 * listener, which passes true.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

/**
 * Click handler that steps the FM station with the flag false.
 */
class PreviousStationClickListener implements View.OnClickListener {
	final FmFragment owner;
	PreviousStationClickListener(FmFragment owner) {
		this.owner = owner;
	}
	public void onClick(View v) {
		owner.stepStation(false);
	}
}
