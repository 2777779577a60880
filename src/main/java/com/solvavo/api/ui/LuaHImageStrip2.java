package com.solvavo.api.ui;

/**
 * Script widget of a horizontal image strip (shown by KonyHImageStrip2).
 */
public class LuaHImageStrip2 extends LuaWidget {
    public static final String ATTR_H_IMAGESTRIP_SELECTED_INDEX = "selectedIndex";
}
