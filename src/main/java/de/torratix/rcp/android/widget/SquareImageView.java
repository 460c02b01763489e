/*
 * Makes its height equal to the width measured by ImageView, so a view 180 px wide is 180 px tall
 * whatever the height spec asks.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView
{
  public SquareImageView( Context context )
  {
    super( context );
  }

  public SquareImageView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  public SquareImageView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    int measuredWidth = getMeasuredWidth();
    setMeasuredDimension( measuredWidth, measuredWidth );
  }
}
