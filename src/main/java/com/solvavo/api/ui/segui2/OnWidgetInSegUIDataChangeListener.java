package com.solvavo.api.ui.segui2;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Hears a change that the user or the script made to the data of a widget inside a segment row,
 * so that the segment writes it back to the row's data.
 */
public interface OnWidgetInSegUIDataChangeListener {
    void onWidgetDataChangeInSegUI(LuaWidget widget, SegUIWidgetDataChangeHolder holder);

    void onWidgetDataChangeInSegUI(LuaWidget widget, SegUIWidgetDataChangeHolder holder, LuaTable updatedProperties);

    void updateWidgetResetPropList(LuaWidget.SegUISupportedWidgetType widgetType, String key);
}
