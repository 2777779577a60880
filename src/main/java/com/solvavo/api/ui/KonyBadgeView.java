/*
 * Draws a rounded text badge in the top-right corner of a host view's canvas. setText must be
 * called before drawBadgeView, because drawing reads the text's width and length. drawBadgeView
 * refreshes the public size fields and the visibility flag, then hands off to onDrawBadgeText.
 * That method sizes the box from the text bounds and paints either a skin image or a filled and
 * stroked rounded rectangle behind the text. The three Paint objects are built once in the
 * constructor, and the skin, color and size setters change them in place.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;

public class KonyBadgeView {
    public static final String TAG = "KonyBadgeView";
    private int textPadding = KonySkin.getScreenPixels(5);
    private int margin = KonySkin.getScreenPixels(2);
    private int cornerRadius = KonySkin.getScreenPixels(6);
    private String text;
    private Drawable backgroundDrawable;
    private View hostView;
    private KonySkin skin = null;
    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private boolean visible = false;
    private int textAscent;
    private int textDescent;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_BACKGROUND_COLOR = Color.RED;
    /**
     * Refreshed by drawBadgeView from font metrics plus the setPadding values; the box actually
     * drawn is sized from text bounds plus textPadding instead.
     */
    public int badgeWidth;
    public int badgeHeight;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

	private final static Context appContext = KonyMain.getAppContext();



    public KonyBadgeView(View hostView) {
        this.hostView = hostView;
        initPaints();
    }

    private final void initPaints() {

        // Text
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Align.CENTER);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextSize(appContext.getResources().getDisplayMetrics().density * 12f);
        this.textPaint.setColor(DEFAULT_TEXT_COLOR);

        // Background
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Style.FILL_AND_STROKE);
        this.backgroundPaint.setColor(DEFAULT_BACKGROUND_COLOR);

        // Border
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Style.STROKE);
        this.borderPaint.setColor(DEFAULT_TEXT_COLOR);
        this.borderPaint.setStrokeWidth(2f);
    }

    public void drawBadgeView(Canvas canvas) {
        textAscent = (int) textPaint.ascent();
        textDescent = (int) textPaint.descent();
        // Ascent is negative, so descent minus ascent is the full line height; e.g. ascent -11,
        // descent 3 and padding 2 and 2 give 18.
        badgeHeight = textDescent - textAscent + paddingTop
                + paddingBottom;
        badgeWidth = (int) textPaint.measureText(text) + paddingLeft + paddingRight;
        // An empty string sets visible to false, but drawing still proceeds; text must be non-null
        // for measureText and length().
        visible = text.length() > 0;
        // onDrawBadgeText may switch to LEFT alignment when the badge overflows, so CENTER is
        // restored before every draw.
        this.textPaint.setTextAlign(Align.CENTER);
        onDrawBadgeText(canvas);
    }

    public String getText() {
        return text;
    }

    public int getTextHeight(String text, Paint textPaint) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public int getTextWidth(String text, Paint textPaint) {
        // Text of zero or one character is measured as "ab", so a single-digit badge gets the
        // width of two characters.
        if (text.length() <= 1) {
            text = "ab";
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    public boolean isShown() {
        return visible;
    }

    public void onDrawBadgeText(Canvas canvas) {

        int left, top, right, bottom;
        int textStartX, textStartY;

        // The box hangs from the host's top-right corner: its right edge sits margin pixels in
        // from the host width and it extends leftward by the text width plus textPadding.
        right = hostView.getWidth() - margin;
        top = margin;
        left = right - (getTextWidth(text, textPaint) + textPadding);
        bottom = top + (getTextHeight(text, textPaint) + textPadding);

        // Baseline that centers the glyphs vertically. Ascent is negative, so subtracting half of
        // descent plus ascent moves the baseline below the box center; e.g. top 2, bottom 30,
        // ascent -11 and descent 3 give 16 + 4 = 20.
        textStartY = (int) (((top + bottom) / 2) - (textPaint.descent() + textPaint.ascent()) / 2);
        textStartX = (right + left) / 2;

        //align text to left when middle not available
        if (left < 0) {
            left = margin;
            textStartX = left + textPadding;
            textPaint.setTextAlign(Align.LEFT);
        }

        // A skin background image replaces the painted shape; otherwise the fill goes first so the
        // border stroke stays on top.
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(new Rect(left, top, right, bottom));
            backgroundDrawable.draw(canvas);
        } else {

            RectF badgeDrawRect = new RectF();
            badgeDrawRect.set(left, top, right, bottom);

            canvas.drawRoundRect(badgeDrawRect, cornerRadius, cornerRadius, backgroundPaint);
            canvas.drawRoundRect(badgeDrawRect, cornerRadius, cornerRadius, borderPaint);
        }

        // draw the text
        canvas.drawText(text, (float) textStartX, (float) textStartY, textPaint);
    }

    public void setPadding(int[] padding) {
        this.paddingLeft = padding[0];
        this.paddingTop = padding[1];
        this.paddingRight = padding[2];
        this.paddingBottom = padding[3];
    }

    /**
     * A null skin only clears the stored reference and keeps the current paints; a skin without a
     * background image name also keeps any earlier drawable.
     */
    public void setSkin(KonySkin skin) {
        this.skin = skin;
        if (this.skin != null) {
            String backgroundImg = skin.getBackgroundImageFileName();
            if (backgroundImg != null) {
                backgroundDrawable = KonySkin.getImageDrawable(backgroundImg);
            }
            this.textPaint.setTextSize(this.skin.getFontSize() * appContext.getResources().getDisplayMetrics().density);
            this.textPaint.setColor(this.skin.getFontColor());
            this.backgroundPaint.setColor(this.skin.getBackgroundColor());
            this.borderPaint.setColor(this.skin.getBordercolor());
            this.borderPaint.setStrokeWidth(this.skin.getBorderWidth());
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textPaint.setColor(textColor);
        if (hostView != null) {
            hostView.invalidate();
        }
    }

    /**
     * Unlike initPaints and setSkin, the size is applied as raw pixels without density scaling.
     */
    public void setTextSize(int size) {
        this.textPaint.setTextSize((float) size);
        if (hostView != null) {
            hostView.requestLayout();
            hostView.invalidate();
        }
    }
}
