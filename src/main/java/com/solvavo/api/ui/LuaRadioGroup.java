package com.solvavo.api.ui;

/**
 * Script widget of a radio button group (shown by KonyRadioGroup).
 */
public class LuaRadioGroup extends LuaWidget {
    public static final String ATTR_RADIOGROUP_ORIENTATION = "itemOrientation";
    public static final String ATTR_RADIOGROUP_ORIENTATION_VERTICAL = "vertical";
}
