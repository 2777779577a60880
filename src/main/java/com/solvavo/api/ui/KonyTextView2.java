/*
 * Wraps one EditText, either plain or auto-complete, inside a LinearLayout. It turns widget
 * settings such as modes, keyboard styles, skins, placeholder, filters and padding into Android
 * input types, key listeners, backgrounds and text colors. Input settings collect in the
 * inputFlags bitfield, and refreshInputType followed by applyKeyListner pushes them to the field.
 * Skins become drawables that applySkin combines into a focus state list, or into a placeholder
 * background while the text is empty; TextEditorWatcher switches between the two. The inner edit
 * text classes track soft keyboard state in mKeyboardStatus and report each change through
 * KeyboardCallbacksListener.
 */
package com.solvavo.api.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds editText as its only child once applyLayout has run. The padding-support methods are
 * forwarded to editText's own implementation through paddingSupport.
 */
public class KonyTextView2 extends LinearLayout implements IKonyFlexWidgetPaddingSupport{

    /**
     * A state set that matches any view whose enabled state is false. Both the background
     * StateListDrawable and the text ColorStateList use it, so a disabled field takes the
     * off-focus look.
     */
    private static final int[] disabledStateSet={-android.R.attr.state_enabled};

    public static final String TAG = "KonyTextView2";
    public static final int TEXT_CONTENT_TYPE_OTP = 4;
    /**
     * Keyboard style codes read by setTextInputKeyBoardStyle. Several of these values repeat in
     * the mode and text input groups below; for example, KONY_TEXTVIEW_AUTOCAPS_WORD and
     * KONY_TEXTVIEW_MODE_NUMERIC are both 1. A code therefore means something only to the method
     * it is passed to.
     */
    public static final int KONY_TEXTVIEW_KEY_BOARD_STYLE_TIME = 0x0000000e;
    public static final int KONY_TEXTVIEW_KEY_BOARD_STYLE_DATE = 0x0000000d;
    public static final int KONY_TEXTVIEW_KEY_BOARD_STYLE_PHONE_PAD = 0x0000000c;
    public static final int KONY_TEXTVIEW_NUMERICPASSWORD = 0x0000000B;
    public static final int KONY_TEXTVIEW_URL 						 =0x0000000A;
    public static final int KONY_TEXTVIEW_EMAIL 					 =0x00000009;
    public static final int KONY_TEXTVIEW_PURE_NUMERIC =0x00000008;
    public static final int KONY_TEXTVIEW_SIGNED_DECIMAL_NUMERIC = 0x00000007;
    public static final int KONY_TEXTVIEW_DECIMAL_NUMERIC =0x00000006;
    public static final int KONY_TEXTVIEW_KEY_BOARD_STYLE_DATETIME =0x0000000f;
    public static final  int KONY_TEXTVIEW_AUTOCAPS_SENTENCE  =0x00000002;
    public static final  int KONY_TEXTVIEW_AUTOCAPS_ALL  =0x00000003;
    public static final int KONY_TEXTVIEW_KEY_BOARD_STYLE_WEB_PASSWORD = 0x00000010;
    public static final int KONY_TEXTVIEW_VISIBLE_PSWDCHARS =0x00000004;
    public static final int KONY_TEXTVIEW_AUTOCAPS_WORD       =0x00000001;
    public static final int KONY_TEXTVIEW_SIGNED_NUMERIC =0x00000005;
    /**
     * Mode codes read by setMode. Each one except password replaces the input class in inputFlags
     * outright.
     */
    public static final int KONY_TEXTVIEW_MODE_PASSWORD   =0x00000000;
    public static final int KONY_TEXTVIEW_MODE_NUMERIC    =0x00000001;
    public static final int KONY_TEXTVIEW_MODE_ANY        =0x00000002;
    public static final  int KONY_TEXTVIEW_MODE_DATETIME     =0x00000003;

    /**
     * IME action codes mapped by setKeypad_IME_Action. Any value outside 0 to 5 leaves the current
     * IME options unchanged.
     */
    public static final int KONY_IME_ACTION_DONE             =0x00000000;
    public static final int KONY_IME_ACTION_GO               =0x00000001;
    public static final int KONY_IME_ACTION_NEXT             =0x00000002;
    public static final int KONY_IME_ACTION_SEARCH           =0x00000003;
    public static final int KONY_IME_ACTION_SEND             =0x00000004;
    public static final int KONY_IME_ACTION_PREVIOUS             =0x00000005;

    /**
     * Type codes for the constructor. Only KONY_TEXTVIEW_TYPE_AUTO_COMPLETE changes what is built;
     * every other value, search box included, produces a KonyEditText.
     */
    public static final int KONY_TEXTVIEW_TYPE_DEFAULT=0x00000000;
    public static final int KONY_TEXTVIEW_TYPE_AUTO_COMPLETE=0x00000001;
    public static final int KONY_TEXTVIEW_TYPE_SEARCH_BOX=0x00000002;

    public static final int KONY_WIDGET_POS_TOP_LEFT        =0x00000033;//Gravity.TOP|Gravity.LEFT;//51
    public static final int KONY_WIDGET_POS_TOP_CENTER        =0x00000031;//Gravity.TOP|Gravity.CENTER_HORIZONTAL;//49
    public static final int KONY_WIDGET_POS_TOP_RIGHT        =0x00000035;//Gravity.TOP|Gravity.RIGHT;//53
    public static final int KONY_WIDGET_POS_MIDDLE_LEFT     =0x00000013;//Gravity.CENTER_VERTICAL|Gravity.LEFT;//19
    public static final int KONY_WIDGET_POS_MIDDLE_CENTER   =0x00000011;//Gravity.CENTER;//17
    public static final int KONY_WIDGET_POS_MIDDLE_RIGHT    =0x00000015;//Gravity.CENTER_VERTICAL|Gravity.RIGHT;//21
    public static final int KONY_WIDGET_POS_BOTTOM_LEFT        =0x00000053;//Gravity.BOTTOM|Gravity.LEFT;//83
    public static final int KONY_WIDGET_POS_BOTTOM_CENTER    =0x00000051;//Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;//81
    public static final int KONY_WIDGET_POS_BOTTOM_RIGHT    =0x00000055;//Gravity.BOTTOM|Gravity.RIGHT;//85

    /**
     * The skins that applySkin uses for focused and unfocused colors. updateFontAttributes also
     * reads both of them to pick font attributes and underline.
     */
    private KonySkin onFocusSkin=null,offFocusSkin=null;
    /**
     * When paddingRect is non-null it is the padding that applySkin and applyBackgroundPadding
     * use; otherwise they fall back to defaultBackground's own padding. originalPaddingRect keeps
     * the unscaled value from setPadding, so determinePadding can rescale it repeatedly.
     */
    private Rect paddingRect=null, originalPaddingRect = null;
    /**
     * defaultBackground is the edit text's theme background, captured in the constructor. It is
     * the fallback for native skins and for a null off-focus skin.
     */
    private Drawable onFocusDrawable=null,offFocusDrawable=null,defaultBackground=null,placeHolderDrawable=null;
    /**
     * containerParams lays out this container, while editTextParams lays out editText inside it.
     * Changes to either take effect at applyLayout or refreshLayout.
     */
    private LayoutParams containerParams=null,editTextParams;
    private StateListDrawable stateDrawable;
    private ColorStateList editTextColors;
    private EditText editText =null;
    private KonySkin placeHolderSkin=null;
    /**
     * Set only by the two-argument setPlaceHolder. applySkin shows the placeholder background only
     * when this value and placeHolderSkin are both set.
     */
    private String placeHolderText=null;
    /**
     * The accumulated InputType bits. The setters only edit this field; nothing reaches editText
     * until refreshInputType runs.
     */
    private int inputFlags=0;
    private TextEditorWatcher placeHolderWatcher=null;
    /**
     * While this equals KONY_TEXTVIEW_NUMERICPASSWORD, refreshInputType applies a numeric password
     * mask in place of inputFlags. setTextInputKeyBoardStyle assigns it only in that case.
     */
    public int inputStyle=0;
    /**
     * The style last recorded by setKonyKeyboardStyle. setAutoSuggestions and setTextModePassword
     * reapply it after they undo a variation. The default of -1 matches no case, so reapplying it
     * only clears keyboardStyleMask.
     */
    private int konyKeyboardStyle=-1;
    private boolean autoSuggestions=true;
    private boolean visiblePassword=false;
    /**
     * Records that setAutoSuggestions(false) added the visible-password variation itself. This
     * lets a later call remove only the bit that was added here.
     */
    private boolean suggestionsSuppressed=false;
    /**
     * charFilter is created once and reads restrictedCharacters each time it filters, so a new
     * character set needs no new filter.
     */
    private InputCharFilter charFilter=null;
    private String restrictedCharacters=null;

