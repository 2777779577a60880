package com.solvavo.api.ui;

/**
 * Script widget of a horizontal image strip (shown by KonyHImageStrip).
 */
public class LuaHImageStrip extends LuaWidget {
    public static final String ATTR_H_IMAGESTRIP_SELECTED_INDEX = "selectedIndex";
}
