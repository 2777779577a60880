/*
 * Wraps one inner editable text view in a LinearLayout and keeps its background, text colors, text
 * style, padding and keyboard settings in step with a focus skin, an off-focus skin and a
 * placeholder skin. Setters only record skins, padding, InputType bits and suggestion lists in
 * fields. refresh(), applySkin2() and applyInputType() later turn that state into a
 * StateListDrawable, a ColorStateList and an InputType value on the inner view. The inner view
 * classes call back into the outer instance for skin updates, padding scaling and soft-keyboard
 * state. That state moves through idle, pending and shown values and is reported to an optional
 * KeyboardCallbacks listener. addInput() attaches the inner view once and then runs refresh().
 */
package com.solvavo.api.ui;

import android.content.ClipData;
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
import android.view.ViewGroup;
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
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import app.bridge.BrowserHost;
import app.bridge.BrowserProperties;
import app.bridge.ClipPathDrawable;
import app.bridge.FlexLayout;
import app.bridge.LayoutUtil;
import app.bridge.NavigationStateListener;
import app.bridge.FlexWidgetPaddingSupport;

/**
 * Container around one inner EditText (or AutoCompleteTextView when built with type 1) that
 * applies focus, off-focus and placeholder skins, input-type flags, padding scaling and
 * soft-keyboard callbacks. FlexWidgetPaddingSupport calls are forwarded to the inner view.
 */
public class SkinnedTextWidget extends LinearLayout implements FlexWidgetPaddingSupport {
  /**
   * The negated attribute matches any state set in which enabled is absent, so it serves as the
   * disabled entry in both the StateListDrawable and the ColorStateList built by applySkin2().
   */
  private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
  /**
   * Rebuilt on every applySkin2() call from the current focus and off-focus skin colors.
   */
  private ColorStateList textColors;
  /**
   * Rebuilt by applySkin2() only when a focus background exists; release() detaches its callback
   * and drops it.
   */
  private StateListDrawable stateDrawable;
  private Skin focusSkin = null;
  private Skin offFocusSkin = null;
  /**
   * Padding in use when skinning; when null, applySkin2() and applyPlaceHolderBackground() fall
   * back to the default background's own padding.
   */
  private Rect scaledPadding = null;
  /**
   * Unscaled padding from setPaddingValues(); the inner views derive scaledPadding from it as a
   * percentage of a width value.
   */
  private Rect basePadding = null;
  private Drawable focusBackground = null;
  private Drawable offFocusBackground = null;
  private Drawable placeHolderBackground = null;
  private LinearLayout.LayoutParams layoutParams = null;
  /**
   * Captured from the inner view in the constructor before any skin is applied, and used as the
   * fallback background for off-focus skins and for skins that ask for the default background.
   */
  private Drawable defaultBackground;
  private EditText editText = null;
  private Skin placeHolderSkin = null;
  private String placeHolderText = null;
  /**
   * Accumulated InputType bits; setters change only this field, and it reaches the view only
   * through applyInputType().
   */
  private int inputType = 0;
  /**
   * Added to the inner view the first time a non-null placeholder skin is set; it switches between
   * the placeholder background and the normal skin as the text becomes empty or non-empty.
   */
  private TextStateWatcher passwordWatcher = null;
  /**
   * Only the value 11 changes behaviour: applyInputType() then forces numeric input with masked
   * characters instead of using inputType.
   */
  public int inputStyleId = 0;
  /**
   * Style passed to applyTextFlags() when password mode is switched off or a revealed password
   * variation is removed; -1 falls into the default branch, which clears the stored variation.
   */
  private int defaultStyle = -1;
  private boolean autoSuggest = true;
  private boolean showOnFocus = false;
  private boolean hideOnBlur = false;
  /**
   * Set when setSuggestEnabled(false) adds the visible-password variation, so setPasswordMode()
   * and setSuggestEnabled(true) know to strip it again.
   */
  private boolean passwordRevealed = false;

