package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.playback.TrackAdvancer;

/**
 * Marks a backward skip before asking the track advancer to play.
 */
class PrevClickListener implements View.OnClickListener {
	final PlayerPanel owner;
	PrevClickListener(PlayerPanel owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.skipDirection = -1;
		new TrackAdvancer().tryPlayNext();
	}
}
