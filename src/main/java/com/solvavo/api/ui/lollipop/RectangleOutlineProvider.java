/*
 * Supplies a view outline that is the view's bounds shrunk by optional insets, with corners
 * rounded by the stored radius; a radius of 0 gives a plain rectangle.
 */
package com.solvavo.api.ui.lollipop;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RectangleOutlineProvider extends ViewOutlineProvider {

    int cornerRadius;
    private Rect insets;

    static {
        // Loads a runtime support class by name, if it is present
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public RectangleOutlineProvider(Rect insets, int radius) {
        this.insets = insets;
        this.cornerRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int width = view.getWidth();
        int height = view.getHeight();

        int left = 0;
        int top = 0;
        int bottom = height;
        int right = width;
        
        // Insets move each edge inward: a 200x100 view with insets 10, 5, 10, 5 gives the
        // rectangle 10, 5, 190, 95.
        if (insets != null) {
            left += insets.left;
            top += insets.top;
            right -= insets.right;
            bottom -= insets.bottom;
        }

        outline.setRoundRect(left, top, right, bottom, cornerRadius);
        // Zero alpha, as in CircleOutlineProvider, marks the outline as not opaque for shadow
        // drawing.
        outline.setAlpha(0.0f);
    }
}
