package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.PlaybackStarter;
import de.torratix.rcp.android.widget.AlertDialogHelper;

/**
 * Sets a forward skip, then tries to start playback. If that fails, an end-of-playlist toast is
 * shown.
 */
class NextClickListener implements View.OnClickListener {
	final PlayerPanel owner;
	NextClickListener(PlayerPanel owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.skipDirection = 1;
		if (!new PlaybackStarter().tryStartPlayback()) {
			AlertDialogHelper.getInstance().showToast(owner.getActivity(), owner.getString(R.string.end_of_playlist));
		}
	}
}
