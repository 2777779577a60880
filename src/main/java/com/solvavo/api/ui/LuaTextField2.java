package com.solvavo.api.ui;

import android.text.Editable;

import com.solvavo.api.io.RawBytes;

import java.nio.CharBuffer;

/**
 * Script widget of a text box (shown by KonyTextView2). Holds the property names of the text box
 * and the helpers that keep a sensitive text as a char array inside RawBytes, so that it never
 * becomes a String that can't be cleared.
 */
public class LuaTextField2 extends LuaWidget {
    public static final String ATTR_TEXTFIELD_TEXT = "text";
    public static final String ATTR_TEXTFIELD_TEXT_INPUT_MODE = "textInputMode";
    public static final String ATTR_TEXTFIELD_KEY_BOARD_STYLE = "keyBoardStyle";
    public static final String ATTR_TEXTFIELD_SECURE_TEXT_ENTRY = "secureTextEntry";
    public static final String ATTR_TEXTFIELD_AUTO_CAPITALIZE = "autoCapitalize";
    public static final String ATTR_TEXTFIELD_CONTAINER_HEIGHT_MODE = "containerHeightMode";
    public static final String ATTR_TEXTFIELD_AUTO_FILTER = "autoFilter";
    public static final String ATTR_TEXTFIELD_VIEWTYPE = "viewType";
    public static final String ATTR_TEXTFIELD_CURSOR_START = "startIndex";
    public static final String ATTR_TEXTFIELD_CURSOR_STOP = "endIndex";
    /** View type of a text box shown as a search box. */
    public static final String VAL_TEXTFIELD_VIEWTYPE_SEARCH = "search";

    public boolean isSearchBox() {
        return VAL_TEXTFIELD_VIEWTYPE_SEARCH.equals(getTable(ATTR_TEXTFIELD_VIEWTYPE));
    }

    /** The chars of an edited text, copied out without making a String. */
    public static char[] getCharArrayFromEditable(Editable editable) {
        char[] chars = new char[editable.length()];
        editable.getChars(0, editable.length(), chars, 0);
        return chars;
    }

    /** Replaces the chars held by the RawBytes (the previous ones are overwritten by it). */
    public static void updateCharArrayOfRawBytes(RawBytes rawBytes, char[] chars) {
        rawBytes.setCharArray(chars);
    }

    public static void updateCharArrayOfRawBytes(RawBytes rawBytes, Editable editable) {
        rawBytes.setCharArray(getCharArrayFromEditable(editable));
    }

    /** The text of the RawBytes as a CharSequence over its chars, not as a String. */
    public static CharSequence getCharSequenceTextFromRawBytes(RawBytes rawBytes) {
        char[] chars = rawBytes.getCharArray();
        return chars == null ? "" : CharBuffer.wrap(chars);
    }

    public static String getStringTextFromRawBytes(RawBytes rawBytes) {
        char[] chars = rawBytes.getCharArray();
        return chars == null ? "" : new String(chars);
    }
}
