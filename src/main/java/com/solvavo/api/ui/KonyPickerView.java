/*
 * A picker widget that lays out one WheelView per column side by side and itself sits inside a
 * wrapper LinearLayout, `container`, which getViewObject hands to callers. Size, weight and margin
 * setters only write the two LayoutParams objects; applyLayout or refreshLayout later applies them
 * and then calls applySkin. Skins are stored by their setters and are drawn only when applySkin
 * runs. A selection on a wheel is turned into its column index and passed to the
 * OnPickerItemSelectedListener, and touch events on each wheel go first to raiseMotionEvent.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.RaiseMotionEvent;

import java.util.ArrayList;
import java.util.Collection;

public class KonyPickerView extends LinearLayout
		implements WheelView.onWheelItemSelectedListener, IKonyFlexWidget {

	public static final int VIEW_TYPE_FLAT = 2000;
	public static final int VIEW_TYPE_WHEEL = 2001;

	/**
	 * Resource id of the "wheel_item" layout, looked up by name in the app package once when the
	 * class loads; getIdentifier gives 0 if no such layout exists.
	 */
	private static final int wheelItemLayoutId;

	private KonySkin offFocusSkin, onFocusSkin;
	private LinearLayout container;
	private Context context;
	private boolean layoutApplied;
	private boolean hExpand;
	/**
	 * The default mode depends on the API level: below 7000 the picker draws as a wheel, otherwise
	 * as flat.
	 */
	private int viewType = KonyMain.konyAPILevel < 7000 ? VIEW_TYPE_WHEEL : VIEW_TYPE_FLAT;

	public RaiseMotionEvent raiseMotionEvent;

	private LinearLayout.LayoutParams viewLayoutParams;
	private LinearLayout.LayoutParams containerLayoutParams;

	private OnPickerItemSelectedListener valueSelectedListener;

	static{
		try{Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");}catch (ClassNotFoundException e){}catch (NoClassDefFoundError e){}
		wheelItemLayoutId = KonyMain.getAppContext().getResources().getIdentifier("wheel_item", "layout", KonyMain.getAppContext().getPackageName());
	}

	public KonyPickerView(Context context) {
		super(context);
		this.context = context;
		container = new LinearLayout(context);
		viewLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		containerLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The weight is a percentage of the row. For example, 50 gives width 0 and weight 0.5, 100
	 * gives MATCH_PARENT, and 0 or a negative value keeps WRAP_CONTENT. A new wheel is not wired
	 * to this picker's selection callback until setOnValueSelectedListener is called again.
	 */
	public void addComponent(int index, Collection<PickerItemInfo> items, int weight) {
		WheelView wheel = (WheelView) getChildAt(index);
		if (wheel == null) {
			wheel = new WheelView(context, 1985, viewType) {
				static {
					try {
						Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
					} catch (NoClassDefFoundError | ClassNotFoundException ignored) {
					}
				}

				@Override
				public boolean dispatchTouchEvent(MotionEvent motionEvent) {
					// The raw event goes to the flex listener before normal dispatch, so the
					// listener sees touches even when the wheel consumes them.
					if (raiseMotionEvent != null) {
						raiseMotionEvent.raiseEvent(motionEvent);
					}
					return super.dispatchTouchEvent(motionEvent);
				}
			};
			addView(wheel, index);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (weight > 0 && weight != 100) {
			lp.width = 0;
			lp.weight = weight / 100.0f;
		} else if (weight == 100) {
			lp.width = LayoutParams.MATCH_PARENT;
		}

		lp.gravity = Gravity.CENTER;
		wheel.setLayoutParams(lp);

		// The items are copied into a new ArrayList, so later changes to the caller's collection
		// do not reach the adapter.
		wheel.setAdapter(wheel.new WheelAdapter(context,
				wheelItemLayoutId, new ArrayList<WheelView.WheelItemInfo>(items)));
	}

	public void applyLayout() {
		if (layoutApplied) {
			return;
		}

		container.setLayoutParams(containerLayoutParams);
		setGravity(Gravity.CENTER);

		// Checking the container first stops this view from being added to it twice when the
		// layout is applied again.
		if (container.indexOfChild(this) == -1) {
			container.addView(this, viewLayoutParams);
		}

		applySkin();
	}

	@Override
	public void applySkin() {
		int childCount = getChildCount();
		Drawable backgroundDrawable, selectedDrawable;
		WheelView.FontProperties fontProperties = null;

		KonySkin offFocusSkin = this.offFocusSkin, onFocusSkin = this.onFocusSkin;

		if (offFocusSkin != null) {
			fontProperties = new WheelView.FontProperties(offFocusSkin.getFontColor(),
					offFocusSkin.getFontSize(), offFocusSkin.getFontStyle(), offFocusSkin.getFontWeight());
		} else if (this.viewType == VIEW_TYPE_FLAT) {
			fontProperties = new WheelView.FontProperties(0x7F000000, 18, Typeface.BOLD, null);
		}
		for (int i = 0; i < childCount; ++i) {
			WheelView v = (WheelView) getChildAt(i);

			backgroundDrawable = offFocusSkin == null ? null : offFocusSkin.generateBackgroundDrawable();

			// In flat mode each wheel's own background is made fully transparent, and the skin's
			// background is painted once on the picker itself further down.
			if (offFocusSkin != null && this.viewType == VIEW_TYPE_FLAT) {
				backgroundDrawable.setAlpha(0);
			}

			if (onFocusSkin != null) {
				selectedDrawable = onFocusSkin.generateBackgroundDrawable();
				v.setSelectedItemTextColor(onFocusSkin.getFontColor());
			} else {
				selectedDrawable = null;

				if (this.viewType == VIEW_TYPE_FLAT) {
					v.setSelectedItemTextColor(Color.BLACK);
				}
			}
			v.setBackgroundDrawables(backgroundDrawable, selectedDrawable);
			v.setFontProperties(fontProperties);
		}

		Drawable drawable;
		// Wheel mode draws a gray-black-gray vertical gradient with rounded corners and a black
		// border, padded by 5 screen-scaled pixels. Flat mode removes the padding and, with no
		// off-focus skin, returns early and leaves the current background in place.
		switch (this.viewType) {
			case VIEW_TYPE_WHEEL:
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] {Color.GRAY, Color.BLACK, Color.GRAY});
				gd.setCornerRadius(5);
				gd.setStroke(1, Color.BLACK);
				drawable = gd;
				int padding = KonySkin.getScreenPixels(5);
				setPadding(padding, padding, padding, padding);
				break;
			case VIEW_TYPE_FLAT:
				setPadding(0, 0, 0, 0);
				if (offFocusSkin == null) {
					return;
				}

				drawable = offFocusSkin.generateBackgroundDrawable();
				break;
			default:
				return;
		}
		setBackgroundDrawable(drawable);
	}

	/**
	 * Removes every wheel, detaches the picker from its container and drops the touch listener.
	 */
	public void cleanup() {
		container.removeAllViews();
		removeAllViews();
		raiseMotionEvent = null;
	}

	public void clearComponents() {
		super.removeAllViews();
	}

	@Override
	public String getKonyWidgetType() {
		return "KonyPickerView";
	}

	/**
	 * Returns null when no column exists at the index. The cast holds because adapters are built
	 * only from PickerItemInfo collections.
	 */
	public PickerItemInfo getSelectedItem(int component) {
		WheelView wheel = (WheelView) getChildAt(component);
		if (wheel != null) {
			int selectedIndex = wheel.getSelectedItemIndex();

			return (PickerItemInfo) ((WheelView.WheelAdapter)wheel.getAdapter()).getItem(selectedIndex);
		}

		return null;
	}

	public View getViewObject() {
		return container;
	}

	@Override
	public void onWheelItemSelected(WheelView wheelView, WheelView.WheelItemInfo wheelItemInfo) {
		int childCount = getChildCount();

		// This is a linear search for the reporting wheel. If it is not a child, componentIndex
		// ends up equal to childCount.
		int componentIndex = 0;
		for (; componentIndex < childCount; ++componentIndex) {
			if (wheelView == getChildAt(componentIndex)) {
				break;
			}
		}

		if (valueSelectedListener != null) {
			valueSelectedListener.onPickerItemSelected(componentIndex, (PickerItemInfo) wheelItemInfo);
		}
	}

	public void refreshLayout() {
		container.setLayoutParams(containerLayoutParams);
		applySkin();
	}

	/**
	 * Content descriptions are set only above SDK 3, and the importance flag only from SDK 16. A
	 * null hint marks the view as unimportant on 16 and later, and clears the description on older
	 * versions.
	 */
	public void setAccessibilityHint(String hint) {
		if(KonyMain.mSDKVersion > 3) {
			if (hint != null) {
				setContentDescription(hint);
				if(KonyMain.mSDKVersion >= 16){
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if(KonyMain.mSDKVersion >= 16){
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}
	}

	public void setComponent(int component, Collection<PickerItemInfo> items) {
		WheelView wv = (WheelView) getChildAt(component);
		if (wv != null) {
			wv.setAdapter(wv.new WheelAdapter(context,
					wheelItemLayoutId, new ArrayList<WheelView.WheelItemInfo>(items)));
		}
	}

	/**
	 * Both the container and the picker take the width, which applies on the next applyLayout or
	 * refreshLayout.
	 */
	public void setHExpand(boolean expand) {
		containerLayoutParams.width = expand ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		viewLayoutParams.width = expand ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		hExpand = expand;
	}

	/**
	 * Wheel heights are updated only while a selection listener is set; the layout params still
	 * change either way.
	 */
	public void setHeight(int height) {
		containerLayoutParams.height = height;
		viewLayoutParams.height = height;

		int childCount = getChildCount();
		WheelView v = null;
		for (int i = 0; i < childCount; ++i) {
			v = (WheelView) getChildAt(i);
			if (valueSelectedListener != null && v != null) {
				v.setHeight(height);
				v.requestLayout();
			}
		}
		if (v != null) {
			v.requestLayout();
		}
	}

	public void setMargins(int[] margins) {
		KonyWidgetUtils.applyMargins(margins, container, containerLayoutParams);
	}

	/**
	 * This only shrinks the picker, removing trailing wheels. For example, 4 children and
	 * components 2 gives removeViews(2, 2). New columns come from addComponent.
	 */
	public void setNumberOfComponents(int components) {
		int childC = getChildCount();
		if (childC > components) {
			removeViews(components, childC - components);
		}
	}

	/**
	 * Only stores the skin; applySkin must run before the change is seen.
	 */
	@Override
	public void setOffFocusSkin(KonySkin skin) {
		if (this.offFocusSkin != skin) {
			this.offFocusSkin = skin;
		}
	}

	@Override
	public void setOnFocusSkin(KonySkin skin) {
		if (this.onFocusSkin != skin) {
			this.onFocusSkin = skin;
		}
	}

	/**
	 * Every existing wheel reports to this picker, which forwards to the listener. Passing null
	 * does not detach the wheels, but it stops forwarding because onWheelItemSelected checks for
	 * null.
	 */
	public void setOnValueSelectedListener(OnPickerItemSelectedListener listener) {
		valueSelectedListener = listener;

		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			WheelView v = (WheelView) getChildAt(i);
			if (listener != null && v != null) {
				v.setWheelItemSelectedListener(this);
			}
		}
	}

	/**
	 * The array is read as left, top, right, bottom and must have at least four entries.
	 */
	public void setPadding(int[] padding) {
		Rect parsedPadding = new Rect();
		parsedPadding.left = padding[0];
		parsedPadding.top = padding[1];
		parsedPadding.right = padding[2];
		parsedPadding.bottom = padding[3];

		setPadding(parsedPadding.left, parsedPadding.top, parsedPadding.right, parsedPadding.bottom);
	}

	public void setRaiseMotionEventListener(RaiseMotionEvent raiseMotionEvent) {
		this.raiseMotionEvent = raiseMotionEvent;
	}

	/**
	 * The column must exist, because getChildAt returns null for an index out of range.
	 */
	public void setSelectedItem(int component, int index) {
		WheelView wv = (WheelView) getChildAt(component);
		wv.setSelectedItemIndex(index);
	}

	public void setVExpand(boolean expand) {
	}

	/**
	 * Pushes the new mode to every wheel and redraws at once rather than waiting for applyLayout.
	 */
	public void setViewType(int viewType) {

		this.viewType = viewType;

		int childCount = getChildCount();
		WheelView v = null;
		for (int i = 0; i < childCount; ++i) {
			v = (WheelView) getChildAt(i);
			v.setViewType(viewType);
		}

		applySkin();
	}

	public void setVisibility(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * A zero width lets the parent LinearLayout size the container by this weight.
	 */
	public void setWeight(float weight) {
		containerLayoutParams.width = 0;
		containerLayoutParams.weight = weight;
	}

	public void setWidgetVisibility(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * Each wheel gets an equal share, and integer division drops the remainder, so 301 across 3
	 * wheels gives 100 each. The share is set only while a selection listener is set.
	 */
	public void setWidth(int width) {
		containerLayoutParams.width = width;
		viewLayoutParams.width = width;

		int childCount = getChildCount();
		WheelView v = null;
		for (int i = 0; i < childCount; ++i) {
			v = (WheelView) getChildAt(i);
			if (valueSelectedListener != null && v != null) {
				v.setWidth(width / childCount);
			}
		}
		if (v != null) {
			v.requestLayout();
		}
	}

	public static interface OnPickerItemSelectedListener {
		public void onPickerItemSelected(int componentIndex, PickerItemInfo itemInfo);
	}

	/**
	 * An item carries its key and a width ratio, while the shown text and accessibility
	 * configuration go into inherited fields. A non-null accessibility string is trimmed, and null
	 * stays null.
	 */
	public static class PickerItemInfo extends WheelView.WheelItemInfo {
		public String key;
		public int width;

		static {
			try {
				Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
			} catch (NoClassDefFoundError | ClassNotFoundException ignored) {
			}
		}

		public PickerItemInfo(String key, String displayValue, int widthRatio, String accConfig) {
			this.key = key;
			text = displayValue;
			width = widthRatio;
			if (accConfig != null) {
				accConfig = accConfig.trim();
			}
			accConfigStr = accConfig;
		}
	}
}
