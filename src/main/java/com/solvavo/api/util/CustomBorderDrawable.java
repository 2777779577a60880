/*
 * Fills its bounds with a solid color or a gradient through a BorderedRoundRectShape, can draw a
 * blurred shadow beneath, and strokes the shape's border on top. draw paints in this order:
 * shadow, then the fill through ShapeDrawable, then the border, translated to the bounds origin.
 * onBoundsChange rebuilds the gradient shader for the new size and, in full-rounding mode, sets
 * every corner radius to half the height before the shape is resized. Padding is reported only
 * after enablePadding(true), and then only once a border or adjustPadding has filled it.
 */
package com.solvavo.api.util;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import com.solvavo.api.ui.KonySkin;

public class CustomBorderDrawable extends ShapeDrawable {
	private BorderedRoundRectShape shape;

	//Note that padding set just after construction will be overridden by this.
	private boolean paddingEnabled = false;
	private Rect padding;
    public KonySkin.ShadowProperties shadowProperties;
    private float cornerRadius;
    private boolean completeRoundedCorner;

	// Loads a runtime support class; a missing class is tolerated.
	static {
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	public CustomBorderDrawable(int color) {
		getPaint().setColor(color);
		initShape();
	}

	/**
	 * A vertical two-color gradient config is kept and turned into a fill shader at each bounds
	 * change.
	 */
	public CustomBorderDrawable(int fromColor, int toColor) {
		ShaderConfig shaderConfig = ShaderConfig
				.createVerticalSplitShaderConfig(fromColor, toColor);
		this.shaderConfig = shaderConfig;
		initShape();
	}

	public CustomBorderDrawable(int angle, int[] colors, float[] offsets) {
		ShaderConfig shaderConfig = ShaderConfig
				.createLinearGradientShaderConfig(angle, colors, offsets);
		this.shaderConfig = shaderConfig;
		initShape();
	}

	//Creates the shape and installs it on this drawable.
	private void initShape() {
		shape = new BorderedRoundRectShape();
		setShape(shape);
	}

	public void adjustPadding(Rect padding) {
		if(this.padding == null) {
			this.padding = new Rect();
		}
		// Each side grows by the border width: padding 5 with a border of 2 becomes 7. The value
		// is stored even while padding is disabled.
		this.padding.set(padding.left + borderWidth, padding.top + borderWidth, padding.right + borderWidth, padding.bottom + borderWidth);
	}

	@Override
	public void draw(Canvas canvas) {
        if (shadowProperties != null) {
            int color = shadowProperties.getColor();
            float radius = shadowProperties.getRadius();
            int dx = shadowProperties.getDx();
            int dy = shadowProperties.getDy();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            if (radius > 0f) {
                paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            }
            Rect bounds = getBounds();
            // The shadow has the bounds' size, shifted by dx and dy. The blur filter is added only
            // for a positive radius.
            RectF rect = new RectF(bounds.left + dx, bounds.top + dy, bounds.right + dx, bounds.bottom + dy);
            if (completeRoundedCorner) {
                Path path = new Path();
                // Half the height makes the ends fully round: a height of 40 gives radius 20 on
                // every corner.
                float cr = bounds.height() / 2f;
                float[] corners = new float[] {cr, cr, cr, cr, cr, cr, cr, cr};
                path.addRoundRect(rect, corners, Path.Direction.CCW);
                canvas.drawPath(path, paint);
            } else {
                // The radius is cut to an int. setCornerRadii does not update cornerRadius, so the
                // shadow keeps the last value given to setCornerRadius.
                canvas.drawRoundRect(rect, (int)cornerRadius, (int)cornerRadius, paint);
            }

        }
		super.draw(canvas);

		Rect bounds = getBounds();
		int saveCount = canvas.save();
		// The border path uses shape-local coordinates that start at (0,0), like the fill
		// ShapeDrawable draws, so the canvas is moved to the bounds origin and restored
		// afterwards.
		canvas.translate(bounds.left, bounds.top);

		shape.drawBorder(canvas);

		canvas.restoreToCount(saveCount);
	}
    
    public void enableCompleteRoundedCorner() {
        // The border radii follow only at the next onBoundsChange, while the shadow reads this
        // flag on every draw.
        completeRoundedCorner = true;
    }

	/**
	 * If it is true after invoking of this method, padding set just after construction will be overriden by this.
	 *
	 * @param enable whether getPadding reports the border padding
	 */
	public void enablePadding(boolean enable) {
		paddingEnabled = enable;
		// Without a border, only the flag changes, and any padding from adjustPadding is kept.
		if(borderWidth > 0) {
			if(padding == null) {
				padding = new Rect();
			}
			padding.set(borderWidth, borderWidth, borderWidth, borderWidth);
		}
	}

	@Override
	public boolean getPadding(Rect padding) {
		if(!paddingEnabled) {
			return false;
		}
		//Padding is only allocated once a border or adjustPadding has been applied.
		if(this.padding == null) {
			return false;
		}
		padding.set(this.padding);
		return true;
	}

	public Path getPath() {
		return shape.getPath();
	}

	public Path getPath(int borderXOffset, int borderYOffset) {
		return shape.getPath(borderXOffset, borderYOffset);
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		BorderedRoundRectShape s = (BorderedRoundRectShape) getShape();
        if (completeRoundedCorner) {
            // Radii are set before super.onBoundsChange, which resizes the shape, so its paths are
            // rebuilt with these radii.
            float cr = bounds.height() / 2f;
            float[] cornerRadii = new float[] {cr, cr, cr, cr, cr, cr, cr, cr};
            s.setCornerRadius(cornerRadii);
        }
		if(shaderConfig != null) {
			// The gradient is sized to the current bounds, so it spans the whole drawable.
			Shader shader = shaderConfig.getShader(bounds.width(), bounds.height());
			getPaint().setShader(shader);
		}
		super.onBoundsChange(bounds);
	}

	public void setBorder(int borderWidth, int color) {
		// Non-positive widths are ignored. Padding is updated here only if already enabled, and
		// enablePadding copies the width in later otherwise.
		if(borderWidth <= 0) return;
		this.borderWidth = borderWidth;
		//The shape creates its border paint if needed.
		shape.setBorder(borderWidth, color);
		if(paddingEnabled) {
			if(padding == null) {
				padding = new Rect();
			}
			padding.set(borderWidth, borderWidth, borderWidth, borderWidth);
		}
	}

	public void setBorderLineStyleConfig(String style,float[] interVals) {
		shape.setBorderLineStyleConfig(style,interVals);
	}

	public void setCornerRadii(float[] cornerRadii) {
		shape.setCornerRadius(cornerRadii);
	}

	public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        float[] cornerRadii = null;
        // Zero or a negative radius gives null radii, which makes square corners. The value is
        // also kept for the shadow.
        if (cornerRadius > 0f) {
            cornerRadii = new float[] {cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius};
        }
        shape.setCornerRadius(cornerRadii);
	}

	public void setGradientBorder(int borderWidth, int angle, int[] colors, float[] offsets) {
		if(borderWidth <= 0) return;
		this.borderWidth = borderWidth;
		// Builds a linear gradient from the angle, colors and offsets, and gives it to the shape's
		// border paint instead of a solid color.
		shape.setGradientBorder(borderWidth, ShaderConfig.createLinearGradientShaderConfig(angle, colors, offsets));
		if(paddingEnabled) {
			if(padding == null) {
				padding = new Rect();
			}
			padding.set(borderWidth, borderWidth, borderWidth, borderWidth);
		}
	}

	private int borderWidth;
	private ShaderConfig shaderConfig;

    public void setShadowProperties(
            KonySkin.ShadowProperties shadowProperties) {
        this.shadowProperties = shadowProperties;
    }

}
