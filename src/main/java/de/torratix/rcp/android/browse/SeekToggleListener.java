package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.PlaybackStarter2;
import de.torratix.rcp.android.widget.RcpServiceBridge;

/**
 * The toggle's selected state follows the result. On failure an info error is reported and the
 * toggle is deselected.
 */
class SeekToggleListener implements View.OnClickListener {
	final PlayerPanel owner;
	SeekToggleListener(PlayerPanel owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (!new PlaybackStarter2().startPlayback(true)) {
			RcpServiceBridge.getInstance().reportError(owner.getString(R.string.alert_dialog_info_seek), owner.getString(R.string.alert_dialog_info));
			owner.seekToggle.setSelected(false);
		} else {
			owner.seekToggle.setSelected(true);
		}
	}
}
