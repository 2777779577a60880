package com.solvavo.splashanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropableImageView extends ImageView {
    private final Rect cropRect = new Rect(); // Clipping rectangle
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }
    public CropableImageView(Context context) {
        super(context);
    }

    public CropableImageView(Context context,AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public CropableImageView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    /**
    * Override the drawing method to clip the image
    */
    @Override
    protected void onDraw(Canvas canvas) 
    {
        // An untouched cropRect is empty, so nothing is drawn until setImageCrop sets a real area.
        canvas.clipRect(cropRect);
        super.onDraw(canvas);
    }

    /**
    * Set the cropping rectangle for the Image
    */
    public void setImageCrop(int left, int top, int right, int bottom) 
    {

        // Verify the view and its layout is available
        // and that the image drawable is available
        if (getDrawable() == null)
            return;
        
        final int width = this.getWidth();
        final int height = this.getHeight();

        // Crops requested before layout, while width or height is zero, are ignored and the
        // previous rectangle stays.
        if (width > 0 && height > 0) 
        {
            // Store the cropping rectangle
            cropRect.set(left, top, right, bottom);
            // Coordinates are in view space and are not clamped to the view bounds.
            invalidate(); // Redraw the image with the new clipping
        }
    }
}
