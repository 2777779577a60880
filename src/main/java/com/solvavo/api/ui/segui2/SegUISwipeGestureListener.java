/*
 * Single-method callback that hands a LuaWidget and a LuaTable to its implementer.
 */
package com.solvavo.api.ui.segui2;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public interface SegUISwipeGestureListener {
    void onSwipeGestureListener(LuaWidget luaWidget, LuaTable luaTable);
}
