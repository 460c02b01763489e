/*
 * Shows a navigation history as a horizontally scrolling row of text tabs inside one LinearLayout,
 * drawing a separator bitmap over each boundary between adjacent tabs. setTabs rebuilds the row
 * from a HistoryStack, wiring each tab to a BreadcrumbClickListener for its entry and recording
 * tabCount. tabCount bounds the loops in onDraw, updateTabStyles and scrollToTab, so it must match
 * the number of child tabs. Style setters store a value and restyle the existing tabs.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.model.HistoryEntry;
import app.media.model.HistoryStack;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.mute.AppUtils;

import java.util.Iterator;
import java.util.Locale;

/**
 * A horizontally scrolling strip of breadcrumb tabs with separator images
 * between each tab.
 */
public class BreadcrumbTabStrip extends HorizontalScrollView
{
  private boolean allCaps = false;

  private int scrollOffset = 52;

  private int tabPaddingLeftRight = 24;

  private int tabPaddingVertical = 12;

  private int textSize = 14;

  private int textColor = 0xFFFF0000;

  private Typeface typeface = null;

  private int typefaceStyle = Typeface.BOLD;

  private int lastScrollX = 0;

  private int separatorRes = 0;

  private int tabBackgroundRes;

  private LinearLayout tabContainer;

  private Bitmap separatorBitmap;

  private RectF separatorRect;

  private Paint separatorPaint;

  private LinearLayout.LayoutParams tabLayoutParams;

  private Locale locale;

  int tabCount;

  public BreadcrumbTabStrip( Context context )
  {
    this( context, null );
  }

  public BreadcrumbTabStrip( Context context, AttributeSet attrs )
  {
    this( context, attrs, 0 );
  }

