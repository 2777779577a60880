/*
 * Backs a multi-line text input widget driven from Lua script. Property values live in the
 * inherited table, and a native text view is built from them only when getWidget runs while the
 * widget is in the BACKUP state. Writes go through setTable, which stores the value and, once the
 * view exists (RESTORE), hands it to setPropertyOnMainThread. cleanup copies the view's text back
 * into the table, or wipes it for sensitive text, and returns the widget to BACKUP. Text changes,
 * focus gain and loss, keyboard show and hide, and the back key become Android Messages carrying
 * the callback and this widget, sent to the Lua handler. Sensitive text is kept in RawBytes char
 * buffers instead of Strings, and inside a segment each edit is also reported to the segment's
 * data-change listener.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.segui2.OnWidgetInSegUIDataChangeListener;
import com.solvavo.api.ui.segui2.SegUIWidgetDataChangeHolder;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.automation.vm.KonyAutomationVM;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

/**
 * Relies on LuaWidget for the list and map tables, widgetState, parent, the segment event listener
 * and konyWidget. No view exists until createTextView runs.
 */
public class LuaTextArea2 extends LuaWidget {

    /**
     * Text input mode values read by setTextInputMode. The three one-letter values are matched by
     * identity after interning, and datetime is matched without regard to case.
     */
    public static final String VAL_TEXTAREA_TEXT_MODE_DATETIME = "datetime";
    public static final String VAL_TEXTAREA_TEXT_MODE_DEFAULT = "A";
    public static final String VAL_TEXTAREA_TEXT_MODE_NUMERIC = "N";
    public static final String VAL_TEXTAREA_TEXT_MODE_PASSWD = "P";

    private static final String TAG = "LuaTextArea2";

    /**
     * Property keys. setTable, getTable and setTable_internal compare interned keys to these
     * fields with ==, which matches only while each field still holds its string literal, because
     * Java interns literals.
     */
    public static String ATTR_TEXTAREA_TEXT = "text";
    public static String ATTR_TEXTAREA_MAX_TEXT_LENGTH = "maxTextLength";
    public static String ATTR_TEXTAREA_TEXT_INPUT_MODE = "textInputMode";
    public static String ATTR_TEXTAREA_PLACEHOLDER = "placeholder";
    public static String ATTR_TEXTAREA_KEY_BOARD_STYLE = "keyBoardStyle";
    public static String ATTR_TEXTAREA_SECURE_TEXT_ENTRY = "secureTextEntry";
    public static String ATTR_TEXTAREA_AUTO_CAPITALIZE = "autoCapitalize";
    public static String ATTR_TEXTAREA_ON_DONE = "onDone";
    public static String ATTR_TEXTAREA_ON_TEXT_CHANGE = "onTextChange";
    public static String ATTR_TEXTAREA_NUMBER_OF_VISIBLE_LINES = "numberOfVisibleLines";
    public static String ATTR_TEXTAREA_CONTENT_ALIGNMENT = "contentAlignment";
    public static String ATTR_TEXTFIELD_SET_IMPORTANT_FOR_AUTOFILL = "setImportantForAutofill";
    public static String ATTR_TEXTAREA_AUTO_RESIZE = "autoResize";
    public static String ATTR_TEXTAREA_PLACEHOLDER_SKIN = "placeholderSkin";
    public static String ATTR_TEXTFIELD_ONBEGINEDITING = "onBeginEditing";
    public static String ATTR_TEXTFIELD_ONENDEDITING = "onEndEditing";
    public static String ATTR_TEXTAREA_AUTO_SUGGESTIONS = "autoSuggestions";
    public static String ATTR_TEXTAREA_RESTRICT_CHARACTERS_SET = "restrictCharactersSet";
    public static String ATTR_TEXTAREA_IS_SENSITIVE_TEXT = "isSensitiveText";
    public static String ATTR_TEXTAREA_SET_TEXT_CONTENT_TYPE = "textContentType";
    public static String ATTR_TEXTAREA_COPYABLE = "textCopyable";
    //keyboard callback.
    public static String ATTR_TEXTFIELD_KEYBOARDWILLSHOW = "onKeyboardWillShow";
    public static String ATTR_TEXTFIELD_KEYBOARDDIDSHOW = "onKeyboardDidShow";
    public static String ATTR_TEXTFIELD_KEYBOARDWILLHIDE = "onKeyboardWillHide";
    public static String ATTR_TEXTFIELD_KEYBOARDDIDHIDE = "onKeyboardDidHide";
    public static String ATTR_TEXTFIELD_ONBACKKEYPRESS = "onBackKeyPress";


    /**
     * Null until createTextView runs and again after cleanup, so code that touches it must check
     * for KONY_WIDGET_RESTORE first or be reachable only after getWidget.
     */
    private KonyTextView2 textView = null;
    /**
     * The same object as textView, seen through the padding interface. setTable_internal asks it
     * whether the padding is given in pixels.
     */
    private IKonyFlexWidgetPaddingSupport iKonyFlexWidgetPaddingSupport;
    /**
     * Callbacks copied out of the property table when the view is built or the property is set.
     * The editing checks treat both LuaNil.nil and null as absent.
     */
    private Object onDoneCallback = null;
    private Object onTextChangeCallback;
    private Object onBeginEditingCallbackValue = null;
    private Object onEndEditingCallback = null;

    /**
     * Decided once, in the three-table constructor. When true, text is held in RawBytes char
     * buffers and is cleared on cleanup instead of being copied back as a String.
     */
    private boolean isSensitiveText = false;
    /**
     * RawBytes sent to the segment data-change listener on each edit of sensitive text. It is kept
     * apart from textBytes and is updated in place after it is first created.
     */
    private RawBytes flexTextBytes;
    /**
     * Char buffer for sensitive text stored under the text key. Later edits and writes overwrite
     * it in place instead of replacing it.
     */
    private RawBytes textBytes;

    /**
     * UUID returned by getUUID. A new one is made whenever the recorded widget path changes.
     */
    private String automationUuid = null;

    /**
     * Constructor input tables, kept as given. platformTable stays null here even when the
     * constructor substitutes an empty table locally.
     */
    private LuaTable widgetTable;
    private LuaTable layoutTable;
    private LuaTable platformTable;

    //used for segement widget to display data
    private SegUIWidgetDataChangeHolder segUIDataChangeHolder;
    /**
     * Both are set by setWidgetInSegUIDataChageListener. onTextChanged reports to the segment only
     * when both are non-null and the parent is flex.
     */
    private OnWidgetInSegUIDataChangeListener segUIDataChangeListener;

    /**
     * Copy constructor used by createClone. It builds new list and map containers holding the same
     * entries and copies the alignment and sensitivity flags. No view, callbacks or byte buffers
     * are carried over.
     */
    public LuaTextArea2(LuaTextArea2 luaTextArea) {
        list = new Vector<Object>(luaTextArea.list);
        map = new Hashtable<String, Object>(luaTextArea.map);
        retainContentAlignment = luaTextArea.retainContentAlignment;
        isSensitiveText = luaTextArea.isSensitiveText;
    }

    /**
     * Builds the widget from one property table, which the base constructor merges with the
     * TextArea2 defaults.
     */
    public LuaTextArea2(LuaTable propTable) {
        super(propTable, WidgetPropertyDefaults.getTextArea2Defaults());

    }

