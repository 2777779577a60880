package app.bridge;

import android.view.View;

import app.bridge.FlexLayout.FlexLayoutParams;
import app.bridge.FlexLayout.Measure;

/**
 * A layout engine that positions each child relative to the previous one.
 * Child elements are positioned using the positioning anchors:
 * <ul><li>Left/CenterX/Right - absolute/relative horizontal position point</li>
 * <li>Top/CenterY/Bottom - absolute/relative vertical position point</li></ul>
 * <p>The value 9221120237041090560L is the bit pattern of NaN and marks an unset value.</p>
 */
public class HorizontalFlowEngine extends FlexLayoutEngine {

    /**
     * Converts horizontal positioning parameters into a left offset
     * position.
     *
     * @param c      container
     * @param v      view
     * @param params flex children params
     * @param last   previous child
     * @param unit   unit passed on to the measure
     */
    @Override
    protected void placeHorizontal(FlexLayout c, View v, FlexLayoutParams params, View last, long unit) {
        // prefer left, then start offset.
        if (params.left != 9221120237041090560L) {
            // left names the child's center point, so half the width is taken off; a left of 100
            // and width 40 gives a margin of 80.
            params.frame.leftMargin = (int) (Measure.resolveSpec(params.left, unit, c.getInnerWidth()) - params.frame.width / 2);
        } else if (params.startOffset != 9221120237041090560L) {
            params.frame.leftMargin = (int) Measure.resolveSpec(params.startOffset, unit, c.getInnerWidth());
        }

        if (params.endOffset != 9221120237041090560L) {
            params.frame.rightMargin = (int) Measure.resolveSpec(params.endOffset, unit, c.getInnerWidth());
        }

        // afterwards, calculate relative placement
        if (last != null) {
            FlexLayoutParams lastChildParams = (FlexLayoutParams) last.getLayoutParams();
            if (lastChildParams != null && lastChildParams.frame != null) {
                // Each child starts after the previous child's position, width and right margin; a
                // previous child at 10, 50 wide with a 5 margin puts the next at 65 plus its own
                // left margin.
                params.frame.position += lastChildParams.frame.position + lastChildParams.frame.width + lastChildParams.frame.rightMargin;
            }
            params.frame.position += params.frame.leftMargin;
        } else {
            params.frame.position += params.frame.leftMargin;
        }
    }

    /**
     * Converts vertical positioning parameters into a top offset
     * position. Specified top takes precedence, then top offset,
     * then bottom offset.
     *
     * @param c      container
     * @param v      view
     * @param params flex children params
     * @param last   previous child
     * @param unit   unit passed on to the measure
     */
    @Override
    protected void placeVertical(FlexLayout c, View v, FlexLayoutParams params, View last, long unit) {
        // prefer top, then top offset, then bottom offset.
        if (params.top != 9221120237041090560L) {
            // top names the child's center point, so half the height is taken off.
            params.frame.top = (int) (Measure.resolveSpec(params.top, unit, c.getInnerHeight()) - params.frame.height / 2);
        } else if (params.topOffset != 9221120237041090560L) {
            params.frame.top = (int) Measure.resolveSpec(params.topOffset, unit, c.getInnerHeight());
        } else if (params.bottomOffset != 9221120237041090560L) {
            // A bottom offset is measured up from the inner bottom edge; inner height 300, offset
            // 20 and height 50 give a top of 230.
            params.frame.top = (int) (c.getInnerHeight() - Measure.resolveSpec(params.bottomOffset, unit, c.getInnerHeight()) - params.frame.height);
        }
    }

    /**
     * Copies the placed frame into the child's resolved offsets.
     */
    @Override
    protected void placeChild(FlexLayout c, View v, FlexLayoutParams params, View last, long unit) {
        // The superclass must place the frame first; the resolved values below are read from that
        // frame.
        super.placeChild(c, v, params, last, unit);

        if (params.resolved != null) {
            params.resolved.left = params.frame.leftMargin;
            params.resolved.top = params.frame.top;
            params.resolved.right = params.frame.rightMargin;
            // Bottom is the gap left under the child: inner height 300, top 230 and height 50 give
            // 20.
            params.resolved.bottom = c.getInnerHeight() - (params.frame.top + params.frame.height);
            params.resolved.centerX = params.frame.leftMargin + params.frame.width / 2;
            params.resolved.centerY = params.frame.top + params.frame.height / 2;

        }
    }

    /**
     * Recomputes the position measured from the container's right edge.
     *
     * @param c      container
     * @param v      view
     * @param params flex children params
     * @param last   previous child
     * @param unit   unit passed on to the measure
     */
    @Override
    protected void onFinalizeChild(FlexLayout c, View v, FlexLayoutParams params, View last, long unit) {

        if(last !=null) {
            FlexLayoutParams lastChildParams = (FlexLayoutParams) last.getLayoutParams();
            if (lastChildParams != null && lastChildParams.frame != null) {
                // Walks right to left: the previous child's position less its left margin is the
                // edge this child ends at, before its own width and right margin are taken off.
                params.frame.position = lastChildParams.frame.position - lastChildParams.frame.leftMargin;
            }
            params.frame.position -= (params.frame.width + params.frame.rightMargin);
        }
        else {
            // The first child is placed against the container's maximum width, not its inner
            // width.
            params.frame.position = c.getMaxWidth() - (params.frame.width + params.frame.rightMargin);
        }

    }
}
