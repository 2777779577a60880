package com.solvavo.api.ui;

/**
 * Script widget of a camera (shown by KonyVideoCamera).
 */
public class LuaCamera extends LuaWidget {
    public static final String ATTR_CAMERA_ACCESS_MODE = "accessMode";
    public static final String ATTR_CAMERA_ENABLE_OVERLAY = "enableOverlay";
    public static final String ATTR_CAMERA_ENABLE_PHOTO_CROP_FEATURE = "enablePhotoCropFeature";
    public static final String ATTR_CAMERA_FOCUS_MODE = "focusMode";

    /** The camera widget whose camera is open, or null. */
    public static KonyCamera getCameraWidget() {
        return KonyCamera.activeCamera;
    }
}
