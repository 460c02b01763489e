package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.NextTrackCommand;
import de.torratix.rcp.android.widget.AlertDialogHelper;

/**
 * Sets a forward skip, then tries to play the next track. If that fails, an end-of-playlist toast
 * is shown.
 */
class NextClickListener implements View.OnClickListener {
	final BasePlayerFragment owner;
	NextClickListener(BasePlayerFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.slideDirection = 1;
		if (!new NextTrackCommand().execute()) {
			AlertDialogHelper.getInstance().showToast(owner.getActivity(), owner.getString(R.string.end_of_playlist));
		}
	}
}
