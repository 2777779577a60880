package app.bridge;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Hears a change to a widget inside a collection row (its data or a property), so that the row
 * data can follow it.
 */
public interface WidgetDataChangeListener {
    void onMessage(LuaWidget.SegUISupportedWidgetType param, String message);
    void onWidgetAction(LuaWidget widget, WidgetDataHolder action, LuaTable extra);
}
