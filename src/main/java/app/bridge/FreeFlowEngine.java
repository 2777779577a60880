/*
 * Lays out children of a flex container by absolute position rather than by flow. The two adjust
 * methods derive a missing width or height from two set anchors. The place methods then pick one
 * anchor to position the frame. placeChild runs the base placement, which calls into these
 * overrides, and copies the result back into flexFrame as left, top, right, bottom and centre
 * values. Each anchor is compared with the unset marker and resolved against the container's
 * content width or height.
 */
package app.bridge;

import android.view.View;

// 9221120237041090560L marks a measure that is not set.
public class FreeFlowEngine extends FlexLayoutEngine {
    @Override
    protected void adjustChildWidth(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams flexLayoutParams, long unit) {
        // Only an unset width is derived. CenterX wins over left, and left over right. CenterX
        // with neither left nor right, or left alone, leaves the width unchanged.
        if (flexLayoutParams.width == 9221120237041090560L) {
            if (flexLayoutParams.centerX != 9221120237041090560L) {
                int centerX = (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.centerX, unit, flexContainer.getContentWidth());
                if (flexLayoutParams.left != 9221120237041090560L) {
                    int left = (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.left, unit, flexContainer.getContentWidth());
                    // The centre is the midpoint, so the width is twice the gap. With centerX 100
                    // and left 40, (100-40)*2 = 120. A negative result is clamped to 0. 1073741824
                    // is MeasureSpec.EXACTLY.
                    int width = (centerX - left) * 2;
                    flexLayoutParams.frame.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, 1073741824);
                } else if (flexLayoutParams.right != 9221120237041090560L) {
                    // Converts the right inset into an x coordinate. With content width 300 and
                    // right 50, the right edge is 250. With centerX 200 the width is (250-200)*2 =
                    // 100.
                    int right = flexContainer.getContentWidth() - (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.right, unit, flexContainer.getContentWidth());
                    int width = (right - centerX) * 2;
                    flexLayoutParams.frame.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, 1073741824);
                }
            } else if (flexLayoutParams.left != 9221120237041090560L) {
                int left = (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.left, unit, flexContainer.getContentWidth());
                if (flexLayoutParams.right != 9221120237041090560L) {
                    int right = flexContainer.getContentWidth() - (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.right, unit, flexContainer.getContentWidth());
                    // With left 40 and right edge 250 the width is 210. Overlapping insets clamp
                    // to 0.
                    int width = right - left;
                    flexLayoutParams.frame.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, 1073741824);
                }
            }
        }
    }

    @Override
    protected void adjustChildSize(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams flexLayoutParams, long unit) {
        // Mirrors adjustChildWidth on the vertical axis. CenterY pairs with top or bottom,
        // otherwise top pairs with bottom, and only an unset height is derived.
        if (flexLayoutParams.height == 9221120237041090560L) {
            if (flexLayoutParams.centerY != 9221120237041090560L) {
                int centerY = (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.centerY, unit, flexContainer.getContentHeight());
                if (flexLayoutParams.top != 9221120237041090560L) {
                    int top = (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.top, unit, flexContainer.getContentHeight());
                    int height = (centerY - top) * 2;
                    flexLayoutParams.frame.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, 1073741824);
                } else if (flexLayoutParams.bottom != 9221120237041090560L) {
                    int bottom = flexContainer.getContentHeight() - (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.bottom, unit, flexContainer.getContentHeight());
                    int height = (bottom - centerY) * 2;
                    flexLayoutParams.frame.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, 1073741824);
                }
            } else if (flexLayoutParams.top != 9221120237041090560L) {
                int top = (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.top, unit, flexContainer.getContentHeight());
                if (flexLayoutParams.bottom != 9221120237041090560L) {
                    int bottom = flexContainer.getContentHeight() - (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.bottom, unit, flexContainer.getContentHeight());
                    int height = bottom - top;
                    flexLayoutParams.frame.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, 1073741824);
                }
            }
        }
    }

    @Override
    protected void placeHorizontal(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams flexLayoutParams, View prevChild, long unit) {
        // Anchors are tried in a fixed order: centerX, then left, then right. If none is set,
        // frame.left is left untouched. Frame.width must already hold the measured width, because
        // the centre and right cases subtract from it.
        if (flexLayoutParams.centerX != 9221120237041090560L) {
            flexLayoutParams.frame.left = (int) (FlexLayout.Measure.resolveSpec(flexLayoutParams.centerX, unit, flexContainer.getContentWidth()) - flexLayoutParams.frame.width / 2);
        } else if (flexLayoutParams.left != 9221120237041090560L) {
            flexLayoutParams.frame.left = (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.left, unit, flexContainer.getContentWidth());
        } else if (flexLayoutParams.right != 9221120237041090560L) {
            // With content width 300, right 50 and width 100, left = 300-50-100 = 150.
            flexLayoutParams.frame.left = (int) (flexContainer.getContentWidth() - FlexLayout.Measure.resolveSpec(flexLayoutParams.right, unit, flexContainer.getContentWidth()) - flexLayoutParams.frame.width);
        }
    }

    @Override
    protected void placeVertical(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams flexLayoutParams, View prevChild, long unit) {
        // Same priority as placeHorizontal: centerY, then top, then bottom, with frame.height
        // already measured.
        if (flexLayoutParams.centerY != 9221120237041090560L) {
            flexLayoutParams.frame.top = (int) (FlexLayout.Measure.resolveSpec(flexLayoutParams.centerY, unit, flexContainer.getContentHeight()) - flexLayoutParams.frame.height / 2);
        } else if (flexLayoutParams.top != 9221120237041090560L) {
            flexLayoutParams.frame.top = (int) FlexLayout.Measure.resolveSpec(flexLayoutParams.top, unit, flexContainer.getContentHeight());
        } else if (flexLayoutParams.bottom != 9221120237041090560L) {
            flexLayoutParams.frame.top = (int) (flexContainer.getContentHeight() - FlexLayout.Measure.resolveSpec(flexLayoutParams.bottom, unit, flexContainer.getContentHeight()) - flexLayoutParams.frame.height);
        }
    }

    @Override
    protected void placeChild(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams flexLayoutParams, View prevChild, long unit) {
        // The base placement runs first so the frame holds final coordinates before they are
        // copied.
        super.placeChild(flexContainer, child, flexLayoutParams, prevChild, unit);
        if (flexLayoutParams.flexFrame != null) {
            flexLayoutParams.flexFrame.left = flexLayoutParams.frame.left;
            flexLayoutParams.flexFrame.top = flexLayoutParams.frame.top;
            // Right and bottom are stored as insets from the far edge, not as coordinates. With
            // content width 300, left 150 and width 100, right = 50.
            flexLayoutParams.flexFrame.right = flexContainer.getContentWidth() - (flexLayoutParams.frame.left + flexLayoutParams.frame.width);
            flexLayoutParams.flexFrame.bottom = flexContainer.getContentHeight() - (flexLayoutParams.frame.top + flexLayoutParams.frame.height);
            flexLayoutParams.flexFrame.centerX = flexLayoutParams.frame.left + (flexLayoutParams.frame.width / 2);
            flexLayoutParams.flexFrame.centerY = flexLayoutParams.frame.top + (flexLayoutParams.frame.height / 2);
        }
    }
}