  /**
   * Replaces the suggestion list and binds it to the dropdown; the cast requires the widget to be
   * built with type 1, because a plain InputEditText is not an AutoCompleteTextView.
   */
  public void setSuggestionsAndAdapter(LuaTable aSuggestions) {
	 // An empty table leaves the existing suggestions and adapter untouched.
	 if (!aSuggestions.list.isEmpty()) {
       int limit = aSuggestions.list.size();
       String mSrc[] = new String[limit];
       for (int cnt = 0; cnt < limit; cnt++) {
         // Each entry is cast to String, so a non-string entry throws ClassCastException before
         // any state is changed.
         mSrc[cnt] = (String)aSuggestions.list.elementAt(cnt);
       }
       if (mSrc.length > 0) {
         if (suggestions == null) {
           suggestions = new ArrayList<String>();
         }
         // Clearing before addAll replaces the list rather than appending to it.
         suggestions.clear();
         suggestions.addAll(Arrays.asList(mSrc));
       }
       if (suggestionAdapter != null) {
           ((AutoCompleteTextView)editText).setAdapter(new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<>()));
           // ArrayAdapter's list constructor keeps the list it was given as its backing store.
           // suggestionAdapter may therefore wrap the suggestions list itself, and its clear()
           // would empty that list too. Copying first keeps the new items; for example, with
           // suggestions [a, b], items holds [a, b], the clear empties both, and the loop adds a
           // and b back.
           ArrayList<String> items = new ArrayList<String>(suggestions);
           suggestionAdapter.clear();
           int cnt = items.size();
           for(int i = 0; i < cnt; i++) {
             suggestionAdapter.add(items.get(i));
           }
           ((AutoCompleteTextView)editText).setAdapter(suggestionAdapter);
       } else {
         // The adapter is backed directly by the suggestions list, and the threshold is the value
         // last given to setThreshold2() (1 by default).
         suggestionAdapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, suggestions);
         ((AutoCompleteTextView)editText).setThreshold(threshold);
         ((AutoCompleteTextView)editText).setAdapter(suggestionAdapter);
       }
    }
  }

  /**
   * Stores the list only; nothing is bound to the view until refresh() builds an adapter in
   * autocomplete mode.
   */
  public void setSuggestionItems(LuaTable aSuggestions) {
    if (!aSuggestions.list.isEmpty()) {
      int limit = aSuggestions.list.size();
      String mSrc[] = new String[limit];
      for (int cnt = 0; cnt < limit; cnt++) {
        mSrc[cnt] = (String)aSuggestions.list.elementAt(cnt);
      }
      if (mSrc.length > 0) {
        if (suggestions == null) {
            suggestions = new ArrayList<String>();
        }
        suggestions.clear();
        suggestions.addAll(Arrays.asList(mSrc));
      }
    }
  }

  /**
   * Stored only; it takes effect the next time refresh() or setSuggestionsAndAdapter() creates an
   * adapter.
   */
  public void setThreshold2(int aThr) {
    this.threshold = aThr;
  }

  @Override
  public void setOnFocusSkin2(Skin onfocusskin) {
    focusSkin = onfocusskin;
    if (onfocusskin != null) {
      focusBackground = onfocusskin.createBackground(true);
      if (focusBackground == null && onfocusskin.usesDefaultBackground()) {
        focusBackground = defaultBackground;
      }
    } else {
      focusBackground = null;
    }
  }

  @Override
  public void setOffFocusSkin2(Skin offfocusskin) {
    offFocusSkin = offfocusskin;
    if (offfocusskin != null) {
      offFocusBackground = offfocusskin.createBackground(true);
      if (offFocusBackground == null && offfocusskin.usesDefaultBackground()) {
        offFocusBackground = defaultBackground;
      }
    } else {
      offFocusBackground = defaultBackground;
    }
  }

  /**
   * The fallback copies the offFocusBackground reference held at call time, so this must run after
   * setOffFocusSkin2() for the fallback to match the current off-focus skin.
   */
  public void setPlaceHolderSkin(Skin aSkin){
    if (aSkin != null) {
      placeHolderBackground = aSkin.createBackground(true);
      if (placeHolderBackground == null && aSkin.usesDefaultBackground()) {
        placeHolderBackground = offFocusBackground;
      }
    }else{
      placeHolderBackground = offFocusBackground;
    }
  }

  public void setMargins(int[] margin) {
    LayoutUtil.applyMargins(margin, this, layoutParams);
  }

  /**
   * Array order is left, top, right, bottom, and at least four elements are needed; both rects
   * start equal, and only scaledPadding is later rescaled.
   */
  public void setPaddingValues(int[] aPadding) {
    scaledPadding = new Rect();
    scaledPadding.left = aPadding[0];
    scaledPadding.top = aPadding[1];
    scaledPadding.right = aPadding[2];
    scaledPadding.bottom = aPadding[3];

    basePadding = new Rect();
    basePadding.left = aPadding[0];
    basePadding.top = aPadding[1];
    basePadding.right = aPadding[2];
    basePadding.bottom = aPadding[3];
  }

  /**
   * Formats through the skin that matches the current focus; when no skin applies or formatText
   * returns null, the raw string is used, and the cursor then moves to the end.
   */
  public void setTextValue(String aValue) {
    CharSequence lText = null;
    if (hasFocus()) {
      if (focusSkin != null) {
        lText = focusSkin.formatText(aValue);
      }
    } else if (offFocusSkin != null) {
      lText = offFocusSkin.formatText(aValue);
    }
    if (lText == null) {
      lText = aValue;
    }

    editText.setText(lText);
    editText.setSelection(editText.getText().length());
  }

  /**
   * This overload skips skin formatting; the selection is moved only for non-null input.
   */
  public void setTextValue(CharSequence aValue){
    editText.setText(aValue);
    if(aValue != null){
      editText.setSelection(editText.getText().length());
    }
  }

  /**
   * The inner view and the container both take the value, so a caller does not need to hide each
   * one separately.
   */
  public void setVisibilityState(int visibility){
    editText.setVisibility(visibility);
    this.setVisibility(visibility);
  }

  public void setHint(String aText) {
    editText.setEllipsize(TextUtils.TruncateAt.END);
    editText.setHint(aText);
  }

  public void setHintWithSize(String aText, float size) {
    // applySkin2() shows the placeholder background only when this is non-null, so plain setHint()
    // never triggers placeholder skinning.
    placeHolderText = aText;

    editText.setEllipsize(TextUtils.TruncateAt.END);

    SpannableString spnStr = new SpannableString(aText);
    Context mCurContext = KonyMain.getActContext();
    // Converts sp to pixels with the display metrics; for example, 14 sp at a scaled density of
    // 2.0 gives 28, and the cast truncates any fraction.
    int textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, mCurContext.getResources()
                                                                                               .getDisplayMetrics());

    // Passing false means the span treats textSize as raw pixels, matching the conversion above.
    AbsoluteSizeSpan spnSz = new AbsoluteSizeSpan(textSize, false);

    // The span covers the whole hint from index 0 to its length.
    spnStr.setSpan(spnSz, 0, aText.length(), 33);

    editText.setHint(spnStr);
  }

  /**
   * Read by the action-mode and long-click callbacks each time they fire, so a later change to it
   * takes effect without reinstalling them.
   */
  protected boolean selectable = true;
  private ActionMode.Callback actionCallback;
  private View.OnLongClickListener longClickListener;

  /**
   * When selection is disabled, a callback that empties the selection menu and a long-click
   * listener that consumes long presses are installed; when it is enabled, both are removed and
   * their fields cleared.
   */
  public void setTextSelectable(boolean isSelectable) {
    selectable = isSelectable;

    editText.setLongClickable(selectable);

    editText.setTextIsSelectable(selectable);

    if (selectable) {
      if (actionCallback != null) {
        editText.setCustomSelectionActionModeCallback(null);
        actionCallback = null;
      }
      if (longClickListener != null) {
        editText.setOnLongClickListener(null);
        longClickListener = null;
      }
    } else {
      if (actionCallback == null) {
        // Created once and reused across calls, so toggling selection repeatedly does not build
        // new callbacks.
        actionCallback = new ActionMode.Callback() {

          @Override
          public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (selectable) {
              return true;
            } else {
              return false;
            }
          }

          @Override
          public void onDestroyActionMode(ActionMode mode) {

          }

          @Override
          public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (!selectable) {
              // The menu is emptied in place, and the false result tells the framework that the
              // menu was not updated.
              menu.clear();
            }
            return false;
          }

          @Override
          public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
          }
        };
      }
      if (longClickListener == null) {
        longClickListener = new OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            // Returning true consumes the long press, so a non-selectable field never starts
            // selection from it.
            return !selectable;
          }
        };
      }
      editText.setCustomSelectionActionModeCallback(actionCallback);
      editText.setOnLongClickListener(longClickListener);
    }
  }

  /**
   * Rebuilds the filter array: it removes one instance equal to aRemove and appends aAdd at the
   * end, so an added filter runs after the existing ones; with both null the same filters are set
   * again.
   */
  public void replaceFilter(InputFilter aAdd, InputFilter aRemove) {
    InputFilter[] lCurrent = editText.getFilters();
    ArrayList<InputFilter> lFilterList = new ArrayList<>(Arrays.asList(lCurrent));
    if(aRemove != null && lFilterList.contains(aRemove)) {
      lFilterList.remove(aRemove);
    }
    if(aAdd != null){
      lFilterList.add(aAdd);
    }
    lCurrent = new InputFilter[lFilterList.size()];
    lCurrent = lFilterList.toArray(lCurrent);
    editText.setFilters(lCurrent);
  }

  /**
   * Remembers the installed length filter, so setMaxLength() replaces it instead of stacking
   * another one.
   */
  private InputFilter.LengthFilter lengthFilter = null;

  public void setPlaceHolder(Skin aSkin) {
    // Does nothing when KonyMain.appVersion is below 8200.
    if (KonyMain.appVersion < 8200) return;
    placeHolderSkin = aSkin;
    setPlaceHolderSkin(aSkin);
    if (placeHolderSkin != null) {
      // The watcher is added only once, when the first non-null placeholder skin is set.
      if (passwordWatcher == null) {
        passwordWatcher = new TextStateWatcher();
        editText.addTextChangedListener(passwordWatcher);
      }
    } else if (passwordWatcher != null) {
      editText.removeTextChangedListener(passwordWatcher);
    }
    // Applied at once so that an empty field shows the placeholder background without waiting for
    // a text change.
    applySkin2();
  }

  /**
   * Returns the start and end indices as a two-element array; TextView reports -1 for both when
   * there is no selection.
   */
  public int[] getSelection(){
    return new int[]{editText.getSelectionStart(), editText.getSelectionEnd()};
  }

  public void setSelectionRange(int aStart, int aEnd) {
    editText.setSelection(aStart, aEnd);
  }

  public void setHintColor(int lColor) {
    editText.setHintTextColor(lColor);
  }

  public void setWeight(float aAlignment) {
    // A zero width with a weight lets the parent LinearLayout share out the spare space; this
    // takes effect on the next refreshLayout() or addInput().
    layoutParams.width = 0;
    layoutParams.weight = aAlignment;
  }

  public void setFullWidth(boolean aFullWidth) {
    // layoutParams sizes this container in its parent, and fallbackParams sizes the inner view
    // inside this container.
    layoutParams.width = aFullWidth ? android.view.ViewGroup.LayoutParams.MATCH_PARENT : android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
    fallbackParams.width = aFullWidth ? android.view.ViewGroup.LayoutParams.MATCH_PARENT : android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  public void setFullHeight(boolean aFullHeight) {
    layoutParams.height = aFullHeight ? android.view.ViewGroup.LayoutParams.MATCH_PARENT : android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
    fallbackParams.height = aFullHeight ? android.view.ViewGroup.LayoutParams.MATCH_PARENT : android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  public void setAlignment(int aAlignment) {
    // The gravity goes both into this container's layout params for its parent and onto the
    // container's own children.
    layoutParams.gravity = aAlignment;
    setGravity(aAlignment); // set container gravity
  }

  public void refreshLayout() {
    // Reassigning the params makes the parent re-read any width, weight, gravity or margin changes
    // made on the shared object.
    setLayoutParams(layoutParams);
    refresh();
  }

  private LinearLayout.LayoutParams fallbackParams;
  boolean added = false;

  public void addInput() {
    // The added flag makes repeated calls harmless; without it, addView would throw because the
    // inner view would already have a parent.
    if (added) {
      return;
    }

    setLayoutParams(layoutParams);
    // The inner view keeps fallbackParams as its own layout params, so later setHeightValue() or
    // setWidthValue() calls change the same object.
    addView(editText, fallbackParams);

    refresh();

    added = true;
  }

  public void refresh() {
    // Input type is applied before the key listener, because setInputType installs its own key
    // listener, which applyDigitsKeyListener() then replaces for the phone class.
    applyInputType();
    applyDigitsKeyListener();
    // A new adapter wrapping the suggestions list is built on every refresh in autocomplete mode.
    if (autoCompleteMode && suggestions != null) {
	      suggestionAdapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, suggestions);
	      ((AutoCompleteTextView)editText).setThreshold(threshold);
	      ((AutoCompleteTextView)editText).setAdapter(suggestionAdapter);
	}
    // The cast to FlexWidgetPaddingSupport holds for either constructor branch, since both inner
    // view classes implement it.
    if ((getInnerView().getParent() instanceof FlexLayout) && !((FlexWidgetPaddingSupport)editText).isStateActive()) {
      // children of a flex container that are not in pixel mode are skinned later
    } else {
      applySkin2();
    }
  }

  public View getContainerView() {
    return this;
  }

  public View getInnerView() {
    return editText;
  }

  public void setSingleLine() {
    // CLASS_TEXT is only ORed into inputType here; the view sees it on the next applyInputType().
    editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
    inputType |= InputType.TYPE_CLASS_TEXT;
    editText.setLines(1);
    editText.setMaxLines(1);
    editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
  }

  public void setMultiLine() {
    // The flag also changes setInputTypeMode(), the touch-scroll handling and the height spec of
    // the inner view.
    multiLine = true;
    editText.setMinLines(4); // Set minimum lines for TextBox & TextArea
    editText.setGravity(Gravity.LEFT | Gravity.TOP);

    if (KonyMain.sdkVersion > 19 && KonyMain.sdkVersion < 21) {
      // scrollbars are not initialized on API level 20
    } else {
      // Reflection calls the private View.initializeScrollbars with scrollbar attributes from the
      // app theme, so a view created in code can draw scrollbars; failures are logged and the
      // method goes on.
      try {
        TypedArray a = KonyMain.getAppContext().obtainStyledAttributes(
            new int[] {android.R.attr.scrollbarSize, android.R.attr.scrollbarThumbHorizontal,
                android.R.attr.scrollbarThumbVertical, android.R.attr.scrollbarStyle,
                android.R.attr.scrollbarAlwaysDrawHorizontalTrack,
                android.R.attr.scrollbarAlwaysDrawVerticalTrack, android.R.attr.scrollbarDefaultDelayBeforeFade,
                android.R.attr.scrollbarFadeDuration, android.R.attr.scrollbars, android.R.attr.scrollbarStyle,
                android.R.attr.scrollbarTrackHorizontal, android.R.attr.scrollbarTrackVertical,
                android.R.attr.scrollHorizontally, android.R.attr.scrollingCache, android.R.attr.scrollViewStyle,
                android.R.attr.fadeScrollbars});
        Method method = View.class.getDeclaredMethod("initializeScrollbars", new Class[] {TypedArray.class});
        method.setAccessible(true);
        method.invoke(editText, new Object[] {a});
        a.recycle();
      } catch (ArrayIndexOutOfBoundsException v) {
        KonyApplication.getLogger().log(0, "KonyTextView2",
            "Something unecpected happend with intializing scrollbars received arrayindex exception");
      } catch (Exception v) {
        KonyApplication.getLogger().log(0, "KonyTextView2",
            "Something unecpected happend with intializing scrollbars received exception");
      }
    }
    // Runs on every branch, including the API 20 one that skips scrollbar initialization.
    editText.setVerticalScrollBarEnabled(true);
  }

  /**
   * For the text class, password mode works through variation bits; for any other class it works
   * through a password transformation, and the class bits are left alone.
   */
  public void setPasswordMode(boolean aPassword) {
    // VISIBLE_PASSWORD (0x90) shares bit 0x80 with PASSWORD, so the test needs both bits. Clearing
    // it also clears 0x80, and the check below then sees no password bit and adds PASSWORD.
    if (aPassword && passwordRevealed && (inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
      inputType &= ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
      passwordRevealed = false;
    }
    int lMask = inputType & InputType.TYPE_MASK_CLASS;
    if (lMask == InputType.TYPE_CLASS_TEXT) {
      if (aPassword) {
        if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
          if (showOnFocus) {
            // With showOnFocus, inputType is replaced outright, so any flags are dropped. For
            // example, CLASS_TEXT plus CAP_WORDS (0x2001) becomes 0x81. applyTextFlags(0) then
            // resets the digit options and clears the stored variation.
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            applyTextFlags(0);
          } else {
            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
          }
        }
      } else if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
        inputType &= ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // Restores the suggestion setting and the default text style that password mode had
        // overridden.
        setSuggestEnabled(autoSuggest);
        applyTextFlags(defaultStyle);
      }
    } else {
      if (aPassword) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
      } else {
        editText.setTransformationMethod(null);
      }
    }
    applyInputType();
    applyDigitsKeyListener();
  }

  public void setInputTypeMode(int aInputTypeMode) {
    // Modes 1 to 3 replace inputType entirely, dropping earlier flags; any unknown mode keeps
    // inputType as it is.
    switch (aInputTypeMode) {
      case 0:
        if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
          // XOR removes both visible-password bits, and only runs when both are present.
          inputType ^= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        if ((inputType & InputType.TYPE_MASK_CLASS) == (InputType.TYPE_CLASS_TEXT)) {
          // For the text class, password mode becomes the whole input type; for other classes, the
          // password transformation masks the characters instead.
          inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else {
          editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        break;
      case 1:
        inputType = InputType.TYPE_CLASS_PHONE;
        break;
      case 2:
        inputType = InputType.TYPE_CLASS_TEXT;
        break;
      case 3:
        inputType = InputType.TYPE_CLASS_DATETIME;
        break;
      default:
        break;
    }
    // Multi-line fields get the multi-line flag back after the mode replaced inputType.
    if (multiLine) {
      inputType = inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

    applyInputType();
    applyDigitsKeyListener();
  }

  public void setMinLines(int lines) {
    editText.setMinLines(lines);
  }

  /**
   * Negative values are ignored. Filters only act on new input, so existing text is cut by hand;
   * for example, "abcdef" with a limit of 4 becomes "abcd".
   */
  public void setMaxLength(int aChars) {
    if (aChars < 0) return;
    InputFilter.LengthFilter prevLenFilter = null;

    if (lengthFilter != null) {
      prevLenFilter = lengthFilter;
    }
    lengthFilter = new InputFilter.LengthFilter(aChars);
    replaceFilter(lengthFilter, prevLenFilter);
    String curText = getText();
    if (aChars < curText.length()) {
      editText.setText(curText.substring(0, aChars));
    }
  }

  public String getText() {
    return editText.getText().toString();
  }

  public void clearText() {
    // Clearing the Editable in place notifies every TextWatcher, including the placeholder
    // watcher.
    Editable value = editText.getText();
    value.clear();
  }

  /**
   * Detaches drawable callbacks so the drawables no longer call back into the view, then drops the
   * keyboard listener, the selection callbacks and the blur effect.
   */
  public void release() {
    if (defaultBackground != null) {
      defaultBackground.setCallback(null);
    }
    defaultBackground = null;

    if (stateDrawable != null) {
      stateDrawable.setCallback(null);
    }
    stateDrawable = null;

    if (offFocusBackground != null) {
      offFocusBackground.setCallback(null);
    }
    offFocusBackground = null;

    if (focusBackground != null) {
      focusBackground.setCallback(null);
    }
    focusBackground = null;
    keyboardCallbacks = null;
    editText.setBackgroundDrawable(null);
    if (actionCallback != null) {
      editText.setCustomSelectionActionModeCallback(null);
      actionCallback = null;
    }
    if (longClickListener != null) {
      editText.setOnLongClickListener(null);
      longClickListener = null;
    }
    clearBlurEffect();
  }

  public void setEditable(boolean aEdit) {
    editText.setEnabled(aEdit);
    // setFocusable(false) also turns off focus in touch mode, but setFocusable(true) does not turn
    // it back on, which is why enabling needs the extra call.
    editText.setFocusable(aEdit);
    if (aEdit) {
      editText.setFocusableInTouchMode(aEdit);
    }
  }

  /**
   * Receives the selection start and end indices from onSelectionChanged.
   */
  private NavigationStateListener stateListener;

  public void setStateListener(NavigationStateListener aListener) {
    stateListener = aListener;
  }

  private boolean watchLines = false;
  private TextWatcher lineWatcher = null;
  private int lineCount = 0;
  private int contentHeight;

  /**
   * While enabled, the inner view's height follows its line count; the watcher is created once and
   * removed when the feature is turned off.
   */
  public void setAutoResize(boolean aResize) {
    watchLines = aResize;
    if (!aResize) {
      if (lineWatcher != null) {
        editText.removeTextChangedListener(lineWatcher);
        lineWatcher = null;
      }
    } else if (lineWatcher == null) {
      lineWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
         

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         

        }

        @Override
        public void afterTextChanged(Editable s) {
          // Skipping unchanged counts avoids a layout pass on every keystroke.
          if (lineCount == editText.getLineCount()) {
            return;
          }
          lineCount = editText.getLineCount();
          // One extra line is reserved; for example, 3 lines with a line height of 40 px give 160
          // px.
          contentHeight = (editText.getLineCount() + 1) * editText.getLineHeight();

          ViewGroup.LayoutParams layoutParams = editText.getLayoutParams();

          layoutParams.height = contentHeight;
          editText.requestLayout();
        }
      };
      editText.addTextChangedListener(lineWatcher);
    }
  }

  public KeyboardCallbacks keyboardCallbacks;

  public void setKeyboardCallbacks(KeyboardCallbacks callbacks) {
    keyboardCallbacks = callbacks;
  }

  /**
   * Callers see showing then shown when the keyboard opens, hiding then hidden when it closes, and
   * onBackKeyDown for a back press while it is shown.
   */
  public interface KeyboardCallbacks {
    void onKeyboardShown();

    void onKeyboardHidden();

    void onKeyboardShowing();

    void onKeyboardHiding();

    void onBackKeyDown();
  }

  /**
   * Keyboard state values are instance fields compared by value; keyboardState starts idle.
   */
  public int idleState = 0;
  public int pendingState = 1;
  public int shownState = 2;
  public int keyboardState = idleState;

  private boolean isTextEmpty(){
    Object obj = editText.getText();
    if (!TextUtils.isEmpty(obj.toString())) return false;
    return true;
  }

  /**
   * lastState starts at -1, so the first text change always applies a background. After that, 0
   * (empty) applies the placeholder background and 1 applies the normal skin, each only on a
   * transition.
   */
  public class TextStateWatcher implements TextWatcher{
    int lastState = -1;
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
      if(isTextEmpty()){
        if(lastState != 0){
          lastState = 0;
          applyPlaceHolderBackground();
        }
      }else{
        if(lastState != 1){
          lastState = 1;
          applySkin2();
        }
      }
    }
  }

  /**
   * Wraps the IME connection so that closing it while the keyboard is pending or shown reports
   * hidden and resets the state to idle.
   */
  class CloseAwareInputConnection extends InputConnectionWrapper {

    public CloseAwareInputConnection(InputConnection target) {
      super(target, false);
    }

    @Override
    public void closeConnection() {
      
      if (keyboardState == shownState || keyboardState == pendingState) {
        if (keyboardCallbacks != null) {
          keyboardCallbacks.onKeyboardHidden();
        }
        KonyMain.onKeyboardClosed(SkinnedTextWidget.this);
        keyboardState = idleState;
      }
      super.closeConnection();
    }
  }

  public class InputEditText extends EditText implements BrowserHost, FlexWidgetPaddingSupport {

    public InputEditText(Context context) {
      super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
      if (style > 0) {
        setTypeface(tf);
        // now compute what (if any) algorithmic styling is needed
        int typefaceStyle = tf != null ? tf.getStyle() : 0;
        int need = style & ~typefaceStyle;
        getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
        getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
      } else {
        getPaint().setFakeBoldText(false);
        getPaint().setTextSkewX(0);
        setTypeface(tf);
      }
    }

    @Override
    protected void drawableStateChanged() {
      super.drawableStateChanged();
      updateSkinState();
    }

    @Override
    protected void onDetachedFromWindow() {
      editText.setKeyListener(null);
      super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      applyInputType();
      applyDigitsKeyListener();
    }

    /**
     * A negative direction returns false when scrollY plus the content height equals the scroll
     * range, that is, at the bottom. A positive direction returns false only at scrollY 0, and
     * direction 0 returns true.
     */
    public boolean canScroll(int direction) {
      if (direction < 0) {
        boolean canScrollUP = (getScrollY() + getMeasuredHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom() == computeVerticalScrollRange()) ? false
            : true;
        return canScrollUP;
      } else {
        boolean canScrollDOWN = direction == 0 || getScrollY() != 0;
        return canScrollDOWN;
      }
    }

    private float lastTouchX;
    private float lastTouchY;
    float touchDownY = 0.0f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // A disabled view returns false, so the touch is left to the parents.
      if (isEnabled()) {
        boolean result = super.onTouchEvent(event);
        if (multiLine) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            touchDownY = lastTouchY;
          } else if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Deltas come from the previous move event, not from the touch-down point.
            int yDiff = (int) (event.getY() - lastTouchY);
            int xDiff = (int) (event.getX() - lastTouchX);
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            // A mostly vertical drag that the field cannot follow is handed back to the parent;
            // any other move keeps the gesture in the field.
            if (Math.abs(yDiff) > Math.abs(xDiff) && !canScroll(yDiff)) {
              getParent().requestDisallowInterceptTouchEvent(false);
              return false;
            } else {
              getParent().requestDisallowInterceptTouchEvent(true);
              return true;
            }
          }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && isFocused()) {

          final InputMethodManager imm = (InputMethodManager) KonyMain.getAppContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);

          // Measured from touch-down; in a multi-line field a drag of touchSlop or more counts as
          // a scroll, and the keyboard is not opened.
          final int yDiff = (int) (event.getY() - touchDownY);
          if (imm.isActive(this)) {
            // The showing callback fires only from idle, so repeated taps while the keyboard is
            // pending or shown do not repeat it.
            if (keyboardState == idleState && (!multiLine || Math.abs(yDiff) < touchSlop)) {
              if (keyboardCallbacks != null) {
                keyboardCallbacks.onKeyboardShowing();
              }
              KonyMain.onKeyboardOpening(SkinnedTextWidget.this);
              keyboardState = pendingState;
            }
          }

          // Posted to run after the current touch event has been handled.
          post(new Runnable() {
            @Override
            public void run() {
              // When no view is active with the input method, the field gives up focus.
              if (!imm.isActive()) {
                editText.clearFocus();
              }
              boolean canShowKeyboard = true;
              if (multiLine && Math.abs(yDiff) >= touchSlop) {
                canShowKeyboard = false;
              }
             
              if (canShowKeyboard) {
                // onKeyboardShown fires only from the pending state. If showSoftInput fails while
                // the field still has focus, toggleSoftInput is the fallback.
                boolean lResult = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                if (keyboardCallbacks != null && keyboardState == pendingState) {
                  keyboardCallbacks.onKeyboardShown();
                }
                keyboardState = shownState;
                if (!lResult && !(editText == null || !editText.hasFocus())) {
                  imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
              }
              if (!selectable) {
                ClipData mClipData = clipboardManager.getPrimaryClip();
                // clearPrimaryClip exists only from API 28, so on older versions a non-selectable
                // field leaves the clipboard as it is.
                if (mClipData != null && Build.VERSION.SDK_INT >= 28) {
                  clipboardManager.clearPrimaryClip();
                }
              }
            }
          });
        }
        return result;

      } else {
        return false;
      }
    }

    @Override
    public long getWidthSpec() {
      return BrowserProperties.getSize("TextAreaWidth");
    }

    @Override
    public long getHeightSpec() {
      // With auto-resize on, the height uses the same (lines + 1) × line height formula as the
      // resize watcher; otherwise it is a fixed size from BrowserProperties.
      if (multiLine) {
        if (watchLines) {
          int ch = (editText.getLineCount() + 1) * editText.getLineHeight();
          return FlexLayout.sizeHelper.makeSpec(Integer.valueOf(ch), 805306368L);
        }
        return BrowserProperties.getSize("TextAreaHeight");
      } else {
        return BrowserProperties.getSize("TextBoxHeight");
      }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
      super.onSelectionChanged(selStart, selEnd);
      // Publishes both indices under the keys startIndex and endIndex on every selection change.
      if (stateListener != null) {
        stateListener.updateState("startIndex", selStart);
        stateListener.updateState("endIndex", selEnd);
      }
    }

    private boolean pixelMode = false;
    private int parentWidth;

    @Override
    public void onStateToggled(boolean aPixel) {
      pixelMode = aPixel;
    }

    @Override
    public boolean isStateActive() {
      return pixelMode;
    }

    /**
     * Scales the base padding by aWidth percent with integer division. For example, base 10 at 150
     * gives 15, and 7 at 33 gives 2. setPaddingValues() creates both rects together, so
     * scaledPadding exists whenever basePadding does.
     */
    @Override
    public void onStateIndexChanged(int aWidth) {
      parentWidth = aWidth;
      if (basePadding != null) {
        int defLeft = basePadding.left;
        int defTop = basePadding.top;
        int defRight = basePadding.right;
        int defBottom = basePadding.bottom;
        scaledPadding.left = defLeft * aWidth / 100;
        scaledPadding.top = defTop * aWidth / 100;
        scaledPadding.right = defRight * aWidth / 100;
        scaledPadding.bottom = defBottom * aWidth / 100;

      }
      applySkin2();
    }

    @Override
    public void setOffFocusSkin2(Skin aSkin) {
      SkinnedTextWidget.this.setOffFocusSkin2(aSkin);
    }

    @Override
    public void setOnFocusSkin2(Skin aSkin) {
      SkinnedTextWidget.this.setOnFocusSkin2(aSkin);
    }

    @Override
    public void applySkin2() {
      SkinnedTextWidget.this.applySkin2();
    }

    @Override
    public void onStateReset() {
      // Reuses the last width; before any index change that width is 0, which scales all padding
      // to 0.
      onStateIndexChanged(parentWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // Keeps the blur overlay aligned with the view's new bounds.
      if (blurEffect != null) {
        blurEffect.updateBounds(left, top, right, bottom);
      }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      if (blurEffect != null) {
        blurEffect.redraw();
      }
    }

    boolean childOfModelContainer = false;

    public void setChildOfModelContainer(boolean flag) {
      childOfModelContainer = flag;
    }

    /**
     * While the active form is modal, a candidate that is not an InputEditText flagged as inside
     * the modal container leads to one more search from that candidate, whose result is returned.
     */
    @Override
    public View focusSearch(int direction) {
      FormWidget dialogForm = LayoutContainer.getCurrent() != null ? LayoutContainer.getCurrent().getActiveForm() : null;
      View nextFocus = super.focusSearch(direction);
      if (nextFocus != null && dialogForm != null && dialogForm.isModal()) {
        if (nextFocus instanceof InputEditText) {
          boolean nextInModelContainer = ((InputEditText) nextFocus).childOfModelContainer;
          return (nextInModelContainer ? nextFocus : (nextFocus.focusSearch(direction)));
        } else {
          return nextFocus.focusSearch(direction);
        }
      } else
        return nextFocus;
    }

    @Override
    public String getLabel() {
      return "KonyTextView2.KonyEditText";
    }
    /**
     * Fetched once when each inner view is constructed.
     */
    ClipboardManager clipboardManager = (ClipboardManager) KonyMain.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
	      // A null connection from the framework is passed on unchanged, and the keyboard state is
	      // left alone.
	      InputConnection ic = super.onCreateInputConnection(outAttrs);
	      if (ic == null) {
	          return null;
	      }
	      // Only with callbacks set is the state moved to pending and the connection wrapped;
	      // without them, closing the connection goes unreported.
	      if (keyboardCallbacks != null) {
	        keyboardCallbacks.onKeyboardShowing();
	        keyboardState = pendingState;
	        KonyMain.onKeyboardOpening(SkinnedTextWidget.this);
	        return new CloseAwareInputConnection(ic);
	      }
	      return ic;
    }

	    @Override
	    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	      // Back key with callbacks set: key-down while shown reports onBackKeyDown; key-up while
	      // idle reports hiding and hidden; key-up while shown also calls the close hook and
	      // returns to idle. The event always goes on to super.
	      if (keyCode == KeyEvent.KEYCODE_BACK && keyboardCallbacks != null) {
	        if (event.getAction() == KeyEvent.ACTION_DOWN && keyboardState == shownState) {
	          keyboardCallbacks.onBackKeyDown();
	        } else if (event.getAction() == KeyEvent.ACTION_UP && keyboardState == idleState) {
	          keyboardCallbacks.onKeyboardHiding();
	          keyboardCallbacks.onKeyboardHidden();
	          keyboardState = idleState;
	        }
	        if (event.getAction() == KeyEvent.ACTION_UP && keyboardState == shownState) {
	          KonyMain.onKeyboardClosed(SkinnedTextWidget.this);
	          keyboardCallbacks.onKeyboardHiding();
	          keyboardCallbacks.onKeyboardHidden();
	          keyboardState = idleState;
	        }
	      }
	      return super.onKeyPreIme(keyCode, event);
	    }
  }

  /**
   * Remember the capitalization flag and the variation that were last added, so the next call can
   * remove exactly those bits.
   */
  private int inputFlag = 0;
  private int inputMask = 0;
  private boolean phoneMode = false;

  /**
   * Cases 1 to 3 XOR the previous capitalization flag out, then OR the new one in; for example,
   * 0x2000 (cap words) becomes 0x4000 (cap sentences). This relies on the stored flag still being
   * set in inputType. Case 4 adds the visible-password variation without recording it.
   */
  public void applyInputFlags(int style) {
    switch (style) {
      case 1:
        inputType ^= inputFlag;
        inputFlag = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        inputType = inputType | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        break;
      case 2:
        inputType ^= inputFlag;
        inputFlag = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        inputType = inputType | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        break;
      case 3:
        inputType ^= inputFlag;
        inputFlag = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        inputType = inputType | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        break;
      case 4:
        inputType = inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        break;
      default:
        inputType ^= inputFlag;
        inputFlag = 0;
        break;
    }
    applyInputType();
  }
  private boolean allowSign = false;
  private boolean allowDecimal = false;

  /**
   * Each call first resets phone mode and the sign and decimal options, so only the latest style's
   * digit rules apply to the phone-class key listener.
   */
  public void applyTextFlags(int style) {
    phoneMode = false;
    allowSign = false;
    allowDecimal = false;
    switch (style) {
      case 5:
        allowSign = true;
        break;
      case 6:
        allowDecimal = true;
        break;
      case 7:
        allowSign = true;
        allowDecimal = true;
        break;
      case 8:
        allowSign = false;
        allowDecimal = false;
        break;
      case 9:
        // The previous variation is masked out before the new one is ORed in; for example, with
        // the email variation (0x20) stored, style 10 clears it and sets the URI variation (0x10).
        inputType &= ~inputMask;
        inputMask = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        break;
      case 10:
        inputType &= ~inputMask;
        inputMask = InputType.TYPE_TEXT_VARIATION_URI;
        inputType |= InputType.TYPE_TEXT_VARIATION_URI;
        break;
      case 11:
        // Nothing in this class resets this value, so after style 11 applyInputType() keeps
        // forcing masked numeric input.
        inputStyleId = style;
        // will use special TransformationMethod
        break;
      case 12:
        phoneMode = true;
        break;
      case 13:
        inputType &= ~inputMask;
        inputMask = InputType.TYPE_TEXT_VARIATION_URI;
        inputType |= InputType.TYPE_TEXT_VARIATION_URI;
        break;
      case 14:
        inputType &= ~inputMask;
        inputMask = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        break;
      case 15:
        inputType &= ~inputMask;
        inputMask = 0;
        break;
      case 16:
        inputType &= ~inputMask;
        inputMask = InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        inputType |= InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        break;
      default:
        inputType &= ~inputMask;
        inputMask = 0;
        break;
    }
    applyInputType();
    applyDigitsKeyListener();
  }

  public void applyAutofill(int style) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Applied to this container, not to the inner view, and only from API 26.
      setImportantForAutofill(style);
    }
  }


  /**
   * Only from API 26; the inner view is marked for autofill and given the hint.
   */
  public void applyAutofillHint(String hintType){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      editText.setImportantForAutofill(1);
      editText.setAutofillHints(hintType);
    }
  }
  public void requestInputFocus() {
    FormWidget dialogForm = LayoutContainer.getCurrent() != null ? LayoutContainer.getCurrent().getActiveForm() : null;
    // Blocks focus only for an InputEditText outside the modal container; an InputAutoCompleteText
    // never fails this check.
    if (dialogForm != null && dialogForm.isModal() && (editText instanceof InputEditText) && !((InputEditText) editText).childOfModelContainer) {
      return;
    }
    editText.requestFocus();
    // Posted so the keyboard request runs after the focus change; the state becomes shown even
    // when toggleSoftInput is the fallback.
    editText.post(new Runnable() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) KonyMain.getAppContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean lResult = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        if (keyboardCallbacks != null && keyboardState == pendingState) {
          keyboardCallbacks.onKeyboardShown();
        }
        keyboardState = shownState;
        if (!lResult) {
          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
      }
    });
  }

  public void addTextWatcher(TextWatcher aTextWatcher) {
    editText.addTextChangedListener(aTextWatcher);
  }

  public void setEditorActionListener(TextView.OnEditorActionListener aEditActionKeyListener) {
    editText.setOnEditorActionListener(aEditActionKeyListener);
  }

  @Override
  public void setOnFocusChangeListener(OnFocusChangeListener aOnFocusChangeListener) {
    editText.setOnFocusChangeListener(aOnFocusChangeListener);
  }

  public void removeTextWatcher(TextWatcher aTextWatcher) {
    editText.removeTextChangedListener(aTextWatcher);
  }

  public View getInputView() {
    return editText;
  }

  /**
   * Rebuilds both backgrounds from the stored skins, off-focus first, before applying them.
   */
  public void refreshSkins() {
    setOffFocusSkin2(offFocusSkin);
    setOnFocusSkin2(focusSkin);
    applySkin2();
  }

  public void setTextGravity(int alignment) {
    editText.setGravity(alignment);
  }

  public void setHeightValue(int _height) {
    // Changes the params object the inner view already holds after addInput(), so a layout request
    // is still needed to see it.
    fallbackParams.height = _height;
  }

  public void setWidthValue(int _width) {
    fallbackParams.width = _width;
  }

  @Override
  public void applySkin2() {
    // An empty field with both a placeholder skin and placeholder text shows only the placeholder
    // background and skips the state list and text colors.
    if(isTextEmpty() && placeHolderSkin != null && placeHolderText != null){
      applyPlaceHolderBackground();
      return;
    }
    Rect padding = new Rect();
    boolean padExist = true;
    if (scaledPadding != null) {
      padding = scaledPadding;
    } else {
      // getPadding returns false when the drawable has no padding, and then no padding is pushed
      // below.
      padExist = defaultBackground.getPadding(padding);
    }
    if (padExist) {
      // ClipPathDrawable backgrounds receive the padding as content padding, while BitmapDrawable
      // backgrounds have it set on the view; other drawable types get neither here.
      if (offFocusBackground instanceof ClipPathDrawable) {
        ((ClipPathDrawable) offFocusBackground).setContentPadding(padding);
      } else if (offFocusBackground instanceof BitmapDrawable) {
        editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
      }
      if (focusBackground instanceof ClipPathDrawable) {
        ((ClipPathDrawable) focusBackground).setContentPadding(padding);
      } else if (focusBackground instanceof BitmapDrawable) {
        editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
      }
    }

    // defaultBackground is for default edittext background property
    // offFocusBackground is for offfocus skin
    // focusBackground is for focus skin
    if (offFocusBackground == defaultBackground && focusBackground == defaultBackground) {
      // Both backgrounds being the default would make the state list repeat one drawable, so this
      // uses the plain path instead, which also restores the padding.
      focusBackground = null;
    }

    if (focusBackground != null) {
      // A state list picks the first entry that matches, so focused is listed before disabled and
      // enabled.
      stateDrawable = new StateListDrawable();
      stateDrawable.addState(LinearLayout.FOCUSED_STATE_SET, focusBackground);
      stateDrawable.addState(DISABLED_STATE_SET, offFocusBackground);
      stateDrawable.addState(LinearLayout.ENABLED_STATE_SET, offFocusBackground);
      ((DrawableContainer.DrawableContainerState) stateDrawable.getConstantState()).setConstantSize(true);
      editText.setBackgroundDrawable(stateDrawable);
    } else {
      // Clearing first makes the next call take effect even when the same drawable is passed
      // again.
      editText.setBackgroundDrawable(null);
      editText.setBackgroundDrawable(offFocusBackground);
      if (offFocusBackground == defaultBackground) {
        // Setting a background applies the drawable's own padding to the view, so the chosen
        // padding is written back afterwards.
        editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
      }
    }

    // Set the TextColor
    int lStates[][] = new int[][] {LinearLayout.FOCUSED_STATE_SET, DISABLED_STATE_SET, LinearLayout.ENABLED_STATE_SET};
    // Focused text uses the focus skin's color, then the off-focus skin's, then black; disabled
    // and enabled text use the off-focus skin's color or black.
    int lColor[] = new int[] {focusSkin != null ? focusSkin.getTextColor() : (offFocusSkin != null ? offFocusSkin
        .getTextColor() : Color.BLACK), offFocusSkin != null ? offFocusSkin.getTextColor() : Color.BLACK,
        offFocusSkin != null ? offFocusSkin.getTextColor() : Color.BLACK};
    textColors = new ColorStateList(lStates, lColor);
    editText.setTextColor(textColors);
    updateSkinState();
  }

  /**
   * Mirrors the plain path of applySkin2() but builds no state list, so the placeholder background
   * shows whatever the focus, and the text colors are not touched.
   */
  private void applyPlaceHolderBackground(){
    Rect padding = new Rect();
    boolean padExist = true;
    if (scaledPadding != null) {
      padding = scaledPadding;
    } else {
      padExist = defaultBackground.getPadding(padding);
    }
    if (padExist) {
      if (placeHolderBackground instanceof ClipPathDrawable) {
        ((ClipPathDrawable) placeHolderBackground).setContentPadding(padding);
      } else if (placeHolderBackground instanceof BitmapDrawable) {
        editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
      }
    }

    editText.setBackgroundDrawable(null);
    editText.setBackgroundDrawable(placeHolderBackground);
    if (placeHolderBackground == defaultBackground) {
      editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
  }

  public boolean needsUpdate = true;

  private void updateSkinState() {
    // Set on every update; nothing in this class reads it.
    needsUpdate = true;
    // Decoration is forced on when the other skin has it. For example, when focused with an
    // undecorated focus skin and a decorated off-focus skin, the focus skin is applied with true.
    if (editText.isFocused()) {
      if (focusSkin != null) {
        if (offFocusSkin != null && offFocusSkin.hasTextDecoration()) {
          focusSkin.applyTextStyle(editText, true);
        } else {
          focusSkin.applyTextStyle(editText, focusSkin.hasTextDecoration());
        }
      } else {
        if (offFocusSkin != null && offFocusSkin.hasTextDecoration()) {
          Skin.applyDefaultTextStyle(editText, false, true);
        } else {
          Skin.applyDefaultTextStyle(editText, false, false);
        }
      }
    } else {
      if (offFocusSkin != null) {
        if (focusSkin != null && focusSkin.hasTextDecoration()) {
          offFocusSkin.applyTextStyle(editText, true);
        } else {
          offFocusSkin.applyTextStyle(editText, offFocusSkin.hasTextDecoration());
        }
      } else {
        if (focusSkin != null && focusSkin.hasTextDecoration()) {
          Skin.applyDefaultTextStyle(editText, false, true);
        } else {
          Skin.applyDefaultTextStyle(editText, false, false);
        }
      }
    }
  }

  // numeric input with masked characters
  private void setPasswordTransformation(){
    // Replaces any inputType bits with the number class while this style is active.
    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
  }

  private void applyInputType() {
    if (inputStyleId == 11) {
      setPasswordTransformation();
    } else {
      // setInputType can change the typeface, such as to monospace for password variations, so the
      // current typeface is restored afterwards.
      Typeface typeface = editText.getTypeface();
      editText.setInputType(inputType);
      editText.setTypeface(typeface);
    }
  }

  /**
   * With null on API 16 and later, the view is marked not important for accessibility but keeps
   * any earlier description; below API 16 the description is cleared.
   */
  public void setAccessibilityHint(String aHelp) {
    if (aHelp != null) {
      editText.setContentDescription(aHelp);
      if (KonyMain.sdkVersion >= 16) {
        editText.setImportantForAccessibility(editText.IMPORTANT_FOR_ACCESSIBILITY_YES);
      }
    } else {
      if (KonyMain.sdkVersion >= 16) {
        editText.setImportantForAccessibility(editText.IMPORTANT_FOR_ACCESSIBILITY_NO);
      } else {
        editText.setContentDescription("");
      }
    }
  }

  /**
   * Enabling clears the no-suggestions flag and, if a visible-password variation was added, strips
   * it and reapplies the default style. Disabling with hideOnBlur on a non-password field adds
   * that variation first.
   */
  public void setSuggestEnabled(boolean enabled) {
    autoSuggest = enabled;
    if (enabled) {
      // The early returns also skip applyInputType(), so a visible-password bit added just above
      // reaches the view only on a later applyInputType().
      if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0) {
        return;
      }
      inputType = inputType & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
      if (passwordRevealed && ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)==(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))) {
        inputType = inputType & ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        passwordRevealed = false;
        applyTextFlags(defaultStyle);
      }
    } else {
      // The test is true whenever bit 0x80 is clear, that is, when no password variation is set.
      if (hideOnBlur && (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != InputType.TYPE_TEXT_VARIATION_PASSWORD) {
        inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        passwordRevealed = true;
      }
      if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
        return;
      }
      inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    }
    applyInputType();
  }

  public void setImeAction(int aIME_Action) {
    // Values 0 to 4 each select one action, and 5 selects previous only when sdkVersion is 11 or
    // more; any other value leaves the current options in place.
    if (aIME_Action == 0) {
      editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    } else if (aIME_Action == 1) {
      editText.setImeOptions(EditorInfo.IME_ACTION_GO);
    } else if (aIME_Action == 2) {
      editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    } else if (aIME_Action == 3) {
      editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    } else if (aIME_Action == 4) {
      editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
    } else if (KonyMain.sdkVersion >= 11) {
      if (aIME_Action == 5) {
        editText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
      }
    }
  }

  public void setCursorVisibility(boolean aCusorHidden) {
    // The flag goes straight to setCursorVisible, so true shows the cursor.
    editText.setCursorVisible(aCusorHidden);
  }

  public void applyDigitsKeyListener() {
    // Only the phone class gets a custom listener. setKeyListener takes the input type from the
    // listener, so overriding getInputType keeps the phone class in place of the listener's own
    // type.
    if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
      if (phoneMode) {
        editText.setKeyListener(new DialerKeyListener() {
          @Override
          public int getInputType() {
            return InputType.TYPE_CLASS_PHONE;
          }
        });
      } else {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          editText.setKeyListener(new DigitsKeyListener(allowSign, allowDecimal) {
            @Override
            public int getInputType() {
              return InputType.TYPE_CLASS_PHONE;
            }
          });
        }else{
          // From API 26 the constructor with a locale argument is used, here with null.
          editText.setKeyListener(new DigitsKeyListener(null, allowSign, allowDecimal) {
            @Override
            public int getInputType() {
              return InputType.TYPE_CLASS_PHONE;
            }
          });

        }
      }
    }
  }

  /**
   * Points at the inner view, and the four state methods below delegate to it.
   */
  private FlexWidgetPaddingSupport skinEnabled;
  @Override
  public void onStateReset() {
	skinEnabled.onStateReset();
  }

