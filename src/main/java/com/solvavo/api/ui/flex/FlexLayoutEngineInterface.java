/*
 * Declares the layout engine contract. It holds the layout type codes and the NaN sentinel for
 * absent constraint values. It also declares entry points that lay out a whole parent, a single
 * child, or RecyclerView items through a layout manager.
 */
package com.solvavo.api.ui.flex;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.collectionview.KonyFlexLayoutManager;

import java.util.ArrayList;

public interface FlexLayoutEngineInterface {
    // Layout types; they decide how children are positioned and wrapped.
    public static final int FLEX_LAYOUT_TYPE_FREE_FORM = 1;
    public static final int FLEX_LAYOUT_TYPE_FLOW_HORIZONTAL = 2;
    public static final int FLEX_LAYOUT_TYPE_FLOW_VERTICAL = 3;
    public static final int FLEX_LAYOUT_TYPE_RESPONSIVE_GRID = 4;
    /**
     * Bit pattern of a double NaN; the engines compare constraint fields against it to tell an
     * absent value from a set one.
     */
    long NaN = 0x7FF8000000000000L;

    void performLayout(FlexLayoutParamsInterface params);
    void performLayout(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams lp);
    /**
     * Variant for a RecyclerView layout manager; it takes caches of rects and view sizes supplied
     * by the caller and returns an int array.
     */
    int[] performLayout(final KonyFlexLayoutManager layoutManager, final RecyclerView.Recycler recycler, final
    RecyclerView.State state, final Rect bounds,
                          ArrayList cachedRects, SparseArray viewSizeCache);
    /**
     * Takes the same inputs plus a first index, a target index and a cached height-range array.
     */
    int[] performLayoutForRange(final KonyFlexLayoutManager layoutManager, final RecyclerView.Recycler recycler, final
        RecyclerView.State state, final Rect bounds,
                                ArrayList cachedRects, SparseArray viewSizeCache, int firstIndex, int
                                targetIndex, int[] cachedLayoutHeightRange);
}
