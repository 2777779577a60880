package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Base of the widgets the scripts create: a script table that holds the widget's properties.
 */
public class LuaWidget extends LuaTable {
}
