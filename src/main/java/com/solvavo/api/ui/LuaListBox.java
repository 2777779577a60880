package com.solvavo.api.ui;

/**
 * Script widget of a list box (shown by KonyListBox).
 */
public class LuaListBox extends LuaWidget {
    public static final String ATTR_LIST_APPLY_POPUP_SKIN = "applySkinsToPopup";
    public static final String ATTR_LIST_VIEW_TYPE = "viewType";
}
