package app.bridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;

/**
 * Draws a rounded or image-backed badge with text near the top-right corner of the host view.
 */
public class BadgeDrawer {
    private static final Context appContext = KonyMain.getAppContext();
    private String text;

    private View hostView;

    private KonySkin skin = null;
    // padding within badge
    private int padding = KonySkin.getScreenPixels(5);
    // margin outside of badge
    private int margin = KonySkin.getScreenPixels(2);
    private int cornerRadius = KonySkin.getScreenPixels(6);

    private Paint textPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private Drawable badgeImage;

    private int textAscent;
    private int textDescent;

    /**
     * Creates a badge drawer for the given view.
     *
     * @param target
     *   The view the badge is attached to
     */
    public BadgeDrawer(View target) {
        hostView = target;
        initPaints();
    }

    private final void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 12 is scaled by screen density so the text keeps the same physical size on every screen.
        textPaint.setTextSize(12 * appContext.getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.RED);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(2);
    }

    /**
     * Sets the badge text
     *
     * @param text
     *   the badge text
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setSkin(KonySkin skin) {
        this.skin = skin;
        if (null != skin) {
            // Badge image
            String imageUrl = skin.getImageFile();
            if (null != imageUrl) {
                badgeImage = KonySkin.getImageDrawable(imageUrl);
            }

            // Text size, color
            textPaint.setTextSize(skin.getTextSize() * appContext.getResources().getDisplayMetrics().density);
            textPaint.setColor(skin.getTextColor());

            // Fill color
            fillPaint.setColor(skin.getFillColor());

            // Stroke color, width
            strokePaint.setColor(skin.getStrokeColor());
            strokePaint.setStrokeWidth(skin.getStrokeWidth());
        }
    }

    /**
     * Draws a badge on the view's canvas.
     *
     * @param canvas
     *   the canvas of the view the badge is attached to
     */
    public void draw(Canvas canvas) {
        textAscent = (int) textPaint.ascent();
        textDescent = (int) textPaint.descent();

        float mTextWidth = textPaint.measureText(text);
        float mTextHeight = text.length();

        // just measuring, put the align at center
        textPaint.setTextAlign(Paint.Align.CENTER);

        drawBadge(canvas);
    }

    protected void drawBadge(Canvas canvas) {
        int right = hostView.getWidth();
        // The badge's top edge is the view's own top, even though the variable is named left.
        int left = 0;
        int mBGRectRight =right - margin;
        // The badge grows leftward from the right margin by the text width plus padding.
        int mBGRectLeft = mBGRectRight - (padding + measureWidth(text, textPaint));
        int mBGRectTop = left + margin;
        int mBGRectBottom = mBGRectTop + padding + measureHeight(text, textPaint);

        int mTextX = (mBGRectRight + mBGRectLeft) / 2;
        // The baseline is moved by the average of ascent and descent so the glyphs sit vertically
        // centred in the badge.
        int mTextY = (int) ((mBGRectTop + mBGRectBottom) / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));

        // Make sure text doesn't go outside the left of the parent view. If so, move to left-aligned text.
        if (mBGRectLeft < 0) {
            mBGRectLeft = margin;
            mTextX = padding + margin;
            textPaint.setTextAlign(Paint.Align.LEFT);
        }

        if (badgeImage != null) {
            badgeImage.setBounds(new Rect(mBGRectLeft, mBGRectTop, mBGRectRight, mBGRectBottom));
            badgeImage.draw(canvas);
        }
        else {
            RectF mBGRect = new RectF();
            mBGRect.set(mBGRectLeft, mBGRectTop, mBGRectRight, mBGRectBottom);
            canvas.drawRoundRect(mBGRect, cornerRadius, cornerRadius, fillPaint);
            // The stroke is drawn after the fill so the border stays visible.
            canvas.drawRoundRect(mBGRect, cornerRadius, cornerRadius, strokePaint);
        }

        canvas.drawText(text, mTextX, mTextY, textPaint);
    }

    public int measureHeight(String measureString, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(measureString, 0, measureString.length(), bounds);
        return bounds.height();
    }

    public int measureWidth(String measureString, Paint paint) {
        // Text of zero or one character is measured as two characters, so a single digit still
        // gets a minimum width.
        if(measureString.length()<=1){
          measureString="ab";
          
        }
        Rect bounds = new Rect();
        paint.getTextBounds(measureString, 0, measureString.length(), bounds);
        return bounds.width();
    }
}
