/*
 * Starts a swap by animating the old widget with the shared config at half the configured
 * duration. It attaches an end listener that receives this task and a separate table holding the
 * user's end callback. That callback is cleared from the config's own callback table, so only the
 * separate table carries it.
 */
package com.solvavo.api.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

class SwapWidgetTask implements Runnable {
    final LayoutContainer container;
    final Object animConfig;
    final LuaWidget oldWidget;
    final Object newChild;
    final int newIndex;

    SwapWidgetTask(LayoutContainer ctr, Object cfg, LuaWidget oldWidget, Object newChild, int newIndex) {
        this.container = ctr;
        this.animConfig = cfg;
        this.oldWidget = oldWidget;
        this.newChild = newChild;
        this.newIndex = newIndex;
    }

    @Override
    public void run() {
        // Type 1 converts the duration to a Double, or gives null when it doesn't convert.
        Object animDurationObj = CommonUtil.convertToType(
                ((LuaTable)animConfig).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION),
                1
        );
        if (animDurationObj != null && animDurationObj != LuaNil.nil) {
            // The config is edited in place, so 2.0 becomes 1.0 for every later reader of this
            // table, including the new child's animation.
            double newDuration = ((Double) animDurationObj) / 2;
            ((LuaTable)animConfig).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, newDuration);
        }

        // The table stays empty when no callbacks are registered, so the end listener always
        // receives a table.
        LuaTable animCallbacks = new LuaTable();
        Object animCallbackObj = ((LuaTable)animConfig).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        if (animCallbackObj != null && animCallbackObj != LuaNil.nil) {
            // Save the user registered listener and then clear it in the animation definition
            Object endFuncObj = ((LuaTable)animCallbackObj).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
            animCallbacks.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, endFuncObj);
            ((LuaTable)animCallbackObj).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }

        oldWidget.setAnimationNow((LuaTable) animConfig, new SwapAnimationEndListener(this, animCallbacks));
    }
}
