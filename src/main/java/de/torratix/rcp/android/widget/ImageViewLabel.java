/*
 * An ImageView that paints a text label over its image, sized and placed relative to the view.
 * onDraw sets the text size from fontScale and the measured height and measures the text into
 * textBounds. computeTextX and computeTextY then turn the bounds, alignment and padding fractions
 * into a baseline point. The colour comes from colorStates resolved against the drawable state,
 * and is re-resolved on each state change.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewLabel extends ImageView
{
  protected ColorStateList colorStates;

  /**
   * Text height as a fraction of the view's measured height: 0.75 on an 80 px tall view gives 60
   * px text.
   */
  protected float fontScale = 0.75f;

  protected String labelText;

  protected int normalColor = 0xFF000000;

  /**
   * true positions horizontally by the advance width from measureText; false uses the ink bounds
   * in textBounds, also correcting for their left offset.
   */
  private boolean useMeasureText = true;

  protected Rect textBounds;

  protected int textColor;

  protected boolean paintLabelText = true;

  protected boolean alignAscent = false;

  /**
   * 0 aligns left, 1 centres, and any other value aligns right, in computeTextX.
   */
  private int labelAlignment = 1;

  /**
   * The four paddings are fractions of the view's width or height, not pixels; computeTextX and
   * computeTextY add (padLeft - padRight) and (padTop - padBottom) scaled by them.
   */
  protected float padTop;

  protected float padLeft;

  protected float padRight;

  protected float padBottom;

  protected TextPaint labelPaint;

  public ImageViewLabel( float scale, Context context )
  {
    this( scale, null, context );
  }

  public ImageViewLabel( float scale, String text, Context context )
  {
    this( context, null, 0 );
    fontScale = scale;
    labelText = text;
  }

  public ImageViewLabel( Context context )
  {
    this( context, null );
  }

  public ImageViewLabel( Context context, AttributeSet attrs )
  {
    this( context, attrs, 0 );
  }

  public ImageViewLabel( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );

    labelText = "";
    textBounds = new Rect();

    TypedArray styledAttrs = getContext().obtainStyledAttributes( attrs, de.torratix.rcp.android.R.styleable.ImageViewLabel, 0, 0 );

    // The case labels are indexes into R.styleable.ImageViewLabel and must follow that array's
    // order.
    int n = styledAttrs.getIndexCount();
    // Only attributes present in the XML are returned by getIndex, so absent ones keep the field
    // defaults.
    for ( int i = 0; i < n; i++ )
    {
      int attr = styledAttrs.getIndex( i );
      switch ( attr )
      {
      case 0:
        fontScale = styledAttrs.getFloat( 0, fontScale );
        break;
      case 1:
        alignAscent = styledAttrs.getBoolean( 1, false );
        break;
      case 2:
        styledAttrs.getColor( 2, 0xFFFF0000 );
        break;
      case 3:
        normalColor = styledAttrs.getColor( 3, 0xFF000000 );
        break;
      case 8:
        labelText = styledAttrs.getString( 8 );
        break;
      case 5:
        padLeft = styledAttrs.getFloat( 5, 0f );
        break;
      case 6:
        padRight = styledAttrs.getFloat( 6, 0f );
        break;
      case 7:
        padTop = styledAttrs.getFloat( 7, 0f );
        break;
      case 4:
        padBottom = styledAttrs.getFloat( 4, 0f );
        break;
      case 9:
        useMeasureText = styledAttrs.getBoolean( 9, true );
        break;
      }
    }
    styledAttrs.recycle();

    updateColorStateList();
    updateTextColor();
    // ---- create a TextPaint to use on the canvas
    labelPaint = new TextPaint();
    labelPaint.setAntiAlias( true );
    // ---- set label properties
    labelPaint.setTypeface( Typeface.DEFAULT_BOLD );
    setScaleType( ImageView.ScaleType.FIT_CENTER );
  }

  private void updateTextColor()
  {
    // With the list built by updateColorStateList, every state resolves to normalColor, since a
    // state without state_enabled falls back to the given default, also normalColor; the view
    // repaints only when the colour changes.
    final int color = colorStates.getColorForState( getDrawableState(), normalColor );
    if ( color != textColor )
    {
      textColor = color;
      invalidate();
    }
  }

  public final ColorStateList getLabelColors()
  {
    return this.colorStates;
  }

  protected float computeTextX()
  {
    float w = getWidth();

    float x = 0f;

    if ( labelAlignment == 0 )
    {
      return w * padLeft;
    }
    else
    {
      if ( useMeasureText )
      {
        float pixel = labelPaint.measureText( labelText );
        if ( labelAlignment == 1 )
        {
          // Centring example: width 200, text 60 px, padLeft 0.1 and padRight 0 give (200 - 60) /
          // 2 + 200 * 0.1 = 90.
          x = ( w - pixel ) / 2;
          x += w * ( padLeft - padRight );
        }
        else
        {
          x = w - pixel;
          x += w * ( padLeft - padRight );
        }
      }
      else
      {
        if ( labelAlignment == 1 )
        {
          x = ( w - textBounds.width() ) / 2.0f - textBounds.left;
          x += w * ( padLeft - padRight );
        }
        else
        {
          x = w - textBounds.width() - textBounds.left;
          x += w * ( padLeft - padRight );
        }
      }
    }
    return x;
  }

  protected float computeTextY()
  {
    float h = getHeight();

    float y;
    // Centres the ink box vertically and returns a baseline: height 100 with bounds top -40 and
    // bottom 10 gives (100 + 50) / 2 - 10 = 65, so the ink spans 25 to 75.
    y = ( h + textBounds.height() ) / 2.0f - textBounds.bottom;
    y += h * ( padTop - padBottom );

    return y;
  }

  protected void updateColorStateList()
  {
    this.colorStates = new ColorStateList( new int[][] { { android.R.attr.state_enabled } }, new int[] { normalColor } );
  }

  @Override
  protected void drawableStateChanged()
  {
    super.drawableStateChanged();

    updateTextColor();
  }

  @Override
  public void onDraw( Canvas canvas )
  {
    super.onDraw( canvas );
    if ( paintLabelText )
    {
      if ( ( labelText != null ) && ( labelText.length() > 0 ) )
      {
        float pixel = Math.round( fontScale * getMeasuredHeight() );
        labelPaint.setTextSize( pixel );
        labelPaint.getTextBounds( labelText, 0, labelText.length(), textBounds );
        float x = computeTextX();
        // textBounds must hold the label's own bounds when computeTextX runs; only afterwards are
        // they replaced by those of "A", so vertical centring ignores descenders and does not vary
        // with the label's letters.
        if ( alignAscent )
        {
          // ---- align on text ascent
          labelPaint.getTextBounds( "A", 0, 1, textBounds );
        }
        float y = computeTextY();
        labelPaint.setColor( textColor );
        canvas.drawText( labelText, x, y, labelPaint );
      }
    }
  }

  @Override
  public boolean onSetAlpha( int alpha )
  {
    // Applies the alpha to the label colours; returning false leaves alpha on the image to the
    // framework.
    setLabelTextColor( getLabelColors().withAlpha( alpha ) );
    return false;
  }

  public void setActiveColor( int color )
  {
    updateColorStateList();
  }

  public void setAlignAscent( boolean val )
  {
    alignAscent = val;
  }

  public void setFontScale( float scale )
  {
    fontScale = scale;
    invalidate();
  }

  public void setLabelColors( int activeColor, int normalColor )
  {
    this.normalColor = normalColor;

    updateColorStateList();
  }

  /**
   * Only stores the values; with no invalidate, the change shows at the next redraw.
   */
  public void setLabelPadding( float left, float top, float right, float bottom )
  {
    padTop = top;
    padLeft = left;
    padRight = right;
    padBottom = bottom;
  }

  public void setLabelState( int state )
  {
    // Bit 1 marks disabled and is cleared, then the remaining value selects: 4 unselected, 8 or 16
    // selected, anything else unselected. Example: 9 disables and selects, 5 disables and
    // deselects.
    boolean enabled = ( ( state & 1 ) == 0 );
    if ( !enabled )
    {
      state &= ~1;
    }
    setEnabled( enabled );
    switch ( state )
    {
    case 4:
      setSelected( false );
      break;
    case 8:
      setSelected( true );
      break;
    case 16:
      setSelected( true );
      break;
    default:
      // ---- invalid state, revert to initial state
      setSelected( false );
      break;
    }
  }

  public void setLabelText( String value )
  {
    labelText = value;
    invalidate();
  }

  public void setLabelTextAligment( int value )
  {
    labelAlignment = value;
  }

  /**
   * A colour set here is replaced by the single-colour list whenever updateColorStateList runs,
   * for example through setNormalColor or setLabelColors.
   */
  public void setLabelTextColor( int color )
  {
    colorStates = ColorStateList.valueOf( color );
    updateTextColor();
  }

  public void setLabelTextColor( ColorStateList colors )
  {
    if ( colors == null )
    {
      throw new NullPointerException();
    }
    colorStates = colors;
    updateTextColor();
  }

  public void setLabelTypeface( Typeface typeface )
  {
    if ( labelPaint.getTypeface() != typeface )
    {
      labelPaint.setTypeface( typeface );
      invalidate();
    }
  }

  public void setNormalColor( int color )
  {
    this.normalColor = color;
    this.textColor = color;
    updateColorStateList();
  }

  public void setPaintlabelText( boolean paint )
  {
    paintLabelText = paint;
    invalidate();
  }

  public void setUseMeasureText( boolean useMeasureText_ )
  {
    useMeasureText = useMeasureText_;
  }
}
