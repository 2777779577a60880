package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Turns an event of a widget inside a segment row into the row's context (section and row index)
 * that the widget's script callback receives.
 */
public interface WidgetInSegUIEventListener {
    LuaTable onWidgetInSegUIEventOccured(View view, LuaContainer rowTemplate, boolean isLongPress);
}