  public BreadcrumbTabStrip( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
    tabBackgroundRes = R.drawable.library_breadcrumb_tab;

    // Stretch the tab container to the viewport
    setFillViewport( true );

    // Call onDraw, allow rendering of the actual separator
    setWillNotDraw( false );

    // Scale certain measurements by screen DPI, allow XML overrides.
    final DisplayMetrics dm = getResources().getDisplayMetrics();
    // Converted in place from dp to pixels, so the initial field values act as dp; at density 2.0,
    // 52 dp becomes 104 px and 24 dp becomes 48 px.
    scrollOffset = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm );
    tabPaddingLeftRight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm );
    // textSize uses sp so it follows the user's font scale; at scaledDensity 2.0, 14 sp becomes 28
    // px, which is also the separator's side length in onDraw.
    textSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, textSize, dm );
    tabPaddingVertical = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, tabPaddingVertical, dm );

    final TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.BreadcrumbTabStrip );

    // These are indexes into R.styleable.BreadcrumbTabStrip and must follow that array's order.
    tabPaddingLeftRight = a.getDimensionPixelSize( 4, tabPaddingLeftRight );
    tabPaddingVertical = a.getDimensionPixelSize( 2, tabPaddingVertical );
    scrollOffset = a.getDimensionPixelSize( 3, scrollOffset );
    allCaps = a.getBoolean( 0, allCaps );
    textColor = a.getColor( 5, textColor );

    a.recycle();

    // The container's height is a fixed dimension resource rather than the strip's measured
    // height; tabs fill it through MATCH_PARENT params.
    int height = (int) getResources().getDimension( R.dimen.amm_button_height );

    tabContainer = new LinearLayout( context );
    tabContainer.setOrientation( LinearLayout.HORIZONTAL );
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, height );
    tabContainer.setLayoutParams( params );
    addView( tabContainer );

    // Pick the drawables matching the light or dark theme
    boolean isLightTheme = AppUtils.isLightTheme( context );

    separatorRes = isLightTheme ? R.drawable.ic_action_next_item_light : R.drawable.ic_action_next_item;
    tabBackgroundRes = isLightTheme ? R.drawable.library_breadcrumb_tab_light : R.drawable.library_breadcrumb_tab;

    BitmapFactory.Options options = new BitmapFactory.Options();
    // inScaled false keeps the bitmap at its stored pixel size instead of scaling it by density;
    // onDraw scales it into separatorRect anyway.
    options.inScaled = false;
    separatorBitmap = BitmapFactory.decodeResource( this.getResources(), separatorRes, options );

    separatorRect = new RectF();
    separatorPaint = new Paint();
    separatorPaint.setAntiAlias( true );
    separatorPaint.setFilterBitmap( true );
    separatorPaint.setDither( true );

    tabLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT );

    if ( locale == null )
    {
      // Locale used to upper-case tab titles before API 14
      locale = getResources().getConfiguration().locale;
    }
  }

  /**
   * Rebuilds every tab from the stack in iteration order, index 0 first; an empty stack leaves
   * tabCount at 0, which turns off separator drawing and scrolling.
   */
  public void setTabs( HistoryStack history )
  {
    tabContainer.removeAllViews();

    Iterator iterator = history.iterator();
    int i = 0;
    while ( iterator.hasNext() )
    {
      addTab( i, (HistoryEntry) iterator.next() );
      i++;
    }

    tabCount = history.size();

    // Registered after the tabs are added, so its callback fires on a layout pass that includes
    // them.
    getViewTreeObserver().addOnGlobalLayoutListener( new GlobalLayoutListener( this ) );
  }

  /**
   * Tabs start with the current style fields but are not upper-cased here; allCaps only takes
   * effect when updateTabStyles runs.
   */
  private void addTab( final int position, HistoryEntry entry )
  {
    TextView tab = new TextView( getContext() );
    tab.setText( entry.getShortTitle() );
    tab.setGravity( Gravity.CENTER );
    tab.setSingleLine();
    tab.setFocusable( true );
    tab.setOnClickListener( new BreadcrumbClickListener( this, entry ) );
    tab.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
    tab.setTypeface( typeface, typefaceStyle );
    tab.setTextColor( textColor );
    tab.setBackgroundResource( tabBackgroundRes );
    tab.setPadding( tabPaddingLeftRight, 0, tabPaddingLeftRight, 0 );
    tabContainer.addView( tab, position, tabLayoutParams );
  }

  /**
   * Only stores the flag; no restyle happens until another setter calls updateTabStyles.
   */
  public void setAllCaps( boolean allCaps )
  {
    this.allCaps = allCaps;
  }

  public void setScrollOffset( int scrollOffsetPixels )
  {
    scrollOffset = scrollOffsetPixels;
    // Only invalidates; the new offset is used by the next scrollToTab call.
    invalidate();
  }

  public void setTabPaddingLeftRight( int paddingPixels )
  {
    tabPaddingLeftRight = paddingPixels;
    updateTabStyles();
  }

  public void setTextColor( int color )
  {
    textColor = color;
    updateTabStyles();
  }

  public void setTextColorResource( int res )
  {
    textColor = getResources().getColor( res );
    updateTabStyles();
  }

  public void setTextSize( int size )
  {
    textSize = size;
    updateTabStyles();
  }

  public void setTypeface( Typeface typeface, int style )
  {
    this.typeface = typeface;
    this.typefaceStyle = style;
    updateTabStyles();
  }

  @Override
  protected void onDraw( Canvas canvas )
  {
    super.onDraw( canvas );
    if ( isInEditMode() || tabCount == 0 )
    {
      return;
    }

    final int height = getHeight();
    final int center = height / 2;
    // Half the text size in pixels, used both vertically and horizontally, so each separator is a
    // textSize-wide square; with textSize 28 and height 96, the rect spans 34 to 62 around center
    // 48.
    final int yOffset = textSize / 2;
    View tab = null;
    // Stops at tabCount - 1 so separators sit only between tabs: with 3 tabs, two are drawn, on
    // the right edges of tabs 0 and 1, each straddling the boundary by half its width.
    for ( int i = 0; i < tabCount - 1; i++ )
    {
      tab = tabContainer.getChildAt( i );
      separatorRect.set( tab.getRight() - yOffset, center - yOffset, tab.getRight() + yOffset, center + yOffset );
      if ( separatorBitmap != null )
      {
        canvas.drawBitmap( separatorBitmap, null, separatorRect, separatorPaint );
      }
    }
  }

  private void updateTabStyles()
  {
    // Only the first tabCount children are restyled, so before setTabs this does nothing.
    for ( int i = 0; i < tabCount; i++ )
    {
      View tab = tabContainer.getChildAt( i );
      tab.setBackgroundResource( tabBackgroundRes );
      tab.setPadding( tabPaddingLeftRight, 0, tabPaddingLeftRight, 0 );

      if ( tab instanceof TextView )
      {
        TextView tabText = (TextView) tab;
        tabText.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
        tabText.setTypeface( typeface, typefaceStyle );
        tabText.setTextColor( textColor );

        // setAllCaps() is only available from API 14, so the upper case is made
        // manually on older builds
        if ( allCaps )
        {
          if ( Build.VERSION.SDK_INT >= 14 )
          {
            tabText.setAllCaps( true );
          }
          else
          {
            tabText.setText( tabText.getText().toString().toUpperCase( locale ) );
          }
        }
      }
    }

  }

  /**
   * Scrolls so the tab at tabIndex, shifted by positionOffset pixels, sits scrollOffset pixels
   * from the left edge; tabIndex must name an existing child.
   */
  void scrollToTab( int tabIndex, int positionOffset )
  {
    if ( tabCount == 0 )
    {
      return;
    }

    int newScrollX = tabContainer.getChildAt( tabIndex ).getLeft() + positionOffset;

    // The first tab at zero offset scrolls flush to 0; any other target keeps scrollOffset of
    // space so the previous tab stays partly visible. Example: left 300, offset 0 and scrollOffset
    // 104 give scrollX 196.
    if ( tabIndex > 0 || positionOffset > 0 )
    {
      newScrollX -= scrollOffset;
    }

    // Skipping an unchanged position avoids redundant scrollTo calls; lastScrollX starts at 0, so
    // a first request for 0 is skipped too.
    if ( newScrollX != lastScrollX )
    {
      lastScrollX = newScrollX;
      this.scrollTo( newScrollX, 0 );
    }
  }

}
