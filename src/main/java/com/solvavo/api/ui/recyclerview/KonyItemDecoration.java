/*
 * Draws a solid divider after each child of a RecyclerView and reserves room for it.
 * getItemOffsets adds dividerHeight below each item in a vertical list or to its right in a
 * horizontal one, and onDraw paints the divider in that gap across the parent's padded width or
 * height. The divider is gray by default and its thickness starts at 1 passed through
 * KonySkin.getScreenPixels.
 */
package com.solvavo.api.ui.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.KonySkin;

public class KonyItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    public static final int DEFAULT_DIVIDER_COLOR = Color.GRAY;
    private Drawable divider = new ColorDrawable(DEFAULT_DIVIDER_COLOR);
    private int dividerHeight = KonySkin.getScreenPixels(1);
    private int orientation;

    public KonyItemDecoration(Context context, int orientation) {
        setOrientation(orientation);
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    /**
     * A new drawable replaces the old one and is used from the next draw on.
     */
    public void setDividerColor(int dividerColor) {
        divider = new ColorDrawable(dividerColor);
    }

    /**
     * Any value other than the two list constants throws, so orientation is always one of them.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    /**
     * Example: a child whose bottom is 100 with a bottom margin of 4 and a dividerHeight of 2 gets
     * a divider from y 104 to 106, spanning the parent between its left and right padding.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Children with zero height get no divider drawn.
            if (child.getHeight() == 0) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Same as drawVertical turned sideways, placing the divider right after each child's right
     * margin, but it draws even for children with zero width.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Changes both the reserved offset and the drawn thickness, read on the next layout and draw.
     */
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

}
