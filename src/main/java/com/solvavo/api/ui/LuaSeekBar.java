package com.solvavo.api.ui;

/**
 * Script widget of a slider (shown by KonySeekBar).
 */
public class LuaSeekBar extends LuaWidget {
    public static final String ATTR_SEEKBAR_SELECTED_VALUE = "selectedValue";
    public static final String ATTR_SEEKBAR_LEFT_SKIN = "leftSkin";
    public static final String ATTR_SEEKBAR_RIGHT_SKIN = "rightSkin";
    public static final String ATTR_SEEKBAR_THUMB_IMAGE = "thumbImage";

    /** Set while an automation moves the slider. */
    public boolean fromAutomation = false;

    private android.widget.SeekBar.OnSeekBarChangeListener seekbarlistener;

    /** The listener of the slider's view; null while none is made. */
    public android.widget.SeekBar.OnSeekBarChangeListener getSeekbarlistener() {
        return seekbarlistener;
    }
}
