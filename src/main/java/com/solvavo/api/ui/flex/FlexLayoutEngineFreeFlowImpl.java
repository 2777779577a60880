/*
 * Resolves free-form child geometry, where each child is placed only by its own constraints
 * against the parent and independently of its siblings. When no explicit flex size is given, width
 * and height are derived from pairs of constraints. X and Y are then chosen from the center, the
 * leading edge or the trailing edge, in that order of precedence. determinePosition calls the base
 * implementation, then writes the resolved edges and centers into flexFrame when one exists. A
 * constraint field that equals the NaN bit pattern counts as absent.
 */
package com.solvavo.api.ui.flex;

import android.view.View;

public class FlexLayoutEngineFreeFlowImpl extends FlexLayoutEngineImpl {
    static {
        // A missing class is caught and ignored here, so it does not stop this class from
        // initializing.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError|ClassNotFoundException unused) {
        }
    }

    @Override
    protected void determineImplicitHeight(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp, long preferredH) {
        // Height is derived only when no explicit height is set. centerY with top gives twice
        // their gap, centerY with bottom gives twice the gap from centerY to the bottom edge, and
        // top with bottom gives the space between them. Any other combination leaves the frame
        // untouched.
        if (lp.flexHeight == 0x7FF8000000000000L) {
            int height = 0;
            if (lp.centerY != 0x7FF8000000000000L) {
                int centerYInPx = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerY, preferredH, parent.getFlexHeight());
                if (lp.top != 0x7FF8000000000000L) {
                    // E.g. centerY 200px and top 50px give a height of (200 - 50) * 2 = 300.
                    height = ((centerYInPx - ((int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.top, preferredH, parent.getFlexHeight()))) * 2);
                } else if (lp.bottom == 0x7FF8000000000000L) {
                    return;
                } else {
                    height = ((parent.getFlexHeight() - ((int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.bottom, preferredH, parent.getFlexHeight()))) - centerYInPx) * 2;
                }
            } else if (lp.top == 0x7FF8000000000000L) {
                return;
            } else {
                int topY = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.top, preferredH, parent.getFlexHeight());
                if (lp.bottom == 0x7FF8000000000000L) {
                    return;
                }
                // E.g. parent height 400, top 50 and bottom 100 give 400 - 100 - 50 = 250.
                height = (parent.getFlexHeight() - ((int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.bottom, preferredH, parent.getFlexHeight()))) - topY;
            }
            // Constraints that cross, such as a top below the bottom edge, give a negative size,
            // which is clamped to zero.
            if (height <= 0) {
                height = 0;
            }
            // The child must take exactly this height.
            lp.frame.height = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected void determineImplicitWidth(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp, long preferredW) {
        // Mirrors determineImplicitHeight on the horizontal axis, using centerX, left and right
        // against the parent's flex width.
        if (lp.flexWidth == 0x7FF8000000000000L) {
            int width = 0;
            if (lp.centerX != 0x7FF8000000000000L) {
                int centerXInPx = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerX, preferredW, parent.getFlexWidth());
                if (lp.left != 0x7FF8000000000000L) {
                    width = ((centerXInPx - ((int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.left, preferredW, parent.getFlexWidth()))) * 2);
                } else if (lp.right == 0x7FF8000000000000L) {
                    return;
                } else {
                    width = ((parent.getFlexWidth() - ((int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.right, preferredW, parent.getFlexWidth()))) - centerXInPx) * 2;
                }
            } else if (lp.left == 0x7FF8000000000000L) {
                return;
            } else {
                int leftX = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.left, preferredW, parent.getFlexWidth());
                if (lp.right == 0x7FF8000000000000L) {
                    return;
                }
                width = (parent.getFlexWidth() - ((int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.right, preferredW, parent.getFlexWidth()))) - leftX;
            }
            if (width <= 0) {
                width = 0;
            }
            lp.frame.width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected void determinePosition(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp, View previousSibling, long preferredWH) {
        super.determinePosition(parent, child, lp, previousSibling, preferredWH);
        // flexFrame is optional; when present it receives distances measured from each side of the
        // parent. E.g. parent width 300, x 20 and width 100 give right 180 and centerX 70.
        if (lp.flexFrame != null) {
            lp.flexFrame.left = lp.frame.x;
            lp.flexFrame.top = lp.frame.y;
            lp.flexFrame.right = parent.getFlexWidth() - (lp.frame.x + lp.frame.width);
            lp.flexFrame.bottom = parent.getFlexHeight() - (lp.frame.y + lp.frame.height);
            lp.flexFrame.centerX = lp.frame.x + (lp.frame.width / 2);
            lp.flexFrame.centerY = lp.frame.y + (lp.frame.height / 2);
        }
    }

    @Override
    protected void determineX(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp, View previousSibling, long preferredW) {
        // Precedence is centerX, then left, then right; with none set, frame.x keeps its previous
        // value. The center and right cases read frame.width, so the width has to be resolved
        // before this runs. E.g. centerX 150 and width 100 give x 100.
        if (lp.centerX != 0x7FF8000000000000L) {
            lp.frame.x = (int) (KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerX, preferredW, parent.getFlexWidth()) - (lp.frame.width / 2));
        } else if (lp.left != 0x7FF8000000000000L) {
            lp.frame.x = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.left, preferredW, parent.getFlexWidth());
        } else if (lp.right == 0x7FF8000000000000L) {
            return;
        } else {
            // E.g. parent width 300, right 20 and width 100 give x 180.
            lp.frame.x = (int) ((parent.getFlexWidth() - KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.right, preferredW, parent.getFlexWidth())) - lp.frame.width);
        }
    }

    @Override
    protected void determineY(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp, View previousSibling, long preferredWH) {
        // Uses the same precedence on the vertical axis (centerY, then top, then bottom) and reads
        // frame.height for the center and bottom cases.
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
