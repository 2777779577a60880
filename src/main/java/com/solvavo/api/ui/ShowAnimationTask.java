/*
 * Records the widget's current index in the container's pending index list when the container
 * holds it. It then starts the widget's animation with a pre-draw listener built from this task.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

class ShowAnimationTask implements Runnable {
    final LayoutContainer container;
    final LuaWidget widget;
    final Object animConfig;

    ShowAnimationTask(LayoutContainer c, LuaWidget w, Object cfg) {
        container = c;
        widget = w;
        animConfig = cfg;
    }

    @Override
    public void run() {
        int widgetIndex = container.indexOfWidget(widget);
        if (widgetIndex != -1) {
            container.pendingIndexes.add(widgetIndex);
        }
        widget.setAnimationNow((LuaTable) animConfig, new ShowAnimationPreDrawListener(this));
    }
}
