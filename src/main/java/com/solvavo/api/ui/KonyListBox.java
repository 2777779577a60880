/*
 * Builds a drop-down style picker: a closed-state row made of a text label and an arrow icon sits
 * in an inner layout wrapped by an outer layout, and a tap opens a Dialog whose content view is
 * this ListView itself. The list is fed by a PopupAdapter of DataObject key/value items, and every
 * row it builds is recorded in viewlist so that later skin changes can be pushed to rows that
 * already exist. The choices live in checkedItems; they change through item taps or
 * setSelectedItem, are reported to the state listener and are mirrored in the label. Focus skins
 * become background drawables that applySkin merges into one state list for the container, and
 * percentage padding flows through the inner layout back into applySkin. setPopupStyleSpinner has
 * to run before data, selection or row skinning calls, because it creates both the adapter and the
 * viewlist those calls use.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.automation.util.KonyAutomationUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Padding-support calls that reach this ListView are forwarded to the inner container layout,
 * which holds the padding state and in turn calls back into applySkin.
 */
public class KonyListBox extends ListView implements WidgetModalCallbacks, IKonyFlexWidgetPaddingSupport {
    public static final String TAG = "KonyListBox";
    /**
     * These three indexes are the only values truncateAtForIndex maps to START, MIDDLE and END;
     * the public setters ignore anything outside 0..2.
     */
    public static final int TEXT_TRUNCATE_START = 0;
    public static final int TEXT_TRUNCATE_MIDDLE = 1;
    public static final int TEXT_TRUNCATE_END = 2;
    /**
     * The position constants are Android Gravity bit combinations, for example 51 is TOP (48) |
     * LEFT (3), 17 is CENTER and 85 is BOTTOM (80) | RIGHT (5), so they can be passed straight to
     * setGravity.
     */
    public static final int KONY_WIDGET_POS_TOP_LEFT = 51;
    public static final int KONY_WIDGET_POS_TOP_CENTER = 49;
    public static final int KONY_WIDGET_POS_TOP_RIGHT = 53;
    public static final int KONY_WIDGET_POS_MIDDLE_LEFT = 19;
    public static final int KONY_WIDGET_POS_MIDDLE_CENTER = 17;
    public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = 21;
    public static final int KONY_WIDGET_POS_BOTTOM_LEFT = 83;
    public static final int KONY_WIDGET_POS_BOTTOM_CENTER = 81;
    public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = 85;
    /**
     * State key under which the whole checkedItems list is reported to the state listener after
     * every selection change.
     */
    public static String ATTR_LIST_SELECTED_KEY_VALUES_MODEL;
    private Context context = null;
    /**
     * The 1/2/3 codes match the literal cases setTitleAlignment switches on: 1 left, 2 center, 3
     * right.
     */
    private final int titleAlignLeft = 1;
    private final int titleAlignCenter = 2;
    private final int titleAlignRight = 3;
    private final int titleIconAlignRight = 2;
    private final int titleIconAlignLeft = 1;
    /**
     * A value of 2 makes the click listener request window feature 4 (right icon); any other value
     * gives feature 3 (left icon).
     */
    public int dialogFeatureMode = 1;
    /**
     * Set when the icon side changes while a dialog already exists, so the next tap throws that
     * dialog away and builds a new one, because a window feature can only be requested before
     * content is set.
     */
    public boolean dialogDirty = false;
    public boolean singleLineText = false;
    public boolean singleLineTextInPopup = false;
    public TextUtils.TruncateAt textTruncatePosition = TextUtils.TruncateAt.END;
    public TextUtils.TruncateAt textTruncatePositionInPopup = TextUtils.TruncateAt.END;
    /**
     * Filled from the views themselves before any ellipsize is set, so turning single-line mode
     * off can restore the view's own default.
     */
    public TextUtils.TruncateAt defaultTruncatePosition = null;
    public TextUtils.TruncateAt defaultTruncatePositionInPopup = null;
    /**
     * Chosen items in the order they were picked; in single choice it holds at most one item, and
     * entry 0 is what the back key restores to the label.
     */
    private ArrayList<DataObject> checkedItems = new ArrayList<>();
    private LinearLayout outerLayout = null;
    private Listener clickListener;
    public LinearLayout containerLayout;
    public TextView labelText;
    public ImageView arrowImage;
    public Dialog popupDialog;
    /**
     * Stays null until setPopupStyleSpinner creates an adapter; setDataList, setSelectedItem,
     * clearData and the click listener all dereference it.
     */
    private ArrayAdapter<DataObject> dataAdapter = null;
    private LinearLayout.LayoutParams containerParams;
    public LinearLayout.LayoutParams textParams;
    /**
     * Layout params of the outer wrapper; the size, weight and alignment setters only write here
     * until applyLayout, refreshLayout or setHExpand applies them.
     */
    private LinearLayout.LayoutParams wrapParams = null;
    /**
     * Used as the content params when this ListView is placed in the popup dialog, so setVExpand
     * changes the popup's list height.
     */
    private LinearLayout.LayoutParams matchParams = null;
    private KonySkin onFocusSkin = null;
    private KonySkin offFocusSkin = null;
    private KonySkin listItemSkin;
    private KonySkin listItemFocusSkin;
    private Drawable onFocusBackground = null;
    private Drawable offFocusBackground = null;
    private Drawable pressedBackground = null;
    private Drawable innerBackground = null;
    private Drawable popupBackground;
    private Drawable popupIconDrawable;
    private Drawable listThumbDrawable;
    /**
     * The ListView's own selector, taken at construction so it can be restored when no list-item
     * focus skin is in force.
     */
    private Drawable defaultSelector;
    private Drawable tickedImage;
    private Drawable unTickedImage;
    private ColorStateList textColors;
    private AdapterView.OnItemClickListener itemClickListener;
    private boolean skinEnabled;
    private boolean popupStyleSpinner;
    private boolean expandListItemToParentWidth = false;
    /**
     * Margins in the order handed to the margin helper; setMargins copies exactly four values in.
     */
    private int[] marginValues = new int[]{0, 0, 0, 0};
    /**
     * Effective padding actually applied to the container, possibly scaled from borderPaddingRect
     * by a percentage.
     */
    private Rect paddingRect = null;
    /**
     * The unscaled padding last given to setPadding, kept so determinePadding can rescale from the
     * original values each time instead of compounding.
     */
    private Rect borderPaddingRect = null;
    public boolean layoutApplied;
    private String popupTitle;
    /**
     * Gravity applied to every popup row's text on each bind; defaults to vertically centered,
     * left aligned.
     */
    private int contentAlign;
    private Drawable titleBackground;
    /**
     * Raw color value as given; it is converted to an ARGB int only when the dialog is shown.
     */
    private Object popupTitleBackgroundColor;
    public KonyListBox.OnDoneListener onDoneListener;
    private KonyWidgetStateChangeListener stateListener;
    /**
     * Gravity for the popup title bar, defaulting to 19, middle left.
     */
    private int titleAlignment = 19;
    private int popupTitleDefaultAlign = 3;
    /**
     * Kept as a field so cleanup can detach its callback.
     */
    private StateListDrawable focusStateDrawable;
    public KonyBlur blurEffect = null;
    /**
     * Points at the inner container layout, which implements the padding interface; every padding
     * call here delegates to it.
     */
    private IKonyFlexWidgetPaddingSupport paddingSupport;

