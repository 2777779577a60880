/*
 * A text view for a label widget that sits inside its own LinearLayout wrapper. Size, weight,
 * gravity and margins go to the wrapper's params, while the label keeps separate content params
 * and is added to the wrapper once by addToContainer. Skins supply an unfocused and a focused
 * drawable, and applyBackground either combines them into a state list or uses the unfocused one
 * alone. Padding is stored twice so that onStateIndexChanged can rescale it from the base copy.
 * Line fitting, text style and font metrics are reported to a registered navigation listener
 * during size changes, layout and draw.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.bridge.AccessibilityConfig;
import app.bridge.ClipPathDrawable;
import app.bridge.ContentDimensionsListener;
import app.bridge.FlexLayout;
import app.bridge.LayoutUtil;
import app.bridge.LocationEvent;
import app.bridge.MenuItemListener;
import app.bridge.NavigationStateListener;
import app.bridge.StateChangeNotifier;
import app.bridge.FlexWidgetPaddingSupport;

public class LabelView extends TextView implements OnCreateContextMenuListener,
		OnMenuItemClickListener, StateChangeNotifier, FlexWidgetPaddingSupport {

	private Skin offFocusSkin = null;
	private Skin onFocusSkin = null;
	private Drawable offFocusDrawable;
	private Drawable focusDrawable;
	/**
	 * Padding actually applied. onStateIndexChanged rewrites it as a percentage of
	 * basePaddingRect, so it must stay a separate Rect.
	 */
	private Rect paddingRect = null;
	/**
	 * Unscaled padding as last passed to setPaddingValues. Scaling always starts from here, so
	 * repeated scale calls don't compound.
	 */
	private Rect basePaddingRect = null;
	private Rect marginRect = null;
	/**
	 * Wrapper returned by getContainer. Margins, weight and alignment are applied to it rather
	 * than to the label.
	 */
	private LinearLayout container;
	/**
	 * Params the wrapper uses inside its parent. setWidth, setHeight, setWeight and setFillWidth
	 * write here.
	 */
	private LayoutParams containerParams;
	/**
	 * Params the label uses inside the wrapper, passed to addView in addToContainer.
	 */
	private LayoutParams contentParams;
	/**
	 * Set by onResult. While it is null, fitLines and pushStateToListener report nothing.
	 */
	NavigationStateListener stateChangeListener = null;
	/**
	 * When true, applyBackground builds a focused/pressed/enabled state list instead of the plain
	 * unfocused background.
	 */
	private boolean parentStateEnabled = false;
	private BlurEffect blurEffect = null;
    private ContentDimensionsListener contentDimensions = null;
    /**
     * Set in onMeasure when the width spec is EXACTLY, and cleared there after the final
     * re-measure.
     */
    private boolean exactWidthPending = false;
    /**
     * Reused on every getFontMetricsTable call, so a caller holding it sees later values overwrite
     * earlier ones.
     */
    private LuaTable fontMetricsTable = new LuaTable();
    public LuaTable textStyleTable = new LuaTable();
    boolean addedToContainer = false;
    private MenuItemListener ownerListener = null;
    private Vector<LocationEvent> childViews = null;
	/**
	 * Integer.MAX_VALUE means no line limit is set.
	 */
	private int maxLines = Integer.MAX_VALUE;
	/**
	 * -1 means no fitted line count has been applied since the last setMaxLinesAndTruncate.
	 * fitLines calls setLines only when its target differs from this value.
	 */
	private int appliedLines = -1;
	/**
	 * True only for truncateAt codes 0 to 2 with a positive line limit. fitLines fits lines only
	 * while it is true.
	 */
	private Boolean ellipsizeEnabled = false;
	/**
	 * Toggled through onStateToggled and reported by isStateActive.
	 */
	private boolean dimensionsInPixels=false;
	/**
	 * Last percentage passed to onStateIndexChanged, replayed by onStateReset.
	 */
	private int parentWidth;
	public boolean accessibilityEnabled = false;

	@SuppressLint("NewApi")
	public LabelView(Context context) {
		super(context);
		// The wrapper and both param sets are created here so every setter can write to them
		// before addToContainer runs.
		container = new LinearLayout(context);
        containerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        contentParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		if (KonyMain.apiLevel > 14){
			setDrawingCacheEnabled(true);
		}

		AccessibilityManager accessibilityManager = (AccessibilityManager)KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Below API 16 with accessibility on, the label is made focusable. On newer levels
		// setAccessibilityHint uses importantForAccessibility instead.
		if ((accessibilityManager.isEnabled()) && KonyMain.apiLevel < 16 ) {
			setFocusable(true);
		}
	}

	@Override
	public void setOffFocusSkin(Skin skin) {
		offFocusSkin = skin;
		if (skin != null ) {
			offFocusDrawable = skin.getDrawable(true);
		} else {
			offFocusDrawable = null;
		}

	}

	public Skin getOffFocusSkin() {
		return offFocusSkin;
	}

	@Override
	public void setOnFocusSkin(Skin skin) {
		onFocusSkin = skin;
		if (skin != null) {
			focusDrawable = skin.getDrawable();
			if (focusDrawable instanceof ClipPathDrawable){
				((ClipPathDrawable)focusDrawable).setClipEnabled(true);
			}
		} else {
			focusDrawable = null;
		}
	}

	/**
	 * Expects at least four entries in left, top, right, bottom order. The margins go onto the
	 * wrapper's params, not onto the label.
	 */
	public void setMarginValues(int[] margin) {
		marginRect = new Rect();
		marginRect.left = margin[0];
		marginRect.top = margin[1];
		marginRect.right = margin[2];
		marginRect.bottom = margin[3];
		LayoutUtil.applyLayoutMargins(margin, container, containerParams);
	}

	/**
	 * Uses the same order as margins. The working and base Rects start equal, for example
	 * {10,5,10,5} in both, until onStateIndexChanged scales the working copy.
	 */
	public void setPaddingValues(int[] aPadding) {
		paddingRect = new Rect();
		paddingRect.left = aPadding[0];
		paddingRect.top = aPadding[1];
		paddingRect.right = aPadding[2];
		paddingRect.bottom = aPadding[3];

		basePaddingRect = new Rect();
		basePaddingRect.left = aPadding[0];
		basePaddingRect.top = aPadding[1];
		basePaddingRect.right = aPadding[2];
		basePaddingRect.bottom = aPadding[3];
	}

	@Override
	public void applySkin() {
		applyBackground();
		updateFocusSkin();
	}

	/**
	 * Text passes through the unfocused skin's transformText when a skin is set. A layout is
	 * requested because new text can change the label's size.
	 */
	public void setLabelText(String value) {
		if (offFocusSkin != null) {
			setText(offFocusSkin.transformText(value));
		} else {
			setText(value);
		}
		requestLayout();
        invalidate();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}

	/**
	 * The label itself is only VISIBLE or GONE, so INVISIBLE becomes GONE. The wrapper receives
	 * the value unchanged, so INVISIBLE still keeps the wrapper's space.
	 */
	public void applyVisibility(int visibility) {
		setVisibility(visibility == VISIBLE ? VISIBLE : GONE);
		container.setVisibility(visibility);
	}

	/**
	 * A shouldRetain of -1 collapses INVISIBLE to GONE, and any other value keeps the visibility
	 * as given. The wrapper then copies the label's resulting visibility.
	 */
	public void setVisibilityRetainSpace(int shouldRetain, int visibility){
		if (shouldRetain == -1){
			setVisibility(visibility == VISIBLE ? VISIBLE : GONE);
		}else{
			setVisibility(visibility);
		}
		container.setVisibility(getVisibility());
	}

	/**
	 * A width of 0 plus a weight lets a parent LinearLayout share its spare space by weight.
	 */
	public void setWeight(float value) {
		containerParams.width = 0;
        containerParams.weight=value;
	}

	/**
	 * The wrapper and content widths switch together, so filling the wrapper also fills the label
	 * inside it.
	 */
	public void setFillWidth(boolean fillWidth) {
        containerParams.width=fillWidth?LayoutParams.MATCH_PARENT:LayoutParams.WRAP_CONTENT;
		contentParams.width=!fillWidth?LayoutParams.WRAP_CONTENT:LayoutParams.MATCH_PARENT;
	}

	public void setFillHeight(boolean fillHeight) {
		contentParams.height=fillHeight?LayoutParams.MATCH_PARENT:LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Gravity in the wrapper's params places the wrapper in its parent, while the wrapper's own
	 * gravity places the label inside it.
	 */
	public void setAlignment(int alignment) {
		containerParams.gravity = alignment;
		container.setGravity(alignment);
	}

	/**
	 * Selection changes only while the label is enabled on API 11 or later. Otherwise the call
	 * does nothing.
	 */
	public void setSelectableText(boolean selectableText) {
		if (KonyMain.apiLevel >= 11 && isEnabled()) {
			this.setTextIsSelectable(selectableText);
		}
	}

	public void applyLayoutParams() {
		applySkin();
		container.setLayoutParams(containerParams);
		// Tagging the wrapper with this label lets code holding only the wrapper get back to the
		// label.
		container.setTag(this);
	}

	public void addToContainer(){
		// This guard keeps the label from being added to the wrapper twice, which addView would
		// reject because the label would already have a parent.
		if (addedToContainer){
			return;
		}
		container.addView(this, contentParams);
		applySkin();
		container.setLayoutParams(containerParams);
		container.setTag(this);
		addedToContainer=true;
	}

	public View getContainer() {
		return container;
	}

	/*
	 * Clears the container background, the focus drawables and the blur
	 * so the label looks like a default one again.
	 */
	public void resetState() {
		// Only the wrapper's background is cleared here. The label's own background stays until
		// applySkin runs again with the now-null drawables.
		container.setBackgroundDrawable(null);
		offFocusDrawable = null;
		focusDrawable = null;
        if (stateChangeListener != null) {
            stateChangeListener.updateState("fontMetrics",
                    null);
        }
		clearBlur();
	}

	public void setEnabledFlag(boolean enabledFlag) {
        setEnabled(enabledFlag);
	}

	/**
	 * Applied only above API 22, and ignored on earlier levels; the same holds for setBreakMode.
	 */
	public void setHyphenation(int frequency){
		if(Build.VERSION.SDK_INT>22)
			setHyphenationFrequency(frequency);
	}

	public void setBreakMode(int strategy){
		if(Build.VERSION.SDK_INT>22)
			setBreakStrategy(strategy);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	/**
	 * While the label is focused and pressed, nothing is applied. In every other case the
	 * unfocused skin is applied, or Skin.applyToView with false when no skin is set, so the
	 * focused skin is never applied from here.
	 */
	private void updateFocusSkin() {
		if (isFocused()) {
			if (!isPressed()) {
		        if (offFocusSkin != null) {
		            offFocusSkin.applyTo(this);
		        } else {
		            Skin.applyToView(this, false);
		        }
			}
		} else {
			if (offFocusSkin != null) {
	            offFocusSkin.applyTo(this);
	        } else {
	            Skin.applyToView(this, false);
	        }
	    }
	}

	/**
	 * Has two paths. With duplicate-parent-state on and a focus drawable, a state list picks the
	 * background and a matching ColorStateList sets the text color. Otherwise the unfocused
	 * drawable is set directly and padding is applied.
	 */
	private void applyBackground() {
        // Clip bounds follow the current padding, so a clip-path background matches padding that
        // onStateIndexChanged may have scaled.
        if(paddingRect != null && offFocusDrawable!= null && offFocusDrawable instanceof ClipPathDrawable){
        	((ClipPathDrawable)offFocusDrawable).setClipBounds(paddingRect);
		}
		if (parentStateEnabled && focusDrawable != null) {
			if (paddingRect != null) {
				if (offFocusDrawable instanceof ClipPathDrawable) {
					((ClipPathDrawable) offFocusDrawable)
							.setClipBounds(paddingRect);
				}
				if (focusDrawable instanceof ClipPathDrawable){
					((ClipPathDrawable)focusDrawable).setClipBounds(paddingRect);
				}
			}
			// A StateListDrawable uses the first state that matches, so focused is checked before
			// pressed and enabled comes last. For example, a focused enabled label gets the focus
			// drawable.
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(TextView.FOCUSED_STATE_SET, focusDrawable);
			drawable.addState(TextView.PRESSED_ENABLED_STATE_SET, focusDrawable);
			drawable.addState(TextView.ENABLED_STATE_SET, offFocusDrawable);
			setBackgroundDrawable(drawable);
			((DrawableContainer.DrawableContainerState) drawable
					.getConstantState()).setConstantSize(true);
			int[][] states = new int[][] {
					TextView.FOCUSED_STATE_SET,
					TextView.PRESSED_ENABLED_STATE_SET,
					TextView.ENABLED_STATE_SET
			};
			// Colors follow the same state order as the drawables, with black when a skin is
			// missing.
			int[] colors = new int[] {
					onFocusSkin != null ? onFocusSkin.getTextColor() : Color.BLACK,
					onFocusSkin != null ? onFocusSkin.getTextColor() : Color.BLACK,
					offFocusSkin != null ? offFocusSkin.getTextColor() : Color.BLACK
			};

			ColorStateList csl = new ColorStateList(states, colors);
			setTextColor(csl);
		} else {
			setBackgroundDrawable(offFocusDrawable);
			if (paddingRect != null) {
				// A copy is passed so getPadding can write into it without changing paddingRect.
				// Padding is applied only on this path; the state-list path leaves the label's
				// padding as it is.
				Rect pad = new Rect(paddingRect);
				if(offFocusDrawable!= null && offFocusDrawable instanceof ClipPathDrawable){
                     ((ClipPathDrawable)offFocusDrawable).getPadding(pad);
				}
				setPadding(pad.left, pad.top, pad.right, pad.bottom);
			}
			if (offFocusSkin != null) {
				setTextColor(offFocusSkin.getTextColor());
			} else {
				setTextColor(Color.BLACK);
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returns false so the click is not consumed here.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
		// Removes every item, so the label's context menu stays empty.
		menu.clear();
	}

	public void setTextGravity(int textAlignment) {
		setGravity(textAlignment);
	}

	@Override
	public void setHeight(int height) {
		// Only the wrapper's height changes. Unlike setWidth, the TextView's own height is not
		// set.
		containerParams.height = height;
	}

    @Override
    public void setWidth(int pixels) {
        containerParams.width = pixels;
        super.setWidth(pixels);
    }

    public void refreshAll() {
		// Re-reads both drawables from the current skins before reapplying, so changes made to the
		// skin objects are picked up.
		setOffFocusSkin(offFocusSkin);
		setOnFocusSkin(onFocusSkin);
		applySkin();
	}

	public void setAccessibilityHint(String value, int visibility) {
		// A visibility of 0 makes the label not focusable, 1 makes it focusable, and other values
		// leave focus as it is. A null hint marks the label not important for accessibility on API
		// 16 and later, or clears the description on older levels.
		if (KonyMain.apiLevel > 3) {
			if (visibility == 0) {
				setFocusable(false);
			} else if (visibility == 1) {
				setFocusable(true);
			}
			if (value != null) {
				setContentDescription(value);
				if (KonyMain.apiLevel >= 16) {
					setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			}  else {
				if (KonyMain.apiLevel >= 16) {
					setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-fits lines because the height available for lines may have changed.
		fitLines();
	}

	@Override
	public void onResult(NavigationStateListener mListener) {
		// Registering a listener pushes text style and font metrics at once instead of waiting for
		// the next draw.
		stateChangeListener = mListener;
		pushStateToListener();
	}

	public void setDuplicateParentState(boolean value) {
		// Also sets the flag that applyBackground reads, so a later applySkin builds the
		// state-list background.
		parentStateEnabled = value;
		container.setDuplicateParentStateEnabled(value);
		setDuplicateParentStateEnabled(value);
	}

	public void setMaxLinesAndTruncate(Double numLines, Double truncateAt) {
		// A null or non-positive count means no limit. For example, 2.0 with truncateAt 1.0 gives
		// two lines ending in an ellipsis.
		int lines = (numLines == null) ? 0 : numLines.intValue();
		int previousLines=maxLines;
		// Reset so fitLines reapplies its fitted count even if the target equals the last one.
		appliedLines = -1;
		if (lines > 0) {
			setMaxLines(lines);
			// Null defaults to 3, which falls to the default case and turns ellipsis off. Codes 0,
			// 1 and 2 all map to END.
			int ellipsis = (truncateAt == null) ? 3 : truncateAt.intValue();
			switch (ellipsis) {
				case 0:
				case 1:
				case 2:
					ellipsizeEnabled=true;
					setEllipsize(TextUtils.TruncateAt.END);
					break;
				default:
					ellipsizeEnabled=false;
					setEllipsize(null);
					break;
			}
			maxLines=lines;
		} else {
			maxLines=Integer.MAX_VALUE;
			setMaxLines(Integer.MAX_VALUE);
			setEllipsize(null);
			ellipsizeEnabled=false;
		}
		// Lines are re-fitted only when the limit actually changed.
		if (maxLines!=previousLines){
			fitLines();
		}
	}

	// Limits the shown lines to what fits the label's height when truncation is on,
	// then reports the visible line count.
	private void fitLines(){
		// This is 0 when the TextView has no layout yet.
		int actualLineCount = getLineCount();
		int fittedLines=actualLineCount;
		ViewGroup.LayoutParams params=null;
		if (this.getLayoutParams() instanceof FlexLayout.FlexLayoutParams) {
			params = this.getLayoutParams();
		}
		// Fitting applies only under FlexLayout params whose weight differs from that fixed
		// constant. It reads paddingRect, so padding must have been set before truncation is on,
		// or new Rect(null) throws.
		if (ellipsizeEnabled && params!=null &&
				((FlexLayout.FlexLayoutParams)params).weight != 9221120237041090560L) {
			float labelHeight = getLineHeight();
			Rect pad = new Rect(paddingRect);
			int height = getHeight();
			int bottom = pad.bottom;
			height = height - bottom;
			height = height - pad.top;
			// For example, a height of 100 with top and bottom padding of 10 and a line height of
			// 20 gives 80/20 = 4 lines. The result is raised to at least 1.
			fittedLines = (int)(height /labelHeight);
			fittedLines=fittedLines>1?fittedLines:1;
			int targetLines = -1;
			// The user limit wins when it fits. Otherwise the fitted count is used only if the
			// text has more lines than fit; in the remaining case targetLines stays -1 and nothing
			// changes.
			if (maxLines<=fittedLines) {
				targetLines = maxLines;
			} else if (actualLineCount>fittedLines){
				targetLines = fittedLines;
			}
			if (targetLines != -1 && targetLines != appliedLines) {
				appliedLines = targetLines;
				setLines(targetLines);
				// The text is set again so TextView rebuilds its layout under the new line count.
				setText(getText());
			}
		}
		// Reports the smaller of the limit and the pre-fit line count. For example, a limit of 3
		// with 5 lines reports 3, and no limit with 2 lines reports 2.
		if (stateChangeListener != null) {
			stateChangeListener.updateState(
					"numberOfLines",
					CommonUtil.getCachedDouble(
							maxLines > actualLineCount ? actualLineCount
									: maxLines)
			);
		}
	}

	public void setLineSpacingValue(Double lineSpacing) {
		// Null means 0. The value is taken as dp, converted to pixels, and added as extra spacing
		// with a multiplier of 1.
		int spacing = (lineSpacing == null) ? 0 : Skin.dpToPixels(lineSpacing.intValue());
		setLineSpacing(spacing, 1.0f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Lines are re-fitted after every layout, and the blur bounds are kept at the label's new
		// position.
		fitLines();
		if (blurEffect != null) {
			blurEffect.updateBounds(
				left,
				top,
				right,
				bottom
			);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// View.draw calls this after onDraw, so the blur is drawn over the text.
		super.dispatchDraw(canvas);
		if (blurEffect != null) {
			blurEffect.draw();
		}
	}

	public void setLetterSpacingValue(Double letterSpacing){
		// The input is dp, converted to pixels and then to ems of the current text size, because
		// setLetterSpacing takes ems. For example, 4 px with 16 px text gives 0.25 em. The
		// fraction of the dp value is dropped, a non-null value is expected, and nothing happens
		// below API 21.
		if (KonyMain.apiLevel >= 21) {
			double emValue = pixelsToEm(Skin.dpToPixels(letterSpacing.intValue()),
				((int) getTextSize()));
			setLetterSpacing((float) emValue);
		}
	}

	public Double getLetterSpacingValue(){
		if (KonyMain.apiLevel >= 21) {
			// Reverses the setter: ems times the text size gives pixels, which are truncated and
			// converted to dp. Returns null below API 21.
			return (double)emToPixels(getLetterSpacing(), getTextSize());
		}
		else return null;
	}

	public LuaTable getFontMetricsTable() {
		// Refreshed from the current paint on each call. Per Paint.FontMetrics, ascent and top are
		// negative because they lie above the baseline.
		FontMetrics fontMetric = getPaint().getFontMetrics();
		fontMetricsTable.setTable("ascent", (double) fontMetric.ascent);
		fontMetricsTable.setTable("top", (double) fontMetric.top);
		fontMetricsTable.setTable("descent", (double) fontMetric.descent);
		fontMetricsTable.setTable("bottom", (double) fontMetric.bottom);
		fontMetricsTable.setTable("leading", (double) fontMetric.leading);
		fontMetricsTable.setTable("lineHeight", (double) getLineHeight());
		fontMetricsTable.setTable("fontSize", (double) getTextSize());
		return fontMetricsTable;
	}

	public void setStrikeThrough(boolean isStriked){
		if (isStriked){
			// Sets or clears only the strike-through bit and keeps the other paint flags.
			setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else{
			setPaintFlags(getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		}
	}

	public boolean isStrikeThrough(){
		return (getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG;
	}

	public static float pixelsToEm(int inputInPixel, int fontSizeInPx){
		float emValue=0;

		// Both values are cast to float to avoid integer division. A font size of 0 gives
		// infinity, or NaN when the input is also 0.
		emValue=((float)inputInPixel/(float)fontSizeInPx);
		return emValue;
	}

	public static int emToPixels(float emValue, float currentTextSize){
		int emValueInPx = 0;
		float argPixels = emValue * currentTextSize;
		// Truncated to whole pixels before the dp conversion. For example, 0.25 em at 16 px gives
		// 4 px.
		emValueInPx = (int)argPixels;
		return CommonUtil.pixelsToDp(emValueInPx);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every draw pushes text style and font metrics, so the listener sees size and style
		// changes made since the last draw.
		pushStateToListener();
	}

	private void pushStateToListener(){
		if(stateChangeListener != null){
			// Stored as null below API 21, where getLetterSpacingValue returns null.
			textStyleTable.setTable("letterSpacing", getLetterSpacingValue());
			textStyleTable.setTable("strikeThrough", isStrikeThrough());
			stateChangeListener.updateState("textStyle", textStyleTable);
			stateChangeListener.updateState("fontMetrics", getFontMetricsTable());
		}
	}

	public void applyTextStyle(LuaTable textStyleTbl){
		// The given table replaces the stored one, so pushStateToListener later writes
		// letterSpacing and strikeThrough back into the caller's table.
		this.textStyleTable = textStyleTbl;
		Object value = LuaNil.nil;
 		// Each key is applied only when it is present and converts: type 1 yields a Double, and
 		// type 0 yields a Boolean for strikeThrough.
 		if((value = textStyleTbl.getTable("letterSpacing")) != LuaNil.nil){
			if((value = CommonUtil.convertToType(value, 1)) != null){
				setLetterSpacingValue((Double)value);
			}
		}
		if((value = textStyleTbl.getTable("lineSpacing")) != LuaNil.nil){
			if((value = CommonUtil.convertToType(value, 1)) != null){
				setLineSpacingValue((Double)value);
			}
		}
		if((value = textStyleTbl.getTable("strikeThrough")) != LuaNil.nil){
			if((value = CommonUtil.convertToType(value, 0)) != null){
				boolean isStriked = (Boolean)value;
				setStrikeThrough(isStriked);
			}
		}
	}

	@Override
	public void onStateToggled(boolean isTwoEnabled) {
		// Only stores the flag that isStateActive reports.
		dimensionsInPixels=isTwoEnabled;

	}

	@Override
	public boolean isStateActive() {
		return dimensionsInPixels;
	}

	@Override
	public void onStateIndexChanged(int position) {
		// Treats position as a percentage of the base padding using integer math, so a base left
		// of 15 at 50 gives 7. Without setPaddingValues, only applySkin runs.
		parentWidth=position;
		if (basePaddingRect != null) {
			int left=basePaddingRect.left;
			int top=basePaddingRect.top;
			int right=basePaddingRect.right;
			int bottom=basePaddingRect.bottom;
			paddingRect.left=left*position/100;
			paddingRect.top=top*position/100;
			paddingRect.right=right*position/100;
			paddingRect.bottom=bottom*position/100;
		}
		applySkin();

	}

	@Override
	public void onStateReset() {
		// Replays the last percentage, which recomputes padding from the base values and reapplies
		// the skin.
		onStateIndexChanged(parentWidth);
	}

	public void applyBlur(float radius, float blurIntensity) {
		// The effect is created once and reused, and the intensity is truncated to an int.
		if (blurEffect == null) {
			blurEffect = new BlurEffect();
		}
		blurEffect.apply(this, radius, (int) blurIntensity);
	}

	public void clearBlur() {
		// Releasing and dropping the effect stops onLayout and dispatchDraw from using it.
		if (blurEffect != null) {
			blurEffect.release();
			blurEffect = null;
		}
	}

	@Override
	public String getLabel() {
		return "KonyLabel";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecifiedWidthSpec = widthMeasureSpec;
		int unspecifiedHeightSpec = heightMeasureSpec;
		// This normal measurement is the size the view finally reports.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Content-size reporting runs only when both global flags are on.
		if(KonyMain.flexEnabled && KonyMain.contentSizeEnabled){
			int oldMeasuredWidth = getMeasuredWidth();
			int oldMeasuredHeight = getMeasuredHeight();
			float oldFittedLineMeasuredheight = getLineCount();
			if (MeasureSpec.getMode(unspecifiedWidthSpec) == MeasureSpec.EXACTLY) {
				exactWidthPending = true;
			}
			// Measure again without constraints to get the text's natural size
			unspecifiedWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(unspecifiedWidthSpec),
					MeasureSpec.UNSPECIFIED);
			unspecifiedHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(unspecifiedHeightSpec),
					MeasureSpec.UNSPECIFIED);
			super.onMeasure(unspecifiedWidthSpec, unspecifiedHeightSpec);
			int calculatedHeight = getMeasuredHeight();
			int calculatedWidth = getMeasuredWidth();

			// With an exact width and multi-line text, the unconstrained pass measures one long
			// line. When a line limit is set, that width divided by the constrained width
			// estimates the wrapped line count, for example 450/200 rounds up to 3.
			if (oldMeasuredWidth != 0 && oldFittedLineMeasuredheight > 1 &&
					MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
				int textLineCount = (int) oldFittedLineMeasuredheight;
				if (maxLines != Integer.MAX_VALUE) {
					textLineCount = (int) Math.ceil((float) getMeasuredWidth()/
							oldMeasuredWidth);
				}

				// Height is rebuilt from the single-line height minus the gap between lines. For
				// example, a measured height of 30, a line height of 24 and 3 lines give 90 - 2*6
				// = 78.
				int extraLineSpacing = (textLineCount - 1) * (calculatedHeight - getLineHeight());
				calculatedHeight = (getMeasuredHeight() * textLineCount) - extraLineSpacing; // Subtract extra lineHeight
				calculatedWidth = oldMeasuredWidth;
			}
			// The listener must be a LuaWidget.ContentDimensions, or the cast throws.
			if (contentDimensions != null) {
				((LuaWidget.ContentDimensions) contentDimensions).setSize(calculatedWidth, calculatedHeight);
			}
			// The reported size goes back to the first measurement, so the unconstrained pass only
			// feeds contentDimensions.
			setMeasuredDimension(oldMeasuredWidth, oldMeasuredHeight);
			// For an exact width, measuring again with the original specs rebuilds the TextView
			// layout at that width after the unconstrained pass replaced it.
			if(exactWidthPending){
				exactWidthPending = false;
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

    public void setContentDimensions(ContentDimensionsListener konyWidgetContentDimensions) {
        this.contentDimensions = konyWidgetContentDimensions;
    }

    public void setAccessibilityEnabled(boolean enabled) {
		this.accessibilityEnabled = enabled;
	}

	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
        // When the global accessibility config is off, actions pass through. When it is on, only
        // labels with accessibilityEnabled handle them, and the others return false.
        if(!AccessibilityConfig.enabled){
            return super.performAccessibilityAction(action, arguments);
        } else if(accessibilityEnabled) {
            return super.performAccessibilityAction(action, arguments);
        } else {
			return false;
		}
	}

}
