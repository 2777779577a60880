package com.solvavo.api.ui;

/**
 * Script widget of a map (shown by a KonyMap: KonyMapV2 or KonyHuaweiMap).
 */
public class LuaMap extends LuaWidget {
    public static final String ATTR_MAP_PROVIDER = "provider";
    public static final String ATTR_MAP_DEFAULT_PIN_IMAGE = "defaultPinImage";
    public static final String ATTR_MAP_SCREEN_LEVEL = "screenLevelWidget";
    public static final String ATTR_MAP_CALLOUT_WIDTH = "calloutWidth";
    public static final String PROP_SHOW_ZOOM_CONTROL = "showZoomControl";
    public static final String PROP_ZOOM_LEVEL = "zoomLevel";
    public static final String PROP_MAP_MODE = "mode";
    public static final String PROP_CALLOUT_VISIBILITY_STATE = "calloutVisibilityState";

    /** True when the map is a screen-level widget (it takes the form's whole screen). */
    public boolean isScreenLevel() {
        return Boolean.TRUE.equals(getTable(ATTR_MAP_SCREEN_LEVEL));
    }

    /** Lets go of the map's view when its form is destroyed. */
    public void destroy() {
        cleanup();
    }
}