    public LuaTextArea2(LuaTable widgetTable, LuaTable layoutTable, LuaTable platformTable) {
        // The second base argument is the total entry count of the three tables, with a null table
        // counting as 0. For example, 5 widget, 2 layout and 3 platform entries give 10.
        // widgetTable is read below without a check, so it must not be null.
        super(0, (widgetTable != null ? widgetTable.map.size() : 0) + (layoutTable != null ? layoutTable.map.size() : 0) + (platformTable != null ? platformTable.map.size() : 0), 1.0F, true);

        this.widgetTable = widgetTable;
        this.layoutTable = layoutTable;
        this.platformTable = platformTable;
        Object value;

        // Platform-only properties are copied first, each only when present, so absent keys keep
        // whatever the base holds.
        if (platformTable != null) {
            if ((value = platformTable.getTable(ATTR_TEXTAREA_PLACEHOLDER_SKIN)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTAREA_PLACEHOLDER_SKIN, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTFIELD_ONBEGINEDITING)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTFIELD_ONBEGINEDITING, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTFIELD_ONENDEDITING)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTFIELD_ONENDEDITING, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTAREA_AUTO_SUGGESTIONS)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTAREA_AUTO_SUGGESTIONS, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTFIELD_KEYBOARDDIDHIDE)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTFIELD_KEYBOARDDIDHIDE, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTFIELD_KEYBOARDWILLHIDE)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTFIELD_KEYBOARDWILLHIDE, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTFIELD_KEYBOARDDIDSHOW)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTFIELD_KEYBOARDDIDSHOW, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTFIELD_KEYBOARDWILLSHOW)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTFIELD_KEYBOARDWILLSHOW, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTFIELD_ONBACKKEYPRESS)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTFIELD_ONBACKKEYPRESS, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTAREA_SET_TEXT_CONTENT_TYPE)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTAREA_SET_TEXT_CONTENT_TYPE, value);
            }
            if ((value = platformTable.getTable(ATTR_TEXTAREA_COPYABLE)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTAREA_COPYABLE, value);
            }
        } else {
            // A missing platform table becomes an empty one, so init and the platform-specific
            // store at the end never receive null. The field assigned above still holds null.
            platformTable = new LuaTable(0, 0);
        }

        //widget input. Here we put attributes which
        //we can not set directly to constructor
        super.setTable(ATTR_WIDGET_ID, widgetTable.getTable(ATTR_WIDGET_ID));

        // init receives the three tables after the id is stored. Every copy after this line
        // overwrites whatever init stored under the same key.
        super.init(widgetTable, layoutTable, platformTable);

        if ((value = widgetTable.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, value);
        }

        if ((value = widgetTable.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, value);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_TEXT)) != LuaNil.nil) {
            //RawBytes for text set later.
            super.setTable(ATTR_TEXTAREA_TEXT, value);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_MAX_TEXT_LENGTH)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_MAX_TEXT_LENGTH, value);
        }

        // The input mode falls back to "A", the default mode, so createTextView always finds a
        // mode to apply.
        if ((value = widgetTable.getTable(ATTR_TEXTAREA_TEXT_INPUT_MODE)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_TEXT_INPUT_MODE, value);
        } else {
            super.setTable(ATTR_TEXTAREA_TEXT_INPUT_MODE, VAL_TEXTAREA_TEXT_MODE_DEFAULT);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_KEY_BOARD_STYLE)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_KEY_BOARD_STYLE, value);
        }

        // Visibility defaults to true when it is not given. createTextView casts the stored value
        // straight to Boolean.
        if ((value = widgetTable.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, value);
        } else {
            super.setTable(ATTR_WIDGET_ISVISIBLE, true);
        }
        if ((value = widgetTable.getTable(ATTR_TEXTAREA_SECURE_TEXT_ENTRY)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_SECURE_TEXT_ENTRY, value);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_ON_DONE)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_ON_DONE, value);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_ON_TEXT_CHANGE)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_ON_TEXT_CHANGE, value);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_NUMBER_OF_VISIBLE_LINES)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_NUMBER_OF_VISIBLE_LINES, value);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_AUTO_RESIZE)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_AUTO_RESIZE, value);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_AUTO_CAPITALIZE)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_AUTO_CAPITALIZE, value);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_PLACEHOLDER)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_PLACEHOLDER, value);
        }

        if ((value = widgetTable.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
        }

        // The shadow properties use literal keys rather than constants.
        if ((value = widgetTable.getTable("shadowDepth")) != LuaNil.nil) {
            super.setTable("shadowDepth", value);
        }
        if ((value = widgetTable.getTable("shadowType")) != LuaNil.nil) {
            super.setTable("shadowType", value);
        }

        if ((value = widgetTable.getTable(ATTR_TEXTAREA_RESTRICT_CHARACTERS_SET)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_RESTRICT_CHARACTERS_SET, value);
        }

        if ((value = widgetTable.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, value);
        }

        // Sensitivity is set only here. The converted value is cast to Boolean, and a null
        // conversion leaves the flag false.
        if ((value = widgetTable.getTable(ATTR_TEXTAREA_IS_SENSITIVE_TEXT)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTAREA_IS_SENSITIVE_TEXT, value);
            value = CommonUtil.getConvertedParamValue(value, 0);
            if (value != null) {
                this.isSensitiveText = (Boolean) value;
            }

            //isSensitive is one time property,
            //once set it will be in place for widget life time.
            Object txtValue = widgetTable.getTable(ATTR_TEXTAREA_TEXT);
            // For example, a sensitive widget with the text "abc" stores a RawBytes over the chars
            // a, b and c in place of the String. The buffer is also kept in textBytes, so later
            // edits update the same object. Text that is not a String stays as copied above.
            if (isSensitiveText && txtValue instanceof String) {
                char[] charArr = ((String) txtValue).toCharArray();
                textBytes = new RawBytes(charArr, 1007, 0L);
                super.setTable(ATTR_TEXTAREA_TEXT, textBytes);
            }
        }

        if ((value = widgetTable.getTable(ATTR_TEXTFIELD_SET_IMPORTANT_FOR_AUTOFILL)) != LuaNil.nil) {
            super.setTable(ATTR_TEXTFIELD_SET_IMPORTANT_FOR_AUTOFILL, value);
        }

        // The layout table is optional. When it is null, none of these keys is set.
        if (layoutTable != null) {
            if ((value = layoutTable.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, value);
            }

            if ((value = layoutTable.getTable(ATTR_TEXTAREA_CONTENT_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(ATTR_TEXTAREA_CONTENT_ALIGNMENT, value);
            }

            if ((value = layoutTable.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, value);
            }

            if ((value = layoutTable.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, value);
            }

            if ((value = layoutTable.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
            }

            if ((value = layoutTable.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, value);
            }

            if ((value = layoutTable.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, value);
            }

            if ((value = layoutTable.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_HEXPAND, value);
            }
        }


        // Always true here, because the else branch above replaced a null platform table with an
        // empty one.
        if (platformTable != null) {
            super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, platformTable);
        }
    }

    /**
     * @return the widget property list.
     */
    @Override
    public Hashtable getProperties() {
        // Only these five properties are advertised, each with a type name. Other keys are still
        // reachable through getProperty.
        Hashtable props = new Hashtable();
        props.put(ATTR_TEXTAREA_TEXT, "string");
        props.put(ATTR_TEXTAREA_MAX_TEXT_LENGTH, "number");
        props.put(ATTR_TEXTAREA_PLACEHOLDER, "string");
        props.put(ATTR_WIDGET_SKIN, "table");
        props.put(ATTR_WIDGET_FOCUS_SKIN, "table");

        return props;
    }

    @Override
    public Object getProperty(String key) {
        // Goes straight to the base table and skips the text override in getTable. RawBytes text
        // therefore comes back as the stored object rather than a wrapped script object.
        return super.getTable(key);
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    @Override
    public void setFocus() {
        // Acts only once the view exists; before getWidget builds it, the call does nothing. The
        // window focus change is dispatched before focus is requested.
        if (widgetState == KONY_WIDGET_RESTORE) {
            textView.dispatchWindowFocusChanged(true);
            textView.setFocus();
        }
    }

    @Override
    public String getType() {
        return "TextArea2";
    }

    @Override
    public String getID() {
        // Expects an id to have been stored, because the raw table value is converted with
        // toString.
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public void setHeight(int height) {
        // Vertical expansion is turned off before the fixed height is set and the layout is
        // refreshed. setWidth does the same for the horizontal direction.
        if (widgetState == KONY_WIDGET_RESTORE) {
            textView.setVExpand(false);
            textView.setHeight(height);
            textView.refreshLayout();
        }
    }

    @Override
    public void setWidth(int width) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            textView.setHExpand(false);
            textView.setWidth(width);
            textView.refreshLayout();
        }
    }

    public void setSkin(KonySkin skin) {
        // A null skin is passed on and clears the off-focus skin, and the view re-applies its
        // skins right away. Unlike the style setters below, this method makes no widgetState
        // check, so textView must exist.
        textView.setOffFocusSkin(skin == null ? null : skin);
        textView.applySkin();
    }

    public void setFocusSkin(KonySkin skin) {
        textView.setOnFocusSkin(skin == null ? null : skin);
        textView.applySkin();
    }

    @Override
    public void setFontColor(Object[] fontColor) {
    }

    @Override
    public void setBackgroundColor(Object bgColor) {
        // Each style setter below builds a replacement skin from the value through a base-class
        // helper and installs it as the off-focus skin. This happens only while the view exists;
        // calls made without a view are dropped.
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getSkin(bgColor));
        }
    }

    @Override
    public void setGradientBackground(Object colors, int direction, Object ratio) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getSkin((int[]) colors, direction, (float[]) ratio));
        }
    }

    @Override
    public void setBorderColor(Object borderColor) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getGradientBorderSkin(borderColor));
        }
    }

    @Override
    public void setBorderWidth(Object borderWidth) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getUpdatedSkinWithBorderWidth(borderWidth));
        }
    }

    @Override
    public void setGradientBorder(Object borderColors, int direction, Object ratio) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getGradientBorderSkin((int[]) borderColors, direction, (float[]) ratio));
        }
    }

    @Override
    public void setCornerRadius(Object radius) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getUpdatedSkinWithCornerRadius(radius));
        }
    }

    @Override
    public void setVisibility(boolean isVisible) {
        // Visibility is stored even without a view, so createTextView can apply it later.
        // getRetainSpaceVisibility turns the flag into the view's visibility value.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));

        if (widgetState == KONY_WIDGET_RESTORE) {
            textView.setWidgetVisibility(getRetainSpaceVisibility(isVisible));

        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // The enabled flag is stored first and reaches the view only in RESTORE; createTextView
        // re-applies it after switching state.
        super.setTable(ATTR_WIDGET_ENABLE, new Boolean(isEnabled));

        if (widgetState == KONY_WIDGET_RESTORE) {
            textView.setViewEnabled(isEnabled);
        }
    }

    @Override
    public void setWeight() {
        // The flag is remembered so createTextView calls this method again once the view exists.
        // The stored weight is divided by 100, so 50.0 becomes 0.5 on the view. Zero, negative or
        // missing weights leave the view untouched.
        bSetWeight = true;

        if (widgetState == KONY_WIDGET_RESTORE) {
            //Set the weight now
            Object oWeight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (oWeight != LuaNil.nil) {
                float weight = ((Double) oWeight).floatValue();
                if (weight > 0) {
                    textView.setWeight(weight / 100f);
                }
            }
        }
    }

    /**
     * Wrapper same as Android Object toString();
     */
    @Override
    public String toString() {
        return "LuaTextArea2: " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * Font size and color come from the placeholder skin when one is given, otherwise from the
     * widget skin, otherwise from a new default skin. Below API level 8200 only the text is
     * passed, without the font size. placeholderText must not be null, because toString is called
     * on it.
     */
    private void updatePlaceHolder(Object placeholderText, KonySkin placeHolderSkin) {
        KonySkin defaultSkin = getSkin();
        if (defaultSkin == null) {
            defaultSkin = new KonySkin();
        }
        float fontSize = defaultSkin.getFontSize();
        int fontColor = defaultSkin.getFontColor();
        if (placeHolderSkin != null) {
            textView.setPlaceHolderSkin(placeHolderSkin);
            fontSize = placeHolderSkin.getFontSize();
            fontColor = placeHolderSkin.getFontColor();
        } else {
            textView.setPlaceHolderSkin(null);
        }

        textView.setPlaceHolderColor(fontColor);
        if (KonyMain.konyAPILevel < 8200) {
            textView.setPlaceHolder(placeholderText.toString());
        } else {
            textView.setPlaceHolder(placeholderText.toString(), fontSize);
        }

    }

    private void setImportantForAutofill(Object value) {
        // Conversion type 1 is cast to Double. 1 maps to NO, 2 to NO_EXCLUDE_DESCENDANTS, 3 to YES
        // and 4 to YES_EXCLUDE_DESCENDANTS. Any other number, or a failed conversion, gives AUTO.
        // For example, 3.7 is truncated to 3 and becomes YES.
        value = CommonUtil.getConvertedParamValue(value, 1);
        if (null != value) {
            switch (((Double) value).intValue()) {
                case 1:
                    textView.setTextImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    break;
                case 2:
                    textView.setTextImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
                    break;
                case 3:
                    textView.setTextImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
                    break;
                case 4:
                    textView.setTextImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES_EXCLUDE_DESCENDANTS);
                    break;
                default:
                    textView.setTextImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_AUTO);
                    break;
            }
        } else {//default autofill mode to auto.
            textView.setTextImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_AUTO);
        }
    }

    private boolean isAutofillHintsAvailable() {
        // Checks at run time whether the androidx autofill HintConstants class can be loaded. The
        // check runs on every call; the result is not cached.
        boolean isAvailable = false;
        try {
            Class.forName("androidx.autofill.HintConstants");
            isAvailable = true;
        } catch (ClassNotFoundException e) {
            isAvailable = false;
        }
        return isAvailable;
    }

    private void setPlaceHolderFromTable(Object placeholderText) {
        // Looks up the skin stored under placeholderSkin, where nil means no skin, then passes the
        // text and skin on to updatePlaceHolder.
        Object placeHolderSkinProp = super.getTable(ATTR_TEXTAREA_PLACEHOLDER_SKIN);
        KonySkin placeHolderSkin = null;
        if (placeHolderSkinProp != LuaNil.nil) {
            placeHolderSkin = Themes.getKonySkin(placeHolderSkinProp);
        }
        updatePlaceHolder(placeholderText, placeHolderSkin);
    }

    private void setTextContentTypeValue(Object value) {
        // Values that cannot be converted default to -1. Only 4, with the androidx hints present,
        // sets the one-time-code content type. Every other case, such as 2 or -1, turns autofill
        // off for the view and logs.
        int autofillType = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(value, 1, new Double(-1))).intValue();
        //only the one-time code type is supported
        if (isAutofillHintsAvailable() && autofillType == 4) {
            textView.setTextContentType("smsOTPCode");
        } else {
            textView.setTextImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "textContentType is null or invalid, property is disabled");
        }
    }

    /**
     * Create Actual KonyTextView2
     */
    private void createTextView() {
        // Builds the native view from the stored properties in a fixed order. It is reached
        // through getWidget, and only while the widget is in BACKUP.
        textView = new KonyTextView2(KonyMain.getActContext(), 0);
        //Set this view as a TextArea
        textView.enableTextArea();

        //initialize KonyTextView object
        iKonyFlexWidgetPaddingSupport = textView;
        //Set skin
        Object skinProp = null;
        // With no skin, the off-focus skin is set to null explicitly.
        KonySkin skin = this.getSkin();
        if (skin != null) {
            textView.setOffFocusSkin(skin);
        } else {
            textView.setOffFocusSkin(null);
        }

        //Set focus skin if it is present
        if (super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES) instanceof LuaTable) {
            // When focus-state properties exist, a clone of the focus skin receives the current
            // theme's values. It is installed if theme values were applied or a base focus skin
            // existed, so nothing is set when both are missing.
            KonySkin oFocusSkin = Themes.getKonySkin(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
            KonySkin focusSkin = getClonedSkin(oFocusSkin);
            if (Themes.setSkinPropertiesOfCurrentTheme(focusSkin, (LuaTable) super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES)) || oFocusSkin != null) {
                textView.setOnFocusSkin(focusSkin);
            }
        } else {
            skinProp = super.getTable(ATTR_WIDGET_FOCUS_SKIN);
            if (skinProp != LuaNil.nil) {
                KonySkin konySkin = Themes.getKonySkin(skinProp);
                if (konySkin != null) {
                    textView.setOnFocusSkin(konySkin);
                }
            }
        }
        // Copyability defaults to true when the stored value cannot be converted. skinProp is
        // reused as a scratch variable for every property below.
        if ((skinProp = super.getTable(ATTR_TEXTAREA_COPYABLE)) != LuaNil.nil) {
            boolean isCopyable = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(skinProp,
                    0, true);
            textView.setCopyTextViewWidgetText(isCopyable);
        }
        //Set text
        if ((skinProp = super.getTable(ATTR_TEXTAREA_TEXT)) != LuaNil.nil) {
            // Stored text may be a String, a RawBytes (from a sensitive setup or a RawBytes write)
            // or another object shown through toString. Sensitive RawBytes reach the view as a
            // CharSequence, and other RawBytes as a String.
            if (skinProp instanceof String) {
                textView.setText((String) skinProp);
            } else if (skinProp instanceof RawBytes) {
                if (isSensitiveText) {
                    textView.setText(LuaTextField2.getCharSequenceTextFromRawBytes((RawBytes) skinProp));
                } else {
                    textView.setText(LuaTextField2.getStringTextFromRawBytes((RawBytes) skinProp));
                }

            } else {
                textView.setText(skinProp.toString());
            }
        }

        //Set max text allowed
        if ((skinProp = super.getTable(ATTR_TEXTAREA_MAX_TEXT_LENGTH)) != LuaNil.nil) {
            // The limit is truncated to an int, so 140.9 gives 140. Any value that is not a Double
            // throws.
            textView.setMaxTextLengthAllowed(((Double) skinProp).intValue());
        }

        //Set Text Input Mode
        if ((skinProp = super.getTable(ATTR_TEXTAREA_TEXT_INPUT_MODE)) != LuaNil.nil) {
            // The mode set here is replaced by password mode further down when secureTextEntry is
            // true.
            setTextInputMode(skinProp);
        }

        //Set visibility
        if ((skinProp = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            boolean visible = ((Boolean) skinProp).booleanValue();
            textView.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }

        //Set Container weight
        int weight = 0;
        // Horizontal expansion is turned on only when expansion applies, a positive weight is
        // stored and hExpand is true. For example, weight 30 with hExpand false leaves it off.
        if (isHExpandApplicable()) {
            if ((skinProp = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                weight = ((Double) skinProp).intValue();
            }
        }
        if (weight > 0) {
            skinProp = super.getTable(ATTR_WIDGET_HEXPAND);
            if (skinProp != LuaNil.nil && ((Boolean) skinProp).booleanValue()) {
                textView.setHExpand(true);
            }
        }

        // Vertical expansion depends only on the vExpand flag.
        skinProp = super.getTable(ATTR_WIDGET_VEXPAND);
        if (skinProp != LuaNil.nil && ((Boolean) skinProp).booleanValue()) {
            textView.setVExpand(true);

        }

        //Set align
        if ((skinProp = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            setWidgetAlignment(skinProp);
        }

        //Set the margin
        if ((skinProp = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            // Margins and padding are converted to pixels against the parent.
            // handleOrientationChange repeats this conversion from the same stored values.
            int[] margins = convertMarginsToPixels(skinProp, parent);
            textView.setMargins(margins);
        }

        //Set the padding
        if ((skinProp = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            int[] padding = convertPaddingToPixels(skinProp, parent);
            textView.setPadding(padding);
        }

        //Set Place Holder
        if ((skinProp = super.getTable(ATTR_TEXTAREA_PLACEHOLDER)) != LuaNil.nil) {
            setPlaceHolderFromTable(skinProp);
        }

        //Set onDone callback
        if ((skinProp = super.getTable(ATTR_TEXTAREA_ON_DONE)) != LuaNil.nil) {
            // onDone fires on focus loss, so storing it also installs editFocusChangeListener.
            // That listener later blocks segmentFocusListener, which is installed only when no
            // focus listener is set.
            onDoneCallback = skinProp;
            textView.setOnFocusChangeListener(editFocusChangeListener);
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_KEY_BOARD_STYLE)) != LuaNil.nil) {
            int keyBoardStyle = ((Double) skinProp).intValue();
            textView.setTextInputKeyBoardStyle(keyBoardStyle);
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_AUTO_CAPITALIZE)) != LuaNil.nil) {
            int inputType = ((Double) skinProp).intValue();
            textView.setTextInputType(inputType);
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_AUTO_SUGGESTIONS)) != LuaNil.nil) {
            textView.setAutoSuggestions((Boolean) skinProp);
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_SECURE_TEXT_ENTRY)) != LuaNil.nil) {
            // Secure entry replaces the input mode applied earlier with password mode. A false
            // value leaves that mode as it is.
            if ((Boolean) skinProp) {
                setTextInputMode(VAL_TEXTAREA_TEXT_MODE_PASSWD);
            }
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_ON_TEXT_CHANGE)) != LuaNil.nil) {
            onTextChangeCallback = skinProp;
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_NUMBER_OF_VISIBLE_LINES)) != LuaNil.nil) {
            // The line count defaults to 4 when the value cannot be converted.
            int minLines = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(skinProp,
                    1, new Double(4))).intValue();
            textView.setMinVisibleLines(minLines);
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_CONTENT_ALIGNMENT)) != LuaNil.nil) {
            // The code is first passed through swapContentAlignmentForRTL. Codes 1 to 9 form a 3x3
            // grid read row by row, and 5 or any unknown code falls to center. For example, 6 maps
            // to right plus vertical center.
            int value = swapContentAlignmentForRTL(((Double) skinProp).intValue());

            switch (value) {
                case 1:
                    //top left
                    textView.setContentAlign(Gravity.TOP | Gravity.LEFT);
                    break;

                case 2:
                    //top center
                    textView.setContentAlign(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;

                case 3:
                    //top right
                    textView.setContentAlign(Gravity.TOP | Gravity.RIGHT);
                    break;

                case 4:
                    //mid left
                    textView.setContentAlign(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;

                case 6:
                    //mid right
                    textView.setContentAlign(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;

                case 7:
                    //bottom left
                    textView.setContentAlign(Gravity.LEFT | Gravity.BOTTOM);
                    break;

                case 8:
                    //bottom center
                    textView.setContentAlign(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;

                case 9:
                    //bottom right
                    textView.setContentAlign(Gravity.BOTTOM | Gravity.RIGHT);
                    break;

                default:
                    //center
                    textView.setContentAlign(Gravity.CENTER);
                    break;

            }

        }

        if ((skinProp = super.getTable(ATTR_TEXTFIELD_ONBEGINEDITING)) != LuaNil.nil) {
            onBeginEditingCallbackValue = skinProp;
        }

        if ((skinProp = super.getTable(ATTR_TEXTFIELD_ONENDEDITING)) != LuaNil.nil) {
            onEndEditingCallback = skinProp;
        }

        // Both editing callbacks share one focus listener. It is added only if no focus listener
        // is set yet, so when onDone is present, focus changes go to editFocusChangeListener only.
        if (onBeginEditingCallbackValue != null && onBeginEditingCallbackValue != LuaNil.nil
                || onEndEditingCallback != null && onEndEditingCallback != LuaNil.nil) {
            if (textView.getOnFocusChangeListener() == null) {
                textView.setOnFocusChangeListener(segmentFocusListener);
            }
        }

        // The hint is built from the config table and the text at build time.
        if ((skinProp = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil && (skinProp instanceof LuaTable)) {
            String finalHint = getAccessibilityText((LuaTable) skinProp,
                    textView.getCharacters());
            textView.setAccessibilityHint(finalHint);
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_RESTRICT_CHARACTERS_SET)) != LuaNil.nil) {
            textView.setRestrictCharactersSet((String) skinProp);
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_SET_TEXT_CONTENT_TYPE)) != LuaNil.nil) {
            setTextContentTypeValue(skinProp);
        }

        if ((skinProp = super.getTable(ATTR_TEXTFIELD_SET_IMPORTANT_FOR_AUTOFILL)) != LuaNil.nil) {
            setImportantForAutofill(skinProp);
        }

        if ((skinProp = super.getTable(ATTR_TEXTAREA_AUTO_RESIZE)) != LuaNil.nil) {
            boolean isAutoResizeEnabled = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(skinProp, 0, false);
            textView.setAutoResizeEnabled(isAutoResizeEnabled);
        }

        // The watcher is attached after the initial text is set, so building the view does not
        // raise onTextChange for the stored text.
        textView.addTCListener(textWatcher);

        // The state switches to RESTORE before setEnabled and setWeight run, because both touch
        // the view only in RESTORE. Called earlier, they would only store their values.
        widgetState = KONY_WIDGET_RESTORE;

        if ((skinProp = super.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            setEnabled(((Boolean) skinProp).booleanValue());
        }

        if (bSetWeight) {
            setWeight();
        }

        // Base-class event wiring runs once the view exists. The view id is set only when
        // enableViewID is on.
        setWidgetEvents();
        if (KonyMain.enableViewID) {
            setWidgetID(textView.getView());
        }

        //keyboard callbacks
        if ((skinProp = super.getTable(ATTR_TEXTFIELD_KEYBOARDDIDHIDE)) != LuaNil.nil) {
            // Keyboard callbacks are read from the table. The listener is attached only when at
            // least one of the five is non-null, so a view without any of them gets no keyboard
            // listener.
            keyboardDidHideCallback = skinProp;
        }

        if ((skinProp = super.getTable(ATTR_TEXTFIELD_KEYBOARDWILLHIDE)) != LuaNil.nil) {
            keyboardWillHideCallback = skinProp;
        }

        if ((skinProp = super.getTable(ATTR_TEXTFIELD_KEYBOARDDIDSHOW)) != LuaNil.nil) {
            keyboardDidShowCallback = skinProp;
        }

        if ((skinProp = super.getTable(ATTR_TEXTFIELD_KEYBOARDWILLSHOW)) != LuaNil.nil) {
            keyboardWillShowCallback = skinProp;
        }

        if ((skinProp = super.getTable(ATTR_TEXTFIELD_ONBACKKEYPRESS)) != LuaNil.nil) {
            backKeyPressCallback = skinProp;
        }

        if (keyboardWillShowCallback != null || keyboardDidShowCallback != null || keyboardWillHideCallback != null || keyboardDidHideCallback != null || backKeyPressCallback != null) {
            textView.setKeyboardCallbacksListener(keyboardCallbacksListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LuaWidget getParent() {
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // A text area has no children, and null is returned rather than an empty list;
        // getChildWidget likewise returns null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LuaWidget getChildWidget(String id) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanup() {
        // Base cleanup runs first. The watcher is then detached so that teardown of the view does
        // not re-enter onTextChanged.
        super.cleanup();

        if (textView != null) {
            textView.removeTCListener(textWatcher);
            // Sensitive text is wiped and set to nil instead of being copied back. Otherwise the
            // view's current text is saved, so a rebuilt view shows what the user typed.
            if (isSensitiveText) {
                Object textProp = super.getTable(ATTR_TEXTAREA_TEXT);
                if (textProp instanceof RawBytes) {
                    ((RawBytes) textProp).clear();
                }
                super.setTable(ATTR_TEXTAREA_TEXT, LuaNil.nil);
            } else {
                String text = textView.getCharacters();
                if (text != null) {
                    super.setTable(ATTR_TEXTAREA_TEXT, text);
                } else {
                    super.setTable(ATTR_TEXTAREA_TEXT, LuaNil.nil);
                }
            }
            // Both char buffers are cleared and dropped, and the view clears its own sensitive
            // data, before the keyboard listener is removed and the view is cleaned up and
            // released.
            if (isSensitiveText) {
                if (textBytes != null) {
                    textBytes.clear();
                    textBytes = null;
                }
                if (flexTextBytes != null) {
                    flexTextBytes.clear();
                    flexTextBytes = null;
                }
                textView.cleanUpSensitiveData();
            }
            textView.setKeyboardCallbacksListener(null);
            textView.cleanup();
            textView = null;
        }
        // BACKUP makes the next getWidget rebuild the view from the table.
        widgetState = KONY_WIDGET_BACKUP;
    }

    /**
     * @return new clone without view yet.
     */
    @Override
    public LuaWidget createClone() {
        LuaTextArea2 tmp;

        // Extended widgets are cloned through the base helper and get their reference properties
        // copied. Other widgets use the copy constructor plus copyProperties.
        if (super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean) super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)) {
            tmp = (LuaTextArea2) createExtendedWidgetClone(this);
            copyReferanceWidgetProperties(tmp);
        } else {
            tmp = new LuaTextArea2(this);
            tmp.copyProperties(this);
        }
        // The clone is marked as a segment widget type. The stored visibility is re-applied
        // through setVisibility, which only stores it, because the clone has no view yet.
        tmp.setSegUIWidgetType();
        Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (visibility != LuaNil.nil && visibility != null) {
            tmp.setVisibility(((Boolean) visibility).booleanValue());
        }
        // Left/right mirroring for right-to-left layouts is applied to the clone only when this
        // widget's layout was not already swapped. Padding is then swapped with
        // swapRTLPaddingValues and stored back on the clone.
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            tmp.swapLeftAndRightProperties();
            Object padding = tmp.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                padding = swapRTLPaddingValues(padding);
                tmp.setTable(ATTR_WIDGET_PADDING, padding);
            }
        }
        return tmp;
    }

    @Override
    public View getWidget() {
        // The built view is cached in konyWidget and returned on every later call.
        if (konyWidget != null) {
            return konyWidget;
        }

        // The view is rebuilt only in BACKUP; in RESTORE the existing textView is reused.
        if (widgetState == KONY_WIDGET_BACKUP) {
            createTextView();
        }

        //flex parents apply everything,
        //other parents apply only the layout
        if (isParentTypeFlex() == true) {
            // The object handed back differs by parent: getView plus shadow properties for flex
            // parents, getViewObject for other parents.
            textView.applyAll();
            konyWidget = textView.getView();
            setWidgetShadowProperties();
        } else {
            textView.applyLayout();
            konyWidget = textView.getViewObject();
        }

        return konyWidget;
    }

    /**
     * @return default width.
     */
    @Override
    public int getWidth() {
        //as we can not calculate the view's width without view
        return 0;
    }

    @Override
    public void handleOrientationChange(int orientation) {
        // There is nothing to redo without a view. Padding and margin are converted to pixels
        // again from the stored values, and then the view handles the change itself.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        Object padding = super.getTable(ATTR_WIDGET_PADDING);
        if (padding != null && padding != LuaNil.nil) {
            textView.setPadding(convertPaddingToPixels(padding, parent));
        }
        Object margin = super.getTable(ATTR_WIDGET_MARGIN);
        if (margin != null && margin != LuaNil.nil) {
            textView.setMargins(convertMarginsToPixels(margin, parent));
        }
        textView.handleOrientationChange();
    }

    @Override
    public Object getTable(Object key) {
        // Keys must be Strings; interning lets == match the constants. Text stored as RawBytes is
        // not handed out itself: the data of a clone is wrapped in a new script-side RawBytes
        // object.
        String keyStr = ((String) key).intern();

        if (keyStr == ATTR_TEXTAREA_TEXT) {
            Object value = super.getTable(keyStr);
            if (value instanceof RawBytes) {
                RawBytes clonedBytes = ((RawBytes) value).clone();
                return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{
                        clonedBytes.getData()});
            }
            return value;
        }

        return super.getTable(keyStr);
    }

    /**
     * Used for set the property on the widgets.
     */
    @Override
    public void setTable(Object key, Object value) {
        // Keys are interned so they can be compared by identity with the constants.
        String keyStr = ((String) key).intern();

        if (keyStr == ATTR_TEXTAREA_TEXT) {
            // The incoming RawBytes is cloned before the previously stored buffer is cleared. The
            // table gets the clone, and the caller keeps its own object.
            if (value instanceof RawBytes) {
                //store a copy and clear the previously stored bytes
                value = ((RawBytes) value).clone();
                Object propValue = super.getTable(ATTR_TEXTAREA_TEXT);
                if (propValue instanceof RawBytes) {
                    ((RawBytes) propValue).clear();
                }
            } else if (isSensitiveText && value instanceof String) {
                // A sensitive plain String is turned into chars and written into the existing
                // textBytes in place, or into a new buffer. The table therefore stores the buffer,
                // not the String.
                char[] charArray = ((String) value).toCharArray();
                if (textBytes != null) {
                    LuaTextField2.updateCharArrayOfRawBytes(textBytes, charArray);
                } else {
                    textBytes = new RawBytes(charArray, 1007, 0L);
                }
                value = textBytes;
            }
        } else if (keyStr == ATTR_TEXTFIELD_KEYBOARDDIDHIDE) {
            // The keyboard callback fields are kept in step with the table here, because
            // setTable_internal only re-attaches the listener and reads these fields.
            keyboardDidHideCallback = value;
        } else if (keyStr == ATTR_TEXTFIELD_KEYBOARDWILLHIDE) {
            keyboardWillHideCallback = value;
        } else if (keyStr == ATTR_TEXTFIELD_KEYBOARDDIDSHOW) {
            keyboardDidShowCallback = value;
        } else if (keyStr == ATTR_TEXTFIELD_KEYBOARDWILLSHOW) {
            keyboardWillShowCallback = value;
        } else if (keyStr == ATTR_TEXTFIELD_ONBACKKEYPRESS) {
            backKeyPressCallback = value;
        }

        // The value is always stored. It reaches the live view only in RESTORE; otherwise
        // createTextView reads it later.
        super.setTable(key, value);

        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    /**
     * Used for set the property on the widgets.
     */
    @Override
    public void setTable_internal(Object key, Object value) {
        // Applies one property to the live view and does nothing when there is no view. Keys
        // handled here return early, and any other key falls through to the base class at the end.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        String keyStr = ((String) key).intern();

        // Visibility is applied here and is not returned. No later check matches this key, so it
        // also reaches the base handler.
        if (keyStr == ATTR_WIDGET_ISVISIBLE && value != null && value != LuaNil.nil) {
            boolean visible = ((Boolean) value).booleanValue();
            textView.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }

        if (keyStr == ATTR_TEXTAREA_TEXT) {
            // The watcher and the keyboard listener are detached while the text is replaced, so a
            // script write does not raise onTextChange or keyboard callbacks. Both are re-attached
            // on each exit path of this branch, the keyboard listener only when a callback exists.
            textView.removeTCListener(textWatcher);
            textView.setKeyboardCallbacksListener(null);//Disable keyboard listeners while the text is replaced
            if (value instanceof RawBytes) {
                // Sensitive RawBytes go to the view as a CharSequence and return early.
                // Non-sensitive RawBytes are turned into a String and follow the plain path.
                if (isSensitiveText) {
                    CharSequence cs = LuaTextField2.getCharSequenceTextFromRawBytes((RawBytes) value);
                    textView.setText(cs);
                    textView.addTCListener(textWatcher);
                    if (!(keyboardWillShowCallback == null && keyboardDidShowCallback == null
                            && keyboardWillHideCallback == null && keyboardDidHideCallback == null
                            && backKeyPressCallback == null)) {
                        textView.setKeyboardCallbacksListener(keyboardCallbacksListener);
                    }
                    return;
                }
                value = LuaTextField2.getStringTextFromRawBytes((RawBytes) value);

            }
            // Null or nil clears the view to an empty string.
            if (value == LuaNil.nil || value == null) {
                value = "";
            }
            if (value instanceof String) {
                textView.setText((String) value);
            } else {
                textView.setText(value.toString());
            }

            textView.addTCListener(textWatcher);

            if (!(keyboardWillShowCallback == null && keyboardDidShowCallback == null
                    && keyboardWillHideCallback == null && keyboardDidHideCallback == null
                    && backKeyPressCallback == null)) {
                textView.setKeyboardCallbacksListener(keyboardCallbacksListener);
            }
            return;
        }

        if (keyStr == ATTR_TEXTAREA_MAX_TEXT_LENGTH) {
            textView.setMaxTextLengthAllowed(((Double) value).intValue());
            return;
        }

        // Null or nil clears the off-focus skin. A value that resolves to no skin leaves the
        // current skin in place; the focus skin branch below works the same way.
        if (keyStr == ATTR_WIDGET_SKIN) {
            if (value == null || value == LuaNil.nil) {
                setSkin(null);
                return;
            }
            KonySkin skin = Themes.getKonySkin(value);
            if (skin != null) {
                setSkin(skin);
            }
            return;
        }

        if (keyStr == ATTR_WIDGET_FOCUS_SKIN) {
            if (value == null || value == LuaNil.nil) {
                setFocusSkin(null);
                return;
            }
            KonySkin skin = Themes.getKonySkin(value);
            if (skin != null) {
                setFocusSkin(skin);
            }
            return;
        }

        // A nil placeholder is ignored rather than clearing the placeholder already shown.
        if (keyStr == ATTR_TEXTAREA_PLACEHOLDER) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            setPlaceHolderFromTable(value);
            return;
        }

        if (keyStr == ATTR_TEXTAREA_PLACEHOLDER_SKIN) {
            // A placeholder skin change re-renders the current placeholder text, treating nil text
            // as empty. The skin is set on the view here and again inside updatePlaceHolder.
            Object PlaceHolderValue = super.getTable(ATTR_TEXTAREA_PLACEHOLDER);
            if (PlaceHolderValue == LuaNil.nil) {
                PlaceHolderValue = "";
            }
            KonySkin placeHolderSkin = null;
            if (value != null && value != LuaNil.nil) {
                placeHolderSkin = Themes.getKonySkin(value);
            }
            textView.setPlaceHolderSkin(placeHolderSkin);
            updatePlaceHolder(PlaceHolderValue, placeHolderSkin);
            return;
        }

        if (keyStr == ATTR_TEXTAREA_TEXT_INPUT_MODE) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            setTextInputMode(value);
            return;
        }

        if (keyStr == ATTR_WIDGET_ALIGNMENT) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            setWidgetAlignment(value);
            return;
        }

        if (keyStr == ATTR_WIDGET_CONTAINER_WEIGHT) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            // A weight change is applied only after setWeight has been called once; otherwise the
            // stored value waits.
            if (bSetWeight == true) {
                //Set the weight now
                setWeight();

                textView.refreshLayout();
            }
            return;
        }

        if (keyStr == ATTR_TEXTAREA_KEY_BOARD_STYLE) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            int keyBoardStyle = ((Double) value).intValue();
            textView.setTextInputKeyBoardStyle(keyBoardStyle);
            return;
        }

        if (keyStr == ATTR_TEXTAREA_AUTO_CAPITALIZE) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            int inputType = ((Double) value).intValue();
            textView.setTextInputType(inputType);
            return;
        }

        if (keyStr == ATTR_TEXTAREA_ON_DONE) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            // As in createTextView, setting onDone replaces any focus listener with
            // editFocusChangeListener.
            onDoneCallback = value;
            textView.setOnFocusChangeListener(editFocusChangeListener);
            return;
        }

        // Begin and end editing install segmentFocusListener only when no focus listener exists. A
        // nil value is ignored and does not clear the stored callback.
        if (keyStr == ATTR_TEXTFIELD_ONBEGINEDITING && value != LuaNil.nil) {
            if (value != null && value != LuaNil.nil) {
                onBeginEditingCallbackValue = value;
                if (textView.getOnFocusChangeListener() != null) {
                    return;
                }
                textView.setOnFocusChangeListener(segmentFocusListener);
            } else {
                return;
            }
            return;
        }

        if (keyStr == ATTR_TEXTFIELD_ONENDEDITING && value != LuaNil.nil) {
            if (value != null && value != LuaNil.nil) {
                onEndEditingCallback = value;
                if (textView.getOnFocusChangeListener() != null) {
                    return;
                }
                textView.setOnFocusChangeListener(segmentFocusListener);
            } else {
                return;
            }
            return;
        }

        // A nil value leaves the previous onTextChange callback in place.
        if (keyStr == ATTR_TEXTAREA_ON_TEXT_CHANGE) {
            if (value != null && value != LuaNil.nil) {
                onTextChangeCallback = value;
            }
            return;
        }


        // Margins are converted from dp to pixels and the layout is refreshed.
        if (keyStr == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            //Convert the margin from DP to PX
            int[] marginPxArray = convertMarginsToPixels(value, parent);
            textView.setMargins(marginPxArray);
            textView.refreshLayout();
            return;
        }

        // For a flex parent whose padding is not in pixels, the view works out the padding itself.
        // In every other case a layout refresh is enough.
        if (keyStr == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            int[] paddingPxArray = convertPaddingToPixels(value, parent);
            textView.setPadding(paddingPxArray);
            if (isParentTypeFlex()) {
                if (!iKonyFlexWidgetPaddingSupport.isPaddingInPixels()) {
                    textView.determinePadding();
                } else {
                    textView.refreshLayout();
                }
            } else {
                textView.refreshLayout();
            }
            return;
        }

        if (keyStr == ATTR_TEXTAREA_CONTENT_ALIGNMENT && value != LuaNil.nil) {

            // Uses the same 1 to 9 grid as createTextView, but the code is applied without the
            // right-to-left swap.
            int contentAlignmentvalue = ((Double) value).intValue();

            switch (contentAlignmentvalue) {
                case 1:
                    //top left
                    textView.setContentAlign(Gravity.TOP | Gravity.LEFT);
                    break;

                case 2:
                    //top center
                    textView.setContentAlign(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;

                case 3:
                    //top right
                    textView.setContentAlign(Gravity.TOP | Gravity.RIGHT);
                    break;

                case 4:
                    //mid left
                    textView.setContentAlign(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;

                case 6:
                    //mid right
                    textView.setContentAlign(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;

                case 7:
                    //bottom left
                    textView.setContentAlign(Gravity.LEFT | Gravity.BOTTOM);
                    break;

                case 8:
                    //bottom center
                    textView.setContentAlign(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;

                case 9:
                    //bottom right
                    textView.setContentAlign(Gravity.BOTTOM | Gravity.RIGHT);
                    break;

                default:
                    //center
                    textView.setContentAlign(Gravity.CENTER);
                    break;

            }
            return;
        } else if (keyStr == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            // A config table rebuilds the hint from the current text, and null or nil clears the
            // hint. Any other type is ignored.
            if (value != null && value instanceof LuaTable) {
                String finalHint = getAccessibilityText((LuaTable) value,
                        textView.getCharacters());
                textView.setAccessibilityHint(finalHint);
            } else if (value == null || value == LuaNil.nil) {
                textView.setAccessibilityHint("");
            }
            return;
        }

        if (keyStr == ATTR_TEXTAREA_AUTO_SUGGESTIONS && value != LuaNil.nil) {
            textView.setAutoSuggestions((Boolean) value);
            return;
        }

        if (keyStr == ATTR_TEXTAREA_RESTRICT_CHARACTERS_SET) {
            // Null, nil or the empty literal removes the restriction. Any other value is cast to
            // String.
            if (value == null || value == LuaNil.nil || value == "") {
                textView.setRestrictCharactersSet(null);
            } else {
                textView.setRestrictCharactersSet((String) value);
            }
            return;
        }

        if (keyStr == ATTR_TEXTAREA_SET_TEXT_CONTENT_TYPE) {
            setTextContentTypeValue(value);
            return;
        }

        if (keyStr == ATTR_TEXTFIELD_SET_IMPORTANT_FOR_AUTOFILL) {
            setImportantForAutofill(value);
            return;
        }

        // The five keyboard keys share one path. Their fields were already updated in setTable, so
        // this only attaches the listener when any of them is non-null.
        if (keyStr == ATTR_TEXTFIELD_KEYBOARDDIDHIDE || keyStr == ATTR_TEXTFIELD_KEYBOARDWILLHIDE
                || keyStr == ATTR_TEXTFIELD_KEYBOARDDIDSHOW || keyStr == ATTR_TEXTFIELD_KEYBOARDWILLSHOW || keyStr == ATTR_TEXTFIELD_ONBACKKEYPRESS) {
            if (keyboardWillShowCallback == null && keyboardDidShowCallback == null
                    && keyboardWillHideCallback == null && keyboardDidHideCallback == null
                    && backKeyPressCallback == null) {
                return;
            }

            textView.setKeyboardCallbacksListener(keyboardCallbacksListener);
            return;
        }

        if (keyStr == ATTR_TEXTAREA_AUTO_RESIZE) {
            // Auto-resize defaults to false when the value cannot be converted. Likewise the line
            // count below defaults to 4 and copyability to true.
            boolean isAutoResizeEnabled = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(value, 0, false);
            textView.setAutoResizeEnabled(isAutoResizeEnabled);
            return;
        }

        if (keyStr == ATTR_TEXTAREA_NUMBER_OF_VISIBLE_LINES) {
            int minLines = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(value, 1, new Double(4))).intValue();
            textView.setMinVisibleLines(minLines);
            return;
        }

        if (keyStr == ATTR_TEXTAREA_COPYABLE) {
            boolean isCopyable = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(value,
                    0, true);
            textView.setCopyTextViewWidgetText(isCopyable);
            return;
        }

        // Keys not handled above, including visibility, go to the base class.
        super.setTable_internal(keyStr, value);
    }

    @Override
    public String[] getWidgetDefaultEvents() {
        // The text-area events come ahead of the base defaults in the returned array.
        return CommonUtil.concatenateArrays(new String[]{
                LuaTextArea2.ATTR_TEXTFIELD_ONBEGINEDITING,
                LuaTextArea2.ATTR_TEXTFIELD_ONENDEDITING,
                LuaTextArea2.ATTR_TEXTAREA_ON_DONE,
                LuaTextArea2.ATTR_TEXTAREA_ON_TEXT_CHANGE
        }, super.getWidgetDefaultEvents());
    }

    /**
     * @return Automation uuid for the widget at record time.
     */
    public String getUUID(String recoredWidgetPath, boolean autofillSetup) {
        // A new UUID is made when none exists or when the shared recorded path differs, and the
        // shared path is then updated. If widgets record under alternating paths, each one gets a
        // fresh UUID every time.
        if ((automationUuid == null) || !(KonyAutomationVM.recoredWidgetPath.equals(recoredWidgetPath))) {
            automationUuid = UUID.randomUUID().toString();
            KonyAutomationVM.recoredWidgetPath = recoredWidgetPath;
        }
        return automationUuid;
    }

    /**
     * @return Android textView for automation.
     */
    @Override
    public View getViewForAutomation() {
        // Returns null before the view is built and after cleanup.
        return textView;
    }

    public void setWidgetAlignment(Object oAlignment) {
        // Outer alignment uses the same 1 to 9 grid as content alignment but is applied with
        // setAlign; 5 and unknown codes center the widget. The value must be a Double.
        int contentAlignmentvalue = ((Double) oAlignment).intValue();

        switch (contentAlignmentvalue) {
            case 1:
                //top left
                textView.setAlign(Gravity.TOP | Gravity.LEFT);
                break;

            case 2:
                //top center
                textView.setAlign(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;

            case 3:
                //top right
                textView.setAlign(Gravity.TOP | Gravity.RIGHT);
                break;

            case 4:
                //mid left
                textView.setAlign(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;

            case 6:
                //mid right
                textView.setAlign(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;

            case 7:
                //bottom left
                textView.setAlign(Gravity.LEFT | Gravity.BOTTOM);
                break;

            case 8:
                //bottom center
                textView.setAlign(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;

            case 9:
                //bottom right
                textView.setAlign(Gravity.BOTTOM | Gravity.RIGHT);
                break;

            default:
                //center
                textView.setAlign(Gravity.CENTER);
                break;

        }
    }

    /**
     * Applies the text input mode to the text view; unknown modes are ignored.
     *
     * @param value the text input mode
     */
    public void setTextInputMode(Object value) {
        // A value that is not a String throws ClassCastException. For example, "N" sets mode 1,
        // "DateTime" mode 3, "P" mode 0 and "A" mode 2, while "X" changes nothing.
        value = ((String) value).intern();
        if (value == VAL_TEXTAREA_TEXT_MODE_NUMERIC) {
            textView.setMode(1);
        } else if (((String) value).equalsIgnoreCase(VAL_TEXTAREA_TEXT_MODE_DATETIME)) {
            textView.setMode(3);
        } else if (value == VAL_TEXTAREA_TEXT_MODE_PASSWD) {
            textView.setMode(0);
        } else if (value == VAL_TEXTAREA_TEXT_MODE_DEFAULT) {
            textView.setMode(2);
        }
    }

    /**
     * @param handler listener notified of text changes inside a segment
     * @param dataHolder holder of the segment row data
     */
    @Override
    public void setWidgetInSegUIDataChageListener(OnWidgetInSegUIDataChangeListener handler, SegUIWidgetDataChangeHolder dataHolder) {
        segUIDataChangeListener = handler;
        segUIDataChangeHolder = dataHolder;
    }

    /**
     * Raises onDone when focus is lost. The message uses what 1 with the callback as obj; the
     * bundle's key0 is this widget, and key1 is the segment row table when the widget is inside a
     * segment.
     */
    public View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (onDoneCallback != LuaNil.nil) {
                    LuaTable luaTable = null;
                    if (segUIEventListener != null) {
                        luaTable = segUIEventListener.onWidgetInSegUIEventOccured(textView, segUIRowCloneBox, true);
                    }
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = onDoneCallback;

                    Bundle bundle = new Bundle(2);
                    bundle.putSerializable("key0", LuaTextArea2.this);
                    if (luaTable != null) {
                        bundle.putSerializable("key" + 1, luaTable);
                    }
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        }
    };

    /**
     * Keeps the stored text in step with every edit and raises onTextChange. Only onTextChanged
     * does any work.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable ed = null;

            // Plain text is stored as a String. Sensitive text is read from the EditText's
            // Editable into textBytes in place, or into a new buffer, so no String of it is kept
            // in the table. Both paths go through the base setTable, so the value is not pushed
            // back to the view.
            if (!isSensitiveText) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "onTextChanged new string length " + s.length());
                LuaTextArea2.super.setTable(ATTR_TEXTAREA_TEXT, s.toString());
            } else {
                ed = ((EditText) textView.getView()).getText();
                if (textBytes != null) {
                    LuaTextField2.updateCharArrayOfRawBytes(textBytes, ed);
                } else {
                    char[] charArray = LuaTextField2.getCharArrayFromEditable(ed);
                    textBytes = new RawBytes(charArray, 1007, 0L);
                }
                LuaTextArea2.super.setTable(ATTR_TEXTAREA_TEXT, textBytes);
            }
            //if it's from segementUI
            // set data to segmentUIholder.
            if (isParentTypeFlex() && segUIDataChangeListener != null && segUIDataChangeHolder != null) {
                LuaTable dataSet = new LuaTable();
                if (isSensitiveText) {
                    if (flexTextBytes != null) {
                        LuaTextField2.updateCharArrayOfRawBytes(flexTextBytes, ed);
                    } else {
                        char[] charArray = LuaTextField2.getCharArrayFromEditable(ed);
                        flexTextBytes = (RawBytes) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{charArray});
                    }
                    dataSet.setTable(ATTR_TEXTAREA_TEXT, flexTextBytes);
                } else {
                    dataSet.setTable(ATTR_TEXTAREA_TEXT, s.toString());
                }
                segUIDataChangeListener.onWidgetDataChangeInSegUI(LuaTextArea2.this, segUIDataChangeHolder, dataSet);
            }
            LuaTable luaTable = null;
            if (segUIEventListener != null) {
                luaTable = segUIEventListener.onWidgetInSegUIEventOccured(textView, segUIRowCloneBox, true);
            }

            // When the view has flagged a state change and the edit replaced as many characters as
            // it removed, the flag is reset and the callback skipped. The stored text and the
            // segment update above have already happened.
            if (textView.stateChanged && count == before) {
                textView.stateChanged = false;
                return;
            }

            // The bundle carries this widget, the new text as a String, the segment row table when
            // there is one, and hideProgress and keepVKBOpen set to true.
            if (onTextChangeCallback != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = onTextChangeCallback;

                Bundle bundle = new Bundle(5);
                bundle.putSerializable("key0", LuaTextArea2.this);
                bundle.putSerializable("key" + 1, s.toString());

                if (luaTable != null) {
                    bundle.putSerializable("key" + 2, luaTable);
                }
                bundle.putSerializable("hideProgress",true);
                bundle.putSerializable("keepVKBOpen",true);
                msg.setData(bundle);
                KonyMain.getLuaHandler().sendMessage(msg);
            }
        }
    };

    /**
     * Raises onBeginEditing on focus gain and onEndEditing on focus loss, both as what 7 messages.
     * The segment row table is fetched only when at least one of the two is set.
     */
    private View.OnFocusChangeListener segmentFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            LuaTable luaTable = null;
            if (segUIEventListener != null && ((onBeginEditingCallbackValue != LuaNil.nil && onBeginEditingCallbackValue != null) || (onEndEditingCallback != LuaNil.nil && onEndEditingCallback != null))) {
                luaTable = segUIEventListener.onWidgetInSegUIEventOccured(textView, segUIRowCloneBox, true);
            }
            if (hasFocus) {
                //If onBegin Editing is not present do nothing
                if (onBeginEditingCallbackValue != LuaNil.nil && onBeginEditingCallbackValue != null) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = onBeginEditingCallbackValue;

                    Bundle bundle = new Bundle(4);
                    bundle.putSerializable("key0", LuaTextArea2.this);
                    if (luaTable != null) {
                        bundle.putSerializable("key" + 1, luaTable);
                    }
                    bundle.putSerializable("hideProgress",true);
                    bundle.putSerializable("keepVKBOpen",true);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            } else {
                //If onEnd Editing is not present do nothing
                if (onEndEditingCallback != LuaNil.nil && onEndEditingCallback != null) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = onEndEditingCallback;

                    Bundle bundle = new Bundle(4);
                    if (luaTable != null) {
                        bundle.putSerializable("key" + 1, luaTable);
                    }
                    bundle.putSerializable("key0", LuaTextArea2.this);
                    bundle.putSerializable("hideProgress",true);
                    bundle.putSerializable("keepVKBOpen",true);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        }
    };

    /**
     * Keyboard callback values, set from the table in createTextView and in setTable. The listener
     * below reads them when events arrive.
     */
    private Object keyboardDidHideCallback;
    private Object keyboardWillHideCallback;
    private Object keyboardDidShowCallback;
    private Object keyboardWillShowCallback;
    private Object backKeyPressCallback;

    /**
     * Maps each keyboard event to its callback: opened to didShow, closed to didHide, about to
     * open to willShow, about to close to willHide, and the back key to onBackKeyPress.
     */
    private KonyTextView2.KeyboardCallbacksListener keyboardCallbacksListener = new KonyTextView2.KeyboardCallbacksListener() {
        @Override
        public void keyboardOpened() {
            notifyKeyboardCallback(keyboardDidShowCallback, "opened");
        }

        @Override
        public void keyboardClosed() {
            notifyKeyboardCallback(keyboardDidHideCallback, "closed");
        }

        @Override
        public void keyboardAbouttoOpen() {
            notifyKeyboardCallback(keyboardWillShowCallback, "about to open");
        }

        @Override
        public void keyboardAbouttoClose() {
            notifyKeyboardCallback(keyboardWillHideCallback, "about to close");
        }

        @Override
        public void backKeyPressed() {
            notifyKeyboardCallback(backKeyPressCallback, "back key pressed");
        }

        private void notifyKeyboardCallback(Object callback, String keyboardState) {
            // Values that are not Functions, including null, are logged and skipped. keepVKBOpen
            // is added only for the two opening states. Comparing with == works because callers
            // pass string literals, which are interned.
            if (!(callback instanceof Function)) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, keyboardState + " callback is not a function instance");
                return;
            }
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "raised keyboard callback " + keyboardState);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", LuaTextArea2.this);
            bundle.putSerializable("hideProgress",true);
            if(keyboardState == "about to open" || keyboardState == "opened"){
                bundle.putSerializable("keepVKBOpen",true);
            }
            msg.setData(bundle);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    };

}
