/*
 * Rotary volume knob view. The constructor picks a layout and SizeClass from the smaller screen
 * side; onFinishInflate loads knob and scale bitmaps into static fields shared by every instance;
 * onLayout fits the knob image into its view with a matrix. Touches go to a GestureDetector
 * (VolumeGestureListener: drag turns, fling spins, double tap toggles mute) and a
 * ScaleGestureDetector. rotateKnob turns the image and sends up or down steps through the static
 * VolumeSender. drawVolume redraws the level arc on a shared overlay, and showControls and
 * scheduleHide drive the VolumeControlListener.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.UpnpRenderer;
import app.util.VolumeSender;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.PlayerActionStarter;

public class VolumeController extends FrameLayout {
   /**
    * Decoded once and kept for all instances; its bounds become sourceRect for the knob matrix.
    */
   private static Bitmap outerKnobBitmap;
   private static Bitmap scaleBitmap;
   private static Bitmap scaleOverlayBitmap;
   /**
    * Canvas over scaleOverlayBitmap; while it is null, the scale bitmaps have not been loaded yet.
    */
   private static Canvas scaleCanvas;
   /**
    * Reset to 0 on up or cancel; VolumeGestureListener.onScroll skips rotation while it equals 2.
    */
   int touchState = 0;
   ImageView knobView;
   int knobHeight;
   int knobWidth;
   /**
    * True while no finger is down. SpinTask keeps spinning only while it stays true, so a new
    * touch stops a fling.
    */
   boolean touchReleased;
   private ScaleGestureDetector scaleDetector;
   /**
    * Angle of the last volume step or fling start, in degrees clockwise from up. rotateKnob sends
    * a step once the knob is more than 18 degrees away from it.
    */
   float knobAngle = 0.0F;
   private ImageViewLabel labelView;
   private ImageView scaleView;
   /**
    * Last drawn level and label. A level of -1 never matches, so the next drawVolume redraws.
    */
   private int currentLevel = -1;
   private String currentLabel = "";
   private GestureDetector gestureDetector;
   /**
    * onFling sets this while the up event is being handled, so onTouchEvent resets it and skips
    * the hide; SpinTask schedules the hide when the spin ends.
    */
   boolean flinging = false;
   /**
    * In mode 2, only the scale detector handles touches and onTouchEvent returns false.
    * VolumeLayout sets this value from its touchMode.
    */
   private int layoutTouchMode = 0;
   private Matrix knobMatrix;
   private SizeClass sizeClass = SizeClass.NORMAL;
   /**
    * Pending HideControlsRunnable, or null. showControls cancels it, and scheduleHide posts a new
    * one only while it is null.
    */
   private Runnable hideRunnable;
   private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new PinchVolumeListener(this);
   private Paint paint;
   private RectF sourceRect;
   private RectF destRect;
   /**
    * Knob angle during a drag, passed back into rotateKnob as the previous angle.
    */
   float currentAngle;
   private VolumeControlListener controlListener;
   /**
    * Static mute state, written by toggleMute and updateVolume.
    */
   public static boolean muted;

   /**
    * Static sender that every new instance replaces outside edit mode; rotateKnob sends its steps
    * through it.
    */
   public static VolumeSender volumeSender;

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // In edit mode the bitmaps, rects and matrix are never created, so onLayout is guarded the
      // same way.
      if (!this.isInEditMode()) {
         // The size class set in the constructor picks the resolution, but only for the first
         // instance that loads the bitmap; later instances reuse it.
         if (outerKnobBitmap == null) {
            int knobResource = R.drawable.vol_outer_knob_rotating;
            switch (this.sizeClass) {
               case LARGE:
                  knobResource = R.drawable.vol_outer_knob_rotating2x;
                  break;
               case XLARGE:
                  knobResource = R.drawable.vol_outer_knob_rotating4x;
                  break;
               default:
                  break;
            }
            outerKnobBitmap = BitmapFactory.decodeResource(this.getResources(), knobResource);
         }

         this.sourceRect = new RectF(0.0F, 0.0F, outerKnobBitmap.getWidth(), outerKnobBitmap.getHeight());
         this.destRect = new RectF();
         // the scale bitmaps and their canvas are shared by all instances
         if (scaleCanvas == null) {
            int scaleResource = R.drawable.vol_scale_volume;
            switch (this.sizeClass) {
               case LARGE:
                  scaleResource = R.drawable.vol_scale_volume2x;
                  break;
               case XLARGE:
                  scaleResource = R.drawable.vol_scale_volume4x;
                  break;
               default:
                  break;
            }
            scaleBitmap = BitmapFactory.decodeResource(this.getResources(), scaleResource);
            // Blank ARGB overlay the size of the scale; drawVolume paints the visible part of the
            // scale into it.
            scaleOverlayBitmap = Bitmap.createBitmap(scaleBitmap.getWidth(), scaleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            scaleCanvas = new Canvas(scaleOverlayBitmap);
         }

         this.scaleView = (ImageView) this.findViewById(R.id.volume_scale);
         // Every instance displays this same shared overlay bitmap.
         this.scaleView.setImageBitmap(scaleOverlayBitmap);
         this.labelView = (ImageViewLabel) this.findViewById(R.id.volume_label);
         this.knobMatrix = new Matrix();
      }
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // Refits only when the bounds changed. Resetting the matrix also drops any rotation from
      // rotateKnob, and currentLevel -1 forces the next drawVolume to redraw.
      if (changed && !this.isInEditMode()) {
         this.knobMatrix.reset();
         this.destRect.set(0.0F, 0.0F, this.knobView.getMeasuredWidth(), this.knobView.getMeasuredHeight());
         // CENTER keeps the aspect ratio and centres the image: a 200x200 bitmap in a 100x120 view
         // is scaled by 0.5 and shifted down by 10.
         this.knobMatrix.setRectToRect(this.sourceRect, this.destRect, Matrix.ScaleToFit.CENTER);
         this.knobView.setImageMatrix(this.knobMatrix);
         this.knobHeight = this.knobView.getHeight();
         this.knobWidth = this.knobView.getWidth();
         this.touchReleased = true;
         this.currentLevel = -1;
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
      boolean retVal = false;
      int action = ev.getActionMasked();
      // The scale detector sees every event. In mode 2 the gesture detector is skipped, so drag,
      // fling and double tap do nothing.
      boolean scaleVal = this.scaleDetector.onTouchEvent(ev);
      if (this.layoutTouchMode == 2) {
         retVal = scaleVal;
      } else {
         retVal = this.gestureDetector.onTouchEvent(ev) || scaleVal;
      }

      // After a fling, SpinTask schedules the hide itself
      // once the spin stops.
      if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
         // touchReleased becomes true here, so a fling started by this same up event can keep
         // spinning.
         this.touchState = 0;
         this.touchReleased = true;
         if (this.flinging) {
            this.flinging = false;
         } else {
            this.scheduleHide();
         }
      }

      // The start angle is measured clockwise from straight up around the knob
      // centre, in -180..180; a touch right of the centre gives 90.
      if (action == MotionEvent.ACTION_DOWN && this.layoutTouchMode != 2) {
         // Every single-finger down shows the controls and stops any running spin by clearing
         // touchReleased.
         this.showControls();
         this.touchReleased = false;
         this.currentAngle = this.knobAngle = (float) Math.toDegrees(Math.atan2(ev.getX() - this.knobWidth * 0.5F, this.knobHeight * 0.5F - ev.getY()));
      }

      // The second finger of a pinch.
      if (action == MotionEvent.ACTION_POINTER_DOWN && this.layoutTouchMode == 2) {
         this.showControls();
      }

      // In mode 2, the event is always reported as unhandled.
      if (this.layoutTouchMode == 2) {
         return false;
      } else {
         return retVal || super.onTouchEvent(ev);
      }
   }

   public void setLayoutTouchMode(int touchMode) {
      this.layoutTouchMode = touchMode;
   }

   public void setVolumeControlListener(VolumeControlListener listener) {
      this.controlListener = listener;
   }

   public VolumeController(Context context) {
      this(context, null);
   }

   public VolumeController(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public VolumeController(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      LayoutInflater li = LayoutInflater.from(context);
      DisplayMetrics dm = this.getResources().getDisplayMetrics();
      // Sizes are pixels of the smaller screen side: above 1080 gives the 4x layout, 601 to 1080
      // the 2x layout, and anything else the normal one. For example, 1080 gives LARGE.
      int size = Math.min(dm.widthPixels, dm.heightPixels);
      if (size > 1080) {
         this.sizeClass = SizeClass.XLARGE;
         li.inflate(R.layout.volume_controller4x, this);
      } else if (size > 600) {
         this.sizeClass = SizeClass.LARGE;
         li.inflate(R.layout.volume_controller2x, this);
      } else {
         li.inflate(R.layout.volume_controller, this);
      }

      this.knobView = (ImageView) this.findViewById(R.id.volume_rotating_knob);
      // The knob is drawn through knobMatrix, which needs the MATRIX scale type.
      this.knobView.setScaleType(ImageView.ScaleType.MATRIX);
      if (!this.isInEditMode()){
         volumeSender = new VolumeSender(true);
      }
      // Flag 7 combines ANTI_ALIAS (1), FILTER_BITMAP (2) and DITHER (4).
      this.paint = new Paint(7);
      this.gestureDetector = new GestureDetector(context, new VolumeGestureListener(this));
      this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
   }

   /**
    * Drops the pending hide runnable so a later scheduleHide can post a new one, then tells the
    * listener to hide.
    */
   final void hideControls() {
      this.removeCallbacks(this.hideRunnable);
      this.hideRunnable = null;
      if (this.controlListener != null) {
         this.controlListener.setControlVisible(false);
      }

   }

   /**
    * Enables the sender for "Master", cancels any pending hide and tells the listener to show;
    * each single-finger down calls it.
    */
   public void showControls() {
      VolumeSender.setEnabled(true, "Master");

      if (this.hideRunnable != null) {
         this.removeCallbacks(this.hideRunnable);
         this.hideRunnable = null;
      }

      if (this.controlListener != null) {
         this.controlListener.setControlVisible(true);
      }

   }

   /**
    * Each call posts a MasterVolumeTask after 1500 ms, even if one is already pending. The 250 ms
    * hide runnable is posted only when a listener is set and none is pending.
    */
   public void scheduleHide() {
      this.postDelayed(new MasterVolumeTask(this), 1500L);
      if (this.controlListener != null && this.hideRunnable == null) {
         this.hideRunnable = new HideControlsRunnable(this);
         this.postDelayed(this.hideRunnable, 250L);
      }

   }

   /**
    * Sets the static muted flag to the opposite of the selected renderer's state before starting
    * the player action. With no renderer selected, it only sets muted to false.
    */
   public void toggleMute() {
      UpnpRenderer selectedRenderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
      if (selectedRenderer != null) {
         muted = !selectedRenderer.isMuted();
         PlayerActionStarter playerActionStarter = new PlayerActionStarter();
         playerActionStarter.startPlayerAction(selectedRenderer);
      } else {
         muted = false;
      }

   }

   /**
    * Rotates the knob image by valuePhi minus angle and returns the new angle. Moves under 3
    * degrees return angle unchanged, so small moves add up in the caller until they pass 3
    * degrees.
    */
   public float rotateKnob(float valuePhi, float angle) {
      float diff = valuePhi - angle;
      if (Math.abs(diff) < 3.0F) {
         return angle;
      } else {
         this.knobHeight = this.knobView.getHeight();
         this.knobWidth = this.knobView.getWidth();
         // The rotation is added around the view centre on top of the existing matrix, so it
         // builds up across calls.
         this.knobMatrix.postRotate(diff, this.knobWidth / 2, this.knobHeight / 2);
         this.knobView.setImageMatrix(this.knobMatrix);

         // one volume step per 18 degrees of rotation, unwrapped across the +/-180 degree boundary
         if (Math.abs(this.knobAngle - valuePhi) > 18.0F && Math.abs(this.knobAngle - valuePhi) < 342.0F) {
            float tmp = valuePhi;
            if (this.knobAngle > 90.0F && Math.signum(valuePhi) == -1.0F) {
               tmp += 360.0F;
            } else if (this.knobAngle < -90.0F && Math.signum(valuePhi) == 1.0F) {
               tmp -= 360.0F;
            }

            // Step 1 is sent for a clockwise turn and 0 for anticlockwise; each call sends at most
            // one step, however far the knob moved.
            if (tmp > this.knobAngle) {
               volumeSender.sendStep(1, "Master");
            } else if (tmp < this.knobAngle) {
               volumeSender.sendStep(0, "Master");
            }

            // knobAngle moves only when a step is sent, so slow turns add up until they pass 18
            // degrees.
            this.knobAngle = valuePhi;
         }

         return valuePhi;
      }
   }

   public void updateVolume(String mute, int volume, String gain) {
      // "1" means muted: the scale then shows level 0 with the mute string. Any other value shows
      // the given volume and gain. A null mute throws NullPointerException.
      muted = mute.equals("1");
      if (muted) {
         this.showVolume(0, this.getContext().getString(R.string.volume_mute));
      } else {
         this.showVolume(volume, gain);
      }

      if (this.controlListener != null) {
         this.controlListener.onMuteChanged(muted);
      }

   }

   /**
    * Does nothing when no renderer is selected. Otherwise the renderer's volume range becomes
    * maxLevel, and an AmplifierRenderer chooses the other arc formula.
    */
   public void showVolume(int volume, String gain) {
      UpnpRenderer selectedRenderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
      if (selectedRenderer != null) {
         boolean torratix = selectedRenderer instanceof AmplifierRenderer;
         int rangeValue = selectedRenderer.getVolumeRange();
         this.drawVolume(volume, rangeValue, gain, torratix);
      }

   }

   public synchronized void drawVolume(int level, int maxLevel, String levelToDbValue, boolean torratix) {
      // Redraws only when the level or the label differs from the last drawn pair.
      if (this.currentLevel != level || !this.currentLabel.equals(levelToDbValue)) {
         this.labelView.setLabelText(levelToDbValue);
         // clear the overlay, then cut the arc for the current level out of the scale
         this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
         scaleCanvas.drawPaint(this.paint);
         this.paint.setColor(Color.GREEN);
         this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
         // drawBitmap gets a null paint, so the scale is copied in as is. Only the arc uses the
         // DST_OUT paint, which erases its sector from the scale.
         scaleCanvas.drawBitmap(scaleBitmap, 0.0F, 0.0F, null);
         // The width is used for both sides, so the arc stays circular even if the scale bitmap is
         // not square.
         RectF scaleBorder = new RectF(0.0F, 0.0F, scaleBitmap.getWidth(), scaleBitmap.getWidth());
         float delta;
         int begin;
         if (torratix) {
            // Torratix levels below 15 are drawn as 12, 13 or 14; from 15 up the level is used as
            // is, at 3.6 degrees each. For example, level 50 gives delta 180 and a sweep of -145
            // from 50 degrees.
            begin = level;
            if (level < 5) {
               begin = 12;
            } else if (level < 10) {
               begin = 13;
            } else if (level < 15) {
               begin = 14;
            }

            delta = 3.6F * begin;
            scaleCanvas.drawArc(scaleBorder, 50.0F, -(325 - delta), true, this.paint);
         } else {
            // Each level is worth 282.5 / maxLevel degrees. With maxLevel 100 and level 40, delta
            // is 2.825 and the erased sweep is -(314 - 113) = -201 degrees from 84, cut to an int.
            delta = 282.5F / maxLevel;
            scaleCanvas.drawArc(scaleBorder, 84.0F, (int) (-(314.0F - level * delta)), true, this.paint);
         }

         // The overlay changed behind the ImageView, so it must be invalidated to show the new
         // arc.
         this.scaleView.invalidate();
         this.currentLevel = level;
         this.currentLabel = levelToDbValue;
      }
   }
}