    /**
     * Every row view the current PopupAdapter has produced, each added once; it is created in the
     * adapter's constructor, so it is null until setPopupStyleSpinner runs and again after
     * cleanup.
     */
    public ArrayList<View> viewlist;

    // Loads the runtime support class when it is present.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
        } catch (NoClassDefFoundError ignored) {
        } catch (ClassNotFoundException ignored) {
        }
        ATTR_LIST_SELECTED_KEY_VALUES_MODEL = "selectedKeyValuesModel";
    }

    /**
     * Construction order matters: the item listener exists before it is registered, initViews
     * creates the label, arrow and container before they are touched, and clickListener is created
     * before setViewEnabled attaches it. No adapter is created here.
     */
    public KonyListBox(Context context) {
        super(context);
        this.layoutApplied = false;
        this.itemClickListener = new AdapterView.OnItemClickListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
                } catch (NoClassDefFoundError ignored) {
                } catch (ClassNotFoundException ignored) {
                }
            }

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyListBox", "LuaListBox: item select listener called - position = " + position);
                // The clicked item is read from the adapter attached to the list, which is the one
                // setPopupStyleSpinner installed.
                KonyListBox.DataObject item = (KonyListBox.DataObject)((ArrayAdapter)parent.getAdapter()).getItem(position);
                if (item != null) {
                    int choiceMode = KonyListBox.this.getChoiceMode();
                    // Mode 2 is ListView.CHOICE_MODE_MULTIPLE, where a tap toggles membership;
                    // every other mode keeps a single item, and tapping the item already held
                    // leaves the list unchanged.
                    switch(choiceMode) {
                        case 2:
                            if (KonyListBox.this.checkedItems.contains(item)) {
                                KonyListBox.this.checkedItems.remove(item);
                            } else {
                                KonyListBox.this.checkedItems.add(item);
                            }
                            break;
                        default:
                            if (!KonyListBox.this.checkedItems.contains(item)) {
                                KonyListBox.this.checkedItems.clear();
                                KonyListBox.this.checkedItems.add(item);
                            }
                    }

                    // The listener always receives the full current list, not just the tapped
                    // item.
                    if (KonyListBox.this.stateListener != null) {
                        KonyListBox.this.stateListener.updateState(KonyListBox.ATTR_LIST_SELECTED_KEY_VALUES_MODEL, KonyListBox.this.checkedItems);
                    }

                    // The label shows the tapped item even in multiple choice when that tap has
                    // just removed it from the selection.
                    KonyListBox.this.labelText.setText(item.value);
                    if (KonyListBox.this.onDoneListener != null) {
                        KonyListBox.this.onDoneListener.onDone(KonyListBox.this, item);
                    }
                    // In CHOICE_MODE_SINGLE, a pick closes the popup by sending a synthetic back
                    // key-up through the same listener the dialog uses. This also resets the label
                    // to checkedItems[0].
                    if (KonyListBox.this.getChoiceMode() == CHOICE_MODE_SINGLE) {
                        KonyListBox.this.dialogKeyListener.onKey(KonyListBox.this.popupDialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                }

            }
        };
        this.tickedImage = null;
        this.unTickedImage = null;
        this.skinEnabled = true;
        this.popupStyleSpinner = false;
        this.popupTitle = "Select";
        this.contentAlign = KONY_WIDGET_POS_MIDDLE_LEFT;
        this.titleBackground = null;

        this.context = context;
        this.outerLayout = new LinearLayout(context);
        this.wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.matchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setOnItemClickListener(this.itemClickListener);
        this.setOnDoneListener(this.onDoneListener);
        this.initViews();
        // The container must be focusable for the FOCUSED state of its background state list to
        // ever apply.
        this.containerLayout.setFocusable(true);
        this.clickListener = new KonyListBox.Listener();
        this.setViewEnabled(true);
        // Taken here, before any skin replaces the selector, so it is the ListView default.
        this.defaultSelector = this.getSelector();
        // On API 16 and later the label and outer wrapper are hidden from accessibility so the
        // container alone carries the announced description.
        if(KonyMain.mSDKVersion >= 16){
        	this.labelText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        	this.outerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Maps 0 to START, 1 to MIDDLE and anything else to END; callers already reject values outside
     * 0..2.
     */
    private TextUtils.TruncateAt truncateAtForIndex(int index) {
        TextUtils.TruncateAt returnVal = TextUtils.TruncateAt.END;
        switch(index) {
            case 0:
                returnVal = TextUtils.TruncateAt.START;
                break;
            case 1:
                returnVal = TextUtils.TruncateAt.MIDDLE;
                break;
            case 2:
            default:
                returnVal = TextUtils.TruncateAt.END;
        }

        return returnVal;
    }

    /**
     * Uses the focus state of this ListView, not of the container. When focused, the on-focus
     * skin's font is applied only if that skin exists, otherwise the label keeps its current font;
     * when not focused, a missing off-focus skin falls back to the default font attributes. Runs
     * from applySkin and on every drawable state change.
     */
    private void applyTextFont() {
        Object skin;
        if (this.isFocused()) {
            skin = this.onFocusSkin;
            if (skin != null) {
                ((KonySkin)skin).applyFontAttributes(this.labelText);
            }
        } else {
            skin = this.offFocusSkin;
            if (skin == null) {
                KonySkin.applyDefaultFontAttributes(this.labelText, false);
            } else {
                ((KonySkin)skin).applyFontAttributes(this.labelText);
            }
        }

    }

    /**
     * Turning single-line off restores the ellipsize captured in initViews rather than leaving the
     * chosen truncation in place.
     */
    public void setSingleLineText(boolean enable) {
        this.singleLineText = enable;
        if (this.labelText != null) {
            this.labelText.setSingleLine(this.singleLineText);
            if (this.singleLineText) {
                this.labelText.setEllipsize(this.textTruncatePosition);
            } else {
                this.labelText.setEllipsize(this.defaultTruncatePosition);
            }
        }

    }

    /**
     * Out-of-range positions are ignored. The new truncation reaches the label only while
     * single-line mode is on; otherwise it is stored for a later setSingleLineText(true).
     */
    public void setTextTruncatePosition(int position) {
        if (position >= 0 && position <= 2) {
            this.textTruncatePosition = this.truncateAtForIndex(position);
            if (this.singleLineText && this.labelText != null) {
                this.labelText.setEllipsize(this.textTruncatePosition);
            }
        }

    }

    /**
     * Only stored; each popup row picks it up the next time getDropDownView binds it.
     */
    public void setSingleLineTextInPopup(boolean enable) {
        this.singleLineTextInPopup = enable;
    }

    public void setTextTruncatePositionInPopup(int position) {
        if (position >= 0 && position <= 2) {
            this.textTruncatePositionInPopup = this.truncateAtForIndex(position);
        }

    }

    /**
     * Any change while a dialog exists marks it dirty so the click listener rebuilds it with the
     * other icon feature.
     */
    public void setTitleIconAlignment(int alignment) {
        if (this.dialogFeatureMode != alignment) {
            this.dialogFeatureMode = alignment;
            if (this.popupDialog != null) {
                this.dialogDirty = true;
            }
        }

    }

    /**
     * A String is looked up as an image name and any other object goes through the image-object
     * lookup; either result, including null, replaces the current drawable.
     */
    public void setTickedImage(Object obj) {
        this.tickedImage = obj instanceof String ? KonySkin.getImageDrawable((String)obj) : KonySkin.getImageObjectDrawable(obj);
    }

    public void setUnTickedImage(Object obj) {
        this.unTickedImage = obj instanceof String ? KonySkin.getImageDrawable((String)obj) : KonySkin.getImageObjectDrawable(obj);
    }

    /**
     * The container is an InnerLinearLayout so it doubles as the padding-support target. Label ids
     * 1 and the arrow id 2 are fixed, and the label's default ellipsize is read before anything
     * sets one so it truly is the view's default.
     */
    private void initViews() {
        this.paddingSupport = (IKonyFlexWidgetPaddingSupport)(this.containerLayout = new KonyListBox.InnerLinearLayout(this.context));
        this.containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.labelText = new TextView(this.context);
        this.textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With default listbox padding enabled the label gets 10 px on the left and 3 px on the
        // right; otherwise no margins.
        if(KonyMain.isDefaultListboxPaddingEnabled)
        	this.textParams.setMargins(10, 0, 3, 0);
        else this.textParams.setMargins(0, 0, 0, 0);
        this.labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        this.labelText.setTypeface(Typeface.SERIF, Typeface.BOLD);
        this.labelText.setId(1);
        this.labelText.setClickable(true);
        this.labelText.setLayoutParams(this.textParams);
        this.defaultTruncatePosition = this.labelText.getEllipsize();
        this.labelText.setSingleLine(this.singleLineText);
        if (this.singleLineText) {
            this.labelText.setEllipsize(this.textTruncatePosition);
        }

        this.arrowImage = new ImageView(this.context);
        this.arrowImage.setClickable(true);
        this.arrowImage.setFocusable(true);
        this.arrowImage.setId(2);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.arrowImage.setLayoutParams(imgParams);
        // The popup icon is loaded for the dialog title, while the list thumb becomes the arrow's
        // background; the dialog falls back to the thumb if the popup icon is null.
        this.popupIconDrawable = KonySkin.getImageDrawable("ic_popup_list_icon.png");
        this.listThumbDrawable = KonySkin.getImageDrawable("ic_list_normal_icon.png");
        this.arrowImage.setBackgroundDrawable(this.listThumbDrawable);
        this.containerLayout.addView(this.labelText);
        this.containerLayout.addView(this.arrowImage);
        this.containerLayout.setGravity(KONY_WIDGET_POS_MIDDLE_LEFT);
        if(KonyMain.mSDKVersion >= 16){
        	this.labelText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        	this.arrowImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Runs once: adding containerLayout to the outer layout a second time would throw, since a
     * view can have only one parent. It also applies the skin for the first time.
     */
    public void applyLayout() {
        if (!this.layoutApplied) {
            this.outerLayout.addView(this.containerLayout, (ViewGroup.LayoutParams)this.containerParams);
            this.outerLayout.setLayoutParams(this.wrapParams);
            KonyApplication.getKonyLoggerInstance().log(0, "KonyListBox", "ListView child count = " + this.getChildCount());
            this.applySkin();
            this.layoutApplied = true;
        }

    }

    public ArrayAdapter<DataObject> getDataAdapter() {
        return this.dataAdapter;
    }

    /**
     * The position is an index into the adapter's items, which is also the ListView row position.
     */
    public DataObject getDataObjectAtPosition(int position) {
        return this.dataAdapter.getItem(position);
    }

    /**
     * Appends to whatever the adapter already holds, skipping null entries. Only checkedItems is
     * cleared; the label text and the ListView's own checked states are left as they were.
     */
    public void setDataList(DataObject[] arrayList) {
        if (arrayList != null) {
            for(int i = 0; i < arrayList.length; ++i) {
                if (arrayList[i] != null) {
                    this.dataAdapter.add(arrayList[i]);
                }
            }
        }

        this.checkedItems.clear();
    }

    /**
     * Copies exactly the first four entries, so value needs at least four elements, and applies
     * them to the outer wrapper at once.
     */
    public void setMargins(int[] value) {
        for(int i = 0; i < 4; ++i) {
            this.marginValues[i] = value[i];
        }

        KonyWidgetUtils.applyMargins(this.marginValues, (View)this.outerLayout, this.wrapParams);
    }

    public void setVisible(boolean value) {
        this.outerLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void setWidth(int value) {
        this.wrapParams.width = value;
    }

    /**
     * Width 0 with a weight is the LinearLayout convention for letting the weight alone size the
     * widget along a horizontal parent.
     */
    public void setWeight(float value) {
        this.wrapParams.width = 0;
        this.wrapParams.weight = value;
    }

    public void setHeight(int value) {
        this.wrapParams.height = value;
    }

    /**
     * Applied at once to all three layout levels; a label weight of 1 lets the text fill the free
     * width and pushes the arrow to the right edge.
     */
    public void setHExpand(boolean expand) {
        this.wrapParams.width = expand ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.matchParams.width = expand ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.containerParams.width = expand ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.textParams.weight = expand ? 1.0F : 0.0F;
        this.labelText.setLayoutParams(this.textParams);
        this.outerLayout.setLayoutParams(this.wrapParams);
        this.containerLayout.setLayoutParams(this.containerParams);
    }

    public void setVExpand(boolean expand) {
        this.matchParams.height = expand ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Takes a raw View visibility constant and sets it on both container and wrapper, unlike
     * setVisible, which only touches the wrapper.
     */
    public void setWidgetVisibility(int value) {
        this.containerLayout.setVisibility(value);
        this.outerLayout.setVisibility(value);
    }

    public void setAlign(int value) {
        this.wrapParams.gravity = value;
        this.outerLayout.setGravity(value);
    }

    /**
     * Forces horizontal expansion and returns the inner container, whereas getViewObject returns
     * the outer wrapper.
     */
    public View getView() {
        this.setHExpand(true);
        return this.containerLayout;
    }

    public View getViewObject() {
        return this.outerLayout;
    }

    public void refreshLayout() {
        this.outerLayout.setLayoutParams(this.wrapParams);
        this.applySkin();
    }

    /**
     * With an item skin and a focus skin, the row background is a state list whose selected and
     * pressed states are transparent so the ListView selector (the focus skin drawable) shows
     * through, and only the enabled state shows the item skin. A StateListDrawable picks the first
     * matching entry, so ENABLED_STATE_SET has to come last or it would hide the other two.
     */
    private void applyListItemSkinTo(View view) {
        CheckedTextView textView;
        if (this.skinEnabled && this.listItemSkin != null) {
            Drawable background;
            if (this.listItemFocusSkin != null) {
                StateListDrawable stateBackground = new StateListDrawable();
                ColorDrawable transparent = new ColorDrawable(0);
                stateBackground.addState(SELECTED_STATE_SET, transparent);
                stateBackground.addState(PRESSED_ENABLED_STATE_SET, transparent);
                stateBackground.addState(ENABLED_STATE_SET, this.listItemSkin.generateCustomDrawable());
                background = stateBackground;
            } else {
                background = this.listItemSkin.generateCustomDrawable();
            }
            view.setBackgroundDrawable(background);

            // Both row layouts the adapter can use provide a CheckedTextView with id text1, which
            // this cast relies on.
            textView = (CheckedTextView)view.findViewById(android.R.id.text1);
            this.listItemSkin.applyFontAttributes(textView);
        } else {
            StateListDrawable textColorStateList;

            // Without a usable item skin, spinner-style rows get a white background with the same
            // transparent pressed and selected states; list-style rows get no background at all.
            if(this.popupStyleSpinner){
            	textColorStateList = new StateListDrawable();
            	ColorDrawable drawable = new ColorDrawable(Color.WHITE);
            	ColorDrawable transparent = new ColorDrawable(0);
                textColorStateList.addState(SELECTED_STATE_SET, transparent);
                textColorStateList.addState(PRESSED_ENABLED_STATE_SET, transparent);
                textColorStateList.addState(ENABLED_STATE_SET, drawable);
            } else {
            	textColorStateList = null;
            }
            view.setBackgroundDrawable(textColorStateList);
            textView = (CheckedTextView)view.findViewById(android.R.id.text1);
            KonySkin.applyDefaultSkin(textView);
        }

        this.applyItemTextColor(view);
    }

    /**
     * Builds per-state text colors for a row. Example: an item skin with red font and a focus skin
     * with blue font give blue for selected and pressed and red otherwise. With only a focus skin,
     * the resting color is white for list style and black for spinner style, matching the white
     * spinner row background set in applyListItemSkinTo.
     */
    private void applyItemTextColor(View view) {
        ColorStateList textColorStateList;
        if (this.skinEnabled) {
            if (this.listItemSkin != null) {
                if (this.listItemFocusSkin != null) {
                    int focusColor = this.listItemFocusSkin.getFontColor();
                    int[] colors = new int[]{focusColor, focusColor, this.listItemSkin.getFontColor()};
                    int[][] states = new int[][]{SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
                    textColorStateList = new ColorStateList(states, colors);
                    CheckedTextView textView = (CheckedTextView)view.findViewById(android.R.id.text1);
                    textView.setTextColor(textColorStateList);
                } else {
                    CheckedTextView textView = (CheckedTextView)view.findViewById(android.R.id.text1);
                    this.listItemSkin.applySkin(textView);
                }
            } else if (this.listItemFocusSkin != null) {
                CheckedTextView textView = (CheckedTextView)view.findViewById(android.R.id.text1);
                int focusColor = this.listItemFocusSkin.getFontColor();
                int[] colors = new int[]{focusColor, focusColor, !this.popupStyleSpinner ? Color.WHITE : Color.BLACK};
                int[][] states = new int[][]{SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
                textColorStateList = new ColorStateList(states, colors);
                textView.setTextColor(textColorStateList);
            } else {
            	CheckedTextView textView = (CheckedTextView)view.findViewById(android.R.id.text1);
                if (this.popupStyleSpinner) {
                	//Spinner
                	textView.setTextColor(Color.BLACK);
                } else {
                	//Default List boxes
                    textView.setTextColor(Color.WHITE);
                }
            }
        } else {
        	CheckedTextView textView = (CheckedTextView)view.findViewById(android.R.id.text1);
            if (this.popupStyleSpinner) {
            	//Spinner
            	textView.setTextColor(Color.BLACK);
            } else {
            	//Default List boxes
                textView.setTextColor(Color.WHITE);
            }
        }

    }

    /**
     * The selector becomes the focus skin drawable or the saved default, then text colors are
     * refreshed on every row already in viewlist; rows created later get theirs when the adapter
     * first builds them.
     */
    public void applyListItemFocusSkin() {
        Drawable listBackground;
        if (this.skinEnabled && this.listItemFocusSkin != null) {
            listBackground = this.listItemFocusSkin.generateCustomDrawable();
        } else {
            listBackground = this.defaultSelector;
        }

        this.setSelector(listBackground);
        Iterator<View> iterator = this.viewlist.iterator();

        while(iterator.hasNext()) {
            View view = iterator.next();
            this.applyItemTextColor(view);
        }

    }

    /**
     * Rebuilds background, font and text color for each row already created by the current
     * adapter.
     */
    public void applyListItemSkin() {
        Iterator<View> iterator = this.viewlist.iterator();

        while(iterator.hasNext()) {
            View view = iterator.next();
            this.applyListItemSkinTo(view);
        }
    }

    /**
     * When skinning is turned on and neither list-item skin is set, rows borrow the widget's own
     * off-focus and on-focus skins. The selector and colors are applied before the per-row
     * backgrounds.
     */
    public void applyPopupSkin(boolean skinEnabled) {
        this.skinEnabled = skinEnabled;
        if (skinEnabled && this.listItemSkin == null && this.listItemFocusSkin == null) {
            this.listItemSkin = this.offFocusSkin;
            this.listItemFocusSkin = this.onFocusSkin;
        }

        this.applyListItemFocusSkin();
        this.applyListItemSkin();
    }

    /**
     * Only stores the skin; nothing is redrawn until applyPopupSkin or one of the applyListItem
     * methods runs.
     */
    public void setListItemSkin(KonySkin skin) {
        this.listItemSkin = skin;
        if (this.skinEnabled && this.listItemSkin == null && this.listItemFocusSkin == null) {
            this.listItemFocusSkin = this.onFocusSkin;
        }

    }

    public void setListItemFocusSkin(KonySkin skin) {
        this.listItemFocusSkin = skin;
        if (this.skinEnabled && this.listItemSkin == null && this.listItemFocusSkin == null) {
            this.listItemSkin = this.offFocusSkin;
        }

    }

    /**
     * Uses the padding of the off-focus border drawable minus the skin border width. Example:
     * drawable padding (12, 8, 12, 8) with border width 2 gives (10, 6, 10, 6). When that differs
     * from paddingRect, the container background is cleared first, because setting the very same
     * drawable again is skipped by View and its new padding would not be read.
     */
    @Override
    public void applySkin() {
        if (this.paddingRect == null) {
            this.paddingRect = new Rect();
        }

        if (this.offFocusBackground != null && this.offFocusBackground instanceof CustomBorderDrawable) {
            Rect tempPadding = new Rect();
            this.offFocusBackground.getPadding(tempPadding);
            if (this.offFocusSkin != null) {
                tempPadding.set(tempPadding.left - this.offFocusSkin.getBorderWidth(), tempPadding.top - this.offFocusSkin.getBorderWidth(), tempPadding.right - this.offFocusSkin.getBorderWidth(), tempPadding.bottom - this.offFocusSkin.getBorderWidth());
            }

            if (!this.paddingRect.equals(tempPadding)) {
                this.containerLayout.setBackgroundDrawable((Drawable)null);
            }

            ((CustomBorderDrawable)this.offFocusBackground).adjustPadding(this.paddingRect);
        } else {
            // Without a border drawable the padding is applied to the container directly.
            this.containerLayout.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
        }

        if (this.onFocusBackground != null) {
            if (this.onFocusBackground instanceof CustomBorderDrawable) {
                ((CustomBorderDrawable)this.onFocusBackground).adjustPadding(this.paddingRect);
            } else {
                this.containerLayout.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
            }

            // A new state list is built on each call: focused and pressed show the on-focus
            // drawable, any other enabled state shows the off-focus one.
            this.focusStateDrawable = new StateListDrawable();
            this.focusStateDrawable.addState(FOCUSED_STATE_SET, this.onFocusBackground);
            this.focusStateDrawable.addState(PRESSED_ENABLED_STATE_SET, this.onFocusBackground);
            this.focusStateDrawable.addState(ENABLED_STATE_SET, this.offFocusBackground);
            this.containerLayout.setBackgroundDrawable(this.focusStateDrawable);
        } else {
            this.containerLayout.setBackgroundDrawable(this.offFocusBackground);
        }

        int[][] states = new int[][]{FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
        // -16777216 is 0xFF000000, opaque black. Focused and pressed colors prefer the on-focus
        // font color, then the off-focus one, then black; the resting color is the off-focus font
        // color or black. Example: only an off-focus skin with green font makes all three states
        // green.
        int[] colors = new int[]{this.onFocusSkin == null && this.offFocusSkin == null ? -16777216 : (this.onFocusSkin == null ? this.offFocusSkin.getFontColor() : this.onFocusSkin.getFontColor()), this.onFocusSkin == null && this.offFocusSkin == null ? -16777216 : (this.onFocusSkin == null ? this.offFocusSkin.getFontColor() : this.onFocusSkin.getFontColor()), this.offFocusSkin == null ? Color.BLACK : this.offFocusSkin.getFontColor()};
        this.textColors = new ColorStateList(states, colors);
        this.labelText.setTextColor(this.textColors);
        this.applyTextFont();
    }


    /**
     * Values are read as left, top, right, bottom, and both rects get the same numbers;
     * borderPaddingRect keeps the unscaled originals for determinePadding. Nothing is applied
     * until applySkin runs.
     */
    public void setPadding(int[] value) {
        this.paddingRect = new Rect();
        this.paddingRect.left = value[0];
        this.paddingRect.top = value[1];
        this.paddingRect.right = value[2];
        this.paddingRect.bottom = value[3];
        this.borderPaddingRect = new Rect();
        this.borderPaddingRect.left = value[0];
        this.borderPaddingRect.top = value[1];
        this.borderPaddingRect.right = value[2];
        this.borderPaddingRect.bottom = value[3];
    }

    /**
     * A null skin still yields an empty border drawable, so applySkin always has an off-focus
     * background to work with. Enabling padding lets the drawable carry the skin's padding.
     */
    @Override
    public void setOffFocusSkin(KonySkin skin) {
        this.offFocusSkin = skin;
        if (this.offFocusSkin != null) {
            this.offFocusBackground = this.offFocusSkin.generateCustomDrawable();
            if(this.offFocusBackground instanceof CustomBorderDrawable) {
            	((CustomBorderDrawable)this.offFocusBackground).enablePadding(true);
            }
        } else {
            this.offFocusBackground = new CustomBorderDrawable(0);
        }

    }

    /**
     * Passing null only clears the skin field; the previously built on-focus background stays in
     * place.
     */
    @Override
    public void setOnFocusSkin(KonySkin skin) {
        this.onFocusSkin = skin;
        if (this.onFocusSkin != null) {
            this.onFocusBackground = this.onFocusSkin.generateCustomDrawable();
            if(this.onFocusBackground instanceof CustomBorderDrawable) {
            	((CustomBorderDrawable)this.onFocusBackground).enablePadding(true);
            }
        }

    }

    /**
     * notifyDataSetChanged makes the popup rows rebind so getDropDownView applies the new gravity
     * to each of them.
     */
    public void setContentAlign(int value) {
        this.contentAlign = value;
        if (this.dataAdapter != null) {
            this.dataAdapter.notifyDataSetChanged();
        }

        // The label only aligns horizontally; top and bottom positions map to their middle counterparts.
        int gravity = value;
        switch(value) {
            case KONY_WIDGET_POS_BOTTOM_LEFT:
            	gravity = KONY_WIDGET_POS_MIDDLE_LEFT;
                break;
            case KONY_WIDGET_POS_BOTTOM_CENTER:
            	gravity = KONY_WIDGET_POS_MIDDLE_CENTER;
                break;
            case KONY_WIDGET_POS_BOTTOM_RIGHT:
            	gravity = KONY_WIDGET_POS_MIDDLE_RIGHT;
                break;
            case KONY_WIDGET_POS_MIDDLE_LEFT:
            	gravity = KONY_WIDGET_POS_MIDDLE_LEFT;
                break;
            case KONY_WIDGET_POS_MIDDLE_CENTER:
            	gravity = KONY_WIDGET_POS_MIDDLE_CENTER;
                break;
            case KONY_WIDGET_POS_MIDDLE_RIGHT:
            	gravity = KONY_WIDGET_POS_MIDDLE_RIGHT;
                break;
            case KONY_WIDGET_POS_TOP_LEFT:
            	gravity = KONY_WIDGET_POS_MIDDLE_LEFT;
                break;
            case KONY_WIDGET_POS_TOP_CENTER:
            	gravity = KONY_WIDGET_POS_MIDDLE_CENTER;
                break;
            case KONY_WIDGET_POS_TOP_RIGHT:
            	gravity = KONY_WIDGET_POS_MIDDLE_RIGHT;
                break;
            default:
                break;
        }
        this.labelText.setGravity(gravity);
    }

    /**
     * Takes the 1/2/3 codes and stores the matching gravity; any code other than 2 or 3 means
     * left.
     */
    public void setTitleAlignment(int value) {
        switch(value) {
            case 2:
                this.titleAlignment = KONY_WIDGET_POS_MIDDLE_CENTER;
                return;
            case 3:
                this.titleAlignment = KONY_WIDGET_POS_MIDDLE_RIGHT;
                return;
            default:
                this.titleAlignment = KONY_WIDGET_POS_MIDDLE_LEFT;
        }
    }

    public void setPopupTitle(String aTitle) {
        this.popupTitle = aTitle;
    }

    /**
     * A String is always applied, even if the lookup yields null; for other objects a null lookup
     * keeps the current icon.
     */
    public void setListThumbIcon(Object obj) {
        Drawable icon;
        if (obj instanceof String) {
            icon = KonySkin.getImageDrawable((String)obj);
        } else {
            icon = KonySkin.getImageObjectDrawable(obj);
            if (icon == null) {
                return;
            }
        }

        this.listThumbDrawable = icon;
        this.arrowImage.setBackgroundDrawable(icon);
    }

    public void setPopupThumbIcon(Object obj) {
        Drawable icon;
        if (obj instanceof String) {
            icon = KonySkin.getImageDrawable((String)obj);
        } else {
            icon = KonySkin.getImageObjectDrawable(obj);
            if (icon == null) {
                return;
            }
        }

        this.popupIconDrawable = icon;
    }

    /**
     * Returns the internal list itself, so changes made through it change the widget's selection.
     */
    public ArrayList<DataObject> getCheckedDataObjects() {
        return this.checkedItems;
    }

    /**
     * Linear search with a case-sensitive key match; the first matching item wins. Example: keys
     * a, b, c and key "b" stops at i = 1, checks row 1 and shows b's value. In multiple choice
     * this only adds, never removes. Unlike a tap, it neither calls onDone nor closes the popup.
     */
    public DataObject setSelectedItem(String key) {
        boolean found = false;
        KonyListBox.DataObject obj = null;

        int i;
        for(i = 0; i < this.dataAdapter.getCount(); ++i) {
            obj = this.dataAdapter.getItem(i);
            if (obj.key.equals(key)) {
                found = true;
                break;
            }
        }

        if (found) {
            super.setItemChecked(i, true);
            this.labelText.setText(obj.value);
            switch(this.getChoiceMode()) {
                case 2:
                    if (!this.checkedItems.contains(obj)) {
                        this.checkedItems.add(obj);
                    }
                    break;
                default:
                    if (!this.checkedItems.contains(obj)) {
                        this.checkedItems.clear();
                        this.checkedItems.add(obj);
                    }
            }

            if (this.stateListener != null) {
                this.stateListener.updateState(ATTR_LIST_SELECTED_KEY_VALUES_MODEL, this.checkedItems);
            }

            return obj;
        } else {
            KonyApplication.getKonyLoggerInstance().log(3, "KonyListBox", "ListBox: key not found - " + key);
            return null;
        }
    }

    /**
     * Only the label is emptied; the selection and the placeholder hint are unaffected, so the
     * hint becomes visible.
     */
    public void clearThumbText() {
        this.labelText.setText("");
    }

    /**
     * Adapter for the popup rows, built with one of two platform row layouts chosen by
     * setPopupStyleSpinner.
     */
    public class PopupAdapter extends ArrayAdapter<KonyListBox.DataObject> {
        public int itemHeight;

        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
            } catch (NoClassDefFoundError ignored) {
            } catch (ClassNotFoundException ignored) {
            }
        }

        public PopupAdapter(Context context, int rowid) {
            super(context, rowid);
            // -2 is WRAP_CONTENT and also marks the height as not yet measured.
            this.itemHeight = -2;
            // Replaces the shared row list, so rows recorded by an earlier adapter are no longer
            // reached by skin updates.
            KonyListBox.this.viewlist = new ArrayList<>();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            // Only a newly inflated row gets the unticked mark, skinning and height measurement; a
            // recycled row keeps what it got when it was created. Every bind, new or recycled,
            // resets gravity, line mode, ellipsize, text and check mark.
            View vi = convertView;
            CheckedTextView cView;
            if (vi == null) {
                vi = super.getDropDownView(position, convertView, parent);
                cView = (CheckedTextView)vi.findViewById(android.R.id.text1);
                if (KonyListBox.this.unTickedImage != null) {
                    cView.setCheckMarkDrawable(KonyListBox.this.unTickedImage);
                }

                KonyListBox.this.applyListItemSkinTo(vi);

                // Read from a freshly inflated row before this code sets any ellipsize on it, so
                // it holds the layout default.
                KonyListBox.this.defaultTruncatePositionInPopup = cView.getEllipsize();
                if (KonyListBox.this.expandListItemToParentWidth) {
                    // Measured once per adapter and reused for every later row.
                    if (this.itemHeight == -2) {
                        this.itemHeight = (int)this.getItemHeight();
                    }
                }
            } else {
                cView = (CheckedTextView)vi.findViewById(android.R.id.text1);
            }

            cView.setGravity(KonyListBox.this.contentAlign);
            cView.setSingleLine(KonyListBox.this.singleLineTextInPopup);
            cView.setEllipsize(KonyListBox.this.singleLineTextInPopup ? KonyListBox.this.textTruncatePositionInPopup : KonyListBox.this.defaultTruncatePositionInPopup);
            KonyListBox.DataObject item = KonyListBox.this.dataAdapter.getItem(position);
            cView.setText(item.value);
            KonyListBox.this.setCheckMarkImage(cView, item.key);
            if (!KonyListBox.this.viewlist.contains(vi)) {
                KonyListBox.this.viewlist.add(vi);
            }

            // accText starts as an empty string, so rows get a content description unless the text
            // was explicitly set to null; only then is the row hidden from accessibility on API 16
            // and later.
            if (item.accText != null) {
                vi.setContentDescription(item.accText);
            } else if(KonyMain.mSDKVersion >= 16){
                vi.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if (KonyListBox.this.expandListItemToParentWidth) {
                // Each row is stretched to the list's measured width at the theme's small
                // preferred item height.
                vi.setLayoutParams(new LinearLayout.LayoutParams(parent.getMeasuredWidth(), this.itemHeight));
            }

            return vi;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list inside the dialog therefore builds its rows on the same path as a
            // drop-down.
            return this.getDropDownView(position, convertView, parent);
        }

        /**
         * Resolves the theme attribute listPreferredItemHeightSmall and converts that complex
         * dimension to pixels with the display metrics. Example: 48 dp at density 2.0 gives 96.0
         * px.
         */
        public float getItemHeight() {
            TypedValue typedValue = new TypedValue();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            KonyListBox.this.context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeightSmall, typedValue, true);
            ((WindowManager)KonyListBox.this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            return TypedValue.complexToDimension(typedValue.data, displayMetrics);
        }
    }

    @Override
    public void setStateChangeListener(KonyWidgetStateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setOnDoneListener(KonyListBox.OnDoneListener listener) {
        this.onDoneListener = listener;
    }

    /**
     * Passing false makes the three views unfocusable and unclickable but leaves any listeners
     * attached; passing true attaches the shared click listener to all three.
     */
    public void setViewEnabled(boolean flag) {
        this.arrowImage.setFocusable(flag);
        this.labelText.setFocusable(flag);
        this.containerLayout.setClickable(flag);
        this.arrowImage.setClickable(flag);
        this.labelText.setClickable(flag);
        if (flag) {
        	this.containerLayout.setOnClickListener(this.clickListener);
            this.arrowImage.setOnClickListener(this.clickListener);
            this.labelText.setOnClickListener(this.clickListener);
        }

    }

    @Override
    public String getKonyWidgetType() {
        return "KonyListBox";
    }

    /**
     * Opens the popup from a tap on the container, label or arrow.
     */
    public class Listener implements View.OnClickListener {
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
            } catch (NoClassDefFoundError ignored) {
            } catch (ClassNotFoundException ignored) {
            }

        }

        private Listener() {
        }

        @Override
        public void onClick(View view) {
            // Does nothing when the adapter has no items.
            if (!KonyListBox.this.dataAdapter.isEmpty()) {
                // 3 and 4 are the Window feature ids for a left or right title icon.
                int featureMode = 3;
                if (KonyListBox.this.dialogFeatureMode == 2) {
                    featureMode = 4;
                }

                if (KonyListBox.this.dialogDirty) {
                    KonyListBox.this.popupDialog = null;
                    KonyListBox.this.dialogDirty = false;
                }

                if (KonyListBox.this.popupDialog == null) {
                	// Looks up a style named DeviceDefaultDialog in the app's resources; 0 means
                	// not found, and the platform's default dialog theme is used instead.
                	int deviceDefaultDialogTheme = KonyListBox.this.context.getResources().getIdentifier("DeviceDefaultDialog", "style", KonyListBox.this.context.getPackageName());

                    if (deviceDefaultDialogTheme != 0) {
                        KonyListBox.this.popupDialog = new Dialog(KonyListBox.this.context, deviceDefaultDialogTheme);
                    } else {
                        KonyListBox.this.popupDialog = new Dialog(KonyListBox.this.context);
                    }

                    if (KonyMain.disableScreenShot) {
                        // FLAG_SECURE keeps the popup out of screenshots and non-secure displays.
                        KonyListBox.this.popupDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }

                    // Must come before any content is set on the window, which is why a changed
                    // icon side forces a new dialog.
                    KonyListBox.this.popupDialog.getWindow().requestFeature(featureMode);
                    // The title's parent is taken to be a LinearLayout, and its original
                    // background is kept so it can be restored whenever no title color is set.
                    LinearLayout dialogTitle = (LinearLayout)KonyListBox.this.popupDialog.findViewById(android.R.id.title).getParent();
                    KonyListBox.this.titleBackground = dialogTitle.getBackground();
                    KonyListBox.this.popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        static {
                            try {
                                Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
                            } catch (NoClassDefFoundError ignored) {
                            } catch (ClassNotFoundException ignored) {
                            }
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            KonyListBox.this.containerLayout.requestLayout();
                        }
                    });

                }

                // A dialog that is already showing is left alone, so repeated taps do not re-add
                // content.
                if (!KonyListBox.this.popupDialog.isShowing()) {
                    // A view can have only one parent, so the ListView is detached from wherever
                    // it sits before becoming the dialog's content.
                    if (KonyListBox.this.getParent() != null) {
                        ((ViewGroup)KonyListBox.this.getParent()).removeView(KonyListBox.this);
                    }

                    KonyListBox.this.popupDialog.setContentView(KonyListBox.this, KonyListBox.this.matchParams);
                    Drawable titleIcon;
                    if (KonyListBox.this.popupIconDrawable != null) {
                        titleIcon = KonyListBox.this.popupIconDrawable;
                    } else {
                    	titleIcon = KonyListBox.this.listThumbDrawable;
                    }

                    KonyListBox.this.popupDialog.getWindow().setFeatureDrawable(featureMode, titleIcon);
                    KonyListBox.this.popupDialog.setCancelable(true);
                    KonyListBox.this.popupDialog.setTitle(KonyListBox.this.popupTitle);
                    View titleView = KonyListBox.this.popupDialog.findViewById(android.R.id.title);
                    if (titleView != null) {
                        LinearLayout titleParent = (LinearLayout)titleView.getParent();
                        titleParent.setGravity(KonyListBox.this.titleAlignment);
                        Integer color = null;
                        if (KonyListBox.this.popupTitleBackgroundColor != null) {
                            // The stored color is converted to an ARGB int by the LuaSkin helper;
                            // a null result falls back to the saved title background.
                            color = LuaSkin.convertStandardRGBAtoARGB(KonyListBox.this.popupTitleBackgroundColor);
                        }

                        if (color != null) {
                            titleParent.setBackgroundColor(color);
                        } else {
                            titleParent.setBackgroundDrawable(KonyListBox.this.titleBackground);
                        }
                    }

                    // The key listener turns the back key into restoring the label and dismissing
                    // the dialog.
                    KonyListBox.this.popupDialog.setOnKeyListener(KonyListBox.this.dialogKeyListener);
                    KonyListBox.this.popupDialog.setOwnerActivity(KonyMain.getActContext());
                    // The owner activity is set and the soft keyboard is closed before showing, so
                    // the keyboard does not cover the list.
                    KonyMain.getActContext().closeVKeyBoard();

                    CommonUtil.setFilterTouchesToViewWhenObscured(KonyListBox.this.popupDialog);

                    KonyListBox.this.popupDialog.show();
                }
            }

        }
    }

    /**
     * Invoked after every item tap, once checkedItems and the label are already updated, including
     * taps that uncheck an item in multiple choice.
     */
    public interface OnDoneListener {
        void onDone(KonyListBox listBox, KonyListBox.DataObject item);
    }

    /**
     * Item stored in the adapter: key identifies it for selection and check marks, and value is
     * what is displayed.
     */
    public static class DataObject {
        public String value;
        public String key;
        public String accText = "";

        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
            } catch (NoClassDefFoundError ignored) {
            } catch (ClassNotFoundException ignored) {
            }
        }

        public DataObject(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public void setAccessibilityText(String aAccText) {
            this.accText = aAccText;
        }

        /**
         * ArrayAdapter's default binding shows toString, so rows and the popup display the value
         * text.
         */
        @Override
        public String toString() {
            return this.value.toString();
        }
    }

    /**
     * Shared by the dialog and by the single-choice item tap. The back key is consumed and puts
     * the first checked item's value back on the label before dismissing; in multiple choice with
     * picks b then c the label ends up showing b. Every other key returns false so the dialog
     * handles it normally.
     */
    private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
    	static {
            try {
                Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
            } catch (NoClassDefFoundError ignored) {
            } catch (ClassNotFoundException ignored) {
            }

        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyListBox", "Dialog on key invoked");
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (KonyListBox.this.checkedItems.size() > 0) {
                    KonyListBox.DataObject item = KonyListBox.this.checkedItems.get(0);
                    KonyListBox.this.labelText.setText(item.value);
                }
                if (dialog != null) {
                dialog.dismiss();
                }
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Container for the closed-state row; it owns the padding percentage and forwards skin calls
     * to the enclosing widget.
     */
    public class InnerLinearLayout extends LinearLayout implements IKonyFlexWidgetPaddingSupport {
        private boolean paddingInPixels = false;
        private int padding;

        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
            } catch (NoClassDefFoundError ignored) {
            } catch (ClassNotFoundException ignored) {
            }
        }

        public InnerLinearLayout(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first, then the blur's drawn flag is cleared.
            super.dispatchDraw(canvas);
            if (KonyListBox.this.blurEffect != null) {
                KonyListBox.this.blurEffect.clearDrawnFlag();
            }

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The blur layer is kept at the container's bounds after each layout.
            super.onLayout(changed, l, t, r, b);
            if (KonyListBox.this.blurEffect != null) {
                KonyListBox.this.blurEffect.layoutBlur(l, t, r, b);
            }

        }

        @Override
        public void setOnFocusSkin(KonySkin skin) {
            KonyListBox.this.setOnFocusSkin(skin);
        }

        @Override
        public void setOffFocusSkin(KonySkin skin) {
            KonyListBox.this.setOffFocusSkin(skin);
        }

        @Override
        public void applySkin() {
            KonyListBox.this.applySkin();
        }

        /**
         * Re-applies the last stored percentage; before any percentage is set this is 0, which
         * scales every side to 0.
         */
        @Override
        public void determinePadding() {
            this.determinePadding(this.padding);
        }

        /**
         * Scales the original padding by a percentage with integer division. Example: base left 20
         * at 50 gives 10, and base 15 at 50 gives 7. paddingRect is non-null whenever
         * borderPaddingRect is, since setPadding creates both. applySkin runs even without base
         * padding.
         */
        @Override
        public void determinePadding(int newPadding) {
            this.padding = newPadding;
            if (KonyListBox.this.borderPaddingRect != null) {
                int left = KonyListBox.this.borderPaddingRect.left;
                int top = KonyListBox.this.borderPaddingRect.top;
                int right = KonyListBox.this.borderPaddingRect.right;
                int bottom = KonyListBox.this.borderPaddingRect.bottom;
                KonyListBox.this.paddingRect.left = left * newPadding / 100;
                KonyListBox.this.paddingRect.top = top * newPadding / 100;
                KonyListBox.this.paddingRect.right = right * newPadding / 100;
                KonyListBox.this.paddingRect.bottom = bottom * newPadding / 100;
            }

            KonyListBox.this.applySkin();
        }

        /**
         * Only stored here; nothing in this class reads it.
         */
        @Override
        public boolean isPaddingInPixels() {
            return this.paddingInPixels;
        }

        @Override
        public void setIsPaddingInPixels(boolean enable) {
            this.paddingInPixels = enable;
        }

        @Override
        public String getKonyWidgetType() {
            return "KonyListBox";
        }

        /**
         * While automation path modes are active the container intercepts every touch, so the
         * label and arrow never receive them.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return KonyAutomationUtil.checkAutomationWidgetPathModes() ? true : super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * A non-null hint becomes the container's description and makes it announced; null either
     * blanks the description below API 16 or hides the container from accessibility.
     */
    public void setAccessibilityHint(String aAccessibilityHint) {
        if (aAccessibilityHint != null) {
            this.containerLayout.setContentDescription(aAccessibilityHint);
            if(KonyMain.mSDKVersion >= 16){
                this.containerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if(KonyMain.mSDKVersion < 16)
                this.containerLayout.setContentDescription("");
            else
                this.containerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

    }

    /**
     * Keys are compared ignoring case, unlike setSelectedItem. The ticked drawable is used only
     * when one is set and the key is checked; otherwise the unticked drawable is used if set, and
     * with neither set the row's mark is left unchanged.
     */
    public void setCheckMarkImage(CheckedTextView cView, String key) {
        boolean checkMarkFound = false;
        Iterator<DataObject> iterator = this.checkedItems.iterator();
        if (this.tickedImage != null) {
            while(iterator.hasNext()) {
                KonyListBox.DataObject obj = iterator.next();
                if (key.equalsIgnoreCase(obj.key)) {
                    cView.setCheckMarkDrawable(this.tickedImage);
                    checkMarkFound = true;
                    break;
                }
            }
        }

        if (!checkMarkFound && this.unTickedImage != null) {
            cView.setCheckMarkDrawable(this.unTickedImage);
        }

    }

    /**
     * Focusable-in-touch-mode is enabled just long enough for requestFocus to succeed in touch
     * mode, then turned off so later taps act as clicks instead of only taking focus.
     */
    public void focusInnerView() {
        this.containerLayout.setFocusableInTouchMode(true);
        this.containerLayout.requestFocus();
        this.containerLayout.setFocusableInTouchMode(false);
    }

    /**
	 * Clear the data from ListBox
	 */
	public void clearData() {
		// Resets the label, the ListView's checked states, the items, the selection and the
		// tracked rows; it needs the adapter and viewlist to exist.
		labelText.setText("");
		clearChoices();
		dataAdapter.clear();
		checkedItems.clear();
		viewlist.clear();
	}

    /**
     * Spinner style uses the platform spinner drop-down row; list style uses the checked list row.
     * Existing items are copied into the new adapter, which also starts a fresh viewlist.
     */
    public void setPopupStyleSpinner(boolean enable) {
        this.popupStyleSpinner = enable;
        Object listAdapter;
        if (enable) {
            listAdapter = new KonyListBox.PopupAdapter(this.context, android.R.layout.simple_spinner_dropdown_item);
        } else {
            listAdapter = new KonyListBox.PopupAdapter(this.context, android.R.layout.simple_list_item_checked);
        }

        if (this.dataAdapter != null && !this.dataAdapter.isEmpty()) {
            for(int i = 0; i < this.dataAdapter.getCount(); ++i) {
                KonyListBox.DataObject data = this.dataAdapter.getItem(i);
                ((KonyListBox.PopupAdapter)listAdapter).add(data);
            }
        }

        this.dataAdapter = (ArrayAdapter<DataObject>)listAdapter;
        this.setAdapter(this.dataAdapter);
        // The selection is replayed against the new adapter: single choice re-selects only the
        // first item, multiple choice each one in order. setSelectedItem skips items already
        // present, so checkedItems gains no duplicates while this loop reads it.
        if (this.checkedItems != null && this.checkedItems.size() > 0) {
            int i;
            if (this.getChoiceMode() == CHOICE_MODE_SINGLE) {
                i = 0;
                this.setSelectedItem(this.checkedItems.get(i).key);
            } else {
                for(i = 0; i < this.checkedItems.size(); ++i) {
                    this.setSelectedItem(this.checkedItems.get(i).key);
                }
            }
        }
    }

    /**
     * Dismisses the dialog, detaches each drawable's callback so none keeps a view reachable,
     * cleans the drawables and removes the blur. viewlist is null afterwards, so row-skin calls
     * need a new adapter first.
     */
    public void cleanup() {
        if (this.viewlist != null) {
            this.viewlist.clear();
            this.viewlist = null;
        }

        if (this.popupDialog != null) {
            this.popupDialog.dismiss();
        }

        if (this.focusStateDrawable != null) {
            this.focusStateDrawable.setCallback(null);
        }
        this.focusStateDrawable = null;

        if (this.offFocusBackground != null) {
            this.offFocusBackground.setCallback(null);
        }

        KonySkin.cleanDrawable(this.offFocusBackground);
        if (this.innerBackground != null) {
            this.innerBackground.setCallback(null);
        }

        KonySkin.cleanDrawable(this.innerBackground);
        if (this.onFocusBackground != null) {
            this.onFocusBackground.setCallback(null);
        }

        KonySkin.cleanDrawable(this.onFocusBackground);
        if (this.pressedBackground != null) {
            this.pressedBackground.setCallback(null);
        }

        KonySkin.cleanDrawable(this.pressedBackground);
        if (this.tickedImage != null) {
            this.tickedImage.setCallback(null);
        }

        KonySkin.cleanDrawable(this.tickedImage);
        if (this.unTickedImage != null) {
            this.unTickedImage.setCallback(null);
        }

        KonySkin.cleanDrawable(this.unTickedImage);
        this.removeBlurOnWidget();
    }

    /**
     * All padding calls go to the inner container, which owns the percentage and the pixel flag.
     */
    @Override
    public void determinePadding() {
        this.paddingSupport.determinePadding();
    }

    @Override
    public void determinePadding(int padding) {
        this.paddingSupport.determinePadding(padding);
    }

    @Override
    public boolean isPaddingInPixels() {
        return this.paddingSupport.isPaddingInPixels();
    }

    @Override
    public void setIsPaddingInPixels(boolean enable) {
        this.paddingSupport.setIsPaddingInPixels(enable);
    }

    public Listener getOnClickListener() {
        return this.clickListener;
    }

    public KonySkin getOnFocusSkin() {
        return this.onFocusSkin;
    }

    public KonySkin getOffFocusSkin() {
        return this.offFocusSkin;
    }

    /**
     * Rebuilds background drawables from the stored skins, re-runs the list-item skin fallbacks,
     * then reapplies both the container and the popup skins.
     */
    public void handleOrientationChange() {
        this.setOffFocusSkin(this.offFocusSkin);
        this.setOnFocusSkin(this.onFocusSkin);
        this.setListItemSkin(this.listItemSkin);
        this.setListItemFocusSkin(this.listItemFocusSkin);
        this.applySkin();
        this.applyPopupSkin(this.skinEnabled);
    }

    @Override
    public void drawableStateChanged() {
        // Each focus or press change re-picks which skin's font the label uses.
        super.drawableStateChanged();
        this.applyTextFont();
    }

    public void setExpandListItemToParentWidth(boolean aValue) {
        this.expandListItemToParentWidth = aValue;
    }

    public void setPopupTitleBackgroundColor(Object popupTitleBgColor) {
        this.popupTitleBackgroundColor = popupTitleBgColor;
    }

    /**
     * The blur object is created once and reused; the alpha is truncated to an int before it is
     * passed on.
     */
    public void setBlurOnWidget(float aBlurRadiousDimen, float aAlphaDimen) {
        if (this.blurEffect == null) {
            this.blurEffect = new KonyBlur();
        }

        this.blurEffect.addBlurBehind(this.containerLayout, aBlurRadiousDimen, (int)aAlphaDimen);
    }

    public void removeBlurOnWidget() {
        if (this.blurEffect != null) {
            this.blurEffect.removeBlurFromParent();
            this.blurEffect = null;
        }

    }

	public void setPlaceHolder(String placeHolderText) {
		// The hint shows whenever the label text is empty, such as after clearThumbText or
		// clearData.
		this.labelText.setHint(placeHolderText);
    }

	  public void setPlaceHolderColor(int aPlaceHolderColor) {
	    	this.labelText.setHintTextColor(aPlaceHolderColor);
	    }
}
