package app.bridge;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Callback that hands a widget and a parameter table to the receiver.
 */
public interface WidgetTableCallback {

    /**
     * Callback that receives a widget and a parameter table.
     *
     * @param callingWidget  The widget passed to the callback.
     * @param parameters     The parameter table passed to the callback.
     */
    void invoke(LuaWidget callingWidget, LuaTable parameters);
}
