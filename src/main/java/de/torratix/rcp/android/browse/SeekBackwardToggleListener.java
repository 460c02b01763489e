/*
 * Click handler that runs a DeviceSwitchCommand with true and sets seekBackwardButton's selected
 * state from the boolean it returns.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.DeviceSwitchCommand;
import de.torratix.rcp.android.widget.RcpServiceBridge;

/**
 * The toggle's selected state follows the seek result. On failure an info error is reported and
 * the toggle is deselected.
 */
class SeekBackwardToggleListener implements View.OnClickListener {
	final BasePlayerFragment owner;
	SeekBackwardToggleListener(BasePlayerFragment owner) {
		this.owner = owner;
	}
	/**
	 * The previous selected state is not read, so a success always selects the button, even one
	 * that is already selected.
	 */
	@Override
	public void onClick(View v) {

		if (!new DeviceSwitchCommand().execute(true)) {
			// The message and its title come from the fragment's alert_dialog_info_seek and
			// alert_dialog_info strings; the button is cleared after the error is shown.
			RcpServiceBridge.getInstance().showError(owner.getString(R.string.alert_dialog_info_seek), owner.getString(R.string.alert_dialog_info));
			owner.seekBackwardButton.setSelected(false);
		} else {
			owner.seekBackwardButton.setSelected(true);
		}
	}
}
