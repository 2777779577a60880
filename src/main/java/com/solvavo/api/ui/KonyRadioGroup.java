/*
 * Builds a radio-button group whose buttons each wrap one key/value DataObject, and hosts it
 * inside its own LinearLayout container, which callers obtain through getViewObject and attach
 * once through applyLayout. Each addRadioButton call creates a RadioButton and tags it with its
 * DataObject, so the shared check listener, getSelectedObject and the skin methods can map a
 * button back to its item. Off-focus and on-focus skins set fonts and backgrounds, and the check
 * listener swaps between them on every check change. Padding combines caller padding, each
 * button's own default padding and the widest skin border, and determinePadding can scale it by a
 * percentage.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.automation.util.KonyAutomationUtil;

import java.util.ArrayList;

public class KonyRadioGroup extends RadioGroup implements IKonyFlexWidgetPaddingSupport {
	public static final String TAG = "KonyRadioGroup";
	/**
	 * Items in insertion order; each radioButton is null until addRadioButton creates it.
	 */
	public ArrayList<DataObject> dataObjects;
	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams selfParams = null;
	private KonySkin offFocusSkin = null;
	private KonySkin onFocusSkin = null;
	private Drawable onFocusBackground = null;
	/**
	 * The margin, padding and extraPadding arrays are ordered left, top, right, bottom, matching
	 * the PADDING_*_INDEX constants.
	 */
	private int[] margins = {0, 0, 0, 0};
	private int[] padding = {0, 0, 0, 0};
	/**
	 * Holds the default padding of the most recently added button and is refreshed on each
	 * applyItemPadding call.
	 */
	private int[] extraPadding = {0, 0, 0, 0};
	private LinearLayout container = null;
	private Context context;
	private float focusBorderPercentUnused = 0.0f;
	private DataObject pendingObject = null;
	/**
	 * A value of -1 means not yet computed; the first addRadioButton fills it from maxFocusBorder
	 * and then keeps it, so skins set later do not change it.
	 */
	private int focusBorderWidth = -1;
	private int leftPadding;
	private int rightPadding;
	private int bottomPadding;
	private int topPadding;
	public boolean applied = false;
	private Drawable tickedImage;
	private Drawable untickedImage;
	private int orientation;
	private boolean hExpand;
	private int focusPercent;
	private boolean paddingInPixels = false;
	public KonyBlur blur = null;
	public RaiseMotionEvent motionEventRaiser;
	public static final int KONY_WIDGET_POS_TOP_LEFT	= Gravity.TOP | Gravity.LEFT;
	public static final int KONY_WIDGET_POS_TOP_CENTER	= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public static final int KONY_WIDGET_POS_TOP_RIGHT	= Gravity.TOP | Gravity.RIGHT;
	public static final int KONY_WIDGET_POS_MIDDLE_LEFT	= Gravity.CENTER | Gravity.LEFT;
	public static final int KONY_WIDGET_POS_MIDDLE_CENTER	= Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
	public static final int KONY_WIDGET_POS_MIDDLE_RIGHT	= Gravity.CENTER | Gravity.RIGHT;
	public static final int KONY_WIDGET_POS_BOTTOM_LEFT	= Gravity.BOTTOM | Gravity.LEFT;
	public static final int KONY_WIDGET_POS_BOTTOM_CENTER 	= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public static final int KONY_WIDGET_POS_BOTTOM_RIGHT	= Gravity.BOTTOM | Gravity.RIGHT;

	// force initialization of a runtime support class
	static {
		try {
			// A missing class is caught and ignored, so class loading carries on either way.
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}

	/**
	 * The outline is forwarded to every button rather than set on the group itself.
	 */
	@Override
	public void setOutlineProvider(ViewOutlineProvider provider)
	{
		int len = dataObjects.size();
		for (int i = 0; i < len; i++) {
			RadioButton indiRdioButn = dataObjects.get(i).radioButton;
			indiRdioButn.setOutlineProvider(provider);
		}
	}

	/**
	 * The elevation is forwarded to each button, so every button casts its own shadow.
	 */
	@Override
	public void setElevation(float value)
	{
		int len = dataObjects.size();
		for (int i = 0; i < len; i++) {
			RadioButton indiRdioButn = dataObjects.get(i).radioButton;
			indiRdioButn.setElevation(value);
		}
	}
	
	private CompoundButton.OnCheckedChangeListener checkListener = new  CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// The tag is always a DataObject because addRadioButton sets it before attaching this
			// listener.
			DataObject object = (DataObject)button.getTag();
			
			if(isChecked) {
				applyOnFocusSkin(object.radioButton);
			} else {
				applyOffFocusSkin(object.radioButton);
			}	
		}
	};
	public KonyRadioGroup(Context context) {
		super(context);
		this.context = context;
		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		selfParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dataObjects = new ArrayList<DataObject>();
	}
	
	public class DataObject {
		public String key;
		public String value;
		public RadioButton radioButton;
		public String accText = "";
		public Drawable background = null;
		
		public DataObject(String key, String value) {
			this.key = key;
			this.value = value;
		}
		public RadioButton getRadioButtonWidget(){
			return radioButton;
		}
		public void setAccessibilityText(String text){
			accText = text;
		}
		@Override
		public String toString() {
			return value.toString();
		}
	}

	/**
	 * Applies the on-focus skin's fonts and its shared background drawable, and does nothing when
	 * no on-focus skin is set.
	 */
	public void applyOnFocusSkin(final TextView view) {

		if(onFocusSkin != null) {
			onFocusSkin.applySkin(view);
			view.setBackgroundDrawable(onFocusBackground);
		}
	}

	/**
	 * Restores the item's own off-focus background from the view's DataObject tag, so a view with
	 * no tag keeps its current background.
	 */
	public void applyOffFocusSkin(final TextView view) {
		if(offFocusSkin != null) {
			offFocusSkin.applySkin(view);
			DataObject obj = (DataObject)view.getTag();
			if(obj != null) {
				view.setBackgroundDrawable(obj.background);
				
			}
		}
	}

	/**
	 * Adds up caller padding, the button's default padding and the border width on each side; for
	 * example, left padding 5, default 10 and border 2 give 17.
	 */
	private void applyItemPadding(DataObject dataObject, int focusWidth) {
		if (dataObject != null) {
			extraPadding[ PADDING_LEFT_INDEX ] = leftPadding;
			extraPadding[ PADDING_RIGHT_INDEX ] = rightPadding;
			extraPadding[ PADDING_BOTTTOM_INDEX ] = bottomPadding;
			extraPadding[ PADDING_TOP_INDEX ] = topPadding;
			int finalPadding[] = { padding[PADDING_LEFT_INDEX] + extraPadding[PADDING_LEFT_INDEX] + focusWidth,
								   padding[PADDING_TOP_INDEX] + extraPadding[PADDING_TOP_INDEX] + focusWidth,
								   padding[PADDING_RIGHT_INDEX] + extraPadding[PADDING_RIGHT_INDEX] + focusWidth,
								   padding[PADDING_BOTTTOM_INDEX] + extraPadding[PADDING_BOTTTOM_INDEX] + focusWidth };
			dataObject.radioButton.setPadding(finalPadding[0], finalPadding[1], finalPadding[2], finalPadding[3]);
		}
	}

	/**
	 * Returns the wider of the two skin border widths, treating a negative off-focus width as 0;
	 * for example, off 2 and on 4 give 4.
	 */
	public int maxFocusBorder() {
		int focusWidth = 0;
		if(offFocusSkin != null) {
			focusWidth = offFocusSkin.getBorderWidth();
			if(focusWidth < 0) {
				focusWidth = 0;
			}
		}
		
		if(onFocusSkin != null) {
			int focusSkinWidth = onFocusSkin.getBorderWidth();
			if(focusSkinWidth >= focusWidth) {
				focusWidth = focusSkinWidth;
			}
		}
		return focusWidth;
	}

	/**
	 * Skins should be set before the first call, because the border width used for padding is
	 * fixed at that point.
	 */
	public void addRadioButton(DataObject object) {
		if (focusBorderWidth == -1) {
			focusBorderWidth = maxFocusBorder();
		}
		
		dataObjects.add(object);
		object.radioButton = new RadioButton(context);
		object.radioButton.setText(object.value);
		//record the button's default padding
		leftPadding = object.radioButton.getPaddingLeft();
		rightPadding = object.radioButton.getPaddingRight();
		bottomPadding = object.radioButton.getPaddingBottom();
		topPadding = object.radioButton.getPaddingTop();

		if(object.accText != null)
			object.radioButton.setContentDescription(object.accText);
		else {
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				object.radioButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		}
		
		if(offFocusSkin != null) {
			// Each item gets its own background drawable, which applyOffFocusSkin restores when
			// the item is unchecked.
			object.background = offFocusSkin.generateCustomDrawable();
		} 
		
		// The tag must be set before the listener and before applyOffFocusSkin, since both read it
		// back.
		object.radioButton.setTag(object);
		object.radioButton.setOnCheckedChangeListener(checkListener);
		
		//apply the default radio button images when set
		if(tickedImage != null || untickedImage != null){
			object.radioButton.setButtonDrawable(getTickedOrUnTickedImage());
		}
		applyOffFocusSkin(object.radioButton);
		applyItemPadding(object, focusBorderWidth);

		// When expanding in a horizontal group, width 0 with weight 1 splits the width equally
		// among the buttons; a vertical group gives each button full width.
		if (hExpand) {
			if (orientation == HORIZONTAL) {
				addView(object.radioButton, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			} else {
				addView(object.radioButton, new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		} else {
			addView(object.radioButton, new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * When nothing is checked, the lookup finds no view and null is returned.
	 */
	public DataObject getSelectedObject() {
		int id = getCheckedRadioButtonId();
		View view = findViewById(id);
		if(view == null) {
			return null;
		} else {
			return (DataObject)view.getTag();
		}
	}

	public void setViewEnabled(boolean enabled) {
		for(int i = 0; i < dataObjects.size(); i++) {
			DataObject object = dataObjects.get(i);
			object.radioButton.setEnabled(enabled);
		}
	}
	public ArrayList<DataObject> getDataAdapter() {
		return dataObjects;
	}

	public void setAlign(int align) {
		containerParams.gravity = align;
		container.setGravity(align);
	}
	
	/**
	 * In a horizontal group the width is split evenly, for example 300 across 3 buttons gives 100
	 * each; in a vertical group each button gets the full width, and with no buttons nothing is
	 * divided.
	 */
	public void setWidth(int width)	{
		containerParams.width = width;
		int widthPerButton = width;
		int buttonCount = dataObjects.size();
		int ori = getOrientation();
		if(ori == HORIZONTAL) {
			for(int i = 0; i < buttonCount; i++) {
				DataObject object = dataObjects.get(i);
				object.radioButton.setWidth(widthPerButton/buttonCount);
			}
		} else {
			for(int i = 0; i < buttonCount; i++) {
				DataObject object = dataObjects.get(i);
				object.radioButton.setWidth(widthPerButton);
			}
		}
	}

	/**
	 * Mirrors setWidth: a vertical group splits the height, for example 120 across 4 buttons gives
	 * 30 each, while a horizontal group gives each button the full height.
	 */
	public void setHeight(int height)
	{
		containerParams.height = height;
		int heightPerButton = height;
		int buttonCount = dataObjects.size();
		int ori = getOrientation();
		if(ori == VERTICAL) {
			for(int i = 0; i < buttonCount; i++) {
				DataObject object = dataObjects.get(i);
				object.radioButton.setHeight(heightPerButton/buttonCount);
			}
		} else {
			for(int i = 0; i < buttonCount; i++) {
				DataObject object = dataObjects.get(i);
				object.radioButton.setHeight(heightPerButton);
			}
		}
	}

	/**
	 * The flag also changes how later addRadioButton calls size their buttons, but it does not
	 * touch buttons already added.
	 */
	public void setHExpand(boolean hExpand) {
		selfParams.width = hExpand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		containerParams.width = hExpand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		this.hExpand = hExpand;
	}

	public void setVExpand(boolean vExpand) {
		selfParams.height = vExpand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	public void setWeight(float weight) {
		containerParams.width =  0;
		containerParams.weight = weight;
	}

	/**
	 * The orientation is cached so addRadioButton can read it when choosing layout params.
	 */
	@Override
	public void setOrientation(int orientation)	{
		this.orientation = orientation;
		super.setOrientation(orientation);
	}

	/**
	 * A null hint hides the group from accessibility and makes it non-focusable; before Jelly Bean
	 * only the description is cleared.
	 */
	public void setAccessibilityHint(String hint)	{
		if(hint != null)	{
			this.setContentDescription(hint);
			this.setFocusable(true);
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}

		}	else	{
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else	{
				this.setContentDescription("");
			}
			this.setFocusable(false);
		}
	}


	/**
	 * Setting the skins again rebuilds the on-focus background drawable before the skins are
	 * reapplied.
	 */
	public void handleOrienationChange() {
		if(offFocusSkin != null) {
			setOffFocusSkin(offFocusSkin);
		}

		if(onFocusSkin != null) {
			setOnFocusSkin(onFocusSkin);
		}

		applySkin(this.isFocused());
	}

	public void applySkin(TextView view, KonySkin skin) {
		if(skin != null) {
			view.setTypeface(skin.getFontWeight(), skin.getFontStyle());
			view.setTextColor(skin.getFontColor());
			view.setTextSize(skin.getFontSize());
		}
	}
	
	/**
	 * The applied flag keeps the group from being added to its container twice.
	 */
	public void applyLayout() {
		
		if(applied){
			return;
		}
		container.setLayoutParams(containerParams);
		container.addView(this, selfParams);
		applied = true;
	}
	
	public View getViewObject() {
		return (View)container;
	}

	/**
	 * A null key clears any check; otherwise the first item with a matching key is checked,
	 * RadioGroup unchecks the rest, and an unknown key leaves the selection unchanged.
	 */
	public void setSelectedItem(String selectedItemKey){
		if( selectedItemKey == null){
			if(getCheckedRadioButtonId() != -1)
				clearCheck();
		return;
		}
		for (int i = 0; i < dataObjects.size(); i++) {
			DataObject obj = dataObjects.get(i);
			if (obj.key.equals(selectedItemKey)) {
				obj.radioButton.setChecked(true);
				break;
			}
		}
	}
	
	public KonySkin getOnFocusSkin() {
		return onFocusSkin;
	}

	public KonySkin getOffFocusSkin() {
		return offFocusSkin;
	}

	@Override
	public void setOffFocusSkin(KonySkin skin) {
		offFocusSkin = skin;
	}

	/**
	 * The on-focus background is generated here once and shared by whichever button is checked.
	 */
	@Override
	public void setOnFocusSkin(KonySkin skin) {
		onFocusSkin = skin;
		onFocusBackground = onFocusSkin.generateCustomDrawable(); 
	}

	@Override
	public void applySkin() {
		applySkin(isFocused());
	}

	/**
	 * When unfocused, every item's background is rebuilt and the off-focus skin is applied to all
	 * but the selected button; when focused, only the selected button gets the on-focus skin.
	 */
	public void applySkin(boolean focused) {
		if(!focused) {
			final int objectSize = dataObjects.size();
			for(int i = 0; i < objectSize; i++) {
				final DataObject object = dataObjects.get(i);
				if(object != null) {					
					if (offFocusSkin != null)
						object.background = offFocusSkin.generateCustomDrawable();						
					else
						object.background = null;						
					DataObject selObj = getSelectedObject();					
					if(selObj==null || selObj.radioButton != object.radioButton){
						applyOffFocusSkin(object.radioButton);
					}					
				}
			}
		} else {
			DataObject object = getSelectedObject();
			if(object != null) {
				applyOnFocusSkin(object.radioButton);
			}
		}	
	}
	
	/**
	 * Drops item backgrounds, removes all buttons and data, detaches drawable callbacks, releases
	 * the touch listener and removes any blur.
	 */
	public void cleanup() {
		if(dataObjects != null) {
			final int objectSize = dataObjects.size();
			for(int i = 0; i < objectSize; i++) {
				final DataObject object = dataObjects.get(i);
				if(object != null) {
					object.background = null;
				}
			}
		}
		clearData();
		if (untickedImage !=null) {
			untickedImage.setCallback(null);
			KonySkin.cleanDrawable(untickedImage);
		}
		if (tickedImage !=null) {
			tickedImage.setCallback(null);
			KonySkin.cleanDrawable(tickedImage);
		}
		
		if (onFocusBackground !=null){
			onFocusBackground.setCallback(null);
			KonySkin.cleanDrawable(onFocusBackground);
		}
		motionEventRaiser = null;
		removeBlurOnWidget();
	}
	
	public void clearData() {
		removeAllViews();
		dataObjects.clear();
		pendingObject = null;
	}
	
	private static  final int PADDING_LEFT_INDEX 	= 0;
	private static final int PADDING_TOP_INDEX 		= 1;
	private static final int PADDING_RIGHT_INDEX 	= 2;
	private static final int PADDING_BOTTTOM_INDEX 	= 3;

	/**
	 * Sets the same padding on every child view; the array must hold at least four values in left,
	 * top, right, bottom order.
	 */
	public void applyPadding(int[] padding) {
		int radioButtonCount = getChildCount();
		for (int i = 0; i < radioButtonCount; i++) {
			View view = getChildAt(i);
			view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
	}

	/**
	 * Copies the first four values and reapplies padding to existing buttons using the current
	 * skin border width.
	 */
	public void setPadding(int[] padding) {
		for (int i = 0; i < 4; i++) {
			this.padding[i] = padding[i];
		}
		int radioButtonCount = dataObjects.size();
		if (radioButtonCount > 0) {
			int borderWidth = maxFocusBorder();
			for (int i = 0; i < radioButtonCount; i++) {
				applyItemPadding(dataObjects.get(i), borderWidth);
			}
		}
	}

	/**
	 * Margins are applied to the outer container, not to the group itself.
	 */
	public void setMargins(int[] margins) {
		for (int i = 0; i < 4; i++) {
			this.margins[i] = margins[i];
		}
		KonyWidgetUtils.applyMargins(this.margins, container, containerParams);
	}

	@Override
	public void setIsPaddingInPixels(boolean enable) {
		paddingInPixels = enable;
		
	}

	@Override
	public boolean isPaddingInPixels() {
		return paddingInPixels;
	}
	
	/**
	 * A String is resolved as an image name; any other object is converted through
	 * getImageObjectDrawable.
	 */
	public void setTickedImage(Object imageName){
		this.tickedImage = imageName instanceof String ? KonySkin.getImageDrawable((String)imageName) : KonySkin.getImageObjectDrawable(imageName);
	}
	
	public void setUnTickedImage(Object imageName){
		this.untickedImage = imageName instanceof String ? KonySkin.getImageDrawable((String)imageName) : KonySkin.getImageObjectDrawable(imageName);
	}

	/**
	 * Each call builds new drawables from the constant states, so buttons do not share drawable
	 * state; an image that was never set leaves its state empty.
	 */
	public Drawable getTickedOrUnTickedImage(){
		StateListDrawable drawables = new StateListDrawable();
		drawables.addState(new int[] {android.R.attr.state_checked },
				tickedImage != null ? tickedImage.getConstantState().newDrawable() : tickedImage);
		drawables.addState(new int[] {-android.R.attr.state_checked },
				untickedImage != null ? untickedImage.getConstantState().newDrawable() : untickedImage);
		return drawables;
	}

	@Override
	public String getKonyWidgetType() {
		return TAG;
	}

	/**
	 * Scales caller padding by the percentage, then adds the border width and default padding; for
	 * example, padding 20 at 50 percent with border 2 and default 10 gives 22.
	 */
	@Override
	public void determinePadding(int percent) {
		focusPercent = percent;

		int computedPadding[] = {0, 0, 0, 0};
		computedPadding[PADDING_LEFT_INDEX] = padding[PADDING_LEFT_INDEX] * focusPercent/100;
		computedPadding[PADDING_TOP_INDEX] = padding[PADDING_TOP_INDEX] * focusPercent/100;
		computedPadding[PADDING_RIGHT_INDEX] = padding[PADDING_RIGHT_INDEX] * focusPercent/100;
		computedPadding[PADDING_BOTTTOM_INDEX] = padding[PADDING_BOTTTOM_INDEX] * focusPercent/100;

		computedPadding[PADDING_LEFT_INDEX] += focusBorderWidth + extraPadding[PADDING_LEFT_INDEX];
		computedPadding[PADDING_TOP_INDEX] += focusBorderWidth + extraPadding[PADDING_TOP_INDEX];
		computedPadding[PADDING_RIGHT_INDEX] += focusBorderWidth + extraPadding[PADDING_RIGHT_INDEX];
		computedPadding[PADDING_BOTTTOM_INDEX] += focusBorderWidth + extraPadding[PADDING_BOTTTOM_INDEX];

		applyPadding(computedPadding);
	}

	@Override
	public void determinePadding() {
		determinePadding(focusPercent);
	}

	/**
	 * Returning true takes the touch away from the buttons while an automation path mode is
	 * active; otherwise the event is passed to the listener and then handled as usual.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(KonyAutomationUtil.checkAutomationWidgetPathModes()) {
			//Swallow touches while an automation widget path mode is active
			return true;
		}

		if (motionEventRaiser != null) {
			motionEventRaiser.raiseEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setRaiseMotionEventListener(RaiseMotionEvent raise) {
		motionEventRaiser = raise;
	}

	public void setBlurOnWidget(float p1, float p2)	{
		if (blur == null) {
			blur = new KonyBlur();
		}
		// The second parameter is truncated to an int before it is passed to the blur.
		blur.addBlurBehind(this, p1, (int)p2);
	}
	
	public void removeBlurOnWidget() {
		if (blur != null) {
			blur.removeBlurFromParent();
			blur = null;
		}
	}

	/**
	 * The blur's drawn flag is cleared after every draw pass of the group.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (blur != null) {
			blur.clearDrawnFlag();
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if(blur != null) {
			blur.layoutBlur(left, top, right, bottom);
		}
		
	}
	
	/**
	 * Only the container is toggled, and hiding it uses GONE, so it takes no layout space.
	 */
	public void setVisible(boolean visible)	{
		container.setVisibility( visible ? View.VISIBLE : View.GONE );
	}
	public void setWidgetVisibility(int visibility){
		setVisibility(visibility);
		container.setVisibility(visibility);
	}	
}
