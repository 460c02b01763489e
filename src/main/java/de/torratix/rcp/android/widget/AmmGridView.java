/*
 * A GridView subclass that adds no behaviour; its three constructors pass their arguments straight
 * to GridView's, so it can be named in layouts.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AmmGridView extends GridView
{
  public AmmGridView( Context context )
  {
    super( context );
  }

  public AmmGridView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  public AmmGridView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
  }
}
