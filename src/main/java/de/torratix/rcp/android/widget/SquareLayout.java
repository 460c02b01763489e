/*
 * A FrameLayout that measures itself and its children as a square, whose side comes from the
 * measure specs.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout
{
  public SquareLayout( Context context )
  {
    super( context );
  }

  public SquareLayout( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  public SquareLayout( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    int widthMode = MeasureSpec.getMode( widthMeasureSpec );
    int widthSize = MeasureSpec.getSize( widthMeasureSpec );

    int heightMode = MeasureSpec.getMode( heightMeasureSpec );
    int heightSize = MeasureSpec.getSize( heightMeasureSpec );

    int size;

    // An exact width wins, then an exact height; otherwise the smaller size is taken, so AT_MOST
    // 300 by AT_MOST 500 gives 300.
    if ( (widthMode == MeasureSpec.EXACTLY) && (widthSize > 0) )
    {
      size = widthSize;
    }
    else if ( (heightMode == MeasureSpec.EXACTLY) && (heightSize > 0) )
    {
      size = heightSize;
    }
    else
    {
      size = (widthSize < heightSize) ? widthSize : heightSize;
    }

    // Both dimensions become the same EXACTLY spec, so FrameLayout measures the children within
    // that square; an UNSPECIFIED spec of size 0 can give side 0.
    int finalMeasureSpec = MeasureSpec.makeMeasureSpec( size, MeasureSpec.EXACTLY );
    super.onMeasure( finalMeasureSpec, finalMeasureSpec );
  }
}
