package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.playback.PreviousTrackCommand;

/**
 * Marks a backward skip before asking for the previous track.
 */
class PrevClickListener implements View.OnClickListener {
	final BasePlayerFragment owner;
	PrevClickListener(BasePlayerFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.slideDirection = -1;
		new PreviousTrackCommand().execute();
	}
}
