package com.solvavo.api.ui.collectionview;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Measures children of a layout manager along its scrolling axis, like OrientationHelper, and
 * also across it (the "other" axis), which grid layouts need to place spans.
 */
public class CustomOrientationHelper {
    private final OrientationHelper main;
    private final OrientationHelper other;

    private CustomOrientationHelper(RecyclerView.LayoutManager layoutManager, boolean horizontal) {
        main = OrientationHelper.createOrientationHelper(layoutManager,
                horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
        other = OrientationHelper.createOrientationHelper(layoutManager,
                horizontal ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
    }

    /** The orientation is the grid layout manager's (KonyGridLayoutManager.HORIZONTAL or VERTICAL). */
    public static CustomOrientationHelper createOrientationHelper(RecyclerView.LayoutManager layoutManager, int orientation) {
        return new CustomOrientationHelper(layoutManager, orientation == KonyGridLayoutManager.HORIZONTAL);
    }

    public int getDecoratedStart(View view) {
        return main.getDecoratedStart(view);
    }

    public int getDecoratedEnd(View view) {
        return main.getDecoratedEnd(view);
    }

    public int getDecoratedMeasurement(View view) {
        return main.getDecoratedMeasurement(view);
    }

    public int getDecoratedMeasurementInOther(View view) {
        return main.getDecoratedMeasurementInOther(view);
    }

    public int getStartAfterPadding() {
        return main.getStartAfterPadding();
    }

    public int getEndAfterPadding() {
        return main.getEndAfterPadding();
    }

    public int getEnd() {
        return main.getEnd();
    }

    public int getTotalSpace() {
        return main.getTotalSpace();
    }

    public int getTotalSpaceChange() {
        return main.getTotalSpaceChange();
    }

    public void offsetChildren(int amount) {
        main.offsetChildren(amount);
    }

    public int getStartAfterPaddingInOther() {
        return other.getStartAfterPadding();
    }

    public int getTotalSpaceInOther() {
        return other.getTotalSpace();
    }
}
