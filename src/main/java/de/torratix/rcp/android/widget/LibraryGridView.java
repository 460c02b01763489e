/*
 * A GridView that takes its size straight from the measure specs and switches between a full-width
 * album layout and a cover grid.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import de.torratix.rcp.android.activity.RcpActivity;

public class LibraryGridView extends GridView
{
  private int measuredWidth;

  public LibraryGridView( Context context )
  {
    this( context, null );
  }

  public LibraryGridView( Context context, AttributeSet attrs )
  {
    this( context, attrs, 0 );
  }

  public LibraryGridView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    // The spec sizes are used whatever their mode, replacing GridView's own measurement; the width
    // is kept for setAlbumView.
    measuredWidth = MeasureSpec.getSize( widthMeasureSpec );
    int measuredHeight = MeasureSpec.getSize( heightMeasureSpec );
    setMeasuredDimension( measuredWidth, measuredHeight );

  }

  public void setAlbumView( boolean value )
  {
    // Uses the width from the last measure, so it is 0 before the first layout pass.
    if ( value )
    {
      setColumnWidth( measuredWidth );
      setVerticalSpacing( 0 );
      setPadding( 0, 0, 0, 0 );
    }
    else
    {
      // Columns are 1.2 times the cover size with its sign dropped, so 200 gives 240 px; spacing
      // and padding are raw pixels.
      setColumnWidth( Math.round( Math.abs( RcpActivity.coverSize ) * 1.2f ) );
      setVerticalSpacing( 40 );
      setPadding( 20, 20, 20, 20 );
    }
  }
}
