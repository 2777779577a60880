package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.nio.CharBuffer;

/**
 * Script widget of a text box: its view is a single-line KonyTextView2 with the text, skin,
 * placeholder, input mode (secure entry is the password mode) and maximum length. What the user
 * types is kept as the text property and sent to onTextChange, and the keyboard's done action
 * sends onDone, each with the text box, on the script thread. Holds the property names of the
 * text box and the helpers that keep a sensitive text as a char array inside RawBytes, so that it
 * never becomes a String that can't be cleared.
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

    public static final String ATTR_TEXTFIELD_PLACEHOLDER = "placeholder";
    public static final String ATTR_TEXTFIELD_MAX_TEXT_LENGTH = "maxTextLength";
    public static final String ATTR_TEXTFIELD_ON_TEXT_CHANGE = "onTextChange";
    public static final String ATTR_TEXTFIELD_ON_DONE = "onDone";

    private KonyTextView2 textView;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaTextField2(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getTextBox2Defaults());
    }

    public LuaTextField2(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        for (String key : new String[] {ATTR_TEXTFIELD_TEXT, ATTR_WIDGET_SKIN, ATTR_TEXTFIELD_PLACEHOLDER,
                ATTR_TEXTFIELD_TEXT_INPUT_MODE, ATTR_TEXTFIELD_SECURE_TEXT_ENTRY, ATTR_TEXTFIELD_MAX_TEXT_LENGTH,
                ATTR_TEXTFIELD_KEY_BOARD_STYLE, ATTR_TEXTFIELD_VIEWTYPE, ATTR_TEXTFIELD_ON_TEXT_CHANGE,
                ATTR_TEXTFIELD_ON_DONE}) {
            Object value = basicConfig.getTable(key);
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    /** The text box of a widget given to the text box library, or null when it is no text box. */
    public static LuaTextField2 getTextBoxObject(LuaWidget widget) {
        return widget instanceof LuaTextField2 ? (LuaTextField2) widget : null;
    }

    /** Keyboard of a numeric text box: the keyboard style is kept and shown; the option is not used. */
    public void setNumericKeyboardType(Object keyboardStyle, Object option) {
        setTable(ATTR_TEXTFIELD_KEY_BOARD_STYLE, keyboardStyle);
    }

    public void setAutoCapitalization(Object autoCapitalize) {
        setTable(ATTR_TEXTFIELD_AUTO_CAPITALIZE, autoCapitalize);
    }

    /** The empty model a clone starts from (createClone). */
    private LuaTextField2() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaTextField2());
    }

    @Override
    public String getType() {
        return "TextBox2";
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            textView = new KonyTextView2(KonyMain.getActContext(), 0);
            textView.enableTextField();
            // Given at once, so that asking whether the parent is a flex container while the view
            // is built gets the view and doesn't build another.
            shownView = textView.getView();
            widgetState = KONY_WIDGET_RESTORE;
            textView.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            for (String key : new String[] {ATTR_TEXTFIELD_TEXT, ATTR_TEXTFIELD_PLACEHOLDER,
                    ATTR_TEXTFIELD_TEXT_INPUT_MODE, ATTR_TEXTFIELD_SECURE_TEXT_ENTRY,
                    ATTR_TEXTFIELD_MAX_TEXT_LENGTH, ATTR_TEXTFIELD_KEY_BOARD_STYLE, ATTR_TEXTFIELD_AUTO_CAPITALIZE}) {
                Object value = super.getTable(key);
                if (value != LuaNil.nil) {
                    apply(key, value);
                    // apply(text) adds the watcher: it is added once the view is laid out, as each input
                    // type set till then makes Android set the same text again (no edit).
                    textView.removeTCListener(textWatcher);
                }
            }
            ((TextView) textView.getView()).setOnEditorActionListener(editActionKeyListener);
            if (isParentTypeFlex()) {
                textView.applyAll();
            } else {
                textView.applyLayout();
                shownView = textView.getViewObject();
            }
            textView.addTCListener(textWatcher);
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                textView.setWidgetVisibility(getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return shownView;
    }

    /** The done action of the keyboard sends onDone. */
    public final TextView.OnEditorActionListener editActionKeyListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                post(ATTR_TEXTFIELD_ON_DONE);
            }
            return false;
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LuaTextField2.super.setTable(ATTR_TEXTFIELD_TEXT, s.toString());
            post(ATTR_TEXTFIELD_ON_TEXT_CHANGE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /** Sends the event's function, when the script set one, with this text box to the script thread. */
    private void post(String event) {
        Object callback = super.getTable(event);
        if (!(callback instanceof Function)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = callback;
        Bundle data = new Bundle(3);
        data.putSerializable("key0", this);
        data.putSerializable("keepVKBOpen", true);
        msg.setData(data);
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    @Override
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || textView == null) {
            return;
        }
        if (!apply(key, value)) {
            super.setTable_internal(key, value);
        }
    }

    /** Shows a property of the text box on its view; false for a property that isn't its own. */
    private boolean apply(Object key, Object value) {
        if (ATTR_TEXTFIELD_TEXT.equals(key)) {
            textView.removeTCListener(textWatcher);
            if (value instanceof RawBytes) {
                textView.setText(getCharSequenceTextFromRawBytes((RawBytes) value));
            } else {
                textView.setText(value == null || value == LuaNil.nil ? "" : value.toString());
            }
            textView.addTCListener(textWatcher);
        } else if (ATTR_TEXTFIELD_PLACEHOLDER.equals(key)) {
            textView.setPlaceHolder(value == LuaNil.nil ? null : String.valueOf(value));
        } else if (ATTR_TEXTFIELD_TEXT_INPUT_MODE.equals(key)) {
            // The modes of the text input modes, as the text area sets them.
            String mode = String.valueOf(value);
            textView.setMode(LuaTextArea2.VAL_TEXTAREA_TEXT_MODE_NUMERIC.equals(mode) ? 1
                    : LuaTextArea2.VAL_TEXTAREA_TEXT_MODE_PASSWD.equals(mode) ? 0
                    : LuaTextArea2.VAL_TEXTAREA_TEXT_MODE_DATETIME.equalsIgnoreCase(mode) ? 3 : 2);
        } else if (ATTR_TEXTFIELD_SECURE_TEXT_ENTRY.equals(key)) {
            textView.setTextModePassword(Boolean.TRUE.equals(value));
        } else if (ATTR_TEXTFIELD_MAX_TEXT_LENGTH.equals(key)) {
            if (value instanceof Double) {
                textView.setMaxTextLengthAllowed(((Double) value).intValue());
            }
        } else if (ATTR_TEXTFIELD_KEY_BOARD_STYLE.equals(key)) {
            if (value instanceof Double) {
                textView.setTextInputKeyBoardStyle(((Double) value).intValue());
            }
        } else if (ATTR_TEXTFIELD_AUTO_CAPITALIZE.equals(key)) {
            if (value instanceof Double) {
                textView.setTextInputType(((Double) value).intValue());
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (textView != null) {
            textView.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (textView != null) {
            textView.removeTCListener(textWatcher);
            textView = null;
        }
        shownView = null;
        super.cleanup();
    }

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
