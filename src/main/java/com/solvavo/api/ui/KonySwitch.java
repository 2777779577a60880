/*
 * Makes an Android Switch that wraps itself in a LinearLayout container and styles its on and off
 * text, track and thumb from a KonySkin. Layout setters write into containerParams, and
 * refreshLayout or attachToContainer push those params onto the container. Skin changes go from
 * setOffFocusSkin2 or the text setters through applySkin2, which runs applyTextStyle first and
 * then builds the track and thumb. A static height, measured from a plain Switch in the first
 * constructor, sizes the track. An optional KonyBlur is created by applyBlur and is told about
 * each layout and draw pass.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CustomBorderDrawable;

import app.bridge.FlexWidgetSkinDefaults;
import app.bridge.LayoutUtil;

public class KonySwitch extends Switch implements CompoundButton.OnCheckedChangeListener,
        FlexWidgetSkinDefaults {

    /**
     * The container is the view returned by getContainer; margins, weight, gravity and height go
     * on containerParams, while switchParams only takes effect when attachToContainer adds the
     * switch.
     */
    private LinearLayout container;
    private LinearLayout.LayoutParams containerParams, switchParams;

    KonyBlur blurEffect = null;
    /**
     * Set by the first attachToContainer so later calls do not add the switch to the container a
     * second time, since addView throws for a child that already has a parent.
     */
    boolean attached = false;

    /**
     * Measured height of a default switch, used as the track height.
     */
    private static int measuredSwitchHeight = -1;

    /**
     * Instantiates a new Kony switch.
     *
     * @param context the context
     */
    @SuppressWarnings("deprecation")
    public KonySwitch(Context context) {
        super(context);
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        switchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //Below API level 16, make the switch focusable when accessibility is enabled
        AccessibilityManager accessibilityManager = (AccessibilityManager) (KonyMain.getAppContext()).getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Focusability is forced only when accessibility is on and the API level is below 16.
        if (accessibilityManager.isEnabled() && (KonyMain.apiLevel < 16)) {
            setFocusable(true);
        }

        //Measure and save the height of a default switch
        if (measuredSwitchHeight == -1) {
            Switch dummySwitch = new Switch(context);
            // Measure specs of 0 mean size 0 with mode UNSPECIFIED, so the plain Switch reports
            // its natural height.
            dummySwitch.measure(0, 0);
            // The static field is checked against -1, so a stored 0 is never measured again, and
            // applyTextStyle then skips its work because it needs a positive height.
            measuredSwitchHeight = dummySwitch.getMeasuredHeight();
        }
    }

    /**
     * Set the Off text of the switch.
     *
     * @param offText the text shown when the switch is off
     */
    @SuppressWarnings("deprecation")
    public void setOffText(String offText) {
        if (offText != null) {
            // The off text is set and restyled only on API 16 and up, and text display is enabled
            // only on API 21 and up.
            if (KonyMain.apiLevel >= 16) {
                setTextOff(offText);
                // Rerunning the skin rebuilds the colour spans over the new text; it returns at
                // once if no skin has been set.
                applySkin2();
            }
            if (KonyMain.apiLevel >= 21) {
                setShowText(true);
            }
        }
    }

    /**
     * Set the On text of the switch.
     *
     * @param onText the text shown when the switch is on
     */
    @SuppressWarnings("deprecation")
    public void setOnText(String onText) {
        if (onText != null && KonyMain.apiLevel >= 16) {
            setTextOn(onText);
            applySkin2();
        }
        // Unlike setOffText, this enables text display on API 21 and up even when onText is null.
        if (KonyMain.apiLevel >= 21) {
            setShowText(true);
        }
    }

    /**
     * Stays null until setOffFocusSkin2; both applySkin2 and applyTextStyle do nothing while it is
     * null.
     */
    private KonySkin skin = null;

    @Override
    public void setOffFocusSkin2(KonySkin aSkin) {
        this.skin = aSkin;
        applySkin2();
    }

    private Rect paddingRect = null;
    private Rect marginRect = null;

    /**
     * Sets the margin.
     *
     * @param values It is an array of 4 values - left, top, right, bottom.
     */
    public void setMargin(int[] values) {
        // The values array needs at least four entries in left, top, right, bottom order; the
        // margins go onto the container through containerParams, not onto the switch.
        marginRect = new Rect();
        marginRect.left = values[0];
        marginRect.top = values[1];
        marginRect.right = values[2];
        marginRect.bottom = values[3];
        LayoutUtil.applyMargins(values, container, containerParams);
    }

    /**
     * Sets the padding values.
     *
     * @param values It is an array of 4 values - left, top, right, bottom.
     */
    public void setPaddingValues(int[] values) {
        paddingRect = new Rect();
        paddingRect.left = values[0];
        paddingRect.top = values[1];
        paddingRect.right = values[2];
        paddingRect.bottom = values[3];
        // Padding is applied to the switch itself, while margins go on the container.
        setPadding(paddingRect.left, paddingRect.top, paddingRect.right,
                paddingRect.bottom);
    }

    /**
     * Apply text style to the switch.
     */
    @SuppressWarnings("deprecation")
    public void applyTextStyle() {

        //If we have not got measured switch height then discard the rest of processing
        if ((measuredSwitchHeight > 0) && (skin != null)) {
            if (KonyMain.apiLevel >= 14) {

                // The off text is coloured with the skin's left font colour and the on text with
                // its right font colour.
                int disabledColor = skin.getFontLeftColor();
                int enabledColor = skin.getFontRightColor();
                skin.getFontColor();
                int fontStyle = skin.getFontStyle();

                Typeface fontWeight = skin.getFontWeight();

                setSwitchTypeface(fontWeight, fontStyle);
                CharSequence offText = getTextOff();
                CharSequence onText = getTextOn();
                // new SpannableString copies any spans already on the text, so colour spans from
                // an earlier call stay beneath the new ones.
                SpannableString disabledUnderLine = new SpannableString(
                        offText);
                // Each span covers the whole string, for example 0 to 3 for a three-character off
                // text, and INCLUSIVE_INCLUSIVE makes it grow over text inserted at either end.
                disabledUnderLine.setSpan(new ForegroundColorSpan(
                                disabledColor), 0, offText.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                SpannableString enabledUnderline = new SpannableString(onText);
                enabledUnderline.setSpan(new ForegroundColorSpan(
                                enabledColor), 0, onText.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Underlining is added over the same full range only when the skin asks for it.
                if (skin.isUnderlined()) {
                    disabledUnderLine.setSpan(new UnderlineSpan(), 0,
                            offText.length(), 0);
                    enabledUnderline.setSpan(new UnderlineSpan(), 0,
                            onText.length(), 0);
                }
                setTextOff(disabledUnderLine);
                setTextOn(enabledUnderline);
                if (KonyMain.apiLevel >= 21) {
                    setShowText(true);
                }
            }
        }
    }

    private CustomBorderDrawable offBackground = null;
    private CustomBorderDrawable onBackground = null;

    /**
     * Applies the skin to the switch text, track and thumb.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void applySkin2() {

        //If the skin is null then return.
        if (skin == null)
            return;
        applyTextStyle();

        if (KonyMain.apiLevel >= 16) {
            // Both track drawables are created only once, so their fill colours come from the skin
            // present at the first call; later calls update only height, border and corners.
            if (onBackground == null)
                onBackground = new CustomBorderDrawable(skin.getBackgroundLeftColor());
            if (offBackground == null)
                offBackground = new CustomBorderDrawable(skin.getBackgroundRightColor());

            if (onBackground != null && offBackground != null) {
                // Giving both drawables the measured height of a default switch keeps the track at
                // that height.
                onBackground.setIntrinsicHeight(measuredSwitchHeight);
                offBackground.setIntrinsicHeight(measuredSwitchHeight);

                int skinBorderWidth = skin.getBorderWidth();

                int skinBorderColor = skin.getBordercolor();

                boolean roundedCorners = skin.isCompleteRoundedCorner();

                // Rounded corners are only switched on here and are never turned off once enabled.
                if (roundedCorners) {
                    onBackground.enableCompleteRoundedCorner();
                    offBackground.enableCompleteRoundedCorner();
                }

                onBackground.setBorder(skinBorderWidth, skinBorderColor);
                offBackground.setBorder(skinBorderWidth, skinBorderColor);

                // A thumb colour of zero leaves the existing thumb drawable in place; any other
                // value replaces it with a rounded thumb.
                if(skin.getSwitchThumbColor() != 0x00000000) {
                    CustomBorderDrawable drThumb = new CustomBorderDrawable(skin.getSwitchThumbColor());
                    drThumb.enableCompleteRoundedCorner();

                    if(skinBorderWidth > 0) {
                        // The thumb is padded by the border width on every side, so a border width
                        // of 3 gives Rect(3, 3, 3, 3).
                        Rect paddingRect = new Rect(skinBorderWidth, skinBorderWidth, skinBorderWidth, skinBorderWidth);
                        drThumb.adjustPadding(paddingRect);
                    }

                    setThumbDrawable(drThumb);
                }

                StateListDrawable stSwitch = new StateListDrawable();

                // StateListDrawable uses the first state that matches, so checked is listed before
                // unchecked, and each state picks its own track.
                stSwitch.addState(new int[] { android.R.attr.state_checked },
                        onBackground);
                stSwitch.addState(new int[] { -android.R.attr.state_checked },
                        offBackground);

                setTrackDrawable(stSwitch);

                DrawableContainer.DrawableContainerState drcState = (DrawableContainer.DrawableContainerState) stSwitch
                        .getConstantState();
                // With constant size, the container reports one size for all states rather than
                // the size of the current state, so the track size does not change when the switch
                // toggles.
                drcState.setConstantSize(true);
            }
        }
    }

    public void setVisibilityRetainSpace(int space, int visibility) {
        // A space value of -1 turns any visibility other than VISIBLE into GONE; any other space
        // value passes the visibility through, so INVISIBLE still keeps its space.
        if (space == -1) {
            setVisibility((visibility == View.VISIBLE) ? View.VISIBLE
                    : View.GONE);
        } else {
            setVisibility(visibility);
        }
        // The container mirrors the switch's resulting visibility, so the wrapper is hidden with the switch.
        container.setVisibility(getVisibility());
    }

    public void setWeightValue(float weight) {
        // A width of 0 with a weight lets the parent LinearLayout share out the width by weight.
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    public void setFillHeight(boolean height) {
        // This sets the height of the switch inside its container, not the height of the
        // container.
        switchParams.height = (height) ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public void setGravityValue(int gravityValue) {
        containerParams.gravity = gravityValue;
        container.setGravity(gravityValue);
    }

    public void refreshLayout() {
        // This reapplies the skin and layout params without adding the switch, and the tag links
        // the container back to this switch.
        applySkin2();
        container.setLayoutParams(containerParams);
        container.setTag(this);
    }

    @SuppressWarnings("deprecation")
    public void attachToContainer() {

        if (attached)
            return;
        container.addView(this, switchParams);

        applySkin2();
        container.setLayoutParams(containerParams);
        container.setTag(this);
        attached = true;
    }

    public View getContainer() {
        return container;
    }

    @SuppressWarnings("deprecation")
    public void detachBackground() {
        // Clearing the container background also removes any blur attached to the switch.
        container.setBackgroundDrawable(null);
        removeBlur();
    }

    public void setEnabledState(boolean offEnabled) {
        setEnabled(offEnabled);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    public void setHeight(int rootViewHeight) {
        // Height goes only on the container params, while setWidth also sets the switch's own
        // width.
        containerParams.height = rootViewHeight;
    }

    @Override
    public void setWidth(int width) {
        containerParams.width = width;
        super.setWidth(width);
    }

    public void resetState() {

    }

    /**
     * Sets the accessibility hint.
     *
     * @param hint   The hint associated with the widget
     * @param hidden 0 to make the widget non-focusable, 1 to make it focusable
     */
    @SuppressWarnings("deprecation")
    public void setAccessibilityHint(String hint, int hidden) {
        if (KonyMain.apiLevel > 3) {
            // A hidden value other than 0 or 1 leaves focusability as it is.
            if (hidden == 0) //if the button is to be hidden in accessibility
                setFocusable(false);    //make the widget non-focusable from this moment
            else if (hidden == 1) //if the button is to be shown in accessibility
                setFocusable(true);

            if (hint != null) {
                setContentDescription(hint);
                if (KonyMain.apiLevel >= 16)
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                // For a null hint on API 16 and up, the switch is marked unimportant but keeps its
                // old description; below API 16 the description is cleared instead.
                if (KonyMain.apiLevel >= 16)
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                else //in this case, clear the description manually
                    setContentDescription("");
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int wPrev, int hPrev) {
        super.onSizeChanged(width, height, wPrev, hPrev);
    }

    public void setStateChangeListener(KonyWidgetStateChangeListener aListener) {

    }

    @SuppressWarnings("deprecation")
    public void setParentStateEnabled(boolean aEnableParentState) {
        container.setDuplicateParentStateEnabled(aEnableParentState);
        this.setDuplicateParentStateEnabled(aEnableParentState);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (blurEffect != null) {
            // The blur is given the switch's new bounds after every layout pass.
            blurEffect.layoutBlur(left, top, right, bottom);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (blurEffect != null) {
            // The blur's drawn flag is cleared after each draw pass.
            blurEffect.clearDrawnFlag();
        }
    }

    @SuppressWarnings("deprecation")
    public void applyBlur(float blurValue, float zIndex) {
        if (blurEffect == null) {
            // One KonyBlur is reused across calls. The z index is truncated to an int.
            blurEffect = new KonyBlur();
        }
        blurEffect.addBlurBehind(this, blurValue, ((int) zIndex));
    }

    @SuppressWarnings("deprecation")
    public void removeBlur() {
        if (blurEffect != null) {
            // Dropping the reference means the next applyBlur creates a new KonyBlur.
            blurEffect.removeBlurFromParent();
            blurEffect = null;
        }
    }

    @Override
    public String getLabel() {
        return "KonySwitch";
    }
}
