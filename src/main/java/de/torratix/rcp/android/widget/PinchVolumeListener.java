/*
 * Turns a two-finger pinch into volume-knob steps on the VolumeController. onScaleBegin records
 * the starting finger distance and marks the controller's touch state. Each later scale event then
 * rotates the knob 10 up or down once the distance has moved far enough from the last step.
 */
package de.torratix.rcp.android.widget;

import android.view.ScaleGestureDetector;

import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.mute.ScaleSpanCompat;

class PinchVolumeListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final VolumeController controller;

	float lastSpan = 0;

	PinchVolumeListener(VolumeController volumeController) {
		this.controller = volumeController;
	}

	@Override
	public boolean onScale(ScaleGestureDetector gesture) {
		float spanX = ScaleSpanCompat.getSpanX(gesture);
		float spanY = ScaleSpanCompat.getSpanY(gesture);
		float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);
		// The distance is measured from the last step, not from the gesture start, so a long pinch
		// gives several steps. Shrinking needs only half the spacing: with cellSpacing 20 and
		// lastSpan 100, a span of 121 steps up, while a span of 89 steps down because 11 > 10.
		if (span - lastSpan > RcpActivity.cellSpacing) {
			controller.currentAngle = controller.rotateKnob(controller.currentAngle + 10, controller.currentAngle);
			lastSpan = span;
		}
		else if ((lastSpan - span) > Math.round(RcpActivity.cellSpacing / 2.0f)) {
			controller.currentAngle = controller.rotateKnob(controller.currentAngle - 10, controller.currentAngle);
			lastSpan = span;
		}

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector gesture) {
		float spanX = ScaleSpanCompat.getSpanX(gesture);
		float spanY = ScaleSpanCompat.getSpanY(gesture);
		lastSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
		controller.touchState = 2;
		return true;
	}

}