    private KonyBlur blur=null;

    /**
     * These two are created only when copying is disabled, and are kept so that enabling copying
     * or cleanup can detach them again.
     */
    private ActionMode.Callback selectionCallback;
    private OnLongClickListener longClickListener;
    public static final int NO_SKIN=-1,PLACEHOLDER_SKIN=0,WIDGET_SKIN=1;
    /**
     * The length filter currently installed on editText. It is held so that a new maximum replaces
     * it instead of stacking a second filter.
     */
    private InputFilter.LengthFilter lengthFilter=null;

    /**
     * Callbacks fired as mKeyboardStatus changes in KonyEditText's touch and back-key handling, on
     * input connection creation and close, and in setFocus.
     */
    public interface KeyboardCallbacksListener{
        void keyboardAbouttoClose();
        void backKeyPressed();
        void keyboardAbouttoOpen();
        void keyboardOpened();
        void keyboardClosed();
    }
    public KeyboardCallbacksListener keyboardCallbacksListener;

    private IKonyFlexWidgetPaddingSupport paddingSupport;

    /**
     * Keyboard status values. The status moves from hidden to about-to-visible on a tap or a new
     * input connection, then to visible when the posted show runs, and back to hidden on the back
     * key or when the connection closes.
     */
    public int SOFT_KEYBOARD_HIDDEN=0;
    public int SOFT_KEYBOARD_ABOUT_TO_VISIBLE=1;
    public int SOFT_KEYBOARD_VISIBLE=2;
    public int mKeyboardStatus=SOFT_KEYBOARD_HIDDEN;

    private boolean autoCompleteType = false;
    /**
     * The number of typed characters before the auto-complete drop-down appears; applyAll and
     * updateFilter pass it to the view.
     */
    private int autoCompleteThreshold = 1;

    private TextWatcher autoResizeWatcher = null;
    /**
     * The line count seen at the last resize, so the auto-resize watcher acts only when wrapping
     * adds or removes a line.
     */
    private int lastLineCount = 0;

    /**
     * Read by the selection and long-click callbacks when they fire, so toggling it takes effect
     * without rebuilding them.
     */
    public boolean isCopyable = true;
    /**
     * Set by enableTextArea. It adds the multi-line flag in setMode, turns on drag scrolling in
     * onTouchEvent, and selects the text area heights.
     */
    private boolean isTextArea;
    private boolean autoResizeEnabled = false;
    /**
     * The variation bits that setTextInputKeyBoardStyle last ORed into inputFlags. They are masked
     * out before the next style's bits go in.
     */
    private int keyboardStyleMask=0;
    /**
     * The first applyLayout sets this to true, and applyLayout returns at once while it is true,
     * so editText is added to this layout only once.
     */
    public boolean pendingFocus = false;
    private int minVisibleLines = 0;
    /**
     * A density-scaled share of the system touch slop. onTouchEvent uses it to tell a tap from a
     * drag in a text area.
     */
    private int touchSlop;
    public KonyTextView2(Context ctx,int type){
        super(ctx);
        // The auto-complete type gets an AutoCompleteTextView subclass; every other type gets the
        // plain EditText subclass.
        if(KonyTextView2.KONY_TEXTVIEW_TYPE_AUTO_COMPLETE==type){
            autoCompleteType=true;
            editText = new KonyAutoCompleteText(ctx);
        }
        else{
            editText = new KonyEditText(ctx);
        }
        // Both inner classes implement the padding interface, so this cast holds for either type.
        this.paddingSupport = (IKonyFlexWidgetPaddingSupport)editText;
        this.containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.editTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editText.setFocusableInTouchMode(true);
        // Captured before any skin or padding changes, so it is the theme's own background, and
        // its padding serves as the fallback padding.
        this.defaultBackground = editText.getBackground();
        // Clearing the theme padding means only the skin or paddingRect decides the inner spacing.
        editText.setPadding(0, 0, 0, 0);
        ViewConfiguration config = ViewConfiguration.get(getContext());
        // Example: with a scaled slop of 24 px, above 320 dpi the result is 24 * 0.5 = 12 px,
        // between 241 and 320 dpi it is (int) 9.6 = 9 px, and at 240 dpi or below it is (int) 7.2
        // = 7 px.
        int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        if (densityDpi > 320) {
            touchSlop = (int)(config.getScaledTouchSlop() * 0.5);
        } else if (getContext().getResources().getDisplayMetrics().densityDpi <= 320 &&
                getContext().getResources().getDisplayMetrics().densityDpi > 240){
            touchSlop = (int)(config.getScaledTouchSlop() * 0.4);
        }
        else {
            touchSlop = (int)(config.getScaledTouchSlop() * 0.3);
        }

    }

    /**
     * Numeric password style ignores inputFlags entirely. In other cases, setInputType can replace
     * the typeface, as it does for password variations, so the skin's font is saved and restored
     * around it.
     */
    private void refreshInputType(){
        if(inputStyle==KONY_TEXTVIEW_NUMERICPASSWORD)
            applyPasswordMask();
        else{
            Typeface oldFont = editText.getTypeface();
            editText.setInputType(inputFlags );
            editText.setTypeface(oldFont);
        }
    }

