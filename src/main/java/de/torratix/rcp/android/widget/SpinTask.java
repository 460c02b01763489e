/*
 * Runnable that animates a fling on the VolumeController knob. Each run shrinks the speed, rotates
 * the knob through rotateKnob, wraps the angle into -180..180 and reposts itself on the knob view.
 * When it stops, it clears flinging and schedules the hide.
 */
package de.torratix.rcp.android.widget;

class SpinTask implements Runnable {
	private float spinSpeed;
	private float spinAngle;

	SpinTask(VolumeController controllerRef, float angle, float speed) {
		this.controller = controllerRef;
		this.spinSpeed = speed;
		this.spinAngle = angle;
	}

	@Override
	public void run() {
		// The spin stops once |speed| is 1 or less, or once a finger is down again. Because each
		// run divides by 1.111, a start speed of 14.1 rotates about 26 times before it ends.
		if (Math.abs(2.0F * this.spinSpeed) > 2.0F && this.controller.touchReleased ){
			this.spinSpeed /= 1.111F;
			this.spinAngle = this.controller.rotateKnob(this.spinAngle + 2.0F * this.spinSpeed,
					this.spinAngle);
			if (this.spinAngle > 180.0F) {
				this.spinAngle -= 360.0F;
			} else if (this.spinAngle < -180.0F) {
				this.spinAngle += 360.0F;
			}

			this.controller.knobView.post(this);
		} else {
			this.controller.flinging = false;
			this.controller.scheduleHide();
		}

	}

	final VolumeController controller;
}
