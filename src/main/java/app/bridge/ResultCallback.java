/*
 * Receives a result and an error flag, optionally together with a Lua table.
 */
package app.bridge;

import com.solvavo.vm.LuaTable;

public interface ResultCallback {
    void onResult(final boolean isError, final Object result);

    void onResultWithTable(final boolean isError, final Object result, final LuaTable table);
}