    public EditText getEditTextView(){
        return editText;
    }
    /**
     * Applies the font of whichever skin matches the current focus. If the other skin is
     * underlined, underline is forced on, so moving focus between an underlined and a plain skin
     * keeps the underline. drawableStateChanged calls this on every state change.
     */
    private void updateFontAttributes(){
        stateChanged = true;
        if(editText.isFocused()){
            if(onFocusSkin != null){
            	 if(offFocusSkin!=null && offFocusSkin.isUnderlined()){
                     onFocusSkin.applyFontAttributes(editText, true);
                 }else{
                     onFocusSkin.applyFontAttributes(editText,onFocusSkin.isUnderlined());
                 }
            }
            else if(offFocusSkin!=null && offFocusSkin.isUnderlined())
                KonySkin.applyDefaultFontAttributes(editText, false, true);
            else
                KonySkin.applyDefaultFontAttributes(editText,false , false);
        }
        else {
            if(offFocusSkin != null){
                if(onFocusSkin!=null && onFocusSkin.isUnderlined()){
                    offFocusSkin.applyFontAttributes(editText, true);
                }
                else{
                    offFocusSkin.applyFontAttributes(editText,offFocusSkin.isUnderlined());
                }
            }
            else if(onFocusSkin!=null && onFocusSkin.isUnderlined())
                KonySkin.applyDefaultFontAttributes(editText, false, true);
            else
                KonySkin.applyDefaultFontAttributes(editText,false , false);
        }
    }
    private boolean isTextEmpty(){
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Uses the number class and masks the digits as dots. Password variation bits in inputFlags
     * play no part in this path.
     */
    private void applyPasswordMask(){
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

    }

    /**
     * The placeholder counterpart of applySkin's background step. Padding comes from paddingRect
     * or the theme background. A CustomBorderDrawable takes the padding itself, while a
     * BitmapDrawable needs it set on the edit text. Text colors are left untouched.
     */
    private void applyBackgroundPadding(){
        Rect rect = new Rect();
        boolean success = paddingRect != null;
        if(success)
            rect = paddingRect;
        else
            success = defaultBackground.getPadding(rect);
        if(success){

            if (placeHolderDrawable instanceof CustomBorderDrawable) {
                CustomBorderDrawable customBorderDrawable = (CustomBorderDrawable)placeHolderDrawable;
                customBorderDrawable.adjustPadding(rect);
            }else if(placeHolderDrawable instanceof BitmapDrawable){
                editText.setPadding(rect.left,rect.top,rect.right,rect.bottom);
            }
        }
        // Setting a background can replace the view's padding with the drawable's, so the theme
        // background case sets the padding again just below.
        editText.setBackgroundDrawable(null);
        editText.setBackgroundDrawable(placeHolderDrawable);
        if(placeHolderDrawable==defaultBackground)
            editText.setPadding(rect.left,rect.top,rect.right,rect.bottom);
    }

    public void addTCListener(TextWatcher tcWatcher){
        editText.addTextChangedListener(tcWatcher);
    }
    public void removeTCListener(TextWatcher tcWatcher){
        editText.removeTextChangedListener(tcWatcher);
    }
    /**
     * Replaces the input class for numeric, any and datetime. Example: password mode on
     * TEXT|CAP_WORDS yields TEXT|PASSWORD, which drops the cap flag. Password mode on a phone or
     * number class keeps the flags and masks with a transformation instead.
     */
    public void setMode(int mode) {
        if(mode==KONY_TEXTVIEW_MODE_NUMERIC){
            // Numeric mode uses the phone class so that applyKeyListner can install a digits or
            // dialer listener that matches the chosen keyboard style.
            inputFlags=InputType.TYPE_CLASS_PHONE;
        }
        else if(mode==KONY_TEXTVIEW_MODE_ANY) {
            inputFlags=InputType.TYPE_CLASS_TEXT;
        }
        else if(mode==KONY_TEXTVIEW_MODE_DATETIME){
            inputFlags=InputType.TYPE_CLASS_DATETIME;
        }
        else if(mode==KONY_TEXTVIEW_MODE_PASSWORD){
            // The visible-password variation is removed first, so the class test and the password
            // variation below start from plain text bits.
            if((inputFlags & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                inputFlags = inputFlags ^ InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            int typeVal = (inputFlags & InputType.TYPE_MASK_CLASS);
            if(typeVal == InputType.TYPE_CLASS_TEXT){
                inputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }else
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Each mode rebuilds inputFlags from scratch, so the multi-line flag has to be added back
        // for text areas.
        if(isTextArea)	{
            inputFlags |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        // setInputType installs its own key listener, so the custom listener has to be applied
        // after it.
        refreshInputType();
        applyKeyListner();
    }
    public String getCharacters() {
        return editText.getText().toString();
    }

    @Override
    public void applySkin() {
        // Takes the full skin path whenever there is text or the placeholder is not fully
        // configured. Example: with a placeholder skin and text set and the field empty, only the
        // placeholder background is applied; the first typed character makes the watcher call this
        // again and take the full path.
        if(!isTextEmpty() || placeHolderSkin==null || placeHolderText==null) {
            Rect rect = new Rect();
            boolean success= paddingRect != null;
            if(success){
                rect = paddingRect;
            }else{
                success = defaultBackground.getPadding(rect);
            }
            if(success){

                // Each skin drawable gets the same padding. Custom border drawables absorb it, and
                // bitmap drawables push it onto the edit text.
                if (offFocusDrawable instanceof CustomBorderDrawable) {
                    CustomBorderDrawable customBorderDrawable = (CustomBorderDrawable)offFocusDrawable;
                    customBorderDrawable.adjustPadding(rect);
                }else if(offFocusDrawable instanceof BitmapDrawable){
                    editText.setPadding(rect.left,rect.top,rect.right,rect.bottom);
                }
                if (onFocusDrawable instanceof CustomBorderDrawable) {
                    CustomBorderDrawable customBorderDrawable = (CustomBorderDrawable)onFocusDrawable;
                    customBorderDrawable.adjustPadding(rect);
                }else if(onFocusDrawable instanceof BitmapDrawable){
                    editText.setPadding(rect.left,rect.top,rect.right,rect.bottom);
                }

            }
            // When both states use the theme background, a single background is enough and no
            // state list is built.
            if(offFocusDrawable==defaultBackground && onFocusDrawable==defaultBackground)
                onFocusDrawable=null;
            if(onFocusDrawable!=null){
                // StateListDrawable uses the first entry that matches, so focused is listed before
                // enabled to win while the field has focus.
                stateDrawable = new StateListDrawable();
                stateDrawable.addState(FOCUSED_STATE_SET, onFocusDrawable);
                stateDrawable.addState(disabledStateSet, offFocusDrawable);
                stateDrawable.addState(ENABLED_STATE_SET,offFocusDrawable);
                // Makes the container report one constant size instead of the current state's
                // drawable size, so a focus change does not alter the measured size.
                DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState)stateDrawable.getConstantState();
                dcs.setConstantSize(true);
                editText.setBackgroundDrawable(stateDrawable);
            } else{
                editText.setBackgroundDrawable(null);
                editText.setBackgroundDrawable(offFocusDrawable);
                if(offFocusDrawable==defaultBackground)
                    editText.setPadding(rect.left,rect.top,rect.right,rect.bottom);
            }

            // Example: with no on-focus skin and a red off-focus skin, all three states are red;
            // with both skins null, all three are black.
            int textColors[][] = new int[3][];
            textColors[0] = FOCUSED_STATE_SET;
            textColors[1] = disabledStateSet;
            textColors[2] = ENABLED_STATE_SET;
            int colors[] = new int[3];
            colors[0] = (onFocusSkin != null) ? onFocusSkin.getFontColor() : (offFocusSkin != null) ? offFocusSkin.getFontColor():Color.BLACK;
            colors[1] = (offFocusSkin != null) ? offFocusSkin.getFontColor():Color.BLACK;
            colors[2] = (offFocusSkin != null) ? offFocusSkin.getFontColor():Color.BLACK;

            editTextColors = new ColorStateList(textColors, colors);
            editText.setTextColor(editTextColors);
            // Font attributes come last because they depend on both skins and on the current
            // focus.
            updateFontAttributes();
        } else{
            applyBackgroundPadding();
        }
    }

    /**
     * Pushes the pending input type and key listener, builds the suggestion adapter only for the
     * auto-complete type when a list exists, and then applies the skin under the condition below.
     */
    public void applyAll() {
        refreshInputType();
        applyKeyListner();
        if(autoCompleteType && filterList != null){
            suggestionAdapter = new ArrayAdapter<String>(KonyMain.getAppContext(),android.R.layout.simple_dropdown_item_1line, filterList);
            ((AutoCompleteTextView)editText).setThreshold(autoCompleteThreshold);
            ((AutoCompleteTextView)editText).setAdapter(suggestionAdapter);
        }
        if(!(getView().getParent() instanceof KonyFlexLayout) || ((IKonyFlexWidgetPaddingSupport)editText).isPaddingInPixels()){
            applySkin();
        }
    }

    /**
     * Acts only for the phone class, which setMode uses for numeric mode. Phone pad style gets a
     * dialer listener; otherwise a digits listener takes the sign and decimal flags. Each override
     * keeps reporting the phone class, so the keyboard stays a phone pad while the listener limits
     * the characters.
     */
    public void applyKeyListner() {
        if((inputFlags & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE){
            if(phoneKeyboard){
                editText.setKeyListener(new DialerKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            } else if(Build.VERSION.SDK_INT < 26 ){
                editText.setKeyListener(new DigitsKeyListener(numericKeyboard,decimalKeyboard) {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            } else {
                // From API 26 the digits listener constructor that takes a locale is used, with
                // null passed for the locale.
                editText.setKeyListener(new DigitsKeyListener(null, numericKeyboard,decimalKeyboard) {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            }
        }
    }

    public void removeBlurOnWidget(){
        if (blur != null) {
            blur.removeBlurFromParent();
            blur = null;
        }
    }

    /**
     * Regenerates both skin drawables from the stored skins before reapplying them. A null
     * off-focus skin turns back into the theme background here.
     */
    public void handleOrientationChange(){
        setOffFocusSkin(offFocusSkin);
        setOnFocusSkin(onFocusSkin);
        applySkin();
    }

    /**
     * Detaches the drawable callbacks, listeners and blur, and drops the keyboard listener.
     * editText itself stays in place.
     */
    public void cleanup(){

        if(defaultBackground != null){
            defaultBackground.setCallback(null);
        }
        defaultBackground = null;

        if(stateDrawable != null){
            stateDrawable.setCallback(null);
        }
        stateDrawable = null;

        if(offFocusDrawable != null){
            offFocusDrawable.setCallback(null);
        }
        offFocusDrawable = null;


        if(onFocusDrawable != null){
            onFocusDrawable.setCallback(null);
        }
        onFocusDrawable = null;
        keyboardCallbacksListener = null;
        editText.setBackgroundDrawable(null);
        if(selectionCallback !=null){
            editText.setCustomSelectionActionModeCallback(null);
            selectionCallback = null;
        }
        if(longClickListener !=null){
            editText.setOnLongClickListener(null);
            longClickListener = null;
        }
        removeBlurOnWidget();
    }

    public void cleanUpSensitiveData() {
        // Empties the editable in place, so registered text watchers, including the placeholder
        // watcher, see the change.
        editText.getText().clear();
    }

    public void setContentAlign(int param){
        editText.setGravity(param);
    }

    public int[] getCursorValues() {
        // Returns the selection start and end; TextView reports -1 for both when there is no
        // selection.
        return new int[]{editText.getSelectionStart(),editText.getSelectionEnd()};
    }

    /**
     * The gravity is stored for this container's own parent and is also applied to this layout,
     * where it positions editText.
     */
    public void setAlign(int param) {
        containerParams.gravity=param;
        setGravity(param);
    }

    /**
     * Expanding sets both the container and the field, so the field fills the space the container
     * receives.
     */
    public void setHExpand(boolean expand) {
        containerParams.width = expand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        editTextParams.width = expand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
    }
    public void setVExpand(boolean expand) {
        containerParams.height = expand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        editTextParams.height = expand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
    }

    public void applyLayout() {
        if (pendingFocus) return;
        // editText is added with editTextParams, so earlier size and expand calls apply from this
        // point.
        setLayoutParams(containerParams);

        addView(editText,editTextParams);

        applyAll();
        pendingFocus = true;
    }

    /**
     * Re-applies the container params and all settings without adding editText again.
     */
    public void refreshLayout() {
        setLayoutParams(containerParams);
        applyAll();
    }
    /**
     * A null skin means no on-focus drawable, so applySkin uses one plain background. A native
     * skin without a custom drawable falls back to the theme background.
     */
    @Override
    public void setOnFocusSkin(KonySkin skin) {
        this.onFocusSkin=skin;
        if(skin!=null){
            onFocusDrawable=skin.generateCustomDrawable(true);
            if(onFocusDrawable==null && skin.isNativeSkinEnabled())
                onFocusDrawable=defaultBackground;
        } else
            onFocusDrawable=null;
    }

    /**
     * Unlike the on-focus case, a null skin here falls back to the theme background, so the field
     * always keeps a resting background.
     */
    @Override
    public void setOffFocusSkin(KonySkin skin) {
        this.offFocusSkin=skin;
        if(skin!=null){
            offFocusDrawable=skin.generateCustomDrawable(true);
            if(offFocusDrawable==null && skin.isNativeSkinEnabled())
                offFocusDrawable=defaultBackground;
        } else
            offFocusDrawable=defaultBackground;
    }

    /**
     * The fallback is offFocusDrawable as it stands at call time, so the off-focus skin should be
     * set first.
     */
    public void setPlaceHolderBkgrnd(KonySkin skin) {
        if (skin != null) {
            placeHolderDrawable = skin.generateCustomDrawable(true);
            if (placeHolderDrawable == null && skin.isNativeSkinEnabled())
                placeHolderDrawable = offFocusDrawable;
        } else
            placeHolderDrawable = offFocusDrawable;
    }

    public void setPlaceHolderColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setHeight(int value) {
        editTextParams.height=value;
    }
    public void setWidth(int value) {
        editTextParams.width=value;
    }
    public void setWeight(float value) {
        // A zero width with a weight lets the parent LinearLayout share out the space by weight.
        containerParams.width=0;
        containerParams.weight=value;
    }

    /**
     * Does nothing below API level 8200. The watcher is added only once, and applySkin runs at the
     * end so the current empty or filled state gets the right background.
     */
    public void setPlaceHolderSkin(KonySkin skin) {
        if (KonyMain.konyAPILevel < 8200)
            return;
        this.placeHolderSkin = skin;
        setPlaceHolderBkgrnd(skin);
        if (placeHolderSkin != null) {
            if(placeHolderWatcher==null){
                placeHolderWatcher = new TextEditorWatcher();
                addTCListener(placeHolderWatcher);
            }
        }else{
            if(placeHolderWatcher!=null)
                removeTCListener(placeHolderWatcher);
        }
        applySkin();
    }

    /**
     * Swaps one capitalization flag for another by XORing out the previous one saved in
     * inputTypeMask. Example: TEXT with mask 0 becomes TEXT|CAP_WORDS after a word call; a later
     * sentence call XORs out CAP_WORDS and adds CAP_SENTENCES. The XOR relies on the mask's bits
     * still being set in inputFlags.
     */
    public void setTextInputType(int textVal) {
        switch (textVal){
            case KONY_TEXTVIEW_AUTOCAPS_WORD:
                inputFlags=(inputFlags^inputTypeMask)|(inputTypeMask=InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case KONY_TEXTVIEW_AUTOCAPS_SENTENCE:
                inputFlags=(inputFlags^inputTypeMask)|(inputTypeMask=InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case KONY_TEXTVIEW_AUTOCAPS_ALL:
                inputFlags=(inputFlags^inputTypeMask)|(inputTypeMask=InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;
            case KONY_TEXTVIEW_VISIBLE_PSWDCHARS:
                // The visible-password variation is ORed in without touching inputTypeMask, so
                // later cap changes leave it in place.
                inputFlags = inputFlags | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            default: inputFlags=inputFlags ^ inputTypeMask;
                inputTypeMask = 0;
        }
        refreshInputType();
    }

    /**
     * Clears the three keyboard flags on every call. The numeric styles only set those flags,
     * which take effect in applyKeyListner when the phone class is in use. The other styles swap
     * variation bits through keyboardStyleMask. Example: signed decimal builds a digits listener
     * that accepts both the sign and the decimal point.
     */
    public void setTextInputKeyBoardStyle(int keySubType) {
        phoneKeyboard = numericKeyboard = decimalKeyboard = false;
        switch (keySubType){

            case KONY_TEXTVIEW_NUMERICPASSWORD:
                this.inputStyle = keySubType;
                break;
            case KONY_TEXTVIEW_DECIMAL_NUMERIC:
                decimalKeyboard = true;
                break;
            case KONY_TEXTVIEW_SIGNED_DECIMAL_NUMERIC:
                numericKeyboard=true;
                decimalKeyboard=true;
                break;
            case KONY_TEXTVIEW_SIGNED_NUMERIC:
                numericKeyboard=true;
                break;
            case KONY_TEXTVIEW_PURE_NUMERIC:
                numericKeyboard=false;
                decimalKeyboard=false;
                break;
            case KONY_TEXTVIEW_URL:
            // URL and date share one variation value, and email and time share another; the class
            // already in inputFlags decides which meaning the bits carry.
            case KONY_TEXTVIEW_KEY_BOARD_STYLE_DATE:
                inputFlags=(inputFlags & ~keyboardStyleMask) | (keyboardStyleMask = 0x00000010);
                break;
            case KONY_TEXTVIEW_EMAIL:
            case KONY_TEXTVIEW_KEY_BOARD_STYLE_TIME:
                inputFlags=(inputFlags & ~keyboardStyleMask) | (keyboardStyleMask = 0x00000020);
                break;
            case KONY_TEXTVIEW_KEY_BOARD_STYLE_DATETIME:
                inputFlags=(inputFlags & ~keyboardStyleMask) | (keyboardStyleMask = 0x00000000);
                break;
            case KONY_TEXTVIEW_KEY_BOARD_STYLE_PHONE_PAD:
                phoneKeyboard = true;
                break;
            case KONY_TEXTVIEW_KEY_BOARD_STYLE_WEB_PASSWORD:
                inputFlags=(inputFlags & ~keyboardStyleMask) | (keyboardStyleMask = 0x000000E0);
                break;
            default:
                inputFlags=inputFlags & ~keyboardStyleMask;
                keyboardStyleMask = 0x00000000;
                break;
        }
        refreshInputType();
        applyKeyListner();
    }

    /**
     * Only records the style. It is applied when setAutoSuggestions or setTextModePassword
     * reapplies it.
     */
    public void setKonyKeyboardStyle(int style){
        konyKeyboardStyle=style;
    }

    /**
     * Copies the table's list into filterList for applyAll to wrap in an adapter. An empty table
     * leaves the previous list in place, and any element that is not a String throws
     * ClassCastException.
     */
    public void setFilterList(LuaTable filters){
        if(!filters.list.isEmpty()) {
            String[] menu = new String[filters.list.size()];

            for (int i = 0; i < menu.length; i++) {
                menu[i] = ((String) filters.list.elementAt(i));
            }
            if (menu.length > 0) {
                if (filterList == null) {
                    filterList = new ArrayList<String>();
                }
                filterList.clear();
                filterList.addAll(Arrays.asList(menu));
            }
        }
    }
    /**
     * Enabling returns early unless the no-suggestions flag is set; it then clears that flag and
     * undoes a visible-password variation that this method added. Disabling adds the
     * visible-password variation when visible passwords are allowed and the password variation is
     * absent, then adds the no-suggestions flag.
     */
    public void setAutoSuggestions(boolean suggestions){
        autoSuggestions=suggestions;
        if(autoSuggestions){
            if ((inputFlags & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)!=InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                return;
            inputFlags=inputFlags & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            if(suggestionsSuppressed && (inputFlags & (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ))
                    ==(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)){
                inputFlags=inputFlags&~(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
                suggestionsSuppressed=false;
                // Reapplies the keyboard style, which also refreshes the input type and key
                // listener.
                setTextInputKeyBoardStyle(konyKeyboardStyle);
            }
        }else{
            if(visiblePassword){
                if((inputFlags&InputType.TYPE_TEXT_VARIATION_PASSWORD)!=InputType.TYPE_TEXT_VARIATION_PASSWORD){
                    inputFlags=inputFlags | (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
                    suggestionsSuppressed=true;
                }
            }
            if((inputFlags&InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)==InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                return;
            inputFlags=inputFlags | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        refreshInputType();
    }
    public void setVisiblePassword(boolean visible){
        visiblePassword=visible;
    }
    public void setForceMasking(boolean masking){
        // Read by setTextModePassword, where it replaces all input flags with plain text password.
        forceMasking=masking;
    }
    public void setSelection(int startPos,int endPos){
        editText.setSelection(startPos,endPos);
    }
    public void setTextViewThreshold(int threshold){
        autoCompleteThreshold=threshold;
    }
    /**
     * Replaces the suggestion list, and requires the auto-complete type because of the casts. When
     * an adapter exists, the view is first given an empty adapter. The existing adapter wraps
     * filterList, so clear() and add() also rewrite filterList and end with the same items.
     */
    public void updateFilter(LuaTable filters){
        if(!filters.list.isEmpty()) {
            String[] menu = new String[filters.list.size()];

            for (int i = 0; i < menu.length; i++) {
                menu[i] = ((String) filters.list.elementAt(i));
            }
            if (menu.length > 0) {
                if (filterList == null) {
                    filterList = new ArrayList<String>();
                }
                filterList.clear();
                filterList.addAll(Arrays.asList(menu));
            }
            if(suggestionAdapter!=null){
                ((AutoCompleteTextView)editText).setAdapter(new ArrayAdapter<String>(KonyMain.getAppContext(),android.R.layout.simple_dropdown_item_1line,
                        new ArrayList<String>()));
                suggestionAdapter.clear();
                final int size=menu.length;
                for(int i=0;i<size;i++) {
                    suggestionAdapter.add(menu[i]);
                }
            }else{
                suggestionAdapter=new ArrayAdapter<String>(KonyMain.getAppContext(),android.R.layout.simple_dropdown_item_1line, filterList);
                ((AutoCompleteTextView)editText).setThreshold(autoCompleteThreshold);
            }
            ((AutoCompleteTextView)editText).setAdapter(suggestionAdapter);
        }
    }

    /**
     * Returns null to accept the input unchanged, or a copy with the restricted characters
     * removed. Example: with restricted characters "$#", typing "a$b" inserts "ab".
     */
    public class InputCharFilter implements InputFilter{
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            StringBuilder allowedChars=new StringBuilder(end-start);
            boolean isParamAllowed=true;
            for (int i = start; i < end; i++) {
                char ch = source.charAt(i);
                if (!(restrictedCharacters.contains(""+ch))) {
                    allowedChars.append(ch);
                }else
                    isParamAllowed=false;
            }
            if (isParamAllowed) {
                return null;
            } else {
                // return the source text with the restricted characters removed
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(allowedChars);
                    TextUtils.copySpansFrom((Spanned) source, start, allowedChars.length(), null, sp, 0);
                    return sp;
                } else {
                    return allowedChars;
                }
            }
        }}

    /**
     * A null argument removes the filter. Otherwise only the character set is replaced, and the
     * existing filter picks it up on the next edit.
     */
    public void setRestrictCharactersSet(String characters){
        if(characters == null){
           updateInputFilters(null,charFilter);
            restrictedCharacters = null;
            charFilter = null;
        }else{
            restrictedCharacters = characters;
            if(charFilter == null){
                charFilter=new InputCharFilter();
                updateInputFilters(charFilter,null);
            }
        }
    }

    /**
     * Rebuilds editText's filter array while keeping the filters of other owners in order; the new
     * filter is appended at the end.
     */
    public void updateInputFilters(InputFilter newFilter, InputFilter oldFilter){
        InputFilter[] currentFilter = editText.getFilters();
        ArrayList<InputFilter> filterList = new ArrayList<InputFilter>(Arrays.asList(currentFilter));
        if(oldFilter != null && filterList.contains(oldFilter)){
        	filterList.remove(oldFilter);
        }
        if(newFilter != null)
        	filterList.add(newFilter);
        editText.setFilters(filterList.toArray(new InputFilter[filterList.size()]));
    }

    /**
     * Negative lengths are ignored. The new length filter replaces the previous one. Existing text
     * longer than the limit is truncated, because the filter only acts on new edits; for example,
     * "abcdef" with a limit of 4 becomes "abcd".
     */
    public void setMaxTextLengthAllowed(int maxLength  ){
    	if(maxLength < 0)
    		return;
		InputFilter.LengthFilter temp = lengthFilter;

    	lengthFilter = new InputFilter.LengthFilter(maxLength);
    	updateInputFilters(lengthFilter, temp);
    	String text = getCharacters();
    	if(maxLength < text.length())
    		editText.setText(text.substring(0, maxLength));
    }
    public void setMinVisibleLines(int lines){
        editText.setMinLines(lines);
        minVisibleLines = lines;
    }
    public void setOnEditorActListener(TextView.OnEditorActionListener callback){
        editText.setOnEditorActionListener(callback);
    }
    /**
     * Focus is held by editText, not this container, so the listener is attached there.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener){
        editText.setOnFocusChangeListener(listener);
    }
    public void setBlurOnWidget(float blurEffect,float transparency){
        if(blur==null)
            blur=new KonyBlur();
        // The transparency value is truncated to an int before it is passed on.
        blur.addBlurBehind(editText,blurEffect,(int)transparency);
    }
    /**
     * Sizes the hint through a span converted from sp to pixels; for example, 14 sp on a screen
     * with a density scale of 2 gives 28 px. The value must not be null, because the span range
     * uses value.length().
     */
    public void setPlaceHolder(String value,float fontSize){
        this.placeHolderText=value;
        editText.setEllipsize(TextUtils.TruncateAt.END);
        SpannableString spannablestring;
        spannablestring=new SpannableString(value);
        int fontSizeInPx=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,fontSize, KonyMain.getActContext().getResources().getDisplayMetrics());
        spannablestring.setSpan(new AbsoluteSizeSpan(fontSizeInPx, false), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        editText.setHint(spannablestring);
    }
    /**
     * For the text class, the password variation is added or removed in the flags. For other
     * classes only a masking transformation changes. Removing the variation reapplies the
     * suggestion setting and the keyboard style, which restores the bits that password mode had
     * displaced.
     */
    public void setTextModePassword(boolean addPassword) {
            // First undoes a visible-password variation that setAutoSuggestions added, so it
            // cannot stop the password variation from masking.
            if(addPassword && suggestionsSuppressed && ( inputFlags & (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ))==(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)){
            inputFlags=inputFlags&~(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
            suggestionsSuppressed=false;
        }
            if((inputFlags &(InputType.TYPE_MASK_CLASS))==(InputType.TYPE_CLASS_TEXT)){
            if(addPassword){
                if((inputFlags&InputType.TYPE_TEXT_VARIATION_PASSWORD)!=InputType.TYPE_TEXT_VARIATION_PASSWORD){
                    if(forceMasking) {
                        inputFlags=InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        // Zero matches no keyboard style case, so this call only clears
                        // keyboardStyleMask and leaves plain TEXT|PASSWORD.
                        setTextInputKeyBoardStyle(KONY_TEXTVIEW_TYPE_DEFAULT);
                    }else{
                        inputFlags=inputFlags | (InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            }
            else{
                if((inputFlags&InputType.TYPE_TEXT_VARIATION_PASSWORD)==InputType.TYPE_TEXT_VARIATION_PASSWORD){
                    inputFlags=inputFlags&~(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setAutoSuggestions(autoSuggestions);
                    setTextInputKeyBoardStyle(konyKeyboardStyle);
                }
            }
        }
        else{
            editText.setTransformationMethod(addPassword ? PasswordTransformationMethod.getInstance() : null);
        }
        refreshInputType();
        applyKeyListner();
    }

    /**
     * This overload does not set placeHolderText, so on its own it does not turn on the
     * placeholder skin switching in applySkin.
     */
    public void setPlaceHolder(String value) {
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint(value);
    }

    /**
     * Makes the field a text area with at least four lines and top-left text. Outside API 20, it
     * calls View's hidden initializeScrollbars through reflection with the app theme's scrollbar
     * attributes, so the field can draw a vertical scrollbar; any failure is only logged.
     */
    public void enableTextArea() {
        isTextArea = true;
        editText.setMinLines(4);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        if ((KonyMain.mSDKVersion <= 19) || (KonyMain.mSDKVersion >= 21)) {
            try {
                TypedArray arr = KonyMain.getAppContext().obtainStyledAttributes(new int[]{android.R.attr.scrollbarSize,
                        android.R.attr.scrollbarThumbHorizontal, android.R.attr.scrollbarThumbVertical,
                        android.R.attr.scrollbarStyle, android.R.attr.scrollbarAlwaysDrawHorizontalTrack,
                        android.R.attr.scrollbarAlwaysDrawVerticalTrack,
                        android.R.attr.scrollbarDefaultDelayBeforeFade, android.R.attr.scrollbarFadeDuration,
                        android.R.attr.scrollbars, android.R.attr.scrollbarStyle,
                        android.R.attr.scrollbarTrackHorizontal, android.R.attr.scrollbarTrackVertical,
                        android.R.attr.scrollHorizontally, android.R.attr.scrollingCache,
                        android.R.attr.scrollViewStyle, android.R.attr.fadeScrollbars});
                Method m;
                m = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
                m.setAccessible(true);
                if (m != null) {
                    m.invoke(editText, arr);
                }
                // The TypedArray is recycled only after the reflective call has read it.
                arr.recycle();
            } catch (ArrayIndexOutOfBoundsException ae) {
                KonyApplication.getKonyLoggerInstance().log(0, KonyTextView2.TAG, "Something unecpected happend with intializing scrollbars received arrayindex exception");
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, KonyTextView2.TAG, "Something unecpected happend with intializing scrollbars received exception");
            }
        }
        editText.setVerticalScrollBarEnabled(true);
    }

    public void enableTextField() {
        editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        // ORs in the text class while keeping any flags already set, such as capitalization.
        inputFlags |= InputType.TYPE_CLASS_TEXT;
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * getView and getTextView both return the inner field; getViewObject returns this container.
     */
    public View getView() {
        return editText;
    }
    public View getViewObject(){
        return this;
    }

    public View getTextView(){
        return editText;
    }

    /**
     * Uses the current focus's skin to add underline spans where that skin asks for them, and
     * otherwise sets the plain text. The cursor is then placed at the end.
     */
    public void setText(String text){
    	CharSequence modifiedText = null;
    	if(hasFocus()){
	    	modifiedText = (onFocusSkin==null)?null:onFocusSkin.checkAndGetUnderlineText(text);
    	}else{
    		modifiedText = (offFocusSkin==null)?null:offFocusSkin.checkAndGetUnderlineText(text);
    	}
    	if(modifiedText == null){
    		modifiedText = text;
    	}
        editText.setText(modifiedText);
        editText.setSelection(editText.getText().length());

    }

    /**
     * Accepts null, and moves the cursor to the end only when there is text.
     */
    public void setText(CharSequence text){
        editText.setText(text);
        if(text!=null){
            editText.setSelection(editText.getText().length());
        }

    }

    /**
     * Marks the field important for autofill with the given hints; below API 26 it does nothing.
     */
    public void setTextContentType(String hints) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
            editText.setAutofillHints(hints);
        }
    }

    public void setTextImportantForAutofill(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Applies to this container, not to editText.
            setImportantForAutofill(mode);
        }
    }

    public void setVisible(boolean param) {

        // Uses GONE rather than INVISIBLE, so a hidden widget takes no layout space.
        setVisibility(param?View.VISIBLE:View.GONE);
    }

    public void setWidgetVisibility(int visibility) {
        editText.setVisibility(visibility);
        setVisibility(visibility);
    }

    /**
     * Disabling also clears focusable-in-touch-mode, because setFocusable(false) clears it, so
     * enabling sets it again.
     */
    public void setViewEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        if (enabled) {
            editText.setFocusableInTouchMode(enabled);
        }
    }

    public void setAccessibilityHint(String paramString) {
        if (paramString != null) {
            editText.setContentDescription(paramString);
            // Importance for accessibility needs API 16. Older versions keep only the description,
            // and clear it for a null hint.
            if(KonyMain.mSDKVersion < 16)
                return;
            editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        else{
            if(KonyMain.mSDKVersion < 16){
                editText.setContentDescription("");
                return;
            }
            editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public String getKonyWidgetType() {
        return TAG;
    }



    /**
     * When the current form uses a modal flex container, only a KonyEditText marked as a modal
     * child takes focus. The keyboard show is posted so it runs after the focus request, and it
     * falls back to toggling when the forced show fails.
     */
    public void setFocus() {
        if(LuaForm.getCurrentForm() != null){
            KonyForm formContainer = LuaForm.getCurrentForm().getKonyForm();
            if (formContainer != null && formContainer.isModalFlexContainerEnable()){
                if(this.editText instanceof KonyEditText && !((KonyEditText)this.editText).isModalChild)
                    return;

            }
        }
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) KonyMain.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean show = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                if(keyboardCallbacksListener!=null && mKeyboardStatus==SOFT_KEYBOARD_ABOUT_TO_VISIBLE)
                    keyboardCallbacksListener.keyboardOpened();
                mKeyboardStatus=SOFT_KEYBOARD_VISIBLE;
                if(!show){
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

    }

    public void setKeypad_IME_Action(int keypadActionType) {
        if(keypadActionType == KONY_IME_ACTION_DONE){
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else if(keypadActionType == KONY_IME_ACTION_GO){
            editText.setImeOptions(EditorInfo.IME_ACTION_GO);
        }else if(keypadActionType == KONY_IME_ACTION_NEXT){
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }else if(keypadActionType == KONY_IME_ACTION_SEARCH){
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else if(keypadActionType == KONY_IME_ACTION_SEND){
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else if(KonyMain.mSDKVersion >= 11 && keypadActionType == KONY_IME_ACTION_PREVIOUS){
            editText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
        }
    }
    /**
     * Defining a KeyboardCallbacksListener
     * @param listener will help in listening to calls regarding state of keyboard
     */
    public void setKeyboardCallbacksListener(KeyboardCallbacksListener listener) {
        this.keyboardCallbacksListener = listener;
    }
    @Override
    public boolean isPaddingInPixels() {
        return paddingSupport.isPaddingInPixels();
    }
    @Override
    public void setIsPaddingInPixels(boolean isInPixels) {
        paddingSupport.setIsPaddingInPixels(isInPixels);
    }
    @Override
    public void determinePadding() {
        paddingSupport.determinePadding();
    }

    @Override
    public void determinePadding(int percentage) {
        paddingSupport.determinePadding(percentage);
    }

    /**
     * Wraps the IME connection so this widget can see it close. Closing reports keyboardClosed and
     * unregisters only when the status shows the keyboard was opening or open.
     */
    public class KeyboardInputConnection extends InputConnectionWrapper {

        public KeyboardInputConnection(InputConnection target) {
            super(target, false);
        }
        @Override
        public void closeConnection() {
            if ((mKeyboardStatus==SOFT_KEYBOARD_VISIBLE || mKeyboardStatus==SOFT_KEYBOARD_ABOUT_TO_VISIBLE)) {
                if (keyboardCallbacksListener != null) {
                    keyboardCallbacksListener.keyboardClosed();
                }
                KonyMain.removeVKeyboardCallbackListener(KonyTextView2.this);
                mKeyboardStatus = SOFT_KEYBOARD_HIDDEN;
            }
            super.closeConnection();

        }

    }

    /**
     * Switches between the placeholder background and the full skin only when the text goes from
     * empty to filled or back, not on every keystroke.
     */
    public class TextEditorWatcher implements TextWatcher{

        // -1 not yet known, 0 text empty, 1 text not empty
        public int lastState=-1;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(isTextEmpty()){
                if(lastState!=0){
                    lastState=0;
                    applyBackgroundPadding();
                }
            }else{
                if(lastState!=1){
                    lastState=1;
                    applySkin();
                }
            }
        }
    }

    public boolean stateChanged = true;
    /**
     * The last touch position in a text area; each move event updates it, so deltas are measured
     * between consecutive events.
     */
    private float touchX;
    private float touchY;
    /**
     * The capitalization flag that setTextInputType last added, kept so the next call can remove
     * it.
     */
    private int inputTypeMask=0;
    /**
     * Keyboard flags read by applyKeyListner. numericKeyboard is passed as the digits listener's
     * sign flag, and decimalKeyboard as its decimal flag.
     */
    private boolean phoneKeyboard = false;
    private boolean numericKeyboard = false;
    private boolean decimalKeyboard = false;
    private boolean forceMasking = false;

    public void setStateChangeListener(KonyWidgetStateChangeListener listener){
        this.stateChangeListener = listener;
    }

    /**
     * Receives the cursor start and stop each time the selection changes.
     */
    private KonyWidgetStateChangeListener stateChangeListener;

    private ArrayAdapter<String> suggestionAdapter;

    private ArrayList<String> filterList;
    private int autoResizeHeight = 0;

    /**
     * Turning this on sets the field height to one more line than it has: for example, 3 lines at
     * 40 px each give (3 + 1) * 40 = 160 px. It writes editText's layout params, so editText must
     * already be added by applyLayout. Turning it off removes the watcher.
     */
    public void setAutoResizeEnabled(boolean isEnabled){
        autoResizeEnabled = isEnabled;
        if(!autoResizeEnabled){
            if(autoResizeWatcher != null){
                editText.removeTextChangedListener(autoResizeWatcher);
                autoResizeWatcher = null;
            }
        }else{
            if(autoResizeWatcher == null){
                autoResizeWatcher = new TextWatcher(){

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(lastLineCount == editText.getLineCount())
                            return;

                        lastLineCount = editText.getLineCount();
                        autoResizeHeight = (editText.getLineCount()+1)*editText.getLineHeight();
                        editText.getLayoutParams().height = autoResizeHeight;
                        editText.requestLayout();
                    }

                };
                editText.addTextChangedListener(autoResizeWatcher);
            }
        }
    }

    /**
     * When copying is disabled, the selection callback refuses to create an action mode and the
     * long-click listener consumes the press. When it is enabled, both are detached and the system
     * defaults return.
     */
    public void setCopyTextViewWidgetText(boolean isCopyable) {
        this.isCopyable = isCopyable;
        editText.setLongClickable(isCopyable);
        editText.setTextIsSelectable(isCopyable);
        if (isCopyable && selectionCallback != null) {
            editText.setCustomSelectionActionModeCallback(null);
            selectionCallback = null;
        }
        if (isCopyable && longClickListener != null) {
            editText.setOnLongClickListener(null);
            longClickListener = null;
        }
        if (!isCopyable) {
            if (selectionCallback == null) {
                selectionCallback = new ActionMode.Callback() {
                    public boolean onActionItemClicked(ActionMode mode,
                                                       MenuItem item) {
                        return false;
                    }

                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Returning false from onCreateActionMode cancels the action mode, so no
                        // copy menu appears while isCopyable is false.
                        return KonyTextView2.this.isCopyable;
                    }

                    public void onDestroyActionMode(ActionMode mode) {
                    }

                    public boolean onPrepareActionMode(ActionMode mode,
                                                       Menu menu) {
                        if(!KonyTextView2.this.isCopyable)
                            menu.clear();
                        return false;
                    }

                };
            }
            if (longClickListener == null) {
                longClickListener = new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so no selection starts while
                        // copying is disabled.
                        return !KonyTextView2.this.isCopyable;
                    }
                };
            }
            editText.setCustomSelectionActionModeCallback(selectionCallback);
            editText.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * The auto-complete field. Its preferred size comes from the flex config, and its skin calls
     * are forwarded to the outer widget.
     */
    public class KonyAutoCompleteText extends AutoCompleteTextView implements FlexGreedyInterface, IKonyFlexWidgetPaddingSupport{

        private boolean paddingInPixels = false;
        private int paddingPercent;

        public KonyAutoCompleteText(Context context) {
            super(context);
        }

        @Override
        public long getPreferredWidth() {
            return KonyAppConfig.getFlexConfig("TextAreaWidth");
        }

        @Override
        public long getPreferredHeight()
        {
            return KonyAppConfig.getFlexConfig(isTextArea ?  "TextAreaHeight" : "TextBoxHeight");
        }

        @Override
        public void applySkin() {
            KonyTextView2.this.applySkin();

        }

        @Override
        public void setOnFocusSkin(KonySkin skin) {
            KonyTextView2.this.setOnFocusSkin(skin);
        }

        @Override
        public void setOffFocusSkin(KonySkin skin) {
            KonyTextView2.this.setOffFocusSkin(skin);
        }

        @Override
        public boolean isPaddingInPixels() {
            return paddingInPixels;
        }

        @Override
        public void setIsPaddingInPixels(boolean isInPixels) {
            this.paddingInPixels = isInPixels;
        }

        @Override
        public void determinePadding() {
            determinePadding(paddingPercent);
        }

        /**
         * Scales the original padding by a percentage using integer division; for example, a left
         * padding of 15 at 50 percent becomes 7. setPadding always creates paddingRect together
         * with originalPaddingRect, so the writes below have a target.
         */
        @Override
        public void determinePadding(int percentage) {
            paddingPercent = percentage;
            if (originalPaddingRect != null) {
                int left = originalPaddingRect.left;
                int top = originalPaddingRect.top;
                int right = originalPaddingRect.right;
                int bottom =  originalPaddingRect.bottom;
                paddingRect.left = (left * percentage) /100;
                paddingRect.top = (top * percentage)/100;
                paddingRect.right = (right * percentage)/100;
                paddingRect.bottom = (bottom * percentage)/100;
            }
            KonyTextView2.this.applySkin();
        }

        @Override
        public void drawableStateChanged() {
            super.drawableStateChanged();
            updateFontAttributes();
        }

        /**
         * Fakes bold and italic only for style bits the typeface lacks. Example: a regular
         * typeface with BOLD_ITALIC gives fake bold and a -0.25 skew; a bold typeface with BOLD
         * needs nothing faked. A style of 0 clears both effects.
         */
        @Override
        public void setTypeface(Typeface tf, int style) {
            if (style > 0) {
                setTypeface(tf);
                int typefaceStyle = tf != null ? tf.getStyle() : 0;
                int need = style & ~typefaceStyle;
                getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
                getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0.0f);
            } else {
                getPaint().setFakeBoldText(false);
                getPaint().setTextSkewX(0);
                setTypeface(tf);
            }
        }

        @Override
        public String getKonyWidgetType() {
            return KonyTextView2.TAG;
        }

    }
    /**
     * The plain text field. It tracks soft keyboard state, handles drag scrolling in text areas,
     * and supports modal focus restriction.
     */
    public class KonyEditText extends EditText implements FlexGreedyInterface, IKonyFlexWidgetPaddingSupport{

        public float lastTouchY=0.0f;
        private boolean paddingInPixels = false;
        private int paddingPercent;
        public boolean isModalChild = false;
        /**
         * Used on ACTION_UP to clear the clipboard when copying is disabled; clearPrimaryClip
         * needs API 28.
         */
        public ClipboardManager clipboardManager;

        public KonyEditText(Context context) {
            super(context);
            clipboardManager = (ClipboardManager) KonyMain.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }

        @Override
        public boolean isPaddingInPixels() {
            return paddingInPixels;
        }

        @Override
        public void setIsPaddingInPixels(boolean isInPixels) {
            this.paddingInPixels = isInPixels;
        }
        @Override
        public long getPreferredWidth(){
            return KonyAppConfig.getFlexConfig("TextAreaWidth");
        }

        @Override
        public long getPreferredHeight()
        {

            if(isTextArea){
                if(autoResizeEnabled){
                    // With auto-resize on, reports the same height the auto-resize watcher sets,
                    // one line more than the current count, in pixel units.
                    return KonyFlexLayout.UnitSize.makeUnitSize((editText.getLineCount()+1)*editText.getLineHeight(), KonyFlexLayout.UnitSize.PIXEL);
                }else
                    return KonyAppConfig.getFlexConfig("TextAreaHeight");
            }
            return KonyAppConfig.getFlexConfig("TextBoxHeight");
        }

        @Override
        public void onSelectionChanged(int start, int end) {
            super.onSelectionChanged(start, end);
            if(stateChangeListener!=null){
                stateChangeListener.updateState((LuaTextField2.ATTR_TEXTFIELD_CURSOR_START), start);
                stateChangeListener.updateState((LuaTextField2.ATTR_TEXTFIELD_CURSOR_STOP), end);
            }
        }

        @Override
        public void onDetachedFromWindow() {
            // Drops the custom key listener on detach; onAttachedToWindow rebuilds the input type
            // and listener from inputFlags.
            editText.setKeyListener(null);
            super.onDetachedFromWindow();
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            refreshInputType();
            applyKeyListner();
        }


        /**
         * Handles the back key only when a listener is set. A press with the keyboard visible
         * reports backKeyPressed. A release reports the close; if the keyboard was visible, this
         * widget is also unregistered from keyboard callbacks.
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyboardCallbacksListener!=null) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && mKeyboardStatus==SOFT_KEYBOARD_VISIBLE) {
                    keyboardCallbacksListener.backKeyPressed();
                }
                else if ((event.getAction() == KeyEvent.ACTION_UP) && mKeyboardStatus==SOFT_KEYBOARD_HIDDEN) {
                    keyboardCallbacksListener.keyboardAbouttoClose();
                    keyboardCallbacksListener.keyboardClosed();
                    mKeyboardStatus=SOFT_KEYBOARD_HIDDEN;
                }
                if ((event.getAction() == KeyEvent.ACTION_UP) && mKeyboardStatus==SOFT_KEYBOARD_VISIBLE) {
                    KonyMain.removeVKeyboardCallbackListener(KonyTextView2.this);
                    keyboardCallbacksListener.keyboardAbouttoClose();
                    keyboardCallbacksListener.keyboardClosed();
                    mKeyboardStatus=SOFT_KEYBOARD_HIDDEN;
                }
            }
            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A disabled field skips the normal handling and returns false, leaving the touch to
            // the views around it.
            if(!isEnabled()){
                return false;
            }
            boolean returnVal =  super.onTouchEvent(event);
            // In a text area, a mostly vertical drag keeps the parent from intercepting while the
            // text can still scroll that way, and hands the drag back to the parent at either end.
            // Example: dy = -30 with dx = 5 counts as vertical, and is consumed unless the text is
            // already at the bottom.
            if(isTextArea){
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    touchX = event.getX();
                    touchY = event.getY();
                    lastTouchY = touchY;
                }else if(event.getAction() == MotionEvent.ACTION_MOVE){

                    if (getParent() == null) return returnVal;
                    int change =(int)(event.getY() - touchY);
                    int ychange =(int)(event.getX() - touchX);
                    touchX = event.getX();
                    touchY = event.getY();
                    int modifiedChange = Math.abs(change);

                    int modifiedXChange = Math.abs(ychange);

                    if(modifiedChange > modifiedXChange){
                        boolean canScroll = canTextAreaScroll(change);
                        if(canScroll){
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }else{
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return false;

                        }
                    }else{
                        // Horizontal drags stay with the field, and the parent is kept from
                        // intercepting them.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }

                }

            }
            // A release on a focused field counts as a tap when it is not a text area drag beyond
            // touchSlop. A tap marks the keyboard as about to show and registers for keyboard
            // callbacks. The show is posted so it runs after the touch is processed; it clears
            // focus if the IME is inactive.
            if(event.getAction() == MotionEvent.ACTION_UP && isFocused() ){
                final InputMethodManager imm = (InputMethodManager) KonyMain.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                final int yChange =(int)(event.getY() - lastTouchY);
                if(imm.isActive(this)){
                    if(mKeyboardStatus==SOFT_KEYBOARD_HIDDEN){
                        if(!isTextArea || Math.abs(yChange) < touchSlop){
                            if(keyboardCallbacksListener != null)
                                keyboardCallbacksListener.keyboardAbouttoOpen();
                            KonyMain.addVKeyBoardCallbackListener(KonyTextView2.this);
                            mKeyboardStatus=SOFT_KEYBOARD_ABOUT_TO_VISIBLE;
                        }
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(!imm.isActive()){
                            KonyTextView2.this.editText.clearFocus();
                        }
                        // a text area drag beyond the touch slop is a scroll, not a tap
                        if(!isTextArea || Math.abs(yChange) < touchSlop){
                            boolean show = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                            if(keyboardCallbacksListener!=null && mKeyboardStatus==SOFT_KEYBOARD_ABOUT_TO_VISIBLE)
                                keyboardCallbacksListener.keyboardOpened();
                            mKeyboardStatus=SOFT_KEYBOARD_VISIBLE;
                            if(!show && null != editText){
                                if (editText.hasFocus())
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }
                        }

                        // When copying is disabled, clears anything on the clipboard after each
                        // tap; this needs API 28 or later.
                        if(!isCopyable && clipboardManager.getPrimaryClip() != null && Build.VERSION.SDK_INT >= 28) {
                            clipboardManager.clearPrimaryClip();
                        }

                    }
                });
            }
            return returnVal;
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            // A null connection means the view takes no IME input, so nothing is wrapped.
            final InputConnection ic = super.onCreateInputConnection(outAttrs);
            if (ic == null)
            {
                return null;
            }

            // Only with a listener set is the connection wrapped and the status moved to
            // about-to-visible. Without one, the close goes unobserved.
            if(keyboardCallbacksListener!=null) {
                keyboardCallbacksListener.keyboardAbouttoOpen();
                mKeyboardStatus=SOFT_KEYBOARD_ABOUT_TO_VISIBLE;
                KonyMain.addVKeyBoardCallbackListener(KonyTextView2.this);
                return new KeyboardInputConnection(ic);
            }
            else
                return ic;
        }


        @Override
        public void dispatchDraw(Canvas canvas) {
            // Draws first, then resets the blur's drawn flag.
            super.dispatchDraw(canvas);
            if (blur != null) {
                blur.clearDrawnFlag();
            }
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Keeps the blur aligned with the field's bounds after each layout.
            super.onLayout(changed, left, top, right, bottom);
            if (blur != null) {
                blur.layoutBlur(left, top, right, bottom);
            }
        }

        /**
         *
         * @param direction - Negative to check scrolling up, positive to check
         *            scrolling down.
         * @return true if the textarea can scroll up or down in the specified
         *         direction, false otherwise.
         */
        public boolean canTextAreaScroll(int direction) {
            if(direction < 0){
                // The text is at the bottom when scrollY plus the height inside the padding equals
                // the scroll range. Example: range 800, height 300, padding 20 + 20, scrollY 540
                // gives 540 + 260 = 800, so an upward drag cannot scroll.
                if(this.getScrollY() + this.getMeasuredHeight() - this.getCompoundPaddingTop() -this.getCompoundPaddingBottom() == this.computeVerticalScrollRange()){
                    return false;
                }
            }else if(direction > 0 ){
                // A scroll offset of zero means the text is at the top, so a downward drag cannot
                // scroll it.
                if(this.getScrollY() == 0){
                    return false;
                }
            }
            return true;
        }

        @Override
        public void applySkin() {
            KonyTextView2.this.applySkin();

        }

        @Override
        public void setOnFocusSkin(KonySkin skin) {
            KonyTextView2.this.setOnFocusSkin(skin);
        }

        @Override
        public void setOffFocusSkin(KonySkin skin) {
            KonyTextView2.this.setOffFocusSkin(skin);
        }

        @Override
        public String getKonyWidgetType() {
            // Returns "KonyTextView2.KonyEditText", whereas the auto-complete field returns only
            // the outer TAG.
            return TAG+"."+KonyEditText.class.getSimpleName();
        }

        @Override
        public void determinePadding() {
            determinePadding(paddingPercent);
        }

        @Override
        public void determinePadding(int percentage) {
            paddingPercent = percentage;
            if (originalPaddingRect != null) {
                int left = originalPaddingRect.left;
                int top = originalPaddingRect.top;
                int right = originalPaddingRect.right;
                int bottom =  originalPaddingRect.bottom;
                paddingRect.left = (left * percentage) /100;
                paddingRect.top = (top * percentage)/100;
                paddingRect.right = (right * percentage)/100;
                paddingRect.bottom = (bottom * percentage)/100;
            }
            KonyTextView2.this.applySkin();
        }

        @Override
        public void drawableStateChanged() {
            super.drawableStateChanged();
            updateFontAttributes();
        }

        @Override
        public void setTypeface(Typeface tf, int style) {
            if (style > 0) {
                setTypeface(tf);
                int typefaceStyle = tf != null ? tf.getStyle() : 0;
                int need = style & ~typefaceStyle;
                getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
                getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0.0f);
            } else {
                getPaint().setFakeBoldText(false);
                getPaint().setTextSkewX(0);
                setTypeface(tf);
            }
        }

        /**
         * This function will update isModalChild property of KonyEditText
         * @param isModalChild boolean variable, true if its modal container child else false.
         */
        public void updateIsChildOfModelFlexContainer(boolean isModalChild){
            this.isModalChild = isModalChild;
        }

        /**
         * In a form with a modal flex container, moves the search on past any view that is not a
         * modal KonyEditText until one is found or the search returns null. Outside such forms it
         * returns the normal result.
         */
        @Override
        public View focusSearch(int direction) {
            KonyForm formContainer = null;
            if(LuaForm.getCurrentForm() != null){
                formContainer = LuaForm.getCurrentForm().getKonyForm();
            }
            View v = super.focusSearch(direction);
            if(v!=null && (formContainer != null && formContainer.isModalFlexContainerEnable())){
                if(v instanceof KonyEditText && ((KonyEditText)v).isModalChild)
                    return v;
                return v.focusSearch(direction);
            }
            return v;
        }
    }

    /**
     * Expects at least four values in left, top, right, bottom order. It keeps a working copy and
     * an untouched original, so percentage scaling never compounds. Nothing is applied until
     * applySkin runs.
     */
    public void setPadding( int[] padding) {
        paddingRect=new Rect();
        paddingRect.left = (padding[0]);
        paddingRect.top = (padding[1]);
        paddingRect.right=(padding[2]);
        paddingRect.bottom=(padding[3]);
        originalPaddingRect = new Rect();
        originalPaddingRect.left = padding[0];
        originalPaddingRect.top = padding[1];
        originalPaddingRect.right = padding[2];
        originalPaddingRect.bottom= padding[3];
    }

    public void setMargins(int[] value) {
        int left = value[0];
        int top = value[1];
        int right = value[2];
        int bottom = value[3];

        // Margins go into containerParams, so they take effect on this container at the next
        // layout pass.
        KonyWidgetUtils.applyMargins(value, this, containerParams);
    }
    public void setInputCursorVisible(boolean isVisble) {
        editText.setCursorVisible(isVisble);
    }
}
