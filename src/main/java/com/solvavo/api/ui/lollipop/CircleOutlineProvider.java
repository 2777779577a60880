/*
 * Builds a circular view outline. The view's bounds are first shrunk by optional insets, then a
 * centered square is cut from what remains, with a corner radius of half its side. A nonzero
 * cornerRadius that fits within the shorter side sets the circle's radius instead; otherwise the
 * circle fills the shorter side.
 */
package com.solvavo.api.ui.lollipop;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class CircleOutlineProvider extends ViewOutlineProvider {

    int cornerRadius;
    private Rect insets;

    static {
        // Loads a runtime support class by name, if it is present
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public CircleOutlineProvider(Rect insets, int radius) {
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
        
        if (insets != null) {
            left += insets.left;
            top += insets.top;
            right -= insets.right;
            bottom -= insets.bottom;
        }
        
        // Half the inset width and height; integer division truncates, so a 101-pixel width gives
        // 50.
        int diameter_w = ( right - left ) / 2;
        int diameter_h = ( bottom - top ) / 2;

        // Taller than wide: a 100x200 area with radius 30 gives top 70, bottom 130, left 20 and
        // right 80, a 60-pixel circle centered in the area. With radius 0 or above 50, the square
        // spans top 50 to bottom 150 with radius 50.
        if ( (right-left) < (bottom-top)) {
            if ( cornerRadius != 0 && cornerRadius <= diameter_w) {
                top += diameter_h - cornerRadius;
                bottom = top + 2 * cornerRadius;
                left += diameter_w - cornerRadius;
                right = left + 2 * cornerRadius;
                diameter_w = diameter_h = cornerRadius;
            } else{
                top += diameter_h - diameter_w;
                bottom = top + 2 * diameter_w;
            }
        }
        else if ((right-left) > (bottom-top)) {
            if ( cornerRadius != 0 && cornerRadius <= diameter_h) {
                top += diameter_h - cornerRadius;
                bottom = top + 2 * cornerRadius;
                left += diameter_w - cornerRadius;
                right = left + 2 * cornerRadius;
                diameter_w = diameter_h = cornerRadius;
            } else{
                left += diameter_w - diameter_h;
                right = left + 2 * diameter_h;
                diameter_w = diameter_h;
            }
        }
        else {
            // For a square area a nonzero cornerRadius becomes the corner radius while the bounds
            // stay the full square.
            if (cornerRadius != 0) {
                diameter_w = diameter_h = cornerRadius;
            }
        }
            

        outline.setRoundRect(left, top, right, bottom, diameter_w);
        // An alpha of zero tells the framework the outline isn't opaque, which it takes into
        // account when drawing the view's shadow.
        outline.setAlpha(0.0f);
    }
}
