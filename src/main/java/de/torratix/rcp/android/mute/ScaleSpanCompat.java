/*
 * Reads per-axis pinch spans from a ScaleGestureDetector on API 11 and later. Older platforms lack
 * per-axis spans, so both methods fall back to the combined span and return equal X and Y values
 * there.
 */
package de.torratix.rcp.android.mute;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

public class ScaleSpanCompat
{

  @TargetApi( Build.VERSION_CODES.HONEYCOMB )
  public static float getSpanX( ScaleGestureDetector detector )
  {
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    {
      return detector.getCurrentSpanX();
    }
    else
    {
      return detector.getCurrentSpan();
    }
  }

  @TargetApi( Build.VERSION_CODES.HONEYCOMB )
  public static float getSpanY( ScaleGestureDetector detector )
  {
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    {
      return detector.getCurrentSpanY();
    }
    else
    {
      return detector.getCurrentSpan();
    }
  }
}
