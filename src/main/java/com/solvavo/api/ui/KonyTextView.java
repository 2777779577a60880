/*
 * Wraps one editable text view, either a plain KonyEditText or an autocomplete
 * KonyAutoCompleteText, in a LinearLayout, and lets callers configure it through setters that
 * mostly record settings in fields. applyLayout is where those settings take effect: it attaches
 * the edit view, applies the input type and key listener, attaches the suggestion adapter, then
 * calls applySkin. applySkin combines the focus and off-focus skins into a background state list
 * and a text color state list, and applyFontSkin picks font attributes from the skin that matches
 * the current focus. The inner view classes call applyFontSkin again on every drawable-state
 * change, and cleanup detaches the background drawables.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;

public class KonyTextView extends LinearLayout implements IKonyWidget {
    /**
     * textParams are applied to this container in applyLayout and editParams to the child edit
     * view; the expand, weight, align and margin setters change them before that happens.
     */
    private LinearLayout.LayoutParams editParams, textParams;
    private EditText editText;
    /**
     * Set from the constructor flag; only when it is true is editText an AutoCompleteTextView,
     * which the cast in applyLayout relies on.
     */
    private boolean autoComplete = false;
    /**
     * Minimum number of typed characters before suggestions appear; passed to setThreshold only
     * when the adapter is created.
     */
    private int autoCompleteThreshold = 1;
    private ArrayList<String> filterItems;
    private ArrayAdapter<String> suggestionAdapter;
    /**
     * Read only by the DigitsKeyListener that applyLayout builds for phone-class input, so they
     * must be set before applyLayout runs.
     */
    private boolean signedNumeric, decimalNumeric;
    /**
     * Values accepted by setMode.
     */
    public static final int KONY_TEXTVIEW_MODE_PASSWORD = 0;
    public static final int KONY_TEXTVIEW_MODE_NUMERIC = 1;
    public static final int KONY_TEXTVIEW_MODE_ANY = 2;
    /**
     * Values accepted by setTextInputType; 11 also makes applyLayout use numeric password mode
     * through inputStyle.
     */
    public static final int KONY_TEXTVIEW_AUTOCAPS_WORD = 1;
    public static final int KONY_TEXTVIEW_AUTOCAPS_SENTENCE = 2;
    public static final int KONY_TEXTVIEW_AUTOCAPS_ALL = 3;
    public static final int KONY_TEXTVIEW_VISIBLE_PSWDCHARS = 4;
    public static final int KONY_TEXTVIEW_SIGNED_NUMERIC = 5;
    public static final int KONY_TEXTVIEW_DECIMAL_NUMERIC = 6;
    public static final int KONY_TEXTVIEW_SIGNED_DECIMAL_NUMERIC = 7;
    public static final int KONY_TEXTVIEW_PURE_NUMERIC = 8;
    public static final int KONY_TEXTVIEW_EMAIL = 9;
    public static final int KONY_TEXTVIEW_URL = 10;
    public static final int KONY_TEXTVIEW_NUMERICPASSWORD = 11;
    /**
     * Accumulated InputType bits: setMode assigns the whole value, while setTextInputType and
     * enableTextField OR flags into it, and applyLayout pushes the result to editText.
     */
    private int inputType = EditorInfo.TYPE_NULL;
    /**
     * Within this class only setTextInputType sets it, to KONY_TEXTVIEW_NUMERICPASSWORD, and
     * applyLayout then prefers numeric password mode over inputType.
     */
    public int inputStyle = 0;
    private boolean multiLine = false;
    /**
     * Stays null until setPadding is called; when it is null, applySkin takes its padding from the
     * default background instead.
     */
    private Rect padding = null;
    /**
     * Makes applyLayout run once, so the edit view is never added to this container a second time.
     */
    public boolean layoutApplied = false;
    public boolean stateChanged = true;
    /**
     * A minus sign before an attribute matches a state where it is absent, so this set matches a
     * disabled view; it is the disabled entry in both state lists.
     */
    private static final int[] disabledStateSet = {-android.R.attr.state_enabled};
    private StateListDrawable backgroundStateList;
    /**
     * The edit view's own platform background, used both as the fallback background for native
     * skins and as the source of default padding.
     */
    private Drawable defaultBackground;
    private Drawable focusBackground = null;
    private Drawable offFocusBackground = null;
    private KonySkin onFocusSkin = null;
    private KonySkin offFocusSkin = null;
    private ColorStateList fontColorList;
    public static final String TAG = "KonyTextView";
    /**
     * Combined gravity flags for nine positions, in the form that setAlign passes on.
     */
    public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
    public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;
    public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    public static final int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

    static {
        // Loads a class by name once during class initialization; any exception is swallowed, so a
        // failed lookup does not stop initialization.
        try {
            Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
        } catch (Exception e) {}
    }

	public KonyTextView(Context context, boolean multiLine) {
        super(context);
        // The constructor flag selects the autocomplete view and is stored as autoComplete; it
        // does not set the multiLine field.
        this.autoComplete = multiLine;
		if (multiLine)
			editText = new KonyAutoCompleteText(context);
		else
            editText = new KonyEditText(context);
        textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        editParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);


        // Lets the field take focus by touch. Disabling it in setViewEnabled clears this, and
        // enabling it restores it.
        editText.setFocusableInTouchMode(true);
        // Captured before any skin is set, so the skin setters can fall back to the platform look.
        defaultBackground = editText.getBackground();
    }

	/*Numeric password input*/
	private void setTransportToPasswordMode() {
        // The number class combined with a password transformation masks the digits. It is called
        // from setTextInputType and again from applyLayout, which would otherwise overwrite the
        // input type with inputType.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * The OR into inputType only reaches the view at the next setInputType call, in applyLayout or
     * setMode.
     */
    public void enableTextField() {
        editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        inputType |= InputType.TYPE_CLASS_TEXT;
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
    }

    public void enableTextArea() {
        // setMode reads this flag to add the multi-line input flag, so call this before setMode
        // for the flag to apply.
        multiLine = true;
        editText.setMinLines(4);
        editText.setGravity(Gravity.LEFT |Gravity.TOP);

    }

    /**
     * Static entry point that the inner views call from drawableStateChanged, so each focus or
     * enabled change reapplies font attributes.
     */
    public static void refreshFontSkin(KonyTextView widget) {
        widget.applyFontSkin();
    }

    private void applyFontSkin() {
        stateChanged = true;
        // Underline carries across focus: if the other state's skin is underlined, the current
        // skin is applied underlined too. For example, when focused with a plain onFocusSkin and
        // an underlined offFocusSkin, onFocusSkin is applied with underline true. If the matching
        // skin is null but the other one is underlined, the default attributes are used with the
        // last flag set. Otherwise defaults are used with both flags false.
        if(editText.isFocused()){
            if(onFocusSkin != null){
                if(offFocusSkin != null && offFocusSkin.isUnderlined()){
                    onFocusSkin.applyFontAttributes(editText, true);
                }else{
                    onFocusSkin.applyFontAttributes(editText, onFocusSkin.isUnderlined());
                }
                return;
            } else if(offFocusSkin != null && offFocusSkin.isUnderlined()){
                KonySkin.applyDefaultFontAttributes(editText, false, true);
                return;
            }
        } else{
            if(offFocusSkin != null){
                if(onFocusSkin != null && onFocusSkin.isUnderlined()){
                    offFocusSkin.applyFontAttributes(editText, true);
                }else{
                    offFocusSkin.applyFontAttributes(editText, offFocusSkin.isUnderlined());
                }
                return;
            } else if(onFocusSkin != null && onFocusSkin.isUnderlined()){
                KonySkin.applyDefaultFontAttributes(editText, false, true);
                return;
            }
        }
        KonySkin.applyDefaultFontAttributes(editText, false, false);
    }

	/*To add a new listener for text change*/
	public void addTCListener(TextWatcher tc) {
        // Listeners go on the inner edit view, since that is where text changes.
        editText.addTextChangedListener(tc);
	}

	public void applyLayout() {
        // Later calls return here, so changes to input type, filter items or key flags after the
        // first call are not applied by this method.
        if (layoutApplied) {
            return;
        }
        setLayoutParams(textParams);
        addView(editText, editParams);

        // Numeric password mode replaces the recorded inputType entirely.
        if (inputStyle == KONY_TEXTVIEW_NUMERICPASSWORD) {
            setTransportToPasswordMode();
        } else {
            editText.setInputType(inputType);
        }
        // Phone class is what setMode's numeric mode selects. The digits listener limits keys to
        // digits plus a sign or decimal point according to the flags, and overriding getInputType
        // keeps the phone keypad instead of the listener's own number type.
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            editText.setKeyListener(new DigitsKeyListener(signedNumeric, decimalNumeric) {

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }
            });
        }


        // Suggestions are attached only when the view was built as autocomplete and setFilterList
        // has supplied items; the adapter is backed by filterItems.
        if (autoComplete && filterItems != null) {
            suggestionAdapter = new ArrayAdapter<String>(KonyMain
                    .getAppContext(),
                    android.R.layout.simple_dropdown_item_1line, filterItems);
            ((AutoCompleteTextView) editText).setThreshold(autoCompleteThreshold);
            ((AutoCompleteTextView) editText).setAdapter(suggestionAdapter);
        }

        applySkin();
		layoutApplied = true;
	}

    public void applySkin() {

        boolean paddingApplied = false;
        Rect bgPadding;
        // An explicit padding counts as applied. Otherwise getPadding fills bgPadding and returns
        // false when the default background has no padding, and in that case custom border
        // drawables keep their own padding.
        if (padding != null) {
            bgPadding = padding;
            paddingApplied = true;
        } else {
            bgPadding = new Rect();
            paddingApplied = defaultBackground.getPadding(bgPadding);
        }
        if (paddingApplied) {
            if (offFocusBackground != null && offFocusBackground instanceof CustomBorderDrawable) {
                ((CustomBorderDrawable)offFocusBackground).adjustPadding(bgPadding);
            }
        }

        if (paddingApplied) {
            if (focusBackground != null && focusBackground instanceof CustomBorderDrawable) {
                ((CustomBorderDrawable)focusBackground).adjustPadding(bgPadding);
            }
        }
        // When both states use the default background no state list is needed, so clearing
        // focusBackground sends control to the plain branch below. This changes the field, and
        // handleOrientationChange rebuilds it from the skins.
        if (offFocusBackground == defaultBackground && focusBackground == defaultBackground) {
            focusBackground = null;
        }
        // State entries are matched in order, so a focused but disabled field still gets
        // focusBackground because the focused entry is listed first.
        if (focusBackground != null) {
            backgroundStateList = new StateListDrawable();
            backgroundStateList.addState(FOCUSED_STATE_SET, focusBackground);
            backgroundStateList.addState(disabledStateSet, offFocusBackground);
            backgroundStateList.addState(ENABLED_STATE_SET, offFocusBackground);

            ((DrawableContainer.DrawableContainerState)backgroundStateList.getConstantState()).setConstantSize(true);

            editText.setBackgroundDrawable(backgroundStateList);
        } else {
            editText.setBackgroundDrawable(offFocusBackground);
            // Custom drawables take explicit padding through adjustPadding above; the default
            // background needs it set on the view directly.
            if (padding != null && offFocusBackground == defaultBackground) {
                editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }


        int[][] states = new int[][] {
                FOCUSED_STATE_SET,
                disabledStateSet,
                ENABLED_STATE_SET
        };
        // Colors line up with the states above. The focused color falls back to the off-focus skin
        // and then to black, so with only an off-focus skin whose color is red, all three entries
        // are red.
        int[] colors = new int[] {
                onFocusSkin != null ? onFocusSkin.getFontColor(): offFocusSkin != null ? offFocusSkin.getFontColor(): Color.BLACK,  //focused
                offFocusSkin != null ? offFocusSkin.getFontColor(): Color.BLACK,  //disabled
                offFocusSkin != null ? offFocusSkin.getFontColor(): Color.BLACK,  //default
        };
        fontColorList = new ColorStateList(states, colors);
        editText.setTextColor(fontColorList);


        // Font attributes are applied after the colors and reuse the same focus rules.
        applyFontSkin();
    }

	public void cleanup() {

        // setCallback(null) detaches each drawable from the view's invalidation callback before
        // the reference is dropped; the edit view's own background is cleared last.
        if (defaultBackground != null) {
            defaultBackground.setCallback(null);
        }
        defaultBackground = null;
        if (backgroundStateList != null) {
            backgroundStateList.setCallback(null);
        }
        backgroundStateList = null;
        if (offFocusBackground != null) {
            offFocusBackground.setCallback(null);
        }
        offFocusBackground = null;
        if (focusBackground != null) {
            focusBackground.setCallback(null);
        }
        focusBackground = null;
        editText.setBackgroundDrawable(null);

	}


    @Override
    public String getKonyWidgetType() {
        return KonyTextView.TAG;
    }

    public View getViewObject() {
        return this;
    }

	public void handleOrientationChange() {
        // Regenerates both backgrounds from the stored skins, which also restores a
        // focusBackground cleared by applySkin, then reapplies everything.
        setOffFocusSkin(offFocusSkin);
        setOnFocusSkin(onFocusSkin);
        applySkin();
	}

	/* To remove the associated listener*/
	public void removeTCListener(TextWatcher tc) {
        editText.removeTextChangedListener(tc);
	}

	/*To set the accessibility description*/
	public void setAccessibilityHint(String toolTip) {
		// Content description is set only when the recorded SDK version is above 3.
		if (KonyMain.mSDKVersion > 3)
            editText.setContentDescription(toolTip);
	}


	/*To set the alignment of text*/
	public void setAlign(int alignmentVal) {
        // The value is used both as this container's gravity inside its parent and as the gravity
        // for the edit view inside this container.
        textParams.gravity = alignmentVal;
        setGravity(alignmentVal);
	}

	public void setFilterList(LuaTable listItems) {
		// Elements are cast to String, so a non-String element throws ClassCastException. An empty
		// table leaves earlier items unchanged. Only applyLayout reads the list, so use
		// updateFilter after layout.
		if (!listItems.list.isEmpty()) {
            int jTableSize = listItems.list.size();
            String[] arrayString = new String[jTableSize];
            for (int i = 0; i < jTableSize; i++) {
                arrayString[i] = (String) listItems.list.elementAt(i);
            }
            if (arrayString.length > 0) {
				if (filterItems == null) {
					filterItems = new ArrayList<String>();
				}
				filterItems.clear();
                filterItems.addAll(Arrays.asList(arrayString));
			}
		}
	}
    
    public class KonyAutoCompleteText extends AutoCompleteTextView {
        public KonyAutoCompleteText(Context context) {
            super(context);
        }

        @Override
        public void drawableStateChanged() {
            super.drawableStateChanged();
            refreshFontSkin(KonyTextView.this);
        }

        /**
         * Adds faked bold or italic for styles the typeface lacks. For example, with style
         * BOLD_ITALIC (3) and an already bold typeface (1), need = 3 & ~1 = 2, so fake bold is off
         * and the skew is -0.25.
         */
        @Override
        public void setTypeface(Typeface typeface, int style) {

            if (style > 0) {
                setTypeface(typeface);

                int typefaceStyle = typeface != null ? typeface.getStyle() : 0;

                int need = style & ~typefaceStyle;

                getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
                getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);

            } else {
                getPaint().setFakeBoldText(false);
                getPaint().setTextSkewX(0);

                setTypeface(typeface);
            }
        }
    }

    public class KonyEditText extends EditText {
        public KonyEditText(Context context) {
            super(context);
        }

        @Override
        public void drawableStateChanged() {
            super.drawableStateChanged();
            // Same focus hook as in the autocomplete variant, so either view keeps its fonts in
            // step with focus.
            refreshFontSkin(KonyTextView.this);
        }

        @Override
        public void setTypeface(Typeface typeface, int style) {

            // Same synthesis as in KonyAutoCompleteText: only the style bits the typeface does not
            // already carry are faked.
            if (style > 0) {
                setTypeface(typeface);

                int typefaceStyle = typeface != null ? typeface.getStyle() : 0;

                int need = style & ~typefaceStyle;

                getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
                getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);

            } else {
                getPaint().setFakeBoldText(false);
                getPaint().setTextSkewX(0);

                setTypeface(typeface);
            }
        }
    }

    public void setFocus() {
        editText.requestFocus();

        // Posted so the keyboard request runs after the focus change is processed. If
        // showSoftInput reports that nothing was shown, the keyboard is toggled with a forced show
        // instead.
        editText.post(new Runnable() {

            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) KonyMain
                        .getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isShown = mgr.showSoftInput(getEditText(KonyTextView.this),
                        InputMethodManager.SHOW_FORCED);

                if(!isShown)
                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

	public void setHExpand(boolean expandFlag) {
        // Both parameter sets change, so the container and the field inside it fill the width
        // together.
        textParams.width = expandFlag ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        editParams.width = expandFlag ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}


    /*To set the margins of widget*/
	public void setMargins(int[] margins) {
        int marginLeft = margins[0];
        int marginTop = margins[1];
        int marginRight = margins[2];
        int marginBottom = margins[3];
        // Expects four entries in the order left, top, right, bottom.
        KonyWidgetUtils.applyMargins(margins, this, textParams);
	}
    /**Set maximum number of characters allowed in the text view*/
    public void setMaxTextLengthAllowed(int maxlength) {
        // A negative length is ignored. setFilters replaces any existing filters, and text that is
        // already too long is cut: with 5 and "abcdefgh" the text becomes "abcde".
        if (maxlength < 0) return;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
        String text = getCharacters();
        if (maxlength < text.length()) {
            editText.setText(text.substring(0, maxlength));
        }
    }

	/*To set the minimum number of fully visible lines*/
	public void setMinVisibleLines(int minLines) {
        editText.setMinLines(minLines);
	}

	/*To set the editing mode of the text view*/
	public void setMode(int modeVal){
        // Replaces inputType as a whole and drops flags added earlier by setTextInputType or
        // enableTextField, so set the mode first. An unknown value keeps the current type, plus
        // the multi-line flag when set.
        switch (modeVal){
            case KONY_TEXTVIEW_MODE_PASSWORD:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case KONY_TEXTVIEW_MODE_NUMERIC:
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case KONY_TEXTVIEW_MODE_ANY:
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
        }
        if (multiLine) {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        editText.setInputType(inputType);
	}


	public void setNumberRows(int numRows) {
        // Same effect as setMinVisibleLines, but skipped when there is no edit view.
        if (editText != null)
            editText.setMinLines(numRows);
	}


    public void setOffFocusSkin(KonySkin offFocusSkin) {
        this.offFocusSkin = offFocusSkin;
        // The assignment inside the condition runs only for a non-null skin. A null skin, or no
        // generated drawable with a native skin, gives the default background. No drawable without
        // a native skin leaves offFocusBackground null.
        if (offFocusSkin == null || ((offFocusBackground = offFocusSkin.generateCustomDrawable(true)) == null && offFocusSkin.isNativeSkinEnabled())) {
            offFocusBackground = defaultBackground;
        }
    }

	public void setOnEditorActListener(
			android.widget.TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
	}


	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // Overridden so the listener goes to the edit view, which is what actually receives focus.
        editText.setOnFocusChangeListener(onFocusChangeListener);
	}

	/*To enable the specified skin on focus*/

	public void setOnFocusSkin(KonySkin onFocusSkin) {
        this.onFocusSkin = onFocusSkin;
        // A null skin, or a skin that generates no drawable and is not native, gives a null
        // focusBackground, and applySkin then uses only the off-focus background. A native skin
        // without a drawable gives the default background.
        if (onFocusSkin == null || (focusBackground = onFocusSkin.generateCustomDrawable(true)) == null) {
            if (onFocusSkin != null && onFocusSkin.isNativeSkinEnabled()) {
                focusBackground = defaultBackground;
            } else{
                focusBackground = null;
            }
        }
	}


	/*To set padding of widget*/
	public void setPadding(int[] padding) {
        // Only stored here; applySkin applies it, and any new padding replaces the earlier one.
        this.padding = new Rect();
        this.padding.left = padding[0];
        this.padding.top = padding[1];
        this.padding.right = padding[2];
        this.padding.bottom = padding[3];
	}
	/*To set place holder for text view*/

	public void setPlaceHolder(String placeHolder) {
        // Long hints end in an ellipsis rather than wrapping.
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint(placeHolder);
	}

	/*To set place holder color for text view*/
	public void setPlaceHolderColor(int colorVal) {
        editText.setHintTextColor(colorVal);
	}

	/*To set text in the text view*/
	public void setText(String mstr) {
        CharSequence mSeq = mstr;
        CharSequence underlineTxt = null;
        // The container reports focus when its edit view is focused. The skin for the current
        // focus state may return an underlined copy of the text, and otherwise the plain string is
        // used.
        if (hasFocus()) {
            underlineTxt = (onFocusSkin == null) ? null : onFocusSkin.checkAndGetUnderlineText(mstr);
        } else {
            underlineTxt = (offFocusSkin == null) ? null : offFocusSkin.checkAndGetUnderlineText(mstr);
        }
        mSeq = (underlineTxt != null) ? underlineTxt: mSeq;
        editText.setText(mSeq);
        // Puts the cursor at the end of the new text.
        editText.setSelection(editText.getText().length());
    }


	/*To set the input type of the text*/
	public void setTextInputType(int inputStyle) {
        // Each call adds one style. The signed decimal case falls through to also set
        // decimalNumeric, so 7 gives both flags true, and 8 clears both. The text flags only take
        // effect when applyLayout or setMode calls setInputType.
        switch (inputStyle) {
            case KONY_TEXTVIEW_AUTOCAPS_SENTENCE:
                this.inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
            case KONY_TEXTVIEW_AUTOCAPS_WORD:
                this.inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
            case KONY_TEXTVIEW_AUTOCAPS_ALL:
                this.inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            case KONY_TEXTVIEW_VISIBLE_PSWDCHARS:
                this.inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case KONY_TEXTVIEW_SIGNED_DECIMAL_NUMERIC:
                signedNumeric = true;
            case KONY_TEXTVIEW_DECIMAL_NUMERIC:
                decimalNumeric = true;
                break;
            case KONY_TEXTVIEW_SIGNED_NUMERIC:
                signedNumeric = true;
                break;
            case KONY_TEXTVIEW_PURE_NUMERIC:
                signedNumeric = false;
                decimalNumeric = false;
                break;
            case KONY_TEXTVIEW_NUMERICPASSWORD:
                this.inputStyle = inputStyle;
                setTransportToPasswordMode();
                break;
            case KONY_TEXTVIEW_EMAIL:
                this.inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

                break;
            case KONY_TEXTVIEW_URL:
                this.inputType |= InputType.TYPE_TEXT_VARIATION_URI;
                break;
        }
	}

	public void setTextViewThreshold(int value) {
        // Read only when the adapter is created in applyLayout or updateFilter.
        autoCompleteThreshold = value;
	}


	public void setVExpand(boolean expand) {
        textParams.height = expand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        editParams.height = expand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;

	}


	public void setViewEnabled(boolean enable) {
        editText.setEnabled(enable);
        // Making the view unfocusable also clears focusability in touch mode, so enabling has to
        // restore that explicitly.
        editText.setFocusable(enable);
        if (enable) {
            editText.setFocusableInTouchMode(enable);
        }
	}

    public  View getTextView(){
        return editText;
    }

    public static EditText getEditText(KonyTextView view) {
        // Static accessor used by the Runnable in setFocus.
        return view.editText;
    }

    /*To set the visibility of the widget*/
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setWeight(float weight) {
        // Zero width lets a horizontal parent LinearLayout share space by weight.
        textParams.width = 0;
        textParams.weight = weight;
    }

    public String getCharacters() {
        // The text as typed, without the underline spans.
        return editText.getText().toString();
    }

    public void setWidgetVisibility(int visibility) {
        setVisibility(visibility);
    }

    /** Dynamic update api for autocomplete filter*/
    public void updateFilter(LuaTable listItems) {
        // Copies the items as setFilterList does. An existing adapter is refilled through clear
        // and add so its dropdown is notified; without one, an adapter is created and attached as
        // in applyLayout.
        if (!listItems.list.isEmpty()) {
            int jTableSize = listItems.list.size();
            String[] arrayString = new String[jTableSize];
            for (int i = 0; i < jTableSize; i++) {
                arrayString[i] = (String) listItems.list.elementAt(i);
            }
            if (arrayString.length > 0) {
                if (filterItems == null) {
                    filterItems = new ArrayList<String>();
                }
                filterItems.clear();
                filterItems.addAll(Arrays.asList(arrayString));
            }
            if(suggestionAdapter!=null){
                suggestionAdapter.clear();
                for(int i=0;i<arrayString.length;i++){
                    suggestionAdapter.add(arrayString[i]);
                }
            } else{
                    suggestionAdapter = new ArrayAdapter<String>(KonyMain
                            .getAppContext(),
                            android.R.layout.simple_dropdown_item_1line, filterItems);
                    ((AutoCompleteTextView) editText).setThreshold(autoCompleteThreshold);
                    ((AutoCompleteTextView) editText).setAdapter(suggestionAdapter);
            }
        }
    }
}
