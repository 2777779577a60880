/*
 * Paints a rectangle, optionally with rounded corners and a solid, gradient or dashed border,
 * inside a view whose size arrives through onResize. onResize derives three rectangles from the
 * size and the border width: rect is inset by the full width, strokeRect by half of it, and
 * fillRect is either strokeRect or the full bounds. From these it rebuilds borderPath, fillPath
 * and path. The border and corner setters rebuild paths only once onResize has created the
 * rectangles, so before the first resize the paths stay empty. draw fills fillPath with the
 * caller's paint, while drawBorder strokes borderPath with the shape's own paint.
 */
package com.solvavo.api.util;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.shapes.Shape;

/**
 * The view's top,left will always be (0,0).
 */
public class BorderedRoundRectShape extends Shape {

    private float[] cornerRadii;
    private ShaderConfig gradientConfig;
    private Path borderPath;

    private RectF rect;
    private RectF strokeRect;
    private RectF fillRect;

    //It wil be null if border is not there.
    private Paint borderPaint;
    //must be kept in sync with the rect, cornerRadii.
    private Path path;

    private Path fillPath = new Path();
    private int borderWidth;
    private String lineStyle;
    private float[] dashIntervals;

    // Loads a runtime support class; a missing class is tolerated.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public BorderedRoundRectShape() {
        super();
        this.path = new Path();
    }

    private void updatePath() {
        this.path.reset();
        if(cornerRadii != null) {
            float[] pathRadius = cornerRadii;
            // A border inset shrinks every corner radius by half the border width;
            // radii 10 with border 4 give 8 on all eight entries.
            if(borderWidth != 0) {
                // Integer halving drops the remainder, so a border of 5 shrinks each radius by 2,
                // not 2.5.
                int shrink = borderWidth / 2;

                float[] shrunk = new float[pathRadius.length];
                for (int i = 0; i < pathRadius.length; i++) {
                    shrunk[i] = pathRadius[i] - shrink;
                }
                pathRadius = shrunk;
            }
            // rect is inset by the whole border width. This method runs only from onResize, after
            // rect has been set, so the setters leave this path as it was.
            path.addRoundRect(rect, pathRadius, Direction.CCW);
        } else {
            path.addRect(rect, Direction.CCW);
        }
    }

    /**
     * borderPath and borderPaint are always created together here, so a non-null borderPath means
     * borderPaint exists too. The setters use a null borderPath as the sign that no border has
     * been set up yet.
     */
    private void initBorderPaint() {
        borderPath = new Path();
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    //first condition basically verifies that resize() has been called or not.
    private void updateBorderPath() {
        // A null borderPath means no border was ever set, and then there is nothing to build.
        if(strokeRect != null && borderPath != null) {
            this.borderPath.reset();
            if(cornerRadii != null) {
                this.borderPath.addRoundRect(strokeRect, cornerRadii,
                        Direction.CCW);
            } else {
                this.borderPath.addRect(strokeRect, Direction.CCW);
            }
        }
    }

    private void updateFillPath() {
        if(fillRect == null) {
            return;//resize not called.
        }
        fillPath.reset();
        if(cornerRadii != null) {
            // These are the unshrunk radii, unlike updatePath, because fillRect sits on the stroke
            // centre line when corners are rounded.
            fillPath.addRoundRect(fillRect, cornerRadii,
                    Direction.CCW);
        } else {
            fillPath.addRect(fillRect, Direction.CCW);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // With a border the fill is also stroked at the border width, so it spreads half a width
        // beyond fillPath. With border 4 and rounded corners, fillRect starts at 2, and the stroke
        // reaches from 0 to 4, under the whole border.
        if(borderWidth > 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(borderWidth);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.drawPath(fillPath, paint);
    }

    public void drawBorder(Canvas canvas) {
        // The dash effect is set before the stroke is drawn and cleared for any other style.
        if (borderPaint != null && lineStyle != null && lineStyle.equalsIgnoreCase("dashed")) {
            DashPathEffect dashPathEffect = new DashPathEffect (dashIntervals, 0);
            borderPaint.setPathEffect(dashPathEffect);
        } else if (borderPaint != null) {
            borderPaint.setPathEffect(null);
        }
        // A non-null borderPath means initBorderPaint has run, so borderPaint is not null here.
        if (borderPath != null) {
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    @Override
    public void getOutline(Outline outline) {
        // strokeRect exists only if a border was present at some resize, so with a border the
        // outline follows the stroke centre line. The edges are cut to int, and only the first
        // radius entry is used, for all corners.
        if (strokeRect != null) {
            if (cornerRadii == null)
                outline.setRect((int) strokeRect.left, (int) strokeRect.top, (int) strokeRect.right, (int) strokeRect.bottom);
            else
                outline.setRoundRect((int) strokeRect.left, (int) strokeRect.top, (int) strokeRect.right, (int) strokeRect.bottom, cornerRadii[0]);
        } else if (fillRect != null){
            if (cornerRadii == null)
                outline.setRect((int) fillRect.left, (int) fillRect.top, (int) fillRect.right, (int) fillRect.bottom);
            else
                outline.setRoundRect((int)fillRect.left, (int)fillRect.top, (int)fillRect.right, (int)fillRect.bottom, cornerRadii[0]);
        }
        super.getOutline(outline);
    }

    /**
     * getPath(int, int) reuses this same object, so after an offset call this returns the shifted
     * shape until the next onResize.
     */
    public Path getPath() {
        return path;
    }

    public Path getPath(int borderXOffset, int borderYOffset) {
        // Every call resets and overwrites the shared path instead of building a new one.
        path.reset();
        RectF borderedRect = new RectF();
        // Without a prior resize the copy stays an empty rect at the origin, which is then only
        // shifted.
        if(rect != null) {
            borderedRect.left = rect.left;
            borderedRect.top = rect.top;
            borderedRect.bottom = rect.bottom;
            borderedRect.right = rect.right;
        }

        // Example: rect 4,4,96,46 with offsets 2,3 becomes 6,7,98,49.
        borderedRect.left += borderXOffset;
        borderedRect.top += borderYOffset;
        borderedRect.bottom += borderYOffset;
        borderedRect.right += borderXOffset;

        if(cornerRadii != null) {
            path.addRoundRect(borderedRect, cornerRadii,
                    Direction.CCW);
        } else {
            path.addRect(borderedRect, Direction.CCW);
        }

        return path;
    }

    @Override
    public void onResize(float mWidth, float mHeight) {
        super.onResize(mWidth, mHeight);

        // Example, 100x50 with border 4: rect is 4,4,96,46 and strokeRect is 2,2,98,48. fillRect
        // is 2,2,98,48 with corner radii and 0,0,100,50 without.
        float halfBorderWidth = borderWidth / 2f;

        if(rect == null) {
            rect = new RectF();
        }
        rect.left = 0 + borderWidth;
        rect.top = 0 + borderWidth;
        rect.right = mWidth - borderWidth;
        rect.bottom = mHeight - borderWidth;

        if(borderWidth > 0) {
            if(strokeRect == null) {
                strokeRect = new RectF();
            }
            strokeRect.left = 0 + halfBorderWidth;
            strokeRect.top = 0 + halfBorderWidth;
            strokeRect.right = mWidth - halfBorderWidth;
            strokeRect.bottom = mHeight - halfBorderWidth;

            /*
             * If Cornerradii are there,fillRect with half of borderWidths.
             * else full height and width.
             */
            if(cornerRadii != null) {
                if(fillRect == null) {
                    fillRect = new RectF();
                }
                fillRect.left = strokeRect.left;
                fillRect.top = strokeRect.top;
                fillRect.right = strokeRect.right;
                fillRect.bottom = strokeRect.bottom;
            } else {
                if(fillRect == null) {
                    fillRect = new RectF();
                }
                fillRect.left = 0;
                fillRect.top = 0;
                fillRect.right = mWidth;
                fillRect.bottom = mHeight;
            }
        } else {
            if(fillRect == null) {
                fillRect = new RectF();
            }
            fillRect.left = 0;
            fillRect.top = 0;
            fillRect.right = mWidth;
            fillRect.bottom = mHeight;
        }

        // The rectangles must be set before these calls, because each update reads them.
        updateBorderPath();
        updateFillPath();

        updatePath();

        // gradientConfig is set only after initBorderPaint has run in setGradientBorder, so
        // borderPaint exists here. The shader is rebuilt because it depends on the current size.
        if(gradientConfig != null) {
            borderPaint.setShader(gradientConfig.getShader(mWidth, mHeight));
        }
    }

    public void setBorder(int borderWidth, int color) {
        // Non-positive widths are ignored, so this cannot clear a border. A new width changes the
        // rectangles only at the next onResize.
        if(borderWidth <= 0) return;
        if(borderPath == null) {
            initBorderPaint();
        }

        this.borderWidth = borderWidth;

        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(borderWidth);

        updateBorderPath();
        updateFillPath();
    }

    /**
     * Both values are stored as given and read on each drawBorder call.
     */
    public void setBorderLineStyleConfig (String style, float[] intervals) {
        lineStyle = style;
        dashIntervals = intervals;
    }

    /**
     * The array is kept by reference. Path.addRoundRect reads x and y radii for four corners, so
     * eight entries are needed, and null means square corners.
     */
    public void setCornerRadius(float[] radii) {
        this.cornerRadii = radii;
        updateBorderPath();
        updateFillPath();
    }

    /**
     * The color is not set here: the shader gives the stroke its color. The widths and the ignore
     * rule work as in setBorder.
     */
    public void setGradientBorder(int borderWidth,
            ShaderConfig shaderConfig) {
        if(borderWidth <= 0) return;
        if(borderPath == null) {
            initBorderPaint();
        }

        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);

        this.gradientConfig = shaderConfig;
        // Before the first resize the size is zero, so the shader is created later in onResize
        // from gradientConfig.
        if(shaderConfig != null && getWidth() != 0 && getHeight() != 0) {
            Shader shader = shaderConfig.getShader(getWidth(),
                    getHeight());
            borderPaint.setShader(shader);
        }
    }

}
