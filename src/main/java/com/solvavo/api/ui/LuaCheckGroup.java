package com.solvavo.api.ui;

/**
 * Script widget of a check box group (shown by KonyCheckGroup).
 */
public class LuaCheckGroup extends LuaWidget {
    public static final String ATTR_CHECKGROUP_ORIENTATION = "itemOrientation";
    public static final String ATTR_CHECKGROUP_ORIENTATION_VERTICAL = "vertical";

    /** The group's view; null while none is made. */
    public KonyCheckGroup getKonyCheckGroup() {
        return (KonyCheckGroup) getWidget();
    }
}
