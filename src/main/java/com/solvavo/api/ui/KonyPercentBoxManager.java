package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Keeps the children of a percent box at exactly their percentages of the box's width: when their
 * percentages (the layout weights) add up to less than 100, the rest of the width stays empty
 * instead of being shared out among them.
 */
public class KonyPercentBoxManager {
    private final KonyBoxLayout box;

    public KonyPercentBoxManager(KonyBoxLayout box) {
        this.box = box;
    }

    /** Sets the box's weight sum after its children changed. */
    public void updateBoxState() {
        float total = 0f;
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            if (child.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                total += ((LinearLayout.LayoutParams) child.getLayoutParams()).weight;
            }
        }
        box.setWeightSum(Math.max(100f, total));
    }
}
