/*
 * Pre-draw hook that starts the listener's widget animating with its stored config and then
 * unregisters itself. While the container is in the backup state it skips the animation, stays
 * registered, and returns false, which cancels that draw pass.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

class AnimPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final WidgetContainerListener listener;

    AnimPreDrawListener(WidgetContainerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onPreDraw() {
        if (listener.container.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return false;
        }
        listener.widget.setAnimationNow((LuaTable)listener.animConfig, null);
        ViewTreeObserver obs = listener.container.layoutView.getViewTreeObserver();
        obs.removeOnPreDrawListener(this);
        return false;
    }
}
