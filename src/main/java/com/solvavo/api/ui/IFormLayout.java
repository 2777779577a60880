/*
 * Contract for a form's root container. Callers add and remove child views, optionally at an
 * index, with layout params, or both. They also set layout type, orientation, scrolling, scroll
 * bars, fading edges and paging, and register state-change and scroll listeners. The root is
 * exposed through getView and the scrolling host through getScrollView.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.flex.KonyFlexLayout;

public interface IFormLayout {
    public void addWidget(final View widget, final ViewGroup.LayoutParams FlexParams);

    public void addWidget(final View widget);

    public void addWidget(final View widget, int index);

    public void addWidget(final View widget, int index, final ViewGroup.LayoutParams FlexParams);

    public void removeWidget(final View widget);

    public ViewGroup getView();

    public void setLayoutType(int layoutType);

    public void setFlexLayoutParams(final KonyFlexLayout.LayoutParams konyFlexLayoutParams);

    public void setStateChangeListener(KonyWidgetStateChangeListener widgetStateChangeListener);

    public void setEnableScrolling(boolean enableScrolling);

    public void setOrientation(int orientation);

    public void setVerticalScrollBarVisibility(boolean visibility);

    public void setDefaultUnit(long unit);

    /**
     * Two scrollToXY overloads exist: this one takes long coordinates plus an animate flag, while
     * the int overload below has no flag.
     */
    public void scrollToXY(long xValue, long yValue, boolean animate);

    public void scrollToXY(int x, int y);

    public void scrollToBeginning();

    public void scrollToEnd();

    public void setHorizontalScrollBarVisibility(boolean visibility);

    public void setScrollEventsListener(KonyFlexLayout.ScrollEvents scrollEventsListener);

    public void showFadingEdges(boolean showFadingEdges);

    public void setScrollDirection(int scrollDirection);

    public void setPagingEnabled(boolean pagingEnabled);

    public void createAsScrollContainer(boolean createAsScrollContainer);

    public ViewGroup getScrollView();

}
