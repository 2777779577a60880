package com.solvavo.api.ui.flex;

import android.view.View;

/**
 * Gives layout engines a container's flex and measured sizes, children, default unit, preferred
 * child sizes, alignment direction and per-child layout.
 */
public interface FlexLayoutParamsInterface {
    int getFlexHeight();

    int getFlexWidth();
    
    int getFlexMeasuredHeight();

    int getFlexMeasuredWidth();

    int getChildCount();

    long getDefaultUnit();

    View getChildAt(int index);
    
    int[] getPreferredSize(View view, KonyFlexLayout.LayoutParams wrappedLp);    

	boolean isChildAlign_RighttoLeft_OR_BottomtoTop();
	
	void doLayout(View view);
}
