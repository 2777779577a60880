package com.solvavo.api.ui;

/**
 * Script widget of a label (shown by KonyLabel). Holds the property names the label view reports
 * its state under.
 */
public class LuaLabel extends LuaWidget {
    public static final String ATTR_LABEL_NUMBER_OF_LINES = "numberOfLines";
    public static final String ATTR_LABEL_INCLUDE_FONT_PADDING = "includeFontPadding";
    public static final String ATTR_TEXT_COPYABLE = "textCopyable";
    public static final String ATTR_TEXT_STYLE = "textStyle";
    public static final String ATTR_TEXT_LETTER_SPACING = "letterSpacing";
    public static final String ATTR_TEXT_LINE_SPACING = "lineSpacing";
    public static final String ATTR_TEXT_STRIKE_THROUGH = "strikeThrough";
    public static final String ATTR_TEXT_FONTMETRICS = "fontMetrics";
}
