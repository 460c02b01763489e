/*
 * An ImageView subclass adding no behaviour; the shorter constructors chain to the three-argument
 * one with a null attribute set and defStyle 0.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AmmImageView extends ImageView
{
  public AmmImageView( Context context )
  {
    this( context, null );
  }

  public AmmImageView( Context context, AttributeSet attrs )
  {
    this( context, attrs, 0 );
  }

  public AmmImageView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
  }
}
