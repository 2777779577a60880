/*
 * Lays out a container's visible children on a 12-column grid. buildHorizontalLines packs children
 * into rows by span plus left offset for the current orientation, and writes each child's width
 * and left offset as a percentage of the row. processChildren sizes and places each child after
 * the previous one in its row, then shifts rows down by the heights and vertical gutters above;
 * measureHeight reuses the packing to report a height. finalizeChildren recomputes each x from the
 * right edge and lays children out only when the container is reversed both ways, the case
 * processChildren skips.
 */
package app.bridge;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public class ResponsiveGridFlowEngine extends FlexLayoutEngine {

    /**
     * Set by every buildHorizontalLines call; getSpan and getOffset read it.
     */
    int orientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public void processChildren(FlexContainer flexContainer) {

        ArrayList<HorizontalLine> lines = buildHorizontalLines(flexContainer);

        int averageChildHeight;

        // total height of the lines placed so far
        int containerHeight = 0;

        for (HorizontalLine line : lines) {
            View prevChild = null;
            for (View child : line.children) {

                FlexLayout.FlexLayoutParams childFLP = (FlexLayout.FlexLayoutParams) child.getLayoutParams();

                // Leaves width, height and leftOffset alone, so the grid's width and offset
                // survive while stale min/max sizes, vertical offsets and margins do not.
                resetFlexParams(childFLP);

                // A fresh frame per pass is needed because placeHorizontal adds onto frame.x and
                // would otherwise build on the last layout's value.
                childFLP.frame = new FlexLayout.Frame();
                long unit = getUnit(flexContainer, child);

                resolveSizes(flexContainer, child, childFLP, unit);
                placeChild(flexContainer, child, childFLP, prevChild, unit);

                prevChild = child;

                // The row takes its tallest child's frame height, e.g. 40, 60 and 50 give 60.
                averageChildHeight = childFLP.frame.height ;
                if (line.height < averageChildHeight)
                    line.height = averageChildHeight;
            }


            // move the line's children below the previous lines
            for (View child : line.children) {

                FlexLayout.FlexLayoutParams childFLP = (FlexLayout.FlexLayoutParams) child.getLayoutParams();

                // frame.y arrives here without earlier rows' height. If placement left y at 8
                // (gutterY 8, no padding) and the first row is 60 high, second-row children get 8
                // + 68 = 76.
                childFLP.frame.y += containerHeight;
                // When reversed both ways, layout waits for finalizeChildren, which first
                // recomputes x.
                if (!((FlexLayout) flexContainer).isReverseBoth())
                    flexContainer.layoutChild(child);

            }

            int extraSpace = getGutterY(flexContainer);
            containerHeight += extraSpace + line.height;
        }
    }

    /**
     * Returns preferredHeight once isFixedSize holds for any visible child, and otherwise the
     * packed rows' height. A view that is not a FlexContainer gives 0.
     */
    public int measureHeight(View view, int preferredHeight) {
        int retVal = 0;
        if (view instanceof FlexContainer) {
            FlexContainer container = (FlexContainer) view;
            int childCount = container.getChildCount();
            for (int count = 0; count < childCount; count++) {
                View child = container.getChildAt(count);
                if (child.getVisibility() != View.GONE) {
                    FlexLayout.FlexLayoutParams childFLP;
                    long unit = getUnit(container, child);
                    childFLP = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
                    if (isFixedSize(childFLP, unit)) {
                        retVal = preferredHeight;
                        return retVal;
                    }
                }

            }
            retVal = computeContainerHeight((FlexContainer) view);
        }
        return retVal;
    }

    /**
     * Repeats processChildren's row sizing without placing children, then adds vertical padding.
     * Rows of 60 and 40, gutterY 8 and padding of 10 and 10 give 8+60+8+40+10+10 = 136. Each
     * child's frame is replaced as a side effect.
     */
    private int computeContainerHeight(FlexContainer flexContainer) {

        ArrayList<HorizontalLine> lines = buildHorizontalLines(flexContainer);
        int containerHeight = 0;
        int averageChildHeight;

        for (HorizontalLine line : lines) {
            for (View child : line.children) {

                FlexLayout.FlexLayoutParams childFLP = (FlexLayout.FlexLayoutParams) child.getLayoutParams();

                childFLP.frame = new FlexLayout.Frame();
                long unit = getUnit(flexContainer, child);

                resolveSizes(flexContainer, child, childFLP, unit);

                averageChildHeight = childFLP.frame.height ;

                if (line.height < averageChildHeight)
                    line.height = averageChildHeight;

            }

            int extraSpace = getGutterY(flexContainer);
            containerHeight += extraSpace + line.height;
        }

        // add vertical padding
        Rect computedPadding = ((FlexLayout) flexContainer).getComputedPadding();
        if (computedPadding != null) {

            containerHeight += computedPadding.top + computedPadding.bottom;
        }
        return containerHeight;
    }

    /**
     * Greedy packing: a child joins the row while the span plus offset total stays within 12.
     * Otherwise the row closes and pos-- retries the same child on a new row, and a child
     * exceeding 12 on its own takes an empty row alone. E.g. spans 6, 4 and 4 give rows [6, 4] and
     * [4]. GONE children are skipped, and the final row is always added, so no visible children
     * yield one empty row.
     */
    public ArrayList<HorizontalLine> buildHorizontalLines(FlexContainer flexContainer) {
        orientation = KonyMain.getAppContext()
                              .getResources()
                              .getConfiguration().orientation;
        ArrayList<HorizontalLine> lines = new ArrayList<>();
        int size = 0;
        int widthSpan, leftOffset;
        int count = flexContainer.getChildCount();
        HorizontalLine horizontalLine = new HorizontalLine();//first line
        for (int pos = 0; pos < count; pos++) {
            View child = flexContainer.getChildAt(pos);
            if (flexContainer.getChildAt(pos).getVisibility() != View.GONE) {

                widthSpan = getSpan(child);
                leftOffset = getOffset(child);

                if (size + widthSpan + leftOffset > 12) {
                    if (size == 0) {//current item is bigger than spec. so it must be palced in this line
                        setOffsetParam(child, leftOffset);
                        horizontalLine.addChild(child);
                    } else pos--;//decrement as current item doesn't fit in this line
                    size = 0;
                    lines.add(horizontalLine);
                    horizontalLine = new HorizontalLine();

                } else {
                    setOffsetParam(child, leftOffset);
                    horizontalLine.addChild(child);
                    size += (widthSpan + leftOffset);
                }
            }
        }
        lines.add(horizontalLine);
        return lines;
    }

    /**
     * Uses the landscape value for any orientation but portrait. As a side effect, it sets width
     * to span/12*100 through toUnitSpec with the fixed constant, so span 3 gives 25.0 and span 12
     * gives 100.0.
     */
    private int getSpan(View child) {
        FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
        int widthSpan;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) widthSpan = params.spanPortrait;
        else widthSpan = params.spanLandscape;
        Double percentage = (double) widthSpan;
        percentage /= 12.0;
        percentage *= 100.0;

        params.width = FlexLayout.Measure.toUnitSpec(percentage, 536870912L);

        return widthSpan;
    }

    private int getOffset(View child) {
        FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
        int leftOffset;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) leftOffset = params.offsetPortrait;
        else leftOffset = params.offsetLandscape;
        return leftOffset;
    }

    /**
     * Same conversion as the width: offset 2 becomes 16.67.
     */
    private void setOffsetParam(View child, int leftOffset) {
        Double offset = (double) leftOffset;
        offset /= 12.0;
        offset *= 100.0;
        FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
        params.leftOffset = FlexLayout.Measure.toUnitSpec(offset, 536870912L);
    }

    public class HorizontalLine {
        ArrayList<View> children = new ArrayList<>();
        public int height = 0;

        public void addChild(View child) {
            children.add(child);
        }
    }

    /**
     * Writes one constant into nine fields; placeHorizontal treats a leftOffset equal to that
     * constant as absent.
     */
    private void resetFlexParams(FlexLayout.FlexLayoutParams childFLP) {
        childFLP.minWidth = 9221120237041090560L;
        childFLP.maxWidth = 9221120237041090560L;
        childFLP.minHeight = 9221120237041090560L;
        childFLP.maxHeight = 9221120237041090560L;

        childFLP.topOffset = 9221120237041090560L;
        childFLP.bottomOffset = 9221120237041090560L;
        childFLP.rightOffset = 9221120237041090560L;
        childFLP.marginStart = 9221120237041090560L;
        childFLP.marginEnd = 9221120237041090560L;
    }

    /**
     * Rebuilding the rows rereads the orientation and rewrites width and leftOffset before each
     * child is finalized.
     */
    @Override
    public void finalizeChildren(FlexContainer flexContainer) {
        ArrayList<HorizontalLine> lines = buildHorizontalLines(flexContainer);

        for (HorizontalLine line : lines) {
            View prevChild = null;
            for (View child : line.children) {

                FlexLayout.FlexLayoutParams childFLP = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
                long unit = getUnit(flexContainer, child);

                onFinalizeChild(flexContainer, child, childFLP, prevChild, unit);

                // This is the opposite of processChildren's test, so the two methods never both
                // lay out the same child.
                if (((FlexLayout) flexContainer).isReverseBoth())
                flexContainer.layoutChild(child);

                prevChild = child;
            }
        }
    }

    private int getGutterY(FlexContainer flexContainer) {//gutter y
        return ((FlexLayout) flexContainer).getGutterY();
    }

    /**
     * Resolves the child's width against the container's inner width, less the gutter on both sides.
     *
     * @param flexContainer
     * @param child
     * @param childFLP
     * @param unit
     */
    @Override
    protected void applyWidth(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams childFLP, long unit) {
        // A width equal to the reset constant or -2 leaves the frame width untouched.
        if (childFLP.width != 9221120237041090560L && childFLP.width != -2L) {
            Rect computedPadding = ((FlexLayout) flexContainer).getComputedPadding();
            int containerWidth = flexContainer.getContentWidth();
            if (computedPadding != null) {
                containerWidth -= (computedPadding.left + computedPadding.right);
            }
            int measuredWidth = (int) FlexLayout.Measure.resolveSpec(childFLP.width, unit, containerWidth);
            //check if child requires to consume gutter in its width
            measuredWidth -= 2 * ((FlexLayout) flexContainer).getGutterX();
            // If resolveSpec gives 95 and gutterX is 5, the width is 85. Results below zero clamp
            // to 0, and frame.width stores the packed MeasureSpec.
            childFLP.frame.width = View.MeasureSpec.makeMeasureSpec(measuredWidth > 0 ? measuredWidth : 0, View.MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected void placeVertical(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams childFLP, View prevChild, long unit) {
        // All children of a row share this y; processChildren later adds the heights of earlier
        // rows.
        childFLP.frame.y = getGutterY(flexContainer);
        Rect computedPadding = ((FlexLayout) flexContainer).getComputedPadding();
        if (computedPadding != null) {
            childFLP.frame.y += computedPadding.top;
        }
    }

    @Override
    protected void placeHorizontal(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams childFLP, View prevChild, long unit) {
        // With gutterX 5, left padding 10 and no offset, the first child gets leftMargin 15 and x
        // 15. If the first child is 100 wide, a second child after it gets x = 15 + 100 + 5 + 5 =
        // 125. Left padding goes only to a row's first child, because later ones start from the
        // previous right edge.
        int containerWidth = flexContainer.getContentWidth();
        Rect computedPadding = ((FlexLayout) flexContainer).getComputedPadding();
        if (computedPadding != null) {
            containerWidth -= (computedPadding.left + computedPadding.right);
        }
        //check if child has leftOffset and resolve it
        int lOffset = 0;
        if (childFLP.leftOffset != 9221120237041090560L) {
            lOffset = (int) FlexLayout.Measure.resolveSpec(childFLP.leftOffset, unit, containerWidth);
        }
        int leftGutter = ((FlexLayout)flexContainer).getGutterX();
        childFLP.frame.leftMargin = leftGutter + lOffset;
        childFLP.frame.rightMargin = leftGutter;
        if (computedPadding != null && prevChild == null) {
            childFLP.frame.leftMargin += computedPadding.left;
        }
        if (prevChild != null) {
            FlexLayout.FlexLayoutParams flp = (FlexLayout.FlexLayoutParams) prevChild.getLayoutParams();
            if (flp != null && flp.frame != null) {
                childFLP.frame.x += (flp.frame.x + flp.frame.width + flp.frame.rightMargin);
            }
            childFLP.frame.x += childFLP.frame.leftMargin;
        } else {
            childFLP.frame.x += childFLP.frame.leftMargin;
        }
    }

    @Override
    protected void placeChild(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams childFLP, View prevChild, long unit) {
        // flexFrame copies the frame: bottom is what remains of the content height, and the
        // centers are midpoints. Content height 500, y 8 and height 60 give bottom 432 and centerY
        // 38. processChildren adds earlier rows' height to frame.y only after this returns, so
        // flexFrame top and bottom exclude it.
        super.placeChild(flexContainer, child, childFLP, prevChild, unit);
        if (childFLP.flexFrame != null) {
            childFLP.flexFrame.left = childFLP.frame.leftMargin;
            childFLP.flexFrame.top = childFLP.frame.y;
            childFLP.flexFrame.right = childFLP.frame.rightMargin;

            int innerHeight = flexContainer.getContentHeight();
            int leftOver = innerHeight - (childFLP.frame.y + childFLP.frame.height);
            childFLP.flexFrame.bottom = leftOver;

            childFLP.flexFrame.centerX = childFLP.frame.leftMargin + (childFLP.frame.width / 2);
            childFLP.flexFrame.centerY = childFLP.frame.y + (childFLP.frame.height / 2);

        }
    }

    /**
     * Places each row right to left. With inner width 400, right padding 10, width 100 and
     * rightMargin 5, the first x is 400 - 105 - 10 = 285. A second child of the same size, after
     * one with leftMargin 15, gets 285 - 15 - 105 + 10 = 175.
     */
    @Override
    protected void onFinalizeChild(FlexContainer flexContainer, View child, FlexLayout.FlexLayoutParams childFLP, View prevChild, long unit) {
        Rect computedPadding = ((FlexLayout) flexContainer).getComputedPadding();

        if (prevChild != null) {
            FlexLayout.FlexLayoutParams flp = (FlexLayout.FlexLayoutParams) prevChild.getLayoutParams();
            if (flp != null && flp.frame != null) {
                childFLP.frame.x = (flp.frame.x - flp.frame.leftMargin);
            }
            childFLP.frame.x -= (childFLP.frame.width + childFLP.frame.rightMargin);
            if (computedPadding != null) {
                childFLP.frame.x += computedPadding.right;
            }
        } else {
            childFLP.frame.x = (flexContainer.getInnerWidth() - (childFLP.frame.width + childFLP.frame.rightMargin));
            if (computedPadding != null) {
                childFLP.frame.x -= computedPadding.right;
            }
        }
    }

}
