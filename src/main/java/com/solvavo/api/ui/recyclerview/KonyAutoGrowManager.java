package com.solvavo.api.ui.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of a segment that grows with its rows: measured without a height limit, the
 * segment takes the height of all its rows.
 */
public class KonyAutoGrowManager extends LinearLayoutManager {

    public KonyAutoGrowManager(Context context) {
        super(context);
    }

    /** Sets the segment's measured height to the sum of its laid out rows' heights. */
    public void shouldManuallyMeasure() {
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            height += getDecoratedMeasuredHeight(child);
        }
        setMeasuredDimension(getWidth() > 0 ? getWidth() : getMinimumWidth(), height);
    }
}
