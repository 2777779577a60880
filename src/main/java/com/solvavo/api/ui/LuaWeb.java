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
}
