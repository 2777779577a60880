/*
 * Shows an image clipped to a stored rectangle: setClipBounds records the rectangle and
 * invalidates, and onDraw clips the canvas to it before the normal image drawing.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ClippedImageView extends ImageView{

    /**
     * Starts empty, so until setClipBounds stores a rectangle the clip leaves nothing visible.
     */
    private final Rect clipRect = new Rect();


    public ClippedImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipRect(clipRect);
        super.onDraw(canvas);
    }

    public void setClipBounds(final int clipX, final int clipY,
                              final int clipWidth, final int clipHeight) {
        final Drawable drawable = getDrawable();
        // Without a drawable or a laid-out size, the previous rectangle stays in force.
        if (drawable == null)        return;

        int componentWidth = getWidth();
        int componentHeight = getHeight();

        // There is no need to process any further if component view does not have any height or width.
        if ((componentWidth <= 0) || (componentHeight <= 0))     return;

        this.clipRect.set(clipX, clipY , clipWidth , clipHeight);

        invalidate();

    }

}
