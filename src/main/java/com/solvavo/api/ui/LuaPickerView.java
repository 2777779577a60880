package com.solvavo.api.ui;

/**
 * Script widget of a picker view (shown by KonyPickerView).
 */
public class LuaPickerView extends LuaWidget {
}