@Override
public void onStateIndexChanged(int aStateIndex){
	skinEnabled.onStateIndexChanged(aStateIndex);
}

@Override
public void onStateToggled(boolean active){
	skinEnabled.onStateToggled(active);	
}

@Override
public boolean isStateActive() {
	return skinEnabled.isStateActive();
}


public void setDefaultInputStyle(int style) {
	defaultStyle = style;
	
}

public void setPasswordHideOnBlur(boolean enabled) {
	hideOnBlur = enabled;
}

public void setPasswordShowOnFocus(boolean enabled) {
	showOnFocus = enabled; 
}

public EditText getEditText() {
	return editText;
}

// Blur components
private BlurEffect blurEffect = null;

public void setBlurEffect(float radius, float transparency) {
	if (blurEffect == null) {
		blurEffect = new BlurEffect();
	}
	// Created lazily on first use; the transparency is truncated to an int.
	blurEffect.apply(editText, radius, (int)transparency);
}

public void clearBlurEffect() {
	if (blurEffect != null) {
		blurEffect.release();
		blurEffect = null;
	}
}


private boolean multiLine;
private  final int touchSlop;
private boolean autoCompleteMode = false;
private  int threshold = 1;
private  ArrayAdapter<String> suggestionAdapter;
private  ArrayList<String> suggestions;


