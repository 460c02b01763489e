package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.playback.PlaybackController;

/**
 * Flips the toggle's selected state first, then passes the new state to startPlayback. The state
 * is not reverted on failure.
 */
class PowerToggleListener implements View.OnClickListener {
	final PlayerPanel owner;
	PowerToggleListener(PlayerPanel owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		boolean b = owner.powerToggle.isSelected();
		owner.powerToggle.setSelected(!b);
		new PlaybackController().startPlayback(!b);
	}
}
