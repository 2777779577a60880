/*
 * Stacks a flex container's children vertically, one below the other, by overriding the base
 * engine's position hooks. determineY chains each view below the previous view's frame,
 * determineY_BottomToTop chains them upward from the measured bottom, and determineX places each
 * view inside its column by center, left or right. determinePosition then mirrors the resulting
 * frame into flexFrame edges and centers. All hooks rely on the previous view's frame having
 * already been computed.
 */
package com.solvavo.api.ui.flex;

import android.view.View;

public class FlexLayoutEngineVerticalFlowImpl extends FlexLayoutEngineImpl {
	
	static {
		try {
			// Tries once, at class initialization, to load a class by name; a missing class is
			// ignored.
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}
	
    @Override
    protected void determinePosition(final FlexLayoutParamsInterface flpi, final View view, final KonyFlexLayout.LayoutParams lp, final View lastView, final long unit) {
	
    	super.determinePosition(flpi, view, lp, lastView, unit);
    	if(lp.flexFrame != null) {
            // right is the space between the view's right edge and the container width, e.g. x 10
            // and width 80 in 300 give 210.
            lp.flexFrame.left = lp.frame.x;
            lp.flexFrame.top = lp.frame.topMargin;
            lp.flexFrame.right = flpi.getFlexWidth() - (lp.frame.x + lp.frame.width);
            lp.flexFrame.bottom = lp.frame.bottomMargin;
            lp.flexFrame.centerX = lp.frame.x + lp.frame.width/2;
            lp.flexFrame.centerY = lp.frame.topMargin + lp.frame.height/2;
    	}
    }

    // 9221120237041090560L marks a property as not set
    @Override
    protected void determineX(final FlexLayoutParamsInterface flpi, final View view, final KonyFlexLayout.LayoutParams lp, final View lastView, final long unit) {
        // centerX takes precedence over left, and left over right; if none is set, frame.x is left
        // unchanged.
        if (lp.centerX != 9221120237041090560L) {
            lp.frame.x = (int) (KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerX, unit, flpi.getFlexWidth()) - lp.frame.width/2);
        } else {
            if (lp.left != 9221120237041090560L) {
                lp.frame.x = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.left, unit, flpi.getFlexWidth());
            } else if (lp.right != 9221120237041090560L) {
                // Right-anchored: x is the container width minus the right inset and the view's
                // width.
                lp.frame.x = (int) (flpi.getFlexWidth() - KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.right, unit, flpi.getFlexWidth()) - lp.frame.width);
            }
        }
    }

    @Override
    protected void determineY(final FlexLayoutParamsInterface flpi, final View view, final KonyFlexLayout.LayoutParams lp, final View lastView, final long unit) {
        // centerY takes precedence over top; with neither set, topMargin keeps its prior value.
        if (lp.centerY != 9221120237041090560L) {
            lp.frame.topMargin = (int) (KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerY, unit, flpi.getFlexHeight()) - lp.frame.height/2);
        } else {
            if (lp.top != 9221120237041090560L) {
                lp.frame.topMargin = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.top, unit, flpi.getFlexHeight());
            }
        }

        if (lp.bottom != 9221120237041090560L) {
            lp.frame.bottomMargin = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.bottom, unit, flpi.getFlexHeight());
        }

        // frame.y is added to, not assigned, so it must start at 0. For example, a previous view
        // at y 20, height 50 and bottom margin 10, plus a top margin of 5, gives y = 85.
        if (lastView != null) {
            KonyFlexLayout.LayoutParams wrappedLp = (KonyFlexLayout.LayoutParams)(lastView.getLayoutParams());
            if (wrappedLp != null && wrappedLp.frame != null)
                lp.frame.y += wrappedLp.frame.y + wrappedLp.frame.height + wrappedLp.frame.bottomMargin;
        }
        lp.frame.y += lp.frame.topMargin;
    }

    @Override
	protected void determineY_BottomToTop(final FlexLayoutParamsInterface flpi, final View view, final KonyFlexLayout.LayoutParams lp, final View lastView, final long unit) {
        // Each later view is placed above the previous one: its y is the previous y minus that
        // view's top margin, minus this view's height and bottom margin.
        if (lastView != null) {
            KonyFlexLayout.LayoutParams wrappedLp = (KonyFlexLayout.LayoutParams)(lastView.getLayoutParams());
            if (wrappedLp != null && wrappedLp.frame != null)
                lp.frame.y = wrappedLp.frame.y - wrappedLp.frame.topMargin;
            lp.frame.y += -lp.frame.height - lp.frame.bottomMargin;
        } else {
            // The first view is anchored to the measured bottom, less its height and bottom
            // margin.
            lp.frame.y = flpi.getFlexMeasuredHeight() - (lp.frame.height + lp.frame.bottomMargin);
        }
	}
}
