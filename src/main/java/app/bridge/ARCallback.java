package app.bridge;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Callbacks from the AR renderer back into the Lua widget layer.
 */
public interface ARCallback {
    void onMessage(LuaWidget.SegUISupportedWidgetType param, String message);
    void onWidgetAction(LuaWidget widget, WidgetDataHolder action, LuaTable extra);
}
