/*
 * Lays children out in a horizontal row. Each child's X follows the previous sibling's right edge
 * plus margins, while Y is still resolved from the child's own vertical constraints against the
 * parent. Horizontal constraints become left and right margins rather than absolute positions. A
 * right-to-left variant works leftward from the parent's measured width.
 */
package com.solvavo.api.ui.flex;

import android.view.View;

public class FlexLayoutEngineHorizontalFlowImpl extends FlexLayoutEngineImpl {
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError|ClassNotFoundException unused) {
        }
    }

    @Override
    protected void determinePosition(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp, View previousSibling, long hPrefSize) {
        super.determinePosition(parent, child, lp, previousSibling, hPrefSize);
        // Unlike the free-form engine, left and right here record the child's margins, not its
        // distances to the parent's edges.
        if (lp.flexFrame != null) {
            lp.flexFrame.left = lp.frame.leftMargin;
            lp.flexFrame.top = lp.frame.y;
            lp.flexFrame.right = lp.frame.rightMargin;
            lp.flexFrame.bottom = parent.getFlexHeight() - (lp.frame.y + lp.frame.height);
            lp.flexFrame.centerX = lp.frame.leftMargin + (lp.frame.width / 2);
            lp.flexFrame.centerY = lp.frame.y + (lp.frame.height / 2);
        }
    }

    @Override
    protected void determineX(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp, View previousSibling, long preferredW) {
        // Here centerX yields a left margin, not an absolute position, because the row offset is
        // added afterwards.
        if (lp.centerX != 0x7FF8000000000000L) {
            lp.frame.leftMargin = (int) (KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerX, preferredW, parent.getFlexWidth()) - (lp.frame.width / 2));
        } else if (lp.left != 0x7FF8000000000000L) {
            lp.frame.leftMargin = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.left, preferredW, parent.getFlexWidth());
        }
        if (lp.right != 0x7FF8000000000000L) {
            lp.frame.rightMargin = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.right, preferredW, parent.getFlexWidth());
        }
        // Values are added to frame.x as it stands on entry. E.g. starting from 0, a previous
        // sibling with x 10, width 100 and right margin 5, plus this child's own left margin of 8,
        // gives x = 123.
        if (previousSibling != null) {
            KonyFlexLayout.LayoutParams previousLp = (KonyFlexLayout.LayoutParams) previousSibling.getLayoutParams();
            if (!(previousLp == null || previousLp.frame == null)) {
                lp.frame.x += previousLp.frame.x + previousLp.frame.width + previousLp.frame.rightMargin;
            }
        }
        lp.frame.x += lp.frame.leftMargin;
    }

    @Override
    protected void determineX_RightToLeft(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp, View previousSibling, long preferredW) {
        // Each child sits to the left of the previous one, separated by the previous child's left
        // margin and this child's right margin. E.g. measured width 300, width 100 and right
        // margin 10 give x 190. A next child with width 50 and right margin 5, after a previous
        // left margin of 0, gets x 135.
        if (previousSibling != null) {
            KonyFlexLayout.LayoutParams previousLp = (KonyFlexLayout.LayoutParams) previousSibling.getLayoutParams();
            if (!(previousLp == null || previousLp.frame == null)) {
                lp.frame.x = previousLp.frame.x - previousLp.frame.leftMargin;
            }
            lp.frame.x -= lp.frame.width + lp.frame.rightMargin;
            return;
        }
        lp.frame.x = parent.getFlexMeasuredWidth() - (lp.frame.width + lp.frame.rightMargin);
    }

    @Override
    protected void determineY(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp, View previousSibling, long preferredWH) {
        // Vertical placement matches the free-form engine: centerY, then top, then bottom.
        if (lp.centerY != 0x7FF8000000000000L) {
            lp.frame.y = (int) (KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerY, preferredWH, parent.getFlexHeight()) - (lp.frame.height / 2));
        } else if (lp.top != 0x7FF8000000000000L) {
            lp.frame.y = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.top, preferredWH, parent.getFlexHeight());
        } else if (lp.bottom == 0x7FF8000000000000L) {
            return;
        } else {
            lp.frame.y = (int) ((parent.getFlexHeight() - KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.bottom, preferredWH, parent.getFlexHeight())) - lp.frame.height);
        }
    }
}