/**
 * Type 1 builds an autocomplete inner view; any other value builds a plain one.
 */
public SkinnedTextWidget(Context context, int aTextViewType) {
  super(context);

  if (1 == aTextViewType) {
        autoCompleteMode = true;
        editText = new InputAutoCompleteText(context);
  } else {
        editText = new InputEditText(context);
  }
  // The inner view carries the pixel-mode state, so every FlexWidgetPaddingSupport call on this
  // container is delegated to it.
  skinEnabled = (FlexWidgetPaddingSupport)editText;
  layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  fallbackParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

  editText.setFocusableInTouchMode(true);
  // Captured before the padding is zeroed, so the drawable still carries its own padding for
  // getPadding() in applySkin2().
  defaultBackground = editText.getBackground();
  // Zeroed so that padding comes only from applySkin2() and applyPlaceHolderBackground().
  editText.setPadding(0,0,0,0);
  Context mCurrContext = getContext();
  ViewConfiguration config = ViewConfiguration.get(mCurrContext);
  int density = mCurrContext.getResources().getDisplayMetrics().densityDpi;
  // The scaled slop is multiplied by 0.5 above 320 dpi, 0.4 above 240 dpi and 0.3 otherwise; for
  // example, a slop of 16 at 480 dpi gives 8.
  if (density > mCurrContext.getResources().getDisplayMetrics().DENSITY_XHIGH) {
     touchSlop = (int) (config.getScaledTouchSlop() * .5);
  } else if (density > mCurrContext.getResources().getDisplayMetrics().DENSITY_HIGH) {
     touchSlop = (int) (config.getScaledTouchSlop() * .4);
  } else {
     touchSlop = (int) (config.getScaledTouchSlop() * .3);
  }
}

