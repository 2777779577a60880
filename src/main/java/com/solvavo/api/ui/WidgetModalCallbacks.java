package com.solvavo.api.ui;

/**
 * A widget view that reports its state changes (scroll offsets, measured sizes, selections) back
 * to its script widget through the listener it is given.
 */
public interface WidgetModalCallbacks {

    public void setStateChangeListener(KonyWidgetStateChangeListener listener);
}
