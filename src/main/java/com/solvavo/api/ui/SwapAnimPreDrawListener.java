/*
 * Pre-draw hook for a widget swap: it starts the task's new child animating with the task's config
 * and a true flag, then removes itself from the container's observer. In the backup state it
 * returns false and stays registered.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

class SwapAnimPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final SwapAnimationEndListener listener;

    SwapAnimPreDrawListener(SwapAnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onPreDraw() {
        SwapWidgetTask task = listener.task;
        if (task.container.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return false;
        }
        ((LuaWidget)task.newChild).setAnimationNow((LuaTable) task.animConfig, null, true);
        ViewTreeObserver obs = listener.task.container.layoutView.getViewTreeObserver();
        obs.removeOnPreDrawListener(this);
        return false;
    }
}
