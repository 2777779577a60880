/*
 * Shows a group of check boxes, one per DataObject, inside an outer LinearLayout container that
 * getViewObject hands to the caller, so size, margin and gravity settings go to the container's
 * layout params. addCheckButton builds each CheckBox, tags it with its DataObject, attaches the
 * checked-change and focus listeners, and applies the off-focus skin and padding. A checked box
 * shows the on-focus skin and an unchecked one the off-focus skin, and user changes are passed to
 * the CheckboxClickListener. setSelectedItem and setNoSelectedItem raise programmaticSelection so
 * their own changes don't reach that listener. Skins should be set before the first
 * addCheckButton, because the focus border width is computed then and kept in a static field that
 * every instance shares.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.automation.util.KonyAutomationUtil;

import java.util.ArrayList;

public class KonyCheckGroup extends LinearLayout implements IKonyFlexWidgetPaddingSupport{
	/**
	 * One item of the group: key is what setSelectedItem matches, value is the box text, and
	 * checkBox stays null until addCheckButton creates it.
	 */
	public class DataObject {
		public String key = null;
		public String value = null;		
		public String accText = "";
		public Drawable backgroundDrawable=null;
		public CheckBox checkBox = null;
		public DataObject(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		@Override
		public String toString() {
			// value must be non-null here, since toString is called on it directly.
			return value.toString();
		}
		public void setAccessibilityText(String accText){
			this.accText = accText;
		}
	}
	/**
	 * Called with the item's DataObject after a checked change made by the user; changes made
	 * through setSelectedItem or setNoSelectedItem don't call it.
	 */
	public interface CheckboxClickListener {
		public void onClickListener(DataObject notifyObj);
	}

	private LinearLayout.LayoutParams layoutParams = null;
	private LinearLayout.LayoutParams containerLayoutParams = null;
	private KonySkin offFocusSkin = null;
	private KonySkin onFocusSkin = null;

	private Drawable onFocusDrawable = null;
	
	private int[] margins = new int[] { 0, 0, 0, 0 };
	/**
	 * Extra padding from setPadding, in left, top, right, bottom order, added on top of each box's
	 * own padding.
	 */
	private int[] padding = new int[] { 0, 0, 0, 0 }; 
	/**
	 * Each box's own padding, recorded by applyPaddingToObject; every added box overwrites it, so
	 * it holds the values of the last box added.
	 */
	private int[] originalPadding = new int[] { 0, 0, 0, 0 };
	private int paddingPercent;
	/**
	 * -1 means not yet computed; being static, the first value computed by any instance is used by
	 * all of them.
	 */
	private static int focusBorderWidth=-1;

	private LinearLayout container = null;
	private CheckboxClickListener checkBoxListener = null;
	private Context context = null;

	private Drawable tickedImage;
	private Drawable unTickedImage;
	public static final String TAG="KonyCheckGroup";
	private boolean programmaticSelection;
	public boolean layoutApplied = false;
	public ArrayList<DataObject> dataObjects = null;
	public RaiseMotionEvent raiseMotionEvent;
	public KonyBlur blur = null; /* To store information about the blur behind the view */
	private boolean paddingInPixels = false;
	
public static final int KONY_WIDGET_POS_TOP_LEFT     = Gravity.LEFT | Gravity.TOP;
public static final int KONY_WIDGET_POS_BOTTOM_LEFT  = Gravity.LEFT | Gravity.BOTTOM;
public static final int KONY_WIDGET_POS_TOP_RIGHT    = Gravity.RIGHT | Gravity.TOP;
public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.RIGHT | Gravity.BOTTOM;
public static final int KONY_WIDGET_POS_TOP_CENTER   = Gravity.CENTER_HORIZONTAL |Gravity.TOP;
public static final int KONY_WIDGET_POS_BOTTOM_CENTER= Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM;
public static final int KONY_WIDGET_POS_MIDDLE_LEFT  = Gravity.LEFT | Gravity.CENTER_VERTICAL;
public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
public static final int KONY_WIDGET_POS_MIDDLE_CENTER= Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;


	public KonyCheckGroup(Context context) {
		super(context);
		this.context = context;
		container = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		containerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		dataObjects = new ArrayList<DataObject>();
	}
	/**
	 * Total padding per side is the box's own padding plus the requested padding plus the border
	 * width, for example left 8 + 4 + 2 = 14. The own padding is saved first so determinePadding
	 * can later rebuild from it.
	 */
	private void applyPaddingToObject(DataObject dataObject, int focusBorderWidth2){
			if(dataObject == null){
				return;
			}
			int leftPadding = (originalPadding[0] = dataObject.checkBox.getPaddingLeft()) + padding[0] + focusBorderWidth2;
			int rightPadding = (originalPadding[2] = dataObject.checkBox.getPaddingRight()) + padding[2] + focusBorderWidth2;
			int topPadding = (originalPadding[1] = dataObject.checkBox.getPaddingTop()) + padding[1] + focusBorderWidth2;
			int bottomPadding = (originalPadding[3] = dataObject.checkBox.getPaddingBottom()) + padding[3] + focusBorderWidth2;
			dataObject.checkBox.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}
	public void addCheckButton(DataObject dataObject) {

		// Computed only once, so skins set after the first add don't change the border width.
		if(focusBorderWidth==-1){
			focusBorderWidth=maxFocusBorder();
		}
		// update dataObject
		dataObjects.add(dataObject);
		// update checkbox
		dataObject.checkBox = new CheckBox(context);
		dataObject.checkBox.setText(dataObject.value);
		// accText defaults to "", so this branch runs unless it was set to null; a null hides the
		// box from accessibility on API 16 and up.
		if(dataObject.accText != null){
			dataObject.checkBox.setContentDescription(dataObject.accText);
		}else{
			if(KonyMain.mSDKVersion >= 16){
				dataObject.checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		}
		// The item's background has to exist before applyOffFocusSkin, which reads it through the
		// tag.
		if(offFocusSkin != null){
			dataObject.backgroundDrawable = offFocusSkin.generateCustomDrawable();
		}
		// The tag must be set before the listeners and applyOffFocusSkin run, because all of them
		// get the DataObject from it.
		dataObject.checkBox.setTag(dataObject);
		dataObject.checkBox.setOnCheckedChangeListener(checkedChangeListener);
		if (tickedImage != null || unTickedImage != null) {
			Drawable d = getTickedOrUnTickedImage();
			// mutate lets this box's drawable change state without affecting the drawables of the
			// other boxes.
			d = d.mutate();
			dataObject.checkBox.setButtonDrawable(d);
		}
		dataObject.checkBox.setOnFocusChangeListener(focusChangeListener);
		applyOffFocusSkin((TextView) dataObject.checkBox);
		applyPaddingToObject(dataObject,focusBorderWidth);
		addView(dataObject.checkBox);
	}

	/*
	 * This Method applies the layout for the CheckGroup; the layout is
	 * applied only once
	 */
	public void applyLayout() {
		if (layoutApplied) {
			return;
		}
		container.setLayoutParams(layoutParams);
		container.addView(this, containerLayoutParams);
		layoutApplied = true;
	}
	
	/**
	 * Applies the skin's text styling, then replaces the background with the item's own drawable;
	 * nothing changes when no off-focus skin is set.
	 */
	public void applyOffFocusSkin(TextView view) {
		if (offFocusSkin != null) {
			offFocusSkin.applySkin(view);
			DataObject dataObj = (DataObject)view.getTag();
			if(dataObj != null){
				view.setBackgroundDrawable(dataObj.backgroundDrawable);
			}
		}
	}

	/**
	 * Every box uses the same onFocusDrawable instance while it is checked or focused.
	 */
	public void applyOnFocusSkin(TextView view) {
		if (onFocusSkin != null) {
			onFocusSkin.applySkin(view);
			view.setBackgroundDrawable(onFocusDrawable);
		}
	}
	/**
	 * Sets absolute padding on every child, replacing whatever padding it had.
	 */
	public void applyPadding(int[] padding){
		for(int i=0;i<getChildCount();i++){
			getChildAt(i).setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
	}
	@Override
	public void applySkin() {
		applySkin(isFocused());
	}

	/**
	 * Only an unfocused call does anything: it creates a fresh background for each item, or null
	 * without a skin, and applies the off-focus skin again.
	 */
	public void applySkin(boolean focused) {
		if (!focused) {
			for (int i = 0, size1 = dataObjects.size(); i < size1; i++) {
				DataObject dataObj = dataObjects.get(i);
				if(dataObj != null){ 
					dataObj.backgroundDrawable = offFocusSkin!=null? offFocusSkin.generateCustomDrawable():null;
					applyOffFocusSkin((TextView) dataObj.checkBox);
				}
			}
		}
	}
	/**
	 * Removes the drawable callback and per-item backgrounds and drops the motion listener and
	 * blur; the boxes themselves stay in the group.
	 */
	public void cleanup(){
		if (onFocusDrawable != null){
			onFocusDrawable.setCallback(null);
			KonySkin.cleanDrawable(onFocusDrawable);
		}	
		if(dataObjects != null){
		for (int i = 0, size = dataObjects.size(); i < size; i++) {
			DataObject dataObj = dataObjects.get(i);
			if(dataObj!=null)
				dataObj.backgroundDrawable=null;	
		}
		}
		raiseMotionEvent = null;
		removeBlurOnWidget();
	}
	/**
	 * Removes the views and the items together, so getSelectedObjects and the size setters work on
	 * an empty list afterwards.
	 */
	public void clearData() {
		removeAllViews();
		dataObjects.clear();
	}
	@Override
	public void determinePadding(){
		determinePadding(paddingPercent);
	}
	@Override
	public void determinePadding(int dpPaddingPercent){	
		paddingPercent = dpPaddingPercent;
		int[] updatedPadding	= new int[]{0,0,0,0};
		updatedPadding[0]		= dpPaddingPercent * padding[0] / 100;
		updatedPadding[1]		= dpPaddingPercent * padding[1] / 100;
		updatedPadding[2]		= dpPaddingPercent * padding[2] / 100;
		updatedPadding[3]		= dpPaddingPercent * padding[3] / 100;
		/* Since the focus is not always covering the view due to radius rounding we always compensate for the focus border
		 * can be fixed by altering the drawable bounds for the rect drawable of the focus;
		 */
		updatedPadding[0] += originalPadding[0]+focusBorderWidth;
		updatedPadding[1] += originalPadding[1]+focusBorderWidth;
		updatedPadding[2] += originalPadding[2]+focusBorderWidth;
		updatedPadding[3] += originalPadding[3]+focusBorderWidth;
		applyPadding(updatedPadding);
	}
	/* Incrementor for blurring the child views */
	@Override
	public void dispatchDraw(Canvas canvas) {
		// The blur's drawn flag is cleared only after the children are drawn.
		super.dispatchDraw(canvas);
		if(blur != null){
			blur.clearDrawnFlag();
		}
	}
	public ArrayList<DataObject> getDataAdapter() {
		return dataObjects;
	}
	@Override
	public String getKonyWidgetType() {
		return TAG;
	}

	public KonySkin getOffFocusSkin() {
		return offFocusSkin;
	}

	public KonySkin getOnFocusSkin() {
		return onFocusSkin;
	}

	/**
	 * Returns the checked items as DataObjects in the order they were added; the array is empty
	 * when nothing is checked.
	 */
	public Object[] getSelectedObjects() {
		ArrayList<DataObject> selection = new ArrayList();
		for (int i = 0; i < dataObjects.size(); i++) {
			DataObject obj = dataObjects.get(i);
			if (obj.checkBox.isChecked()) {
				selection.add(obj);
			}
		}
		return selection.toArray();
	}
	/**
	 * Builds a new StateListDrawable for the checked and unchecked states, using the bundled on
	 * and off images for any state without a custom image.
	 */
	public Drawable getTickedOrUnTickedImage() {

		StateListDrawable states = new StateListDrawable();
		if (tickedImage != null) {
			states.addState(new int[] { android.R.attr.state_checked }, tickedImage);
		} else {
			Drawable selectedDrawable = KonyMain.getActContext().getResourceDrawable("btn_check_on.png");
			states.addState(new int[] { android.R.attr.state_checked }, selectedDrawable);
		}

		if (unTickedImage != null) {
			states.addState(new int[] { -android.R.attr.state_checked }, unTickedImage);
		} else {
			Drawable defaultDrawable = KonyMain.getActContext().getResourceDrawable("btn_check_off.png");
			states.addState(new int[] { -android.R.attr.state_checked }, defaultDrawable);
		}
		return states;
	}

	public View getViewObject() {
		return container;
	}

	public void handleOrientationChange() {
		// Setting the on-focus skin again creates a new onFocusDrawable; the off-focus skin is
		// only stored again, and its backgrounds are rebuilt by applySkin.
		setOffFocusSkin(offFocusSkin);
		setOnFocusSkin(onFocusSkin);
		applySkin(isFocused());
	}
	@Override
	public boolean isPaddingInPixels() {
		return paddingInPixels;
	}
	/**
	 * Returns the larger of the two skins' border widths and ignores negative widths, for example
	 * 3 when they are 2 and 3, or 0 when neither skin is set.
	 */
	public int maxFocusBorder(){
		int minFocusBorder = 0,temp;
		if(offFocusSkin != null){
			temp = offFocusSkin.getBorderWidth();
			if(temp >= 0)
				minFocusBorder = temp;
		}
		if(onFocusSkin != null){
			temp = onFocusSkin.getBorderWidth();
			if(temp >= minFocusBorder)
				minFocusBorder = temp;
		}
		return minFocusBorder;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// In the automation path modes every touch is taken from the boxes; otherwise the event is
		// passed to raiseMotionEvent and then handled as usual.
		if(KonyAutomationUtil.checkAutomationWidgetPathModes()){
			return true;
		}
		if(raiseMotionEvent != null) {
			raiseMotionEvent.raiseEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	// onLayout is called for every layout request
	@Override
	  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	    if (blur != null) {
	      blur.layoutBlur(left, top, right, bottom);
	    }
	  } 

	public void refreshLayout() {
		container.setLayoutParams(layoutParams);
	}
	
	public void removeBlurOnWidget() {
		if(blur != null){
			blur.removeBlurFromParent();
			blur = null;
		}
	}
	/**
	 * A checked box keeps the on-focus skin and an unchecked one returns to the off-focus skin,
	 * whatever the focus is.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DataObject dataObject = (DataObject) buttonView.getTag();
			if (isChecked) {
				applyOnFocusSkin((TextView) dataObject.checkBox);
			} else {
				applyOffFocusSkin((TextView) dataObject.checkBox);
			}
			if (programmaticSelection == false && (checkBoxListener != null))
				checkBoxListener.onClickListener((DataObject) buttonView.getTag());
		}
	};
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				applyOnFocusSkin((TextView) v);
			} else {
				applyOffFocusSkin((TextView) v);
			}
		}
	};
	public void setAccessibilityHint(String accessibilityHint) {
		// A non-null hint makes the group focusable with that description; a null hint makes it
		// unfocusable and removes it from accessibility.
		boolean focusability = false;
		if(accessibilityHint != null){
			focusability = true;
			setContentDescription(accessibilityHint);
			if(KonyMain.mSDKVersion>=16){
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}else{
			if(KonyMain.mSDKVersion >= 16){
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}else{
				setContentDescription("");
			}
		}
		setFocusable(focusability);
	}
	public void setAlign(int align) {
		// The gravity goes both to the container's own layout params and to the container's
		// gravity for its children.
		layoutParams.gravity = align;
		container.setGravity(align);
	}
	public void setBlurOnWidget(float bluramount, float rectCornerRadius) {
		// One KonyBlur is kept per group and reused on later calls.
		if(blur == null) {
			blur = new KonyBlur();
		}
		blur.addBlurBehind(this, bluramount, (int) rectCornerRadius);
	}
	public void setCheckBoxListener(CheckboxClickListener listener) {
		this.checkBoxListener = listener;
	}

	public void setCheckGroupOrientation(int orientation) {
		super.setOrientation(orientation);		
	}
	@Override
	public void setElevation(float elevation) {
		// Elevation goes to each existing box rather than to the group, so boxes added later don't
		// get it.
		for (int i = 0, size1 = dataObjects.size(); i < size1; i++) {
			CheckBox checkbox = dataObjects.get(i).checkBox;
			if(checkbox != null)
			checkbox.setElevation(elevation);
		}
		
	}
	/**
	 * In a vertical group the height is split evenly, for example 300 over 3 boxes gives 100 each;
	 * with no items the loop doesn't run, so there is no division by zero.
	 */
	public void setHeight(int height) {
		layoutParams.height = height;

		int size1 = dataObjects.size();
		int orientation = this.getOrientation();
		if (orientation == LinearLayout.VERTICAL) {
			for (int i = 0; i < size1; i++) {
				dataObjects.get(i).checkBox.setHeight(height / size1);
			}
		} else
			for (int i = 0; i < size1; i++) {
				dataObjects.get(i).checkBox.setHeight(height);
			}
	}
	@Override
	public void setIsPaddingInPixels(boolean paddingInPixelsValue) {
		this.paddingInPixels = paddingInPixelsValue;
	}
	public void setMargins(int[] margins) {
		// Copies exactly four values, so the array must have at least four entries.
		for (int i = 0; i < 4; i++) {
			this.margins[i] = margins[i];
		}
		KonyWidgetUtils.applyMargins(margins, container, layoutParams);
	}

	public void setNoSelectedItem() {
		// The flag stops the unchecking from calling the click listener.
		programmaticSelection = true;
		for (int i = 0; i < dataObjects.size(); i++) {
			DataObject obj = dataObjects.get(i);
			if (obj.checkBox.isChecked()) {
				obj.checkBox.setChecked(false);
			}
		}
		programmaticSelection = false;
	}
	@Override
	public void setOffFocusSkin(KonySkin offFocusSkin) {
		this.offFocusSkin = offFocusSkin;
	}

	@Override
	public void setOnFocusSkin(KonySkin onFocusSkin) {
		// A null skin is ignored, so the previous skin and drawable stay in place.
		if (onFocusSkin != null) {
			this.onFocusSkin = onFocusSkin;
			onFocusDrawable = onFocusSkin.generateCustomDrawable();
		}
	}

	@Override
	public void setOutlineProvider(ViewOutlineProvider outlineProvider) {
	
		for (int i = 0, size1 = dataObjects.size(); i < size1; i++) {
			CheckBox checkbox = dataObjects.get(i).checkBox;
			if(checkbox != null)
			checkbox.setOutlineProvider(outlineProvider);
		}
		
	}
	/**
	 * Only stores the values; they take effect at the next addCheckButton or determinePadding.
	 */
	public void setPadding(int[] leftPaddingValue) {
		for (int i = 0; i < 4; i++) {
			padding[i] = leftPaddingValue[i];
		}
	}
	public void setRaiseMotionEventListener(RaiseMotionEvent listener) {
		raiseMotionEvent = listener;
	}

	/**
	 * Checks the first item whose key equals the given key and leaves the other boxes as they are;
	 * an unknown key is only logged.
	 */
	public void setSelectedItem(String key) {
		DataObject notifyObj = null;
		boolean foundKey = false;
		for (int i = 0; i < dataObjects.size();) {
			notifyObj = dataObjects.get(i);
			if (notifyObj.key.equals(key)) {
				foundKey = true;
				break;
			} else {
				i++;
			}
		}
		if (foundKey) {
			programmaticSelection = true;
			notifyObj.checkBox.setChecked(true);
			programmaticSelection = false;
		} else {
			KonyApplication.getKonyLoggerInstance().log(3, "KonyCheckGroup", "CheckGroup: key not found - " + key);
		}

	}

	public void setTickedImage(Object obj) {
		KonyApplication.getKonyLoggerInstance().log(0, "KonyCheckGroup", "Setting the ticked Image ");
		
		// A String is loaded as an image by name and any other object is converted; the image only
		// reaches boxes added afterwards.
		tickedImage =  obj instanceof String ? KonySkin.getImageDrawable((String) obj) : KonySkin.getImageObjectDrawable(obj);
	}
	public void setUnTickedImage(Object obj) {
		KonyApplication.getKonyLoggerInstance().log(0, "KonyCheckGroup", "Setting the Unticked Image ");
		unTickedImage =  obj instanceof String ? KonySkin.getImageDrawable((String) obj) : KonySkin.getImageObjectDrawable(obj);
	}
	public void setViewEnabled(boolean enabled) {
		for (int i = 0; i < dataObjects.size(); i++) {
			DataObject obj = dataObjects.get(i);
			obj.checkBox.setEnabled(enabled);
		}
	}
	
	public void setVisible(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setWeight(float weight) {
		// A width of 0 lets the parent share out the space by weight.
		layoutParams.width = 0;
		layoutParams.weight = weight;
	}

	public void setWidgetVisibility(int visibility) {
		// Sets the visibility on the group and on its container.
		this.setVisibility(visibility);
		container.setVisibility(visibility);
	}
	public void setWidth(int width) {
		layoutParams.width = width;
		
		int size1 = dataObjects.size();
		int orientation = this.getOrientation();
		// In a horizontal group the width is split evenly, for example 300 over 3 boxes gives 100
		// each; in a vertical group each box gets the full width.
		if (orientation == LinearLayout.HORIZONTAL) {
			for (int i = 0; i < size1; i++) {
				DataObject obj = dataObjects.get(i);
				obj.checkBox.setWidth(width / size1);
			}
		} else
			for (int i = 0; i < size1; i++) {
				dataObjects.get(i).checkBox.setWidth(width);
			}
	}
}
