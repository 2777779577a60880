/*
 * A TextView-based label that sits inside its own LinearLayout container, and callers add that
 * container, which getViewObject returns, to their layouts. Off-focus and on-focus skins supply
 * background drawables, font colors and font attributes; applySkin merges them with the current
 * padding into a background and text color, using a state list when the label highlights on its
 * parent's state. Layout and size callbacks run adjustLineCount, which fits the visible lines to
 * the height when ellipsizing inside a flex layout and reports the line count to the state-change
 * listener. onDraw reports text style and font metrics to that listener. setPadding must come
 * before determinePadding, and applyLayout attaches the label to the container once.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Acts as its own context-menu listener and as the click listener of every menu item it adds.
 */
public class KonyLabel extends TextView implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener,
        WidgetModalCallbacks, IKonyFlexWidgetPaddingSupport {
    /**
     * Read by setMaxNumLinesNTruncationMode, where START, MIDDLE and END all ellipsize at the end,
     * and NONE or any other value turns ellipsizing off.
     */
    public static final int TEXT_TRUNCATE_START = 0;
    public static final int TEXT_TRUNCATE_MIDDLE = 1;
    public static final int TEXT_TRUNCATE_END = 2;
    public static final int TEXT_TRUNCATE_NONE = 3;

    /**
     * Each position joins a horizontal and a vertical Gravity flag, so it can go straight to
     * setAlign or setContentAlign.
     */
    public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.LEFT | Gravity.TOP;
    public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.RIGHT | Gravity.TOP;
    public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;
    public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    public static final int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.LEFT | Gravity.BOTTOM;
    public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.RIGHT | Gravity.BOTTOM;

    public static final String TAG = "KonyLabel";
    private KonySkin offFocusSkin = null;
    private KonySkin onFocusSkin = null;
    /**
     * padding holds the scaled values that get applied, and paddingSnapshot keeps the unscaled
     * values from setPadding, so each scaling starts from the original: 20 at 50% gives 10 every
     * time, not 5 on a second call.
     */
    private Rect padding = null;
    private Rect paddingSnapshot = null;
    private Rect margins = null;

    /**
     * Last percentage given to determinePadding, reused by the no-argument overload; it starts at
     * 0, so that overload scales padding to zero until a percentage is set.
     */
    private int paddingPercent;
    public KonyWidgetStateChangeListener stateChangeListener = null;
    /**
     * Picks the state-list path in updateBackgroundAndColor.
     */
    private boolean highLightOnParentState = false;

    private KonyBlur blur = null;

    private Drawable normalImage;
    private Drawable focusImage;
    private Drawable offFocusDrawable;
    private Drawable onFocusDrawable;
    private KonyWidgetContentDimensions contentDimensions;
    private boolean vExpand;
    private boolean layoutApplied = false;
    /**
     * One table, refilled by each getFontMetrics call, so the same object is returned and reported
     * every time.
     */
    private LuaTable fontMetricsTable = new LuaTable();
    @SuppressWarnings("WeakerAccess")
    public LuaTable luaTextStyle = new LuaTable();

    /**
     * Guards applyLayout so the label is added to the container only once.
     */
    public boolean isLayoutApplied = false;
    private KonyMenuItemListener contextMenuListener = null;
    private Vector<KonyMenuItem> contextMenuItems = null;
    /* Default with maximum integer value */
    private int maxNumLines = Integer.MAX_VALUE;
    /**
     * True only after a positive line limit with a truncating mode; only then does adjustLineCount
     * fit the lines to the view height.
     */
    private Boolean ellipsizeEnabled = false;
    private boolean paddingInPixels = false;
    /**
     * The container wraps the label; containerParams size and place the container, and labelParams
     * is the object handed to addView for the label.
     */
    private LinearLayout container;
    public boolean isChildOfModelContainer = false;
    private LinearLayout.LayoutParams containerParams;
    private LinearLayout.LayoutParams labelParams;

    static {
        // Optional class preload; a missing class is ignored.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    /**
     * The container and both wrap-content param sets are built here because setters such as
     * setAlign, setHExpand and setMargins write to them before applyLayout runs.
     */
    public KonyLabel(Context context) {
        super(context);
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        if (KonyMain.mSDKVersion > 14) {
            setDrawingCacheEnabled(true);
        }
        AccessibilityManager am=
                (AccessibilityManager) KonyMain.getAppContext()
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(am.isEnabled() && (KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN )){ // enable focus for accessibility on older platforms
            setFocusable(true);
        }
    }


    public void setChildOfModelContainer(boolean isChildOfModelContainer) {
        this.isChildOfModelContainer = isChildOfModelContainer;
    }

    /**
     * When ellipsizing in a flex layout whose flexHeight differs from the fixed constant, counts
     * the whole lines that fit: height 100, top and bottom padding 10 each and line height 20 give
     * 4, and a result under 1 becomes 1. The limit is applied when it fits; otherwise the fitting
     * count is applied only if the text has more lines than that. The listener then gets the
     * smaller of the limit and the line count.
     */
    private void adjustLineCount() {
        final int lineCount = getLineCount();
        ViewGroup.LayoutParams params = null;
        if (getLayoutParams() instanceof KonyFlexLayout.LayoutParams) {
            params = getLayoutParams();
        }

        if (ellipsizeEnabled && params != null) {
            if (((KonyFlexLayout.LayoutParams) params).flexHeight != 9221120237041090560L) {
                float lineHeight = getLineHeight();
                Rect finalPadding = new Rect(padding);
                int height = getHeight();
                // Integer cast drops a partly visible line, so 90 px of room with 20 px lines
                // gives 4.
                int actualLineCnt = (int) ((height - finalPadding.bottom - finalPadding.top) / lineHeight);
                if(actualLineCnt <=  1){
                    actualLineCnt = 1;
                }
                if (maxNumLines <= actualLineCnt) {
                    setLines(maxNumLines);
                } else {
                    if (lineCount > actualLineCnt) {
                        setLines(actualLineCnt);
                    }
                }
                // Resetting the same text makes the TextView rebuild its layout, so the ellipsis
                // follows the new line count.
                setText(getText());
            }
        }

        // Uses the line count taken before setLines: a limit of 3 with 5 laid-out lines reports 3,
        // and no limit reports the line count.
        int numberOfLines = (maxNumLines > lineCount) ? (lineCount) : (maxNumLines);

        if (stateChangeListener != null) {
            stateChangeListener.updateState(LuaLabel.ATTR_LABEL_NUMBER_OF_LINES, CommonUtil.getCachedDouble
                    (numberOfLines));
        }
    }

    private void updateBackgroundAndColor() {
        // Let the border drawable account for the padding.
        if (padding != null && offFocusDrawable != null && offFocusDrawable instanceof CustomBorderDrawable) {
            ((CustomBorderDrawable) offFocusDrawable).adjustPadding(padding);
        }

        // StateListDrawable uses the first state that matches, so focused and pressed must come
        // before the plain enabled state, or the on-focus look would never show. The text colors
        // follow the same order, and a missing skin falls back to black.
        if (highLightOnParentState && onFocusDrawable != null) {
            if (padding != null) {
                if (offFocusDrawable instanceof CustomBorderDrawable) {
                    ((CustomBorderDrawable) offFocusDrawable).adjustPadding(padding);
                }
                if (onFocusDrawable instanceof CustomBorderDrawable) {
                    ((CustomBorderDrawable) onFocusDrawable).adjustPadding(padding);
                }
            }
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(FOCUSED_STATE_SET, onFocusDrawable);
            drawable.addState(PRESSED_ENABLED_STATE_SET, onFocusDrawable);
            drawable.addState(ENABLED_STATE_SET, offFocusDrawable);
            setBackgroundDrawable(drawable);
            ((DrawableContainer.DrawableContainerState) drawable.getConstantState()).setConstantSize(true);
            int[][] states = {FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
            int[] colors =
                    {(onFocusSkin != null) ? onFocusSkin.getFontColor() : Color.BLACK,
                            (onFocusSkin != null) ? onFocusSkin.getFontColor() : Color.BLACK,
                            (offFocusSkin != null) ? offFocusSkin.getFontColor() : Color.BLACK};

            setTextColor(new ColorStateList(states, colors));
        } else {
            // Only this path calls setPadding, after the border drawable's getPadding has been
            // given a copy of the padding to write into.
            setBackgroundDrawable(offFocusDrawable);

            if (padding != null) {
                Rect finalPadding = new Rect(padding);
                if (offFocusDrawable instanceof CustomBorderDrawable) {
                    ((CustomBorderDrawable) offFocusDrawable).getPadding(finalPadding);
                }
                setPadding(finalPadding.left, finalPadding.top, finalPadding.right, finalPadding.bottom);
            }

            if (offFocusSkin != null) {
                setTextColor(offFocusSkin.getFontColor());
            } else {
                setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public String getKonyWidgetType() {
        return "KonyLabel";
    }

    /**
     * toString drops spans, so any underline added by setLabelText is not in the result.
     */
    public String getLabelText() {
        return super.getText().toString();
    }

    /**
     * TextView letter spacing is in ems, so the value goes from dp to pixels and is then divided
     * by the text size: 4 px at a 16 px text size gives 0.25 em. intValue drops fractions, and
     * below Lollipop the call does nothing. The inner call takes a float, so it reaches TextView's
     * setter, not this method.
     */
    public void setLetterSpacing(Double letterSpacing) {
        if(KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP){
            setLetterSpacing(dpToEm(KonySkin.getScreenPixels(letterSpacing.intValue()),
                    (int)getTextSize()));
        }
    }

    /**
     * Float division, so spacing 4 with size 16 gives 0.25, and a text size of 0 gives infinity or
     * NaN.
     */
    public static float dpToEm(int spacing, int textSize) {
        return (float)spacing/textSize;
    }

    /**
     * Reverse of dpToEm: 0.25 em at 16 px is 4 px, cast to int before the conversion to dp.
     */
    public static int emToDP(float em, float textSize) {
        float emInPx = em * textSize;
        return CommonUtil.pxToDp((int)emInPx);
    }

    /**
     * A null value means no extra spacing; the pixel amount is added to each line with a
     * multiplier of 1.
     */
    public void setLineSpacing(Double lineSpacing) {
        int spacing = 0;
        if (lineSpacing != null) {
            spacing = KonySkin.getScreenPixels(lineSpacing.intValue());
        }
        setLineSpacing(spacing, 1);
    }

    /**
     * Does nothing below Marshmallow; the same holds for setTextHyphenationFrequency.
     */
    public void setTextBreakStrategy(int breakStrategy) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            setBreakStrategy(breakStrategy);
        }
    }

    public void setTextHyphenationFrequency(int hyphenationFreq) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            setHyphenationFrequency(hyphenationFreq);
        }
    }

    /**
     * Reapplies skin and container params without adding the label again, for use after
     * applyLayout.
     */
    public void refreshLayout() {
        applySkin();
        container.setLayoutParams(containerParams);
        container.setTag(this);
    }

    public void applyLayout() {
        if (isLayoutApplied) {
            return;
        }
        // A view can have only one parent, so the isLayoutApplied guard keeps this add from
        // running twice.
        container.addView(this, labelParams);
        applySkin();
        container.setLayoutParams(containerParams);
        container.setTag(this);
        isLayoutApplied = true;
    }

    /**
     * The drawable is built here but not applied, so the change shows at the next applySkin.
     */
    @Override
    public void setOffFocusSkin(KonySkin offFocusSkin) {
        this.offFocusSkin = offFocusSkin;
        offFocusDrawable = (offFocusSkin != null ? offFocusSkin.generateCustomDrawable(true) : null);
    }

    /**
     * Sets or clears only the strike-through bit and keeps every other paint flag.
     */
    public void setStrikeThrough(boolean isStrikethrough) {
        setPaintFlags(isStrikethrough ? getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG :
                (getPaintFlags()) & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    /**
     * Keys holding LuaNil.nil and values that convert to null are skipped, so those settings keep
     * their current values.
     */
    public void setTextStyle(LuaTable textStyles) {
        this.luaTextStyle = textStyles;
        Object obj;
        Double value;
        obj = textStyles.getTable(LuaLabel.ATTR_TEXT_LETTER_SPACING);
        if (obj != LuaNil.nil) {
            value = (Double) CommonUtil.getConvertedParamValue(obj, 1);
            if (null != value) {
                setLetterSpacing(value);
            }
        }
        obj = textStyles.getTable(LuaLabel.ATTR_TEXT_LINE_SPACING);
        if (obj != LuaNil.nil) {
            value = (Double) CommonUtil.getConvertedParamValue(obj, 1);
            if (null != value) {
                setLineSpacing(value);
            }
        }
        obj = textStyles.getTable(LuaLabel.ATTR_TEXT_STRIKE_THROUGH);
        if (obj != LuaNil.nil) {
            Boolean isStrikeThrough = (Boolean) CommonUtil.getConvertedParamValue(obj, 0);
            if (null != isStrikeThrough) {
                setStrikeThrough(isStrikeThrough);
            }
        }
    }

    public boolean getStrikeThrough() {
        return (getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG;
    }

    /**
     * Returns null below Lollipop; the int step means the result is always a whole number of dp.
     */
    public Double getTextLetterSpacing() {
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
            float letterSpacing = getLetterSpacing();
            int letterSpacingInDP = emToDP(letterSpacing, getTextSize());
            return (double) letterSpacingInDP;
        } else {
            return null;
        }
    }

    public KonySkin getOffFocusSkin() {
        return offFocusSkin;
    }

    /**
     * The on-focus border drawable has padding enabled, and a null skin clears the drawable so the
     * highlight path is not used.
     */
    @Override
    public void setOnFocusSkin(KonySkin onFocusSkin) {
        this.onFocusSkin = onFocusSkin;
        if (onFocusSkin != null) {
            onFocusDrawable = onFocusSkin.generateCustomDrawable();
            if (onFocusDrawable instanceof CustomBorderDrawable) {
                ((CustomBorderDrawable) onFocusDrawable).enablePadding(true);
            }
        } else {
            onFocusDrawable = null;
        }
    }

    @Override
    public void determinePadding() {
        determinePadding(paddingPercent);
    }

    /**
     * Scales each side of the snapshot with integer division, so a left of 15 at 50% becomes 7,
     * then reapplies the skin. It writes into padding in place, which setPadding always creates
     * along with the snapshot.
     */
    @Override
    public void determinePadding(int paddingPercentage) {
        paddingPercent = paddingPercentage;
        if (null != paddingSnapshot) {
            int left = paddingSnapshot.left;
            int top = paddingSnapshot.top;
            int right = paddingSnapshot.right;
            int bottom = paddingSnapshot.bottom;
            padding.left = left * paddingPercentage / 100;
            padding.top = top * paddingPercentage / 100;
            padding.right = right * paddingPercentage / 100;
            padding.bottom = bottom * paddingPercentage / 100;
        }
        applySkin();
    }

    /**
     * Drops both skin drawables, clears the container background, reports null font metrics and
     * removes any blur.
     */
    public void cleanup() {
        container.setBackgroundDrawable(null);
        offFocusDrawable = null;
        onFocusDrawable = null;
        if (stateChangeListener != null) {
            stateChangeListener.updateState(LuaLabel.ATTR_TEXT_FONTMETRICS, null);
        }
        removeBlurOnWidget();
    }

    /**
     * While the label is both focused and pressed, the font is left as it is; every other case
     * applies the off-focus skin's font or the default font.
     */
    private void applyFontStyle() {
        if (isFocused()) {
            if (isPressed()) {
                return;
            } else if (offFocusSkin != null) {
                offFocusSkin.applyFontAttributes(this);
            } else {
                KonySkin.applyDefaultFontAttributes(this, false);
            }
        } else {
            if (offFocusSkin != null) {
                offFocusSkin.applyFontAttributes(this);
            } else {
                KonySkin.applyDefaultFontAttributes(this, false);
            }
        }
    }

    /**
     * Values come from the current paint in pixels; holders of the returned table see later
     * refills.
     */
    public LuaTable getFontMetrics() {
        Paint.FontMetrics fontMetrics = (this.getPaint()).getFontMetrics();
        (this.fontMetricsTable).setTable("ascent", (double) fontMetrics.ascent);
        (this.fontMetricsTable).setTable("top", (double) fontMetrics.top);
        (this.fontMetricsTable).setTable("descent", (double) fontMetrics.descent);
        (this.fontMetricsTable).setTable("bottom", (double) fontMetrics.bottom);
        (this.fontMetricsTable).setTable("leading", (double) fontMetrics.leading);
        (this.fontMetricsTable).setTable("lineHeight", (double) getLineHeight());
        (this.fontMetricsTable).setTable("fontSize", (double) getTextSize());
        return this.fontMetricsTable;
    }


    @Override
    public void setIsPaddingInPixels(boolean isPaddingInPixels) {
        paddingInPixels = isPaddingInPixels;
    }

    @Override
    public boolean isPaddingInPixels() {
        return paddingInPixels;
    }

    /**
     * Background and color go first, then font attributes.
     */
    @Override
    public void applySkin() {
        updateBackgroundAndColor();
        applyFontStyle();
    }

    /**
     * With an off-focus skin, the text may come back in underlined form; the layout request and
     * redraw make a new text length show.
     */
    public void setLabelText(String text) {
        setText(null != offFocusSkin ? offFocusSkin.checkAndGetUnderlineText(text) : text);
        requestLayout();
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * A name that gives no drawable is logged and stored as null.
     */
    public void setNormalImage(String imageName) {
        normalImage = KonySkin.getImageDrawable(imageName);
        if (null == normalImage) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    "Could not create Drawable from Normal Image for filename - " + imageName);
        }
    }

    public void setFocusImage(String imageName) {
        focusImage = KonySkin.getImageDrawable(imageName);
        if (null == focusImage) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    "Could not create Drawable from Focus Image for filename - " + imageName);
        }
    }

    public View getViewObject() {
        return container;
    }

    public void setKonyWidgetContentDimensions(KonyWidgetContentDimensions contentDimension) {
        contentDimensions = contentDimension;
    }

    /**
     * Any value other than VISIBLE hides the label as GONE, while the container gets the raw
     * value.
     */
    public void setVisible(int isVisible) {
        setVisibility(isVisible == View.VISIBLE ? View.VISIBLE : View.GONE);
        container.setVisibility(isVisible);
    }

    /**
     * Gravity on containerParams places the container in its parent, and gravity on the container
     * places the label inside it.
     */
    public void setAlign(int align) {
        containerParams.gravity = align;
        container.setGravity(align);
    }

    public void setContentAlign(int align) {
        setGravity(align);
    }

    /**
     * Sets the height of the container layout.
     */
    @Override
    public void setHeight(int height) {
        containerParams.height = height;

    }

    /**
     * Sets the width of the container layout and of the label.
     */
    @Override
    public void setWidth(int width) {
        containerParams.width = width;
        super.setWidth(width);
    }

    /**
     * A width of 0 lets the parent LinearLayout share out space by weight.
     */
    public void setWeight(float weight) {
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    /**
     * Container and label both fill or both wrap; the container change applies when
     * containerParams is next set on it.
     */
    public void setHExpand(boolean expand) {
        containerParams.width = expand ? LinearLayout.LayoutParams.MATCH_PARENT :
                LinearLayout.LayoutParams.WRAP_CONTENT;
        labelParams.width = !expand ?
                LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * The flag turns on adjustHeight, which does nothing while it is false.
     */
    public void setVExpand(boolean expand) {
        labelParams.height = expand ? LinearLayout.LayoutParams.MATCH_PARENT :
                LinearLayout.LayoutParams.WRAP_CONTENT;
        vExpand = expand;
    }

    /**
     * Sets the container's minimum height, less the margins, when the label expands vertically.
     */
    public void adjustHeight(int parentNewHeight) {
        if (!vExpand) {
            return;
        }

        // Margins are taken off the parent height first, so the label's measured height is
        // compared with the height it can actually use.
        if (margins != null) {
            parentNewHeight = KonyWidgetUtils.calculateMinHeight(parentNewHeight,
                    new int[]{margins.left, margins.top, margins.right, margins.bottom});
        }
        if (getMeasuredHeight() == parentNewHeight) {
            return;
        }
        container.setMinimumHeight(parentNewHeight);
        container.requestLayout();
    }

    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    /**
     * Expects at least four values: left, top, right, bottom. A copy is kept for adjustHeight.
     */
    public void setMargins(int[] margin) {
        this.margins = new Rect();
        this.margins.left = margin[0];
        this.margins.top = margin[1];
        this.margins.right = margin[2];
        this.margins.bottom = margin[3];
        KonyWidgetUtils.applyMargins(margin, container, containerParams);
    }

    /**
     * Same order as setMargins. Nothing is applied here; the values take effect at the next
     * determinePadding or applySkin.
     */
    public void setPadding(int[] padding) {
        this.padding = new Rect();
        this.padding.left = padding[0];
        this.padding.top = padding[1];
        this.padding.right = padding[2];
        this.padding.bottom = padding[3];

        this.paddingSnapshot = new Rect();
        this.paddingSnapshot.left = padding[0];
        this.paddingSnapshot.top = padding[1];
        this.paddingSnapshot.right = padding[2];
        this.paddingSnapshot.bottom = padding[3];

    }

    /**
     * Regenerates the skin drawables and reapplies the skin.
     */
    public void handleOrientationChange() {
        // Both drawables must be rebuilt from their skins before applySkin reads them.
        setOffFocusSkin(offFocusSkin);
        setOnFocusSkin(onFocusSkin);
        applySkin();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }

    /**
     * Sets the state change listener and reports the current text style to it.
     */
    @Override
    public void setStateChangeListener(KonyWidgetStateChangeListener stateListener) {
        stateChangeListener = stateListener;
        notifyTextStyle();
    }

    /**
     * Clears the blur's drawn flag after each draw pass.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null != blur) {
            blur.clearDrawnFlag();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Line fitting runs on every layout, and the blur is moved to the new bounds.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        adjustLineCount();

        if (null != blur) {
            blur.layoutBlur(left, top, right, bottom);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustLineCount();
    }

    /**
     * Reporting on each draw keeps the listener's style and metrics in step with the paint.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        notifyTextStyle();
    }

    private void notifyTextStyle() {
        if (null != stateChangeListener) {
            // Letter spacing is null below Lollipop.
            this.luaTextStyle.setTable(LuaLabel.ATTR_TEXT_LETTER_SPACING, getTextLetterSpacing());
            this.luaTextStyle.setTable(LuaLabel.ATTR_TEXT_STRIKE_THROUGH, getStrikeThrough());
            stateChangeListener.updateState(LuaLabel.ATTR_TEXT_STYLE, this.luaTextStyle);
            stateChangeListener.updateState(LuaLabel.ATTR_TEXT_FONTMETRICS, getFontMetrics());
        }
    }

    /**
     * Method to set whether highlight is required on parent state change
     */
    public void setHighLightOnParentState(boolean state) {
        highLightOnParentState = state;
        container.setDuplicateParentStateEnabled(state);
        setDuplicateParentStateEnabled(state);
    }

    /**
     * A null, zero or negative count removes the limit; 2.7 becomes 2. A null mode counts as NONE.
     * adjustLineCount runs only when the limit changes, so changing only the mode, for example
     * from 3 lines to 3 lines, does not refit.
     */
    public void setMaxNumLinesNTruncationMode(Double numLines, Double truncationMode) {

        int actualLinesBkp = maxNumLines;
        int maxLines = 0;
        if (numLines != null) {
            maxLines = numLines.intValue();
        }
        if (maxLines > 0) {
            setMaxLines(maxLines);
            truncationMode = truncationMode == null ? TEXT_TRUNCATE_NONE : truncationMode;
            switch (truncationMode.intValue()) {

                case TEXT_TRUNCATE_END:
                case TEXT_TRUNCATE_START:
                case TEXT_TRUNCATE_MIDDLE:
                    ellipsizeEnabled = true;
                    setEllipsize(TextUtils.TruncateAt.END);
                    break;
                default:
                    ellipsizeEnabled = false;
                    setEllipsize(null);
                    break;
            }
            maxNumLines = maxLines;
        } else {
            maxNumLines = Integer.MAX_VALUE;
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
            ellipsizeEnabled = false;
        }
        if (maxNumLines != actualLinesBkp) {
            adjustLineCount();
        }

    }

    /**
     * Blurs surrounding area behind this view
     */
    public void setBlurOnWidget(float blurRadius, float alpha) {
        // Reuses an existing blur; alpha is cast to int.
        if (null == blur) {
            blur = new KonyBlur();
        }
        blur.addBlurBehind(this, blurRadius, (int) alpha);
    }

    /**
     * Method to remove drawn blur.
     */
    public void removeBlurOnWidget() {
        // Clearing the field makes the next setBlurOnWidget create a new blur.
        if (null != blur) {
            blur.removeBlurFromParent();
            blur = null;
        }
    }

    /**
     * Method to set context menu items
     */
    public void setContextMenuItems(Vector<KonyMenuItem> contextMenuItems) {
        // Only a non-null list registers the listener; a later null leaves it registered, and
        // onCreateContextMenu then adds no items.
        this.contextMenuItems = contextMenuItems;
        if (null != contextMenuItems) {
            setOnCreateContextMenuListener(this);
        }
    }

    /**
     * Method to set context menu listener
     */
    public void setContextMenuListener(KonyMenuItemListener contextMenuListener) {
        this.contextMenuListener = contextMenuListener;
    }

    /**
     * Disabled items are left out; each menu id is the hash code of the item's id, which
     * onMenuItemClick matches again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // remove all existing items
        menu.clear();
        if (null != contextMenuItems) {
            for (KonyMenuItem item : contextMenuItems) {
                if (!item.isEnabled()) {
                    continue;
                }
                MenuItem menuItem = menu.add(0, item.getId().hashCode(), 0, item.getTitle());
                menuItem.setOnMenuItemClickListener(this);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (null != contextMenuListener && null != contextMenuItems) {
            for (KonyMenuItem menuItem : contextMenuItems) {
                // Matching is by hash code, so when two ids share a hash, the first item in the
                // vector is reported.
                if (item.getItemId() == menuItem.getId().hashCode()) {
                    contextMenuListener.onClickKonyMenuItem(menuItem);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * While a modal container is visible, only labels inside it take accessibility actions, and
     * all others return false.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (!KonyAccesibilityUtil.isModelContainerVisibile) {
            return super.performAccessibilityAction(action, arguments);
        }
        if (this.isChildOfModelContainer) {
            return super.performAccessibilityAction(action, arguments);
        }
        return false;
    }

    /**
     * a11yFocus 0 clears focusability, 1 sets it, and other values leave it. A null label marks
     * the view unimportant on Jelly Bean and later, or gives it an empty description on older
     * platforms.
     */
    public void setAccessibilityHint(String ariaLabel, int a11yFocus) {
        if (KonyMain.mSDKVersion <= 3) {
            return;
        }
        if (a11yFocus == 0)
            setFocusable(false);
        else if (a11yFocus == 1)
            setFocusable(true);
        if (null != ariaLabel) {
            setContentDescription(ariaLabel);
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                setContentDescription("");
            }
        }
    }

    /**
     * Ignored on a disabled label and below Honeycomb.
     */
    public void setCopyLablewidgetText(boolean isCopyableText) {
        if(KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && this.isEnabled())
            setTextIsSelectable(isCopyableText);
    }
}
