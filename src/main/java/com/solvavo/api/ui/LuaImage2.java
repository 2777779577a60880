package com.solvavo.api.ui;

/**
 * Script widget of an image (shown by KonyImage2).
 */
public class LuaImage2 extends LuaWidget {
    public static final String ATTR_IMAGE_SOURCE = "src";
    public static final String ATTR_IMAGE_SCALE_MODE = "imageScaleMode";
    public static final String ATTR_IS_IMAGE_ATTACHED = "isImageAttached";
}