@Override
public String getLabel() {
  return "KonyTextView2";
}

	/**
	 * Shares the skin, padding-scaling and size hooks of InputEditText but has no touch, keyboard,
	 * focus-search or blur handling, and its height ignores auto-resize.
	 */
	class InputAutoCompleteText extends AutoCompleteTextView implements BrowserHost, FlexWidgetPaddingSupport {
    
    public InputAutoCompleteText(Context context) {
      super(context);
    }
    
    @Override
    public void setTypeface(Typeface tf, int style) {
      if (style > 0) {
        setTypeface(tf);
        // now compute what (if any) algorithmic styling is needed
        int typefaceStyle = tf != null ? tf.getStyle() : 0;
        int need = style & ~typefaceStyle;
        getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
        getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
      } else {
        getPaint().setFakeBoldText(false);
        getPaint().setTextSkewX(0);
        setTypeface(tf);
      }
    }
  
    @Override
    protected void drawableStateChanged() {
      super.drawableStateChanged();
      updateSkinState();
    }
    
    @Override
    public long getWidthSpec() {
      return BrowserProperties.getSize("TextAreaWidth");
    }
  
    @Override
    public long getHeightSpec() {
      if (multiLine) {
        return BrowserProperties.getSize("TextAreaHeight");
      } else {
        return BrowserProperties.getSize("TextBoxHeight");
      }
    }
  
    private boolean pixelMode = false;
    private int parentWidthValue;
  
    @Override
    public void onStateToggled(boolean aPixel) {
      pixelMode = aPixel;
    }
  
    @Override
    public boolean isStateActive() {
      return pixelMode;
    }
  
    /**
     * Same percentage scaling as InputEditText; for example, a base top of 20 at 50 gives 10.
     */
    @Override
    public void onStateIndexChanged(int aWidth) {
      parentWidthValue = aWidth;
      if (basePadding != null) {
        int defLeft = basePadding.left;
        int defTop = basePadding.top;
        int defRight = basePadding.right;
        int defBottom = basePadding.bottom;
        scaledPadding.left=defLeft * aWidth / 100;
        scaledPadding.top=defTop * aWidth / 100;
        scaledPadding.right=defRight * aWidth / 100;
        scaledPadding.bottom=defBottom*aWidth / 100;
  
      }
      applySkin2();
    }
  
    @Override
    public void onStateReset() {
      onStateIndexChanged(parentWidthValue);
    }
    

    @Override
    public void setOffFocusSkin2(Skin aSkin) {
      SkinnedTextWidget.this.setOffFocusSkin2(aSkin);
    }
  
    @Override
    public void setOnFocusSkin2(Skin aSkin) {
      SkinnedTextWidget.this.setOnFocusSkin2(aSkin);
    }
    
    @Override
    public void applySkin2() {
      SkinnedTextWidget.this.applySkin2();
    }
  
    @Override
    public String getLabel() {
      return "KonyTextView2";
    }

  }

  /**
   * Drops every character that appears in allowedChars and keeps the rest; for example, with "-"
   * the input "a-b" becomes "ab". Null means the input is accepted unchanged.
   */
  public class CharacterFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      StringBuilder builder = new StringBuilder(end - start);
      boolean allowOriginal = true;
      for (int i = start; i < end; i++) {
        char currentChar = source.charAt(i);
        // The filter is installed only while allowedChars is non-null, and it reads the field each
        // time, so the current string always applies.
        if (!allowedChars.contains("" + currentChar)) {
          builder.append(currentChar);
        } else {
          allowOriginal = false;
        }
      }
      // if all characters are valid, return null, otherwise only return the filtered ones
      if (allowOriginal)
        return null;
      else {
        if (source instanceof Spanned) {
          SpannableString sp = new SpannableString(builder);
          TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, sp, 0);
          return sp;
        } else {
          return builder;
        }
       }
    }

   }

  private String allowedChars = null;
  private CharacterFilter charFilter = null;

  /**
   * Null removes the filter and clears both fields. A non-null string installs the filter once,
   * and later strings take effect without reinstalling it.
   */
  public void setAllowedCharacters(String aChars) {
    if (aChars == null) {
      replaceFilter(null, charFilter);
      allowedChars = null;
      charFilter = null;
    }else{
      allowedChars = aChars;
      if(charFilter == null){
        charFilter = new CharacterFilter();
        replaceFilter(charFilter, null);
      }
    }
  }
  
}
