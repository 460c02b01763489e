package de.torratix.rcp.android.browse;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
	final PlayerFragment owner;
	GestureTouchListener(PlayerFragment owner) {
		this.owner = owner;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = owner.gestureDetector.onTouchEvent(event);
		// If the gesture detector does not consume the touch, its lifting is passed on as one click,
		// so click listeners still fire.
		return consumed ? consumed : event.getAction() == MotionEvent.ACTION_UP && v.performClick();
	}
}
