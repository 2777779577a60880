/*
 * Shape that fills a rounded or square background and draws an optional border. onResize computes
 * three rectangles from the size and border width: the fill, the border stroke centreline and the
 * inner clip. It then rebuilds the fill, border and clip paths from those rectangles and the
 * corner radii. The setters rebuild paths at once only when the rectangles already exist. draw
 * fills using the caller's Paint, and drawBorder strokes using the shape's own borderPaint.
 * getClipPath and getScrolledClipPath return the same Path object, so each overwrites what the
 * other produced.
 */
package app.bridge;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

public class RoundedBorderShape extends Shape
{
  /**
   * fillPath and clipPath always exist; borderPath and borderPaint are created together, only
   * after a positive border width is set.
   */
  private Path fillPath = new Path();
  private Path borderPath;
  private RectF borderRect;
  private RectF fillRect;
  private RectF innerClipRect;
  private Path clipPath = new Path();
  /**
   * Eight values in the layout Path.addRoundRect expects, an x and y radius per corner; the clip
   * and outline use only the first.
   */
  private float[] cornerRadii;
  private int borderWidth;
  private Paint borderPaint;
  private ShaderConfig borderShader;
  private String borderStyle;
  private float[] dashIntervals;
  
  private void initBorderPaint()
  {
    this.borderPath = new Path();
    this.borderPaint = new Paint();
    this.borderPaint.setAntiAlias(true);
    this.borderPaint.setDither(true);
    this.borderPaint.setStyle(Paint.Style.STROKE);
  }
  
  /**
   * Rebuilds the border and fill paths but not the clip path, which changes only on the next
   * onResize.
   */
  public void setCornerRadii(float[] radius)
  {
    this.cornerRadii = radius;
    updateBorderPath();
    updateFillPath();
  }
  
  public void setBorder(int borderWidth, int borderColor)
  {
    // A width of zero or less is ignored, leaving any earlier border width and colour in place.
    if (borderWidth <= 0) {
      return;
    }
    if (this.borderPath == null) {
      initBorderPaint();
    }
    this.borderWidth = borderWidth;
    this.borderPaint.setColor(borderColor);
    this.borderPaint.setStrokeWidth(borderWidth);
    // Before the first resize the rectangles are null and these updates return early; onResize
    // builds the paths later.
    updateBorderPath();
    updateFillPath();
  }
  
  public void setBorderShader(int borderWidth, ShaderConfig shaderConfig)
  {
    if (borderWidth <= 0) {
      return;
    }
    if (this.borderPath == null) {
      initBorderPaint();
    }
    this.borderWidth = borderWidth;
    this.borderPaint.setStrokeWidth(borderWidth);
    this.borderShader = shaderConfig;
    // A shader needs a size; with a zero width or height it is created in onResize instead.
    if ((this.borderShader != null) && (getWidth() != 0.0F) && (getHeight() != 0.0F)) {
      this.borderPaint.setShader(shaderConfig.createShader(getWidth(), getHeight()));
    }
  }
  
  private void updateBorderPath()
  {
    // Nothing is built before the first resize, or when no border was ever set.
    if ((this.borderRect == null) || (this.borderPath == null)) {
      return;
    }
    this.borderPath.reset();
    if (this.cornerRadii != null) {
      this.borderPath.addRoundRect(this.borderRect, this.cornerRadii, Path.Direction.CCW);
    } else {
      this.borderPath.addRect(this.borderRect, Path.Direction.CCW);
    }
  }
  
  private void updateFillPath()
  {
    if (this.fillRect == null) {
      return;
    }
    this.fillPath.reset();
    if (this.cornerRadii != null) {
      this.fillPath.addRoundRect(this.fillRect, this.cornerRadii, Path.Direction.CCW);
    } else {
      this.fillPath.addRect(this.fillRect, Path.Direction.CCW);
    }
  }
  
  private void updateClipPath()
  {
    this.clipPath.reset();
    if (this.cornerRadii != null)
    {
      // With a border, every corner gets the first radius minus half the width, using integer
      // division: radius 20 and width 5 give 20 - 2 = 18.
      float[] innerCornerRadius = this.cornerRadii;
      int borderWidthOld = this.borderWidth;
      if (borderWidthOld != 0)
      {
        float innerRadius = this.cornerRadii[0] - borderWidth / 2;
        innerCornerRadius = new float[] { innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius, innerRadius };
      }
      this.clipPath.addRoundRect(this.innerClipRect, innerCornerRadius, Path.Direction.CCW);
    }
    else
    {
      this.clipPath.addRect(this.innerClipRect, Path.Direction.CCW);
    }
  }
  
