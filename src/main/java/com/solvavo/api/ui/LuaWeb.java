package com.solvavo.api.ui;

/**
 * Script widget of a browser (shown by KonyWeb).
 */
public class LuaWeb extends LuaWidget {
    public static final String ATTR_WEB_HTMLSTRING = "htmlString";
    public static final String ATTR_WEB_SCREEN_LEVEL_WIDGET = "screenLevelWidget";
    public static final String ATTR_WEB_ENABLE_ZOOM = "enableZoom";
    public static final String ATTR_WEB_DETECT_TEL_NUMBER = "detectTelNumber";
    public static final String ATTR_WEB_CLEAR_CANVAS = "clearCanvasBeforeLoading";

    /** True when the browser is a screen-level widget (it takes the form's whole screen). */
    public boolean isScreenLevel() {
        return Boolean.TRUE.equals(getTable(ATTR_WEB_SCREEN_LEVEL_WIDGET));
    }

    public boolean isScreenLevelBrowser() {
        return isScreenLevel();
    }
}
