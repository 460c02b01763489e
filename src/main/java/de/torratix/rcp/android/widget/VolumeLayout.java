/*
 * Frame layout that holds a VolumeController over a content view and fades between them: showing
 * fades the knob in and dims the content to fadedAlpha, and hiding reverses it. The controller
 * reports through VolumeControlListener. While muted, the controls stay shown, because
 * hideControls does nothing when controlVisible is true. touchMode and fadedAlpha come from XML.
 * With a touchMode other than 0 or 1, the layout captures a second finger and forwards the rest of
 * that gesture to the controller, which gets the same touch mode.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import de.torratix.rcp.android.R;

public class VolumeLayout extends FrameLayout implements VolumeControlListener {
	private VolumeController volumeController;
	/**
	 * Mirrors the mute state from onMuteChanged; while true, the controls cannot be hidden.
	 */
	private boolean controlVisible;
	/**
	 * Records which fade ran last, so repeated show or hide calls do nothing.
	 */
	private boolean controlsShown = false;
	private View contentView = null;
	/**
	 * Copied into the controller in onFinishInflate. Values 0 and 1 leave touches to the children;
	 * any other value makes the layout capture multi-finger gestures.
	 */
	private int touchMode = 0;
	private float fadedAlpha = 0.2F;
	/**
	 * True from a second finger down until up or cancel. While it is set, moves and ups are taken
	 * from the children and forwarded to the controller.
	 */
	boolean touching = false;
	
	public VolumeLayout(Context context) {
		this(context, null);
	}

	@Override
	public void setControlVisible(boolean controlVisible) {
		if(controlVisible){
			this.showControls();
		}else{
			this.hideControls();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The last VolumeController child becomes the controller, and the last other child becomes
		// the content view.
		for(int idx = 0; idx < this.getChildCount(); ++idx) {
			View child = this.getChildAt(idx);
			if(child instanceof VolumeController) {
				this.volumeController = (VolumeController) child;
			} else {
				this.contentView = this.getChildAt(idx);
			}
		}

		if(this.contentView != null) {
			// A zero-length fill-after animation to alpha 0 hides the knob at start without
			// changing its visibility.
			AlphaAnimation animation = new AlphaAnimation(0.0F, 0.0F);
			animation.setDuration(0L);
			animation.setFillAfter(true);
			this.volumeController.startAnimation(animation);
		}

		this.volumeController.setVolumeControlListener(this);
		this.volumeController.setLayoutTouchMode(this.touchMode);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only multi-finger modes intercept, and the first ACTION_DOWN always goes on to the
		// children.
		if(this.touchMode != 0 && this.touchMode != 1) {
			switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				// Once a two-finger gesture is running, later moves and the final up are taken
				// from the children.
				if(touching){
					return true;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The second finger starts a layout-owned gesture: the controller sees the pointer
				// down and the controls are shown. Returning true sends the rest of the gesture to
				// this layout's onTouchEvent.
				this.volumeController.onTouchEvent(event);
				touching = true;
				this.showControls();
				return true;
			case MotionEvent.ACTION_POINTER_UP:
			default:
				return super.onInterceptTouchEvent(event);
			}
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down keeps later events of the gesture coming here when no child
			// handled it.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up or cancel forwards the event and clears touching, then falls through to the move
			// case. touching is false there, so the event is not forwarded twice.
			if(touching){
				this.volumeController.onTouchEvent(event);
				touching = false;
			}
		case MotionEvent.ACTION_MOVE:
			if(touching){
				this.volumeController.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// With ACTION_DOWN claimed here, onInterceptTouchEvent no longer runs, so the second
			// finger is handled as it would be there.
			onInterceptTouchEvent(event);
			return true;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_OUTSIDE:
		default:
			return true;
		}

		return true;
	}

	public VolumeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void fadeView(View view, float alphaFrom, float alphaTo, long duration) {
		this.fadeViewDelayed(view, alphaFrom, alphaTo, duration, 0);
	}

	private void fadeViewDelayed(View view, float alphaFrom, float alphaTo, long duration, int startAt) {
		// Fill-after keeps the end alpha once the animation finishes, which is how the faded
		// states persist.
		AlphaAnimation animation = new AlphaAnimation(alphaFrom, alphaTo);
		animation.setDuration(duration);
		animation.setStartOffset((long)startAt);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	public VolumeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VolumeLayout, defStyle, 0);
		// Index 0 sets touchMode and index 1 sets fadedAlpha; attributes absent from the XML keep
		// their field defaults.
		int indexCount = array.getIndexCount();

		for(int position = 0; position < indexCount; ++position) {
			int index = array.getIndex(position);
			switch(index) {
			case 0:
				this.touchMode = array.getInt(0, this.touchMode);
				break;
			case 1:
				this.fadedAlpha = array.getFloat(1, this.fadedAlpha);
			}
		}

		// A TypedArray must be recycled once read.
		array.recycle();
	}

	private void applyVisibility() {
		if(this.controlVisible) {
			this.showControls();
		} else {
			this.hideControls();
		}

	}

	@Override
	public void onMuteChanged(boolean mute) {
		// Muting keeps the controls shown; unmuting lets them hide.
		this.controlVisible = mute;
		this.applyVisibility();
	}

	public void showControls() {
		// Fades only on a change from hidden to shown, and only with a content view. The knob
		// fades in over 750 ms while the content dims over 500 ms.
		if(!this.controlsShown && this.contentView != null) {
			this.controlsShown = true;
			this.fadeView(this.volumeController, 0.0F, 1.0F, 750L);
			this.fadeView(this.contentView, 1.0F, this.fadedAlpha, 500L);
		}

	}

	public void hideControls() {
		// Skipped while muted. The knob fades out over 500 ms, and the content returns to full
		// alpha over 1000 ms after a 250 ms delay.
		if(this.controlsShown && !this.controlVisible && this.contentView != null) {
			this.controlsShown = false;
			this.fadeView(this.volumeController, 1.0F, 0.0F, 500L);
			this.fadeViewDelayed(this.contentView, this.fadedAlpha, 1.0F, 1000L, 250);
		}
	}

}
