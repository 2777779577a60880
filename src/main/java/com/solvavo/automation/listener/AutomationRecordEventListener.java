/*
 * Single callback contract through which recorded automation events are handed on as a map plus a
 * Lua table.
 */
package com.solvavo.automation.listener;

import com.solvavo.vm.LuaTable;

import java.util.HashMap;

public interface AutomationRecordEventListener {
    public abstract void recordEvent(HashMap eventMap, LuaTable wData);
}
