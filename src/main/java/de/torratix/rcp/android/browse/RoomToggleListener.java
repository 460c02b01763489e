package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.SeekController;
import de.torratix.rcp.android.widget.RcpServiceBridge;

/**
 * The toggle's selected state follows the seek result. On failure an info error is reported and
 * the toggle is deselected.
 */
class RoomToggleListener implements View.OnClickListener {
	final PlayerPanel owner;
	RoomToggleListener(PlayerPanel owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {

		if (!new SeekController().trySeek(true)) {
			RcpServiceBridge.getInstance().reportError(owner.getString(R.string.alert_dialog_info_seek), owner.getString(R.string.alert_dialog_info));
			owner.roomToggle.setSelected(false);
		} else {
			owner.roomToggle.setSelected(true);
		}
	}
}
