package com.solvavo.api.ui;

/**
 * Script widget of an image gallery (shown by KonyImageGallery2).
 */
public class LuaImageGallery2 extends LuaWidget {
    public static final String PROP_GALLERY_SELECTED_INDEX = "selectedIndex";
}
