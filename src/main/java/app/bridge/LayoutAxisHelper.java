package app.bridge;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hides the differences between a horizontal and a vertical layout so that
 * callers can measure and move children along a main axis and a cross axis.
 * The horizontal helper uses the width as main axis, the vertical helper the
 * height.
 */
public abstract class LayoutAxisHelper {
    /**
     * Starts at Integer.MIN_VALUE, a value no real measurement takes; no shown code reads or
     * writes it after construction.
     */
    private int cachedValue = Integer.MIN_VALUE;

    protected final RecyclerView.LayoutManager layoutManager;

    /**
     * The constructor is private, so helpers come only from horizontal() or vertical(), and the
     * anonymous subclasses there are the only implementations.
     */
    private LayoutAxisHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Returns a helper for the given orientation: 1 selects the horizontal
     * axis, 2 the vertical axis.
     *
     * @throws IllegalArgumentException for any other orientation
     */
    public static LayoutAxisHelper forOrientation(RecyclerView.LayoutManager layoutManager,
                                                  int orientation) {
        // Any orientation other than 1 or 2, including 0, throws instead of falling back to one
        // axis.
        switch(orientation) {
            case 1:
                return horizontal(layoutManager);
            case 2:
                return vertical(layoutManager);
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    public static LayoutAxisHelper horizontal(final RecyclerView.LayoutManager layoutManager) {
        return new LayoutAxisHelper(layoutManager) {

            @Override
            public int getEndAfterPadding() {
                // Right edge of the content area; with width 1080 and right padding 24 this gives
                // 1056.
                return layoutManager.getWidth() - layoutManager.getPaddingRight();
            }

            @Override
            public int getEnd() {
                return layoutManager.getWidth();
            }

            @Override
            public void offsetChildren(int amount) {
                layoutManager.offsetChildrenHorizontal(amount);
            }

            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getCrossStartPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                // The cast assumes every child carries RecyclerView.LayoutParams; other params
                // types throw ClassCastException.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Margins are added on top of the decorated width, so a 100 pixel view with 8
                // pixel margins on each side measures 116.
                return layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Adding the end margin and subtracting the start margin in getDecoratedStart
                // makes end minus start equal getDecoratedMeasurement.
                return layoutManager.getDecoratedRight(view) + lp.rightMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedLeft(view) - lp.leftMargin;
            }

            @Override
            public int getTotalSpace() {
                // Width 1080 with 24 pixels of padding on each side leaves 1032 along the main
                // axis; padding wider than the view gives a negative result.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft()
                        - layoutManager.getPaddingRight();
            }

            @Override
            public int getEndPadding() {
                // Despite its name this returns the padded cross axis size, the height minus top
                // and bottom padding, not a padding value.
                return layoutManager.getHeight() - layoutManager.getPaddingTop()
                        - layoutManager.getPaddingBottom();
            }

        };
    }

    public static LayoutAxisHelper vertical(final RecyclerView.LayoutManager layoutManager) {
        return new LayoutAxisHelper(layoutManager) {
            @Override
            public int getEndAfterPadding() {
                // Mirrors the horizontal helper with height and bottom padding in place of width
                // and right padding.
                return layoutManager.getHeight() - layoutManager.getPaddingBottom();
            }

            @Override
            public int getEnd() {
                return layoutManager.getHeight();
            }

            @Override
            public void offsetChildren(int amount) {
                layoutManager.offsetChildrenVertical(amount);
            }

            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getCrossStartPadding() {
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Height plus top and bottom margins, so a 200 pixel row with 10 pixel margins
                // measures 220.
                return layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredWidth(view)
                        + lp.leftMargin + lp.rightMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedBottom(view) + lp.bottomMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The top margin is subtracted so the start sits above the decorated top by the
                // margin.
                return layoutManager.getDecoratedTop(view) - lp.topMargin;
            }

            @Override
            public int getTotalSpace() {
                return layoutManager.getHeight() - layoutManager.getPaddingTop()
                        - layoutManager.getPaddingBottom();
            }

            @Override
            public int getEndPadding() {
                // Cross axis size for the vertical helper: the width minus left and right padding.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft()
                        - layoutManager.getPaddingRight();
            }
        };
    }

    /**
     * Returns the end of the view along the main axis, including its end margin.
     */
    public abstract int getDecoratedEnd(View view);

    /**
     * Returns the decorated size of the view along the main axis, including margins.
     */
    public abstract int getDecoratedMeasurement(View view);

    /**
     * Returns the decorated size of the view along the cross axis, including margins.
     */
    public abstract int getDecoratedMeasurementInOther(View view);

    /**
     * Returns the start of the view along the main axis, including its start margin.
     */
    public abstract int getDecoratedStart(View view);

    /**
     * Moves all children by the given amount along the main axis.
     */
    public abstract void offsetChildren(int amount);

    /**
     * Returns the end position of the layout in pixels, ignoring padding.
     */
    public abstract int getEnd();

    /**
     * Returns the end position of the layout in pixels, taking padding into
     * account.
     */
    public abstract int getEndAfterPadding();

    /**
     * Returns the start position after considering the paddings.
     */
    public abstract int getStartAfterPadding();

    /**
     * Returns the start padding of the cross axis.
     */
    public abstract int getCrossStartPadding();

    /**
     * Returns the space along the main axis, excluding padding.
     */
    public abstract int getTotalSpace();

    /**
     * Returns the space along the cross axis, excluding padding.
     */
    public abstract int getEndPadding();

    /**
     * @return 0 by default.
     */
    public int getOffset() {
        // No helper built here overrides this, so the offset is always 0.
        return 0;
    }
}
