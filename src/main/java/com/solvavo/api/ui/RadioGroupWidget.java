/*
 * Builds one RadioButton per RadioItem added through addItem, keeps the items in a list, and
 * styles the buttons from two skins. Unchecked buttons get the off-focus skin with their own
 * background drawable, and the checked button gets the on-focus skin with one shared drawable. A
 * check-change listener swaps these styles as selection moves. The group can be wrapped in an
 * outer LinearLayout through attachToContainer, whose layout params the width, height, weight and
 * gravity setters change. Skins and check images are read when each button is built, so they must
 * be set before addItem to affect that button.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

import app.bridge.EventListener;
import app.bridge.Gestures;
import app.bridge.LayoutUtil;
import app.bridge.FlexWidgetPaddingSupport;

public class RadioGroupWidget extends RadioGroup implements FlexWidgetPaddingSupport {

	/**
	 * Kept in the order of addItem; clearItems empties it together with the child views, so both
	 * stay in step.
	 */
	ArrayList <RadioItem> items;
	private LinearLayout container = null;
	private android.content.Context context;
	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams itemParams = null;
	private Skin defaultStyle = null;
	private Skin focusedStyle = null;
	/**
	 * Built once per setOnFocusSkin2 call and shared by every button that shows the focused style.
	 */
	private Drawable focusedDrawable = null;
	/**
	 * margins, padding and itemPadding each hold left, top, right, bottom, in that index order.
	 */
	private int[] margins = new int[]{0,0,0,0};
	private int[] padding = new int[]{0,0,0,0};
	private int[] itemPadding = new int[]{0,0,0,0};
	BlurEffect blurEffect = null;
	/**
	 * -1 means not yet measured; the first addItem fills it from getMaxBorderWidth and later skin
	 * changes do not update it.
	 */
	private int borderWidth = -1;
	private Drawable checkedDrawable;
	private Drawable uncheckedDrawable;
	/**
	 * Default RadioButton padding taken from the most recently created button, before any skin is
	 * applied.
	 */
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	private int orientation;
	private boolean fillWidth;
	/**
	 * Reads the RadioItem from the button tag, which addItem sets before attaching this listener,
	 * and applies the focused style on check or the default style on uncheck.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			RadioGroupWidget.RadioItem rI;
			rI = (RadioGroupWidget.RadioItem)buttonView.getTag();

			if (isChecked)
			{
				//checked
				applyFocusedStyle(rI.button);
			}
			else
			{
				//unchecked
				applyDefaultStyle(rI.button);
			}
		}
	};

	/**
	 * Guards attachToContainer so this group is added to the container at most once.
	 */
	boolean attached = false;

	public RadioGroupWidget(android.content.Context context) {
		super(context);
		this.context = context;
		container = new LinearLayout(context);
		// containerParams place the wrapper in its own parent, and itemParams place this group
		// inside the wrapper.
		containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		items = new ArrayList <RadioGroupWidget.RadioItem>();

	}

	@Override
	public void setOnFocusSkin2(Skin v)
	{
		this.focusedStyle = v;
		// The skin must be non-null, because its background drawable is built here.
		focusedDrawable = v.createBackgroundDrawable();
	}

	@Override
	public void setOffFocusSkin2(Skin v)
	{
		this.defaultStyle = v;
	}

	/**
	 * Copies exactly four values, so vals needs at least four entries.
	 */
	public void setMargins(int[] vals)
	{
		for (int i = 0 ; i < 4 ; i++)
		{
			margins[i] = vals[i];
		}

		LayoutUtil.applyMargins(margins, container, containerParams);
	}

	/**
	 * Stores the group padding and reapplies it to existing buttons; buttons added later pick it
	 * up in addItem.
	 */
	public void setPadding(int[]vals)
	{
		for (int i = 0 ; i < 4 ; i++)
		{
			padding[i] = vals[i];
		}
		int chCount = 	items.size();
		if (chCount > 0)
		{
			// Uses the current skins rather than the cached borderWidth.
			int maxBorder = getMaxBorderWidth();
			for (int i = 0 ; i< chCount ; i++)
			{
				applyItemPadding(items.get(i), maxBorder);	
			}
		}
	}

	public void applyFocusedStyle(TextView rb)
	{
		if (focusedStyle != null)
		{
			focusedStyle.applyToTextView(rb);
			
			rb.setBackgroundDrawable(focusedDrawable);
		}
	}

	/**
	 * With nothing checked the id is View.NO_ID, findViewById returns null, and so does this
	 * method.
	 */
	public RadioItem getCheckedItem()
	{
		int checkedId = getCheckedRadioButtonId();
		View v = findViewById(checkedId);
		if (v != null)
		{
			RadioGroupWidget.RadioItem rI = (RadioItem) v.getTag();
			return rI;
		}
		else
		{
			return null;
		}
	}

	public void applyDefaultStyle(TextView rb)
	{
		if (defaultStyle != null)
		{
			defaultStyle.applyToTextView(rb);
			// Restores the item's own background; a button without a RadioItem tag gets only the
			// text style.
			RadioItem rItem = (RadioItem)rb.getTag();
			if (rItem != null)
			{
				rb.setBackgroundDrawable(rItem.itemDrawable);	
			}
		}
	}

	/**
	 * Takes the larger border width of the two skins, with a floor of 0: default 2 and focused 3
	 * give 3, and no skins give 0.
	 */
	public int getMaxBorderWidth()
	{
		int rVal = 0;
		if (defaultStyle != null)
		{
			int w = defaultStyle.getBorderWidth();
			if (w >= rVal)
			{
				rVal = w;
			}
		}

		if (focusedStyle != null)
		{
			int w = focusedStyle.getBorderWidth();
			if (w >= rVal)
			{
				rVal = w;
			}
		}

		return rVal;
	}

	public class RadioItem {

		public String display;

		public String key;

		/**
		 * Created by addItem; null until then.
		 */
		RadioButton button;

		/**
		 * Non-null by default, so addItem sets this text as the content description unless it was
		 * set to null.
		 */
		public String accessibilityText = "";

		/**
		 * Per-item background from the off-focus skin, rebuilt by updateItemStyles.
		 */
		Drawable itemDrawable = null;
		public RadioItem(String key, String disp)
		{
			this.key = key;
			this.display = disp;

		}

		public void setAccessibilityText(String text) {
			accessibilityText = text;
		}

		@Override
		public String toString()
		{
			// display must be non-null here.
			return this.display.toString();
		}

		public RadioButton getButton() {
			return button;
		}

	}

	/**
	 * Each side is the button's default padding plus group padding plus border; for example, left
	 * 8 plus padding 4 plus border 2 gives 14.
	 */
	private void applyItemPadding(RadioItem rI, int border)
	{
		if (rI != null)
		{
			itemPadding[0] = paddingLeft;
			itemPadding[2] = paddingRight;
			itemPadding[1] = paddingTop;
			itemPadding[3] = paddingBottom;
			rI.button.setPadding(itemPadding[0] + padding[0] + border, itemPadding[1] + padding[1] + border, itemPadding[2] + padding[2] + border, itemPadding[3] + padding[3] + border);
		}
	}

	public void addItem(RadioItem rI)
	{
		if (borderWidth == -1)
			borderWidth = getMaxBorderWidth();

		// The item is listed before its button exists; the button is built and styled below.
		items.add(rI);

		rI.button = new RadioButton(context);

		rI.button.setText(rI.display);
		// Captured before any skin is applied, so applyItemPadding starts from the platform
		// default padding.
		paddingLeft = rI.button.getPaddingLeft();
		paddingRight = rI.button.getPaddingRight();
		paddingBottom = rI.button.getPaddingBottom();
		paddingTop = rI.button.getPaddingTop();

		String accText = rI.accessibilityText;
		// A null text instead makes the button unimportant for accessibility on API 16 and above.
		if (accText != null) {
			rI.button.setContentDescription(accText);
		} else if (KonyMain.apiLevel >= 16) {
			rI.button.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

		if (defaultStyle != null)
			rI.itemDrawable = defaultStyle.createBackgroundDrawable();

		// The tag must be in place before the listener and applyDefaultStyle run, since both read
		// it.
		rI.button.setTag(rI);

		rI.button.setOnCheckedChangeListener(checkChangeListener);
		// A custom check image is used only if at least one image is set, and each button gets its
		// own StateListDrawable.
		if (checkedDrawable != null || uncheckedDrawable != null) {
			rI.button.setButtonDrawable(createCheckDrawable());
		}

		applyDefaultStyle(rI.button);
		applyItemPadding(rI, borderWidth);

		// When filling width horizontally, width 0 with weight 1 splits the row equally;
		// vertically each button matches the parent width.
		if (fillWidth) {
			if (orientation == HORIZONTAL) {
				addView(rI.button,new RadioGroup.LayoutParams(0,LayoutParams.WRAP_CONTENT, 1));
			} else {
				addView(rI.button,new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			}
		} else {
			addView(rI.button,new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		}

	}

	@Override
	public void setOrientation(int orientation) {
		// Cached so addItem can choose item layout params without querying the group.
		this.orientation = orientation;
		super.setOrientation(orientation);
	}

	public void clearItems()
	{
		// Leaves the skins, check images and cached borderWidth untouched.
		this.removeAllViews();
		items.clear();
	}

	@Override
	public void applySkin2() {
		updateItemStyles(isFocused());
	}

	/**
	 * When unfocused, rebuilds every item's drawable and restyles each unchecked item, leaving the
	 * checked one focused; when focused, only the checked item is restyled.
	 */
	public void updateItemStyles(boolean focused)
	{
		if (!focused)
		{
			int cnt = items.size();
			for (int i = 0 ;i < cnt ; i++ )
			{
				RadioItem item = items.get(i);
				if (item != null)
				{
					if (defaultStyle != null)
					item.itemDrawable = defaultStyle.createBackgroundDrawable();
					else
						item.itemDrawable = null;
					RadioItem rI = getCheckedItem();
					if (rI == null || rI.button != item.button)
						applyDefaultStyle(item.button);
				}
			}
		}
		else
		{
			RadioItem rI = getCheckedItem();
			if (rI != null)
				applyFocusedStyle(rI.button);
		}
	}

	/**
	 * A null key clears the selection; otherwise the first item with an equal key is checked, and
	 * RadioGroup unchecks the rest, which fires the listener. No match leaves the selection as it
	 * is. Item keys must be non-null.
	 */
	public void checkItemByKey(String key)
	{
		if (key == null)
		{
			if (getCheckedRadioButtonId() != -1)
				this.clearCheck();	
			return;
		}
		
		for (int i=0;i<items.size();i++)
		{
			RadioItem rI = items.get(i);
			if (rI.key.equals(key))
			{
				rI.button.setChecked(true);
				break;
			}
		}
	}

	public void setItemsEnabled(boolean b)
	{
		for (int i = 0 ; i < items.size() ; i++)
		{
			items.get(i).button.setEnabled(b);
		}
	}

	/**
	 * Hides or shows both the group and its wrapper.
	 */
	public void setContainerVisibility(int flag)
	{
		this.setVisibility(flag);
		container.setVisibility(flag);
	}

	/**
	 * Width 0 with a weight shares out the wrapper's parent space; it takes effect on the next
	 * layout of the wrapper.
	 */
	public void setItemWeight(float weight)
	{
	this.containerParams.width = 0;
	this.containerParams.weight = weight;
	}

	public void setItemGravity(int gravity)
	{
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	/**
	 * Existing buttons keep their params, while buttons added later use fillWidth.
	 */
	public void setFillWidth(boolean val)
	{
		this.itemParams.width = (val) ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		this.containerParams.width = (val) ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		fillWidth = val;
	}
	
	public void setFillHeight(boolean val)
	{
		this.itemParams.height = (val) ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	public void applyContainerParams()
	{
		container.setLayoutParams(containerParams);
	}

	/**
	 * After this, getContainer returns the view to add to a parent, not this group.
	 */
	public void attachToContainer()
	{
		if (attached)
			return;

		container.setLayoutParams(containerParams);
		container.addView(this,itemParams);

		attached = true;
	}

	public View getContainer() {
		return container;
	}
	
	// Builds a button drawable switching between the checked and unchecked images
	public Drawable createCheckDrawable()
	{
		StateListDrawable drawable = new StateListDrawable();
		int stateChecked = android.R.attr.state_checked;
		// Cloned through the constant state so each button keeps its own drawable state; a missing
		// image stays null for its state.
		Drawable clonedCheck = checkedDrawable;
		if (checkedDrawable != null)
			clonedCheck = checkedDrawable.getConstantState().newDrawable();	
		drawable.addState(new int[]{stateChecked}, clonedCheck);
		Drawable clonedUncheck = uncheckedDrawable;
		if (uncheckedDrawable != null)
			clonedUncheck = uncheckedDrawable.getConstantState().newDrawable();
		// The negated attribute matches the unchecked state.
		drawable.addState(new int[]{-stateChecked}, clonedUncheck);
		return drawable;
	}

	/**
	 * Drops per-item drawables, removes all items, releases the shared drawables, and clears the
	 * listener and blur.
	 */
	public void releaseResources()
	{
		
		if (items != null)
		{
			int size = items.size();
			for (int i = 0 ; i < size ; i++)
			{
				RadioItem rI = items.get(i);
				if (rI != null)
				{
					if (rI.itemDrawable != null)
					{
						rI.itemDrawable = null;
					}	
				}
			}
		}
		
		clearItems();
		if (uncheckedDrawable != null)
		{
			uncheckedDrawable.setCallback(null);
			Skin.releaseDrawable(uncheckedDrawable);
		}
		if (checkedDrawable != null)
		{
			checkedDrawable.setCallback(null);
			Skin.releaseDrawable(checkedDrawable);
		}
		
		if (focusedDrawable != null)
		{
			focusedDrawable.setCallback(null);
			Skin.releaseDrawable(focusedDrawable);
		}
		eventListener = null;
		clearBlur();
	}

	
	/**
	 * A String is loaded as a drawable resource and any other value is converted; this only
	 * affects buttons added afterwards.
	 */
	public void setCheckedDrawable(Object value) {
		if(value instanceof String)
			checkedDrawable = Skin.loadDrawable((String)value);
		else
			checkedDrawable = Skin.toDrawable(value);
		
	}
	public void setUncheckedDrawable(Object value) {
		if(value instanceof String)
			uncheckedDrawable = Skin.loadDrawable((String)value);
		else
			uncheckedDrawable = Skin.toDrawable(value);
		
	}
	
	/**
	 * Re-running the setters rebuilds focusedDrawable from the current focused skin before the
	 * items are restyled.
	 */
	public void refreshStyles()
	{
		if (defaultStyle != null)
			this.setOffFocusSkin2(defaultStyle);

		if (focusedStyle != null)
			this.setOnFocusSkin2(focusedStyle);


		if (isFocused())
		{
			updateItemStyles(true);

		}
		else
		{
			updateItemStyles(false);
		}
	}

	/**
	 * In horizontal layout the width is split by integer division (301 over 3 items gives 100
	 * each); with no items neither loop runs, so nothing is divided.
	 */
	public void setItemWidth(int width)
	{
		containerParams.width = width;
		int cnt = items.size();
		if(getOrientation() == RadioGroup.HORIZONTAL){
			for (int i = 0 ;i < cnt ; i++ )
			{
				RadioItem item = items.get(i);
				item.button.setWidth(width/cnt);
			}
		}else{
			for (int i = 0 ;i < cnt ; i++ )
			{
				RadioItem item = items.get(i);
				item.button.setWidth(width);
			}
		}
	}

	/**
	 * Mirrors setItemWidth, splitting the height only in vertical layout.
	 */
	public void setItemHeight(int height)
	{
		containerParams.height = height;
		int cnt = items.size();
		if(getOrientation() == RadioGroup.VERTICAL){
			for (int i = 0 ;i < cnt ; i++ )
			{
				RadioItem item = items.get(i);
				item.button.setHeight(height/cnt);
			}
		}else{
			for (int i = 0 ;i < cnt ; i++ )
			{
				RadioItem item = items.get(i);
				item.button.setHeight(height);
			}
		}
	}

	/**
	 * A hint makes the group itself focusable and announced; null makes it unfocusable, using an
	 * empty description before API 16.
	 */
	public void setAccessibilityHint(String accessibilyHint) {
		if (accessibilyHint != null) {
			setContentDescription(accessibilyHint);
			setFocusable(true);
			if (KonyMain.apiLevel >= 16) {
				setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		} else {
			if (KonyMain.apiLevel >= 16) {
				setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				setFocusable(false);
			} else {
				setContentDescription("");
				setFocusable(false);
			}
		}
	}
	EventListener eventListener;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		if (Gestures.isGestureInProgress()) {
			return true;
		} else {
			if (eventListener != null) {
				eventListener.onTouch(motionEvent);
			}
			return super.onInterceptTouchEvent(motionEvent);	
		}
	}

	public void setEventListener(EventListener inputListener) {
		eventListener = inputListener;
	}

	/**
	 * Last width passed to onStateIndexChanged, reused by onStateReset.
	 */
	private int parentWidth;
	@Override
	public void onStateReset() {
		onStateIndexChanged(parentWidth);
	}

	@Override
	public String getWidgetType() {
		return "KonyRadioGroup";
	}

	// Padding values are percentages of the parent width; item padding and border are added on top
	@Override
	public void onStateIndexChanged(int stateWidth) {
		parentWidth = stateWidth;
		// Multiplies before dividing, so 5 percent of 400 gives 20; with border 2 and item padding
		// 8 that side becomes 30.
		int[] finalPadding = new int[]{0,0,0,0};
		finalPadding[0] = padding[0]*stateWidth/100;
		finalPadding[1] = padding[1]*stateWidth/100;
		finalPadding[2] = padding[2]*stateWidth/100;
		finalPadding[3] = padding[3]*stateWidth/100;
		finalPadding[0] += borderWidth + itemPadding[0];
		finalPadding[1] += borderWidth + itemPadding[1];
		finalPadding[2] += borderWidth + itemPadding[2];
		finalPadding[3] += borderWidth + itemPadding[3];
		applyPaddingToChildren(finalPadding);
	}

	public void applyPaddingToChildren(int[] finalPadding)
	{
		// Applies to every child view, not only the buttons listed in items.
		for (int i = 0 ;i < this.getChildCount() ; i++)
		{
			View child = this.getChildAt(i);
			child.setPadding(finalPadding[0], finalPadding[1], finalPadding[2], finalPadding[3]);
		}
	}

	private boolean inPixels = false;
	@Override
	public void onStateToggled(boolean isPixels) {
		inPixels = isPixels;
		
	}

	@Override
	public boolean isStateActive() {
		return inPixels;
	}
	
	/**
	 * Applies elevation to each button instead of the group.
	 */
	@Override
	public void setElevation(float elevation) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			items.get(i).button.setElevation(elevation);
		}
	}
	
	@Override
	public void setOutlineProvider(ViewOutlineProvider outlineProvider) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			items.get(i).button.setOutlineProvider(outlineProvider);
		}
	}
	
	public ArrayList<RadioItem> getItems() {
		return items;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the blur area matched to the group's new bounds.
		if (blurEffect != null) {
			blurEffect.updateBounds(l, t, r, b);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The blur is drawn after the children, so it lies over them.
		super.dispatchDraw(canvas);
		if (blurEffect != null) {
			blurEffect.drawBlur();
		}
	}

	public void applyBlur(float blurValue, float zIndex) {
		// Created on first use and reused by later calls until clearBlur.
		if (blurEffect == null) {
			blurEffect = new BlurEffect();
		}
		blurEffect.apply(this, blurValue, (int)zIndex);
	}
		
	public void clearBlur() {
		if (blurEffect != null) {
			blurEffect.release();
			blurEffect = null;
		}
	} 
	
}
