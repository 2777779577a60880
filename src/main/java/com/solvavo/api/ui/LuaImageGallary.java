package com.solvavo.api.ui;

/**
 * Script widget of an image gallery (shown by KonyImageGallery).
 */
public class LuaImageGallary extends LuaWidget {
    public static final String PROP_GALLERY_FOCUSED_INDEX = "focusedIndex";
}