  protected void onResize(float width, float height)
  {
    super.onResize(width, height);
    // For 100x50 with a border of 4: the inner clip is (4,4,96,46) and the border rect is
    // (2,2,98,48). A 4-wide stroke centred on the border rect then spans the outer 4 pixels.
    float halfBorderWidth = this.borderWidth / 2.0F;
    if (this.innerClipRect == null) {
      this.innerClipRect = new RectF();
    }
    RectF innerClip = this.innerClipRect;
    int borderW = this.borderWidth;
    innerClip.top = (innerClip.left = 0 + borderW);
    innerClip.right = (width - borderW);
    innerClip.bottom = (height - borderW);
    if (borderW > 0)
    {
      if (this.borderRect == null) {
        this.borderRect = new RectF();
      }
      RectF border = this.borderRect;
      border.left = (0.0F + halfBorderWidth);
      border.top = (0.0F + halfBorderWidth);
      border.right = (width - halfBorderWidth);
      border.bottom = (height - halfBorderWidth);
      // With radii, the fill follows the border centreline so the rounded fill sits beneath the
      // stroke; without radii it covers the full bounds.
      if (this.cornerRadii != null)
      {
        if (this.fillRect == null) {
          this.fillRect = new RectF();
        }
        RectF fill = this.fillRect;
        RectF source = this.borderRect;
        fill.left = source.left;
        fill.top = source.top;
        fill.right = source.right;
        fill.bottom = source.bottom;
      }
      else
      {
        if (this.fillRect == null) {
          this.fillRect = new RectF();
        }
        RectF fill = this.fillRect;
        fill.left = 0.0F;
        fill.top = 0.0F;
        fill.right = width;
        fill.bottom = height;
      }
    }
    else
    {
      if (this.fillRect == null) {
        this.fillRect = new RectF();
      }
      RectF fill = this.fillRect;
      fill.left = 0.0F;
      fill.top = 0.0F;
      fill.right = width;
      fill.bottom = height;
    }
    // The rectangles must be set before the paths are rebuilt from them, and the shader is
    // recreated for the new size.
    updateBorderPath();
    updateFillPath();
    updateClipPath();
    if (this.borderShader != null) {
      this.borderPaint.setShader(this.borderShader.createShader(width, height));
    }
  }
  
  public void draw(Canvas canvas, Paint paint)
  {
    if (this.borderWidth > 0)
    {
      // With a border, the fill is also stroked at border width, so it reaches from the centreline
      // out to the outer edge under the border.
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setStrokeWidth(this.borderWidth);
    }
    else
    {
      paint.setStyle(Paint.Style.FILL);
    }
    canvas.drawPath(this.fillPath, paint);
  }
  
  public void drawBorder(Canvas canvas)
  {
    // The dash effect is set before drawing and cleared for any other style.
    if (this.borderPaint != null && this.borderStyle != null && this.borderStyle.equalsIgnoreCase("dashed")) 
    	this.borderPaint.setPathEffect(new DashPathEffect(dashIntervals, 0) );
    else if (this.borderPaint != null)
    	this.borderPaint.setPathEffect(null);
    // borderPaint exists whenever borderPath does, because both are created in initBorderPaint.
    if (this.borderPath != null) {
      canvas.drawPath(this.borderPath, this.borderPaint);
    }
  }
  
  public Path getClipPath()
  {
    return this.clipPath;
  }
  
  /**
   * Offsets the inner clip by the scroll amount: a scroll of (0,30) moves (4,4,96,46) to
   * (4,34,96,76). It uses the full corner radii, not the reduced inner ones. Because clipPath is
   * reused, an earlier getClipPath result now holds this shape until the next onResize. A null
   * inner clip starts from an empty rect at the origin.
   */
  public Path getScrolledClipPath(int scrollX, int scrollY)
  {
    this.clipPath.reset();
    RectF tempClipRect = new RectF();
    if (this.innerClipRect != null)
    {
      tempClipRect.left = this.innerClipRect.left;
      tempClipRect.top = this.innerClipRect.top;
      tempClipRect.bottom = this.innerClipRect.bottom;
      tempClipRect.right = this.innerClipRect.right;
    }
    tempClipRect.left += scrollX;
    tempClipRect.top += scrollY;
    tempClipRect.bottom += scrollY;
    tempClipRect.right += scrollX;
    if (this.cornerRadii != null) {
      this.clipPath.addRoundRect(tempClipRect, this.cornerRadii, Path.Direction.CCW);
    } else {
      this.clipPath.addRect(tempClipRect, Path.Direction.CCW);
    }
    return this.clipPath;
  }
  
  public void getOutline(Outline outline)
  {
    // The outline prefers the border rect and falls back to the fill rect; coordinates are
    // truncated to ints and only the first corner radius is used.
    if (this.borderRect != null)
    {
      if (this.cornerRadii != null) {
        outline.setRoundRect((int)this.borderRect.left, (int)this.borderRect.top, (int)this.borderRect.right, (int)this.borderRect.bottom, this.cornerRadii[0]);
      } else {
        outline.setRect((int)this.borderRect.left, (int)this.borderRect.top, (int)this.borderRect.right, (int)this.borderRect.bottom);
      }
    }
    else if (this.fillRect != null) {
      if (this.cornerRadii != null) {
        outline.setRoundRect((int)this.fillRect.left, (int)this.fillRect.top, (int)this.fillRect.right, (int)this.fillRect.bottom, this.cornerRadii[0]);
      } else {
        outline.setRect((int)this.fillRect.left, (int)this.fillRect.top, (int)this.fillRect.right, (int)this.fillRect.bottom);
      }
    }
    super.getOutline(outline);
  }

	/**
	 * Stored only; it takes effect on the next drawBorder. DashPathEffect needs at least two
	 * interval entries and an even count.
	 */
	public void setBorderStyle(String border_line_style, float[] borderLineStyleConfig) {
		borderStyle = border_line_style;
		dashIntervals = borderLineStyleConfig;
	}
}
