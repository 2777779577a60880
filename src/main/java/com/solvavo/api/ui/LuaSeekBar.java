package com.solvavo.api.ui;

/**
 * Script widget of a slider (shown by KonySeekBar).
 */
public class LuaSeekBar extends LuaWidget {
    public static final String ATTR_SEEKBAR_SELECTED_VALUE = "selectedValue";
    public static final String ATTR_SEEKBAR_LEFT_SKIN = "leftSkin";
    public static final String ATTR_SEEKBAR_RIGHT_SKIN = "rightSkin";
    public static final String ATTR_SEEKBAR_THUMB_IMAGE = "thumbImage";
}
