/*
 * Gesture callbacks for VolumeController. A double tap toggles mute, and a drag turns the knob
 * through rotateKnob. A fling posts a SpinTask on the knob view. The fling's direction comes from
 * the angles of its first and last touch points around the knob centre.
 */
package de.torratix.rcp.android.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class VolumeGestureListener extends GestureDetector.SimpleOnGestureListener {

	final VolumeController controller;

	VolumeGestureListener(VolumeController controllerRef) {
		this.controller = controllerRef;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		this.controller.toggleMute();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float first = (float) Math.toDegrees(Math.atan2(e1.getX() - this.controller.knobWidth
				* 0.5F, this.controller.knobHeight * 0.5F - e1.getY()));
		float second = (float) Math.toDegrees(Math.atan2(e2.getX() - this.controller.knobWidth
				* 0.5F, this.controller.knobHeight * 0.5F - e2.getY()));
		// Speed is sqrt((vx*vx + vy*vy) * 5e-5). For example, vx = 2000 and vy = 0 give about
		// 14.1.
		float velocity = (float) Math.sqrt((velocityX * velocityX + velocityY * velocityY) * 5e-05F);
		// Unwraps a fling that crosses the -180/180 line at the bottom of the knob. For example,
		// first 170 and second -170 make second 190, so the spin runs clockwise with a positive
		// speed.
		if (first > 90.0F && second < -90.0F) {
			second += 360.0F;
			velocity *= 1.0F;
		} else if (first < -90.0F && second > 90.0F) {
			second -= 360.0F;
			velocity *= 1.0F;
		}
		// The fling start becomes the reference for volume steps and the starting angle of the
		// spin.
		this.controller.knobAngle = first;
		if (second > first) {
			// Posted rather than run at once, so SpinTask runs after this up event finishes and
			// touchReleased is already true.
			this.controller.knobView.post(new SpinTask(this.controller, this.controller.knobAngle, velocity));
			this.controller.flinging = true;
		} else {
			this.controller.knobView.post(new SpinTask(this.controller, this.controller.knobAngle, -velocity));
			this.controller.flinging = true;
		}

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Drags are ignored while touchState is 2. Each drag event turns the knob from
		// currentAngle to the finger's current angle.
		if (this.controller.touchState != 2) {
			float tempAngle = (float) Math.toDegrees(Math.atan2(
					e2.getX() - this.controller.knobWidth * 0.5F,
					this.controller.knobHeight * 0.5F - e2.getY()));
			this.controller.currentAngle = this.controller.rotateKnob(tempAngle, this.controller.currentAngle);
			return true;
		} else {
			return false;
		}
	}
}
