package com.solvavo.api.ui;

/**
 * Script widget of a button (shown by KonyButton).
 */
public class LuaButton extends LuaWidget {
    public static final String ATTR_BUTTON_DISPLAY_TEXT = "displayText";
}
