/*
 * Builds a row of scrolling wheels, one per column of choices, placed inside an outer container
 * layout that callers add to the screen through getContainer. Callers create or refill each column
 * with addComponent or setComponentValues, then call attach or updateLayout so the container
 * layout params and skins take effect. Skins and the style number are stored in fields and only
 * painted when applySkin2 runs, which happens on attach, updateLayout and setSkinType. Each wheel
 * reports selections back here, and the column index and item are passed on to the selection
 * listener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Collection;

import app.bridge.EventListener;
import app.bridge.FlexWidgetSkinDefaults;
import app.bridge.LayoutUtil;

public class PickerView extends LinearLayout implements WheelView.SkinAware, FlexWidgetSkinDefaults {

	/**
	 * Looked up once, by resource name in the app package, and shared by every wheel adapter this
	 * class creates; getIdentifier yields 0 when no such layout exists.
	 */
	private static final int itemLayoutId = KonyMain.getAppContext()
			.getResources().getIdentifier("wheel_item", "layout",
					KonyMain.getAppContext().getPackageName());
	
	/**
	 * One entry in a column; key identifies the choice apart from its displayed text.
	 */
	public static class PickerItem extends WheelView.WheelItem {
		public String key;
		public int width;
		
		public PickerItem(String key, String item, int width, String accessibilityConfig) {
			this.key = key;
			this.text = item;
			this.width = width;
			// Surrounding whitespace is trimmed here so every later reader sees the same value;
			// null stays null.
			this.accessibilityConfig = accessibilityConfig != null ? accessibilityConfig.trim() : null;
		}
	}
	
	public interface SelectionListener {
	}
	
	private Context context;
	private LinearLayout container;
	private Skin offFocusSkin;
	private Skin onFocusSkin;
	EventListener touchListener;
	
	/**
	 * Frameworks with a version below 7000 default to style 2001, newer ones to 2000; applySkin2
	 * draws the two styles differently.
	 */
	private int	skinType	= KonyMain.frameworkVersion < 7000 ? 2001 : 2000;

	private SelectionListener listener;

	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams childParams;

	/**
	 * The container starts empty; attach later puts this view inside it, so both param objects
	 * must exist before any margin or width setter runs.
	 */
	public PickerView(Context context) {
		super(context);
		this.context = context;
		container = new LinearLayout(context);
		
		childParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		containerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Only stores the skin; nothing is repainted until applySkin2 is called.
	 */
	@Override
	public void setOnFocusSkin2(Skin skin) {
		if (onFocusSkin == skin)
			return;
		onFocusSkin = skin;
	}

	@Override
	public void setOffFocusSkin2(Skin skin) {
		if (offFocusSkin == skin)
			return;
		offFocusSkin = skin;
	}
	
	public void setMargins(int[] margins) {
		LayoutUtil.applyMargins(margins, container, containerParams);
	}
	
	/**
	 * The array must have at least four entries, read as left, top, right and bottom.
	 */
	public void setPaddings(int[] padding) {
		Rect rect = new Rect();
		setPadding(rect.left = padding[0], rect.top = padding[1], rect.right = padding[2], rect.bottom = padding[3]);
	}

	/**
	 * The index check keeps a repeated attach from adding this view to the container twice.
	 */
	public void attach() {
		container.setLayoutParams(containerParams);
		setGravity(Gravity.CENTER);
		if (-1 == container.indexOfChild(this))
			container.addView(this, childParams);
		applySkin2();
	}

	/**
	 * One font spec is built before the loop and shared by every wheel, while backgrounds and
	 * selected text colour are set on each wheel in turn.
	 */
	@Override
	public void applySkin2() {
		int cnt = getChildCount();
		Skin localOffFocusSkin = offFocusSkin;
		Skin localOnFocusSkin = onFocusSkin;
		
		WheelView.FontSpec fSpec = null;
		
		if (localOffFocusSkin != null) {
			fSpec = new WheelView.FontSpec(localOffFocusSkin.getFontColor(), localOffFocusSkin.getFontSize(), localOffFocusSkin.getFontStyle(), localOffFocusSkin.getTypeface());
		} else if (skinType == 2000) {
			fSpec = new WheelView.FontSpec(0x7f000000, 18.0f, Typeface.BOLD, null);
		}
	
		for (int i = 0; i < cnt; i++) {
			WheelView wv1 = (WheelView) getChildAt(i);
	
			Drawable offBg = null;
			Drawable onBg = null;
	
			if (localOffFocusSkin != null) {
				offBg = localOffFocusSkin.getBackgroundDrawable();
				if (skinType == 2000) {
					offBg.setAlpha(0);
				}
			}
	
			if (localOnFocusSkin != null) {
				onBg = localOnFocusSkin.getBackgroundDrawable();
				wv1.setSelectedTextColor(localOnFocusSkin.getFontColor());
			} else if (skinType == 2000){
				wv1.setSelectedTextColor(0xFF000000);
			}
	
			wv1.setItemBackgrounds(offBg, onBg);
			wv1.setFontSpec(fSpec);
		}
		
		// Style 2001 draws its own bordered gradient box; style 2000 uses the off-focus skin background
		if (skinType == 2001) {
			GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFF888888, 0xFF000000, 0xFF888888 });
			gd.setCornerRadius(5.0f);
			gd.setStroke(1, 0xFF000000);
			int p1 = Skin.dpToPx(5);
			setPadding(p1, p1, p1, p1);
			setBackgroundDrawable(gd);
		} else if (skinType == 2000) {
			setPadding(0, 0, 0, 0);
			if (localOffFocusSkin != null) {
				setBackgroundDrawable(localOffFocusSkin.getBackgroundDrawable());
			}
		}
	}

	public void applyVisibility(int visibility) {
		setVisibility(visibility);
	}
	
	public void addComponent(int index, Collection<PickerItem> items, int width) {
		WheelView wv = (WheelView) getChildAt(index);
		if (wv == null) {
			// Built only when the slot is empty, so calling again with the same index keeps the
			// wheel and just replaces its params and adapter.
			wv = new WheelView(context, 1985, skinType) {
				@Override
				public boolean dispatchTouchEvent(MotionEvent ev) {
					// The field is read on every event, so a listener set later through
					// setEventListener still receives touches before normal dispatch.
					EventListener t1 = touchListener;
					if (t1 != null) {
						t1.onTouchEvent(ev);
					}
					return super.dispatchTouchEvent(ev);
				}
			};
			addView(wv, index);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width is a percentage: 50 gives width 0 and weight 0.5, 100 fills the parent, and 0 or
		// less keeps wrap content.
		if (width > 0 && width != 100) {
			params.width = 0;
			params.weight = width / 100f; 
		} else if (width == 100){
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		params.gravity = Gravity.CENTER;
		wv.setLayoutParams(params);
		
		// The items are copied into a new list, so later changes to the caller's collection do not
		// reach the wheel.
		WheelView.WheelAdapter adapter = wv.new WheelAdapter(context, itemLayoutId,
				new ArrayList<WheelView.WheelItem>(items));
		wv.setWheelAdapter(adapter);
	}
	
	/**
	 * Removes every wheel from idx onward: with 5 wheels and idx 3, the last 2 go; an idx at or
	 * past the count removes nothing.
	 */
	public void trimComponents(int idx) {
		int oldCnt = getChildCount();
			if (oldCnt > idx) {
				removeViews(idx, oldCnt - idx);
		}
	}
	
	public void setComponentValues(int index, Collection<PickerItem> items) {
		WheelView wv1 = (WheelView) getChildAt(index);
		if (wv1 != null) {
			WheelView.WheelAdapter wa1 = wv1.new WheelAdapter(context, itemLayoutId,
					new ArrayList<WheelView.WheelItem>(items));
			wv1.setWheelAdapter(wa1);
		}
	}
	
	public View getContainer() {
		return container;
	}

	public void setMatchParent(boolean b1) {
		containerParams.width = b1 ? ViewGroup.LayoutParams.MATCH_PARENT: ViewGroup.LayoutParams.WRAP_CONTENT;
		childParams.width = b1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	public void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	/**
	 * Only wheels that exist now are registered, so this must be called after the columns are
	 * added; a null listener leaves earlier registrations in place, and onItemSelected then does
	 * nothing.
	 */
	public void setSelectionListener(SelectionListener listener2) {
		listener = listener2;
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			WheelView wv1 = (WheelView) getChildAt(i);
			if (listener == null || wv1 == null)
				continue;
			wv1.setOnItemSelectedListener(this);
		}
	}
	
	/**
	 * Finds the wheel's column by identity; if it is not a child, idx ends equal to the child
	 * count. The listener must be a PickerWidget.PickerCallback for the cast below.
	 */
	public void onItemSelected(WheelView wheel, WheelView.WheelItem item) {
		int idx = 0;
		int cnt = getChildCount();
		for (; idx < cnt; idx++) {
			if (wheel == getChildAt(idx))
				break;
		}
		
		if (listener != null) {
			PickerItem pi = (PickerItem) item;
			((PickerWidget.PickerCallback)listener).onComponentSelected(idx, pi);
		}
	}

	public PickerItem getSelectedItem(int index) {
		WheelView wv1 = (WheelView) getChildAt(index);
		if (wv1 != null) {
			int index1 = wv1.getSelectedItemIndex();
			WheelView.WheelAdapter wa1 = (WheelView.WheelAdapter) wv1.getWheelAdapter();
			PickerItem item = (PickerItem) wa1.getItem(index1);
			return item;
		}
		return null;
	}
	
	/**
	 * The wheel at idx must exist, since the result of getChildAt is used without a null check.
	 */
	public void setSelectedIndex(int idx, int idy) {
		WheelView wv1 = (WheelView) getChildAt(idx);
		wv1.setSelectedItemIndex(idy);
	}

	/**
	 * Unlike clearComponents, this also empties the container and drops the touch listener.
	 */
	public void reset() {
		container.removeAllViews();
		this.removeAllViews();
		touchListener = null;
	}

	public void clearComponents() {
		removeAllViews();
	}

	public void updateLayout() {
		container.setLayoutParams(containerParams);
		applySkin2();
	}

	/**
	 * Nothing happens at SDK 3 or below; from 16 the view is marked important or not for
	 * accessibility, and below 16 a null hint clears the description instead.
	 */
	public void setAccessibilityHint(String hint) {
		if (KonyMain.sdkVersion > 3) {
			if (hint != null) {
				setContentDescription(hint);
				if (KonyMain.sdkVersion >= 16)
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

			} else {
				if (KonyMain.sdkVersion >= 16)
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				else
					setContentDescription("");
			}
		}
	}
	
	public void setEventListener(EventListener l) {
		touchListener = l;
	}

	/**
	 * Every existing wheel gets the new style before the skins are repainted with it.
	 */
	public void setSkinType(int styleuid) {
		skinType = styleuid;
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			WheelView wv1 = (WheelView) getChildAt(i);
			wv1.setViewType(styleuid);
		}
		applySkin2();
	}

	@Override
	public String getWidgetType() {
		return "KonyPickerView";
	}

}
