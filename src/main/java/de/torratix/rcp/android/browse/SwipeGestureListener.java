/*
 * Turns mostly horizontal flings into track changes. A right-to-left fling plays the next track
 * and a left-to-right fling plays the previous one, and each first sets the owner's
 * slideDirection.
 */
package de.torratix.rcp.android.browse;

import android.view.GestureDetector;
import android.view.MotionEvent;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.playback.NextTrackCommand;
import de.torratix.rcp.android.playback.PreviousTrackCommand;
import de.torratix.rcp.android.widget.AlertDialogHelper;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final PlayerFragment owner;
	SwipeGestureListener(PlayerFragment owner) {
		this.owner = owner;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
		// A fling whose vertical drift exceeds largeIconSize is rejected, whatever its horizontal
		// movement.
		if (Math.abs(e1.getY() - e2.getY()) > RcpActivity.largeIconSize)
			return false;
		// Both directions need a horizontal distance over smallIconSize and a horizontal speed
		// over mediumIconSize.
		if (e1.getX() - e2.getX() > RcpActivity.smallIconSize && Math.abs(velocityX) > RcpActivity.mediumIconSize) {
			owner.slideDirection = 1;
			// When there is no next track, an end-of-playlist toast is shown; the previous-track
			// branch gives no such feedback.
			if (!new NextTrackCommand().execute()) {
				AlertDialogHelper.getInstance().showToast(owner.getActivity(), owner.getString(R.string.end_of_playlist));
			}
			return true;
		} else if (e2.getX() - e1.getX() > RcpActivity.smallIconSize && Math.abs(velocityX) > RcpActivity.mediumIconSize) {
			owner.slideDirection = -1;
			new PreviousTrackCommand().execute();
			return true;
		}
		// Returning false leaves flings that match neither direction unconsumed.
		return false;
	}
}
