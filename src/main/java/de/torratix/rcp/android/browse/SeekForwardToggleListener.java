/*
 * Click handler that calls startPlayback(true) on a new PlaybackStarter and sets
 * seekForwardButton's selected state to its result.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.PlaybackStarter;
import de.torratix.rcp.android.widget.RcpServiceBridge;

/**
 * The toggle's selected state follows the result. On failure an info error is reported and the
 * toggle is deselected.
 */
class SeekForwardToggleListener implements View.OnClickListener {
	final BasePlayerFragment owner;
	SeekForwardToggleListener(BasePlayerFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		// Each click starts playback again. The button's previous state is not consulted, so a
		// second successful click leaves it selected.
		if (!new PlaybackStarter().startPlayback(true)) {
			// Uses the same message and title strings as the backward listener.
			RcpServiceBridge.getInstance().showError(owner.getString(R.string.alert_dialog_info_seek), owner.getString(R.string.alert_dialog_info));
			owner.seekForwardButton.setSelected(false);
		} else {
			owner.seekForwardButton.setSelected(true);
		}
	}
}
