package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.ui.calendar.OnCalendarCancelListener;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class KonyCalendar extends TextView implements
		android.view.View.OnCreateContextMenuListener, IKonyCalendar,IKonyFlexWidgetPaddingSupport {
	public static final String TAG = "KonyCalendar";

	private KonySkin onFocusSkin;

	private KonySkin offFocusSkin;

	private Drawable onFocusDrawable = null;

	private String placeHolder;

	private Drawable offFocusDrawable = null;

	private int iconAlignment;
	
	public RaiseMotionEvent raiseMotionEvent;
	
	public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP
			| Gravity.LEFT;

	public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP
			| Gravity.RIGHT;

	public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP
			| Gravity.CENTER_HORIZONTAL;

	public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL
			| Gravity.LEFT;

	public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL
			| Gravity.RIGHT;

	public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;

	public static final int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM
			| Gravity.LEFT;

	public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM
			| Gravity.RIGHT;

	public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM
			| Gravity.CENTER_HORIZONTAL;

	private Drawable iconDrawable;

	private int year = -1;

	private int month = -1;

	private int day = -1;

	private String format = "dd/MM/yyyy";

	private LinearLayout innerLayout;

	private CustomLinearLayout container;

	private String calendarDate = "";

	private ImageView iconView;

	private DatePickerDialog datePickerDialog;

	private LinearLayout.LayoutParams containerParams;

	private LinearLayout.LayoutParams innerLayoutParams;

	private LinearLayout.LayoutParams selfParams;

	private LinearLayout.LayoutParams iconParams;

	private KonyWidgetStateChangeListener stateChangeListener;

	private SimpleDateFormat dateFormat;

	private Calendar startDate = Calendar.getInstance();

	private Calendar endDate = Calendar.getInstance();
	private Boolean nativeGridViewEnabled = null;

	private String accessibilityHint = "";

	private Rect padding = null;
	public boolean dateSelected = false;
	private OnCalendarCancelListener cancelListener = null;
	
	/*
	 * Adding blur to widget.
	 */
    public KonyBlur blur = null;
	
	public OnCalendarDateDoneListener getOndatedoneListener() {
		return dateDoneListener;
	}

	/**
	 * Non-lenient, so a value out of range (day 31 in a 30-day month, month 12, day 0) throws on
	 * getTime() and returns false instead of rolling over. Month is 0-based.
	 */
	public static boolean IsValidDate(int day, int month, int year) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		calendar.set(year, month, day);
		try {
			calendar.getTime();
		} catch (final IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * Matches only three-letter English abbreviations, ignoring case; returns 0-11, or -1 for
	 * anything else, including "january". Throws on null.
	 */
	public static int getMonthIndex(final String month) {
		int monthIndex = -1;
		final String monthStr = month.toLowerCase();
		final String[] months = { "jan", "feb", "mar", "apr", "may", "jun",
				"jul", "aug", "sep", "oct", "nov", "dec" };
		for (int i = 0; i < 12; i++) {
			if (months[i].equals(monthStr)) {
				monthIndex = i;
				break;
			}
		}
		return monthIndex;
	}

	/**
	 * Checks whether the given pattern is accepted by SimpleDateFormat.
	 */
	public static boolean isValidDateFormat(final String pattern) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		try {
			simpleDateFormat.applyPattern(pattern);
			return true;
		} catch (IllegalArgumentException e) {
			KonyApplication.getKonyLoggerInstance().log(0, "KonyCalendar",
					pattern + " date format pattern is not valid " + e.toString());
			return false;
		}
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			// Set before validation so the dismiss callback does not treat this as a cancel even
			// when the date is rejected.
			dateSelected = true;
			if (IsValidDate(dayOfMonth, monthOfYear, year)) {
				KonyCalendar.this.year = year;
				KonyCalendar.this.month = monthOfYear;
				KonyCalendar.this.day = dayOfMonth;
				updateDisplay();
				if(dateDoneListener != null){
					dateDoneListener.onDateSetDone(true);
				}
			}
			// Clearing the reference lets the next openCalendar build a new dialog;
			// showDatePickerDialog returns early while one exists.
			datePickerDialog = null;
		}
	};
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			onfocuschange.onFocusChange(KonyCalendar.this, false);
			datePickerDialog = null;
			// Before Lollipop a cancel is only seen here, as a dismiss with dateSelected still
			// false; openCalendar clears the flag before each show.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !dateSelected && cancelListener != null){
				cancelListener.onCancel();
			}
		}
	};
	private DialogInterface.OnCancelListener cancelDialogListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if(cancelListener != null){
				cancelListener.onCancel();
			}
		}
	};


	 private OnClickListener clickListener = new OnClickListener() {
	 public void onClick(View v) {
	 openCalendar();
	 }
	 };

	public boolean layoutApplied = false;

	/**
	 * Calendar constructor
	 * 
	 * @param context
	 *            the application environment
	 */
	public KonyCalendar(Context context) {
		super(context);

		// assign id to self
		this.iconView = new ImageView(context);
		// Fixed ids are shared by every instance, so they do not tell calendars apart in one
		// hierarchy.
		setId(111);
		iconView.setId(222);
		// initialize icon
		this.iconDrawable = KonySkin.getImageDrawable("ic_cal_icon.png");
		// assign a layout
		this.container = new CustomLinearLayout(context);

		this.innerLayout = new LinearLayout(context);
		this.containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.innerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		this.selfParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		this.iconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		innerLayout.setGravity(KONY_WIDGET_POS_MIDDLE_LEFT);

		container.setOnCreateContextMenuListener(this);
		container.setFocusable(true);
		container.setOnFocusChangeListener(onfocuschange);
		innerLayout.setOnClickListener(clickListener);
		this.setOnClickListener(clickListener);
		
		// The locale is stored as language_COUNTRY; build a Locale from its parts.
		KonyI18n b = KonyI18n.createKonyI18n(KonyMain.getAppContext());
		String locale = b.getExistingLocale();
		// "en_US" gives Locale("en","US"); a value with no underscore gives a language-only
		// Locale. Any part after the second underscore is dropped.
		String[] temp = locale.split("_");
		Locale eLocale;
		if (temp.length > 1) {
			eLocale = new Locale(temp[0], temp[1]);
		} else {
			eLocale = new Locale(temp[0]);
		}
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", eLocale);
		// Epoch 0 marks "no limit" for setMinMaxdate; any other value is treated as a real bound.
		endDate.setTimeInMillis(0);
		startDate.setTimeInMillis(0);
		if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN){
			this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	/**
	 * Update the icon
	 */
	private void updateIcon() {
		iconView.setImageDrawable(iconDrawable);
	}

	/**
	 * Update text view
	 * 
	 * @param text
	 */
	private void displayText(final CharSequence text) {
		// Falls back to the off-focus skin; offFocusSkin must already be set or this throws before
		// any text is shown.
		KonySkin skin = offFocusSkin;
		if (hasFocus() && onFocusSkin != null) {
			skin = onFocusSkin;
		}
		setText(skin.checkAndGetUnderlineText(text.toString()));
		// The hint is used as a prefix, so TalkBack reads the hint and then the shown date or
		// placeholder.
		updateAccessibilityHint(accessibilityHint + text.toString());
	}

	/**
	 * Updates the calendar with the current parameters and skins. Used mainly
	 * for skins for padding
	 */
	@Override
	public void applyAll() {

		// update padding
		int offPadding = (offFocusSkin != null ? offFocusSkin.getBorderWidth()
				: 0);
		int onPadding = (onFocusSkin != null ? onFocusSkin.getBorderWidth() : 0);

		// The margin takes the larger of the two border widths, so the text does not shift when
		// focus swaps skins.
		if (offPadding > onPadding) {
			selfParams.setMargins(offPadding, offPadding, offPadding,
					offPadding);
		} else {
			selfParams.setMargins(onPadding, onPadding, onPadding,
					onPadding);
		}
		updateIcon();
		applySkin(false);
	}
	@Override
	public void applyIconLayout(){
		// The text and icon are re-added in the current order, so a change made with
		// setIconAlignment only shows after this runs again.
		if (innerLayout.getChildCount() > 0) {
			// since we add already when this is called, remove them
			// then re-add
			innerLayout.removeAllViews();
		}
		// 1 places the icon to the left of the text
		if (iconAlignment == 1) {
			innerLayout.addView(iconView, iconParams);
			innerLayout.addView(KonyCalendar.this, selfParams);
		} else {
			innerLayout.addView(KonyCalendar.this, selfParams);
			innerLayout.addView(iconView, iconParams);
		}
	}

	public void applyLayout() {
		// Runs once; later calls are ignored so innerLayout is not added to the container twice.
		if (layoutApplied)
			return;
		container.addView(innerLayout, innerLayoutParams);
		container.setLayoutParams(containerParams);

		applyIconLayout();
		applyAll();
		layoutApplied = true;
	}

	public void applySkin() {
		applyAll();
	}

	public void applySkin(boolean isFocus) {
		if (isFocus) {
			if (onFocusSkin == null) {
				return;
			}
			onFocusSkin.applySkin(this);
			// ensure background is reset
			innerLayout.setBackgroundDrawable(onFocusDrawable);
		} else {
			// offFocusSkin must be set before any unfocused apply; a missing on-focus skin is
			// skipped, but a missing off-focus skin throws.
			offFocusSkin.applySkin(this);
			// ensure background is reset
			innerLayout.setBackgroundDrawable(offFocusDrawable);
		}
	}

	public void cleanup() {
		if (datePickerDialog != null) {
			datePickerDialog.dismiss();
		}
		if (onFocusDrawable != null) {
			onFocusDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(onFocusDrawable);
		if (offFocusDrawable != null) {
			offFocusDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(offFocusDrawable);
		raiseMotionEvent = null;
		removeBlurOnWidget();
	}

	/**
	 * clear the date and sets the text as the format
	 */
	public void clear() {
		day = month = year = -1;
		// Uses the current pattern when no placeholder is set, so an empty field shows e.g.
		// "dd/MM/yyyy".
		displayText((this.placeHolder == null) ? dateFormat.toPattern()
				: this.placeHolder);
	}

	public void determinePadding() {
		container.determinePadding();
	}

	@Override
	public void determinePadding(int shellPercent) {
		container.determinePadding(shellPercent);
	}

	/**
	 * dismiss the dialog.
	 */
	public void dismissCalendar() {
		if (datePickerDialog != null && datePickerDialog.isShowing()) {
			datePickerDialog.cancel();
		}
	}

	/**
	 * Returns the date of the calendar
	 */
	public String getCalendarDate() {
		return calendarDate;
	}

	/**
	 * Return day number.
	 * 
	 * @return the day number (1-31) , or -1 if not yet set.
	 */
	public int getDay() {
		return day;
	}

	public int getIconAlignment() {
		return iconAlignment;
	}
	
	@Override
	public String getKonyWidgetType() {
		return KonyCalendar.TAG;
	}

	/**
	 * Return month
	 * 
	 * @return month (0-11), or -1 if not set.
	 */
	public int getMonth() {
		return month;
	}

	/**
	 * @ignore return the layout associated with this component
	 */
	public View getView() {
		// Fills the container and gives the text weight 1, so the text takes the width left over
		// after the icon.
		innerLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		innerLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		innerLayout.setLayoutParams(innerLayoutParams);
		selfParams.weight = 1;
		setLayoutParams(selfParams);
		iconView.setAdjustViewBounds(true);
		return container;
	}

   public View getViewObject() {
       return container;
   }

	/**
	 * Return year
	 * 
	 * @return year, or -1 if not set.
	 */
	public int getYear() {
		return year;
	}

	public boolean isPaddingInPixels() {
		return container.isPaddingInPixels();
	}

	/**
	 * Adds a "Clear" item that resets the date and shows the format.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		menu.add("Clear").setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						year = month = day = -1;
						// setFormat shows the placeholder or the pattern, but unlike clear() it
						// does not notify the state listener.
						KonyCalendar.this.setFormat(format);
						return true;
					}

				});
	}

	/**
	 * Show the date picker
	 */
	public void openCalendar() {
		KonyMain act = KonyMain.getActContext();
		// No dialog is shown without a live activity; nothing else changes in that case.
		if(act == null || act.isFinishing()){
			return;
		}
		KonyMain.getActContext().closeVKeyBoard();
		// Shows the focused skin while the picker is open; the dismiss listener switches back to
		// the unfocused skin.
		this.onfocuschange.onFocusChange(this, true);
		dateSelected = false;
		showDatePickerDialog();
	}

	/**
	 * clears the widget reference from the blur object.
	 */
	public void removeBlurOnWidget() {
		if (blur != null) {
			blur.removeBlurFromParent();
			this.blur = null;
		}
	}

	/**
	 * Remove the date range.
	 */
	public void resetEndDate() {
		endDate.setTimeInMillis(0);

	}

	/**
	 * Remove the date range.
	 */
	public void resetStartDate() {
		startDate.setTimeInMillis(0);
	}

	/**
	 * Set the accessibility hint for this widget. This accessibility hint will
	 * be used by the talkback service to explain the function of this widget to
	 * the visually impaired users.
	 * 
	 * @param strAccessibilityHint
	 *            the accessibility hint String.
	 */
	public void setAccessibilityHint(final String strAccessibilityHint) {
		if(strAccessibilityHint != null){
			accessibilityHint = strAccessibilityHint;
			// getText() already holds the shown date or placeholder, so the spoken text is the
			// hint followed by it.
			updateAccessibilityHint(accessibilityHint + getText());
		}else{
			updateAccessibilityHint(null);
		}
	}
	
	/**
	 * Sets the alignment for the calendar widget, one of the
	 * KONY_WIDGET_POS_* values.
	 * 
	 * @param pos
	 *            the position alignment
	 */
	public void setAlign(final int pos) {
		containerParams.gravity = pos;
		container.setGravity(pos);
	}

	/**
	 * Adds blur to widget.
	 * 
	 * @param radius
	 *            radius of gaussian blur.
	 * @param percentage
	 *            percentage amount of blur to render.
	 */
	public void setBlurOnWidget(float radius, float percentage) {
		if (blur == null) {
			blur = new KonyBlur();
		}
		blur.addBlurBehind(container, radius, (int) percentage);
	}

	/**
	 * Set the calendar date picker icon
	 * 
	 * @param icon
	 *            the icon (String or image object)
	 */
	public void setCalendarIcon(final Object icon) {
		Drawable tempDrawable;
		if (icon instanceof String) {
			tempDrawable = KonySkin.getImageDrawable((String) icon);
		} else {
			tempDrawable = KonySkin.getImageObjectDrawable(icon);
			if (tempDrawable == null) {
				return;
			}
		}
		iconDrawable = tempDrawable;
		iconView.setImageDrawable(iconDrawable);
	}

	/**
	 * Set the gravity of the displayed text.
	 */
	@Override
	public void setContentAlign(final int gravity) {
		setGravity(gravity);
	}

	/**
	 * Set date
	 * 
	 * @param day
	 *            (1-31)
	 * @param month
	 *            (0-11)
	 * @param year
	 *            the year
	 */
	public void setDate(final int day, final int month, final int year) {
		this.month = month;
		this.day = day;
		this.year = year;
		updateDisplay();
	}

	/**
	 * Set the date day (date) value.
	 * 
	 * @param day
	 *            the day of the date (1-31)
	 */
	public void setDay(final int day) {
		this.day = day;
	}

	/**
	 * Enable/Disable the native calendar grid view support.
	 * 
	 * @param nativeGridViewEnabled
	 *            the flag to show the native calendar view in the date picker
	 */
	public void setEnableNativeCalendarGridView(
			final Boolean nativeGridViewEnabled) {
		this.nativeGridViewEnabled = nativeGridViewEnabled;
	}

	/**
	 * Set end date for restricting the dates selectable in the date picker
	 * 
	 * @param day
	 *            the day (1-31)
	 * @param month
	 *            the month (0-11)
	 * @param year
	 *            the year
	 */
	public void setEndDate(final int day, final int month, final int year) {
		endDate.set(year, month, day);
	}

	/**
	 * Set focus on the Calendar component.
	 */
	public void setFocus() {
		// Touch-mode focusability is enabled only for this request, so later touches do not steal
		// focus.
		container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.setFocusableInTouchMode(false);
	}

	/**
	 * Set the format for the date
	 * 
	 * @param format
	 *            The format: e.g. dd/MM/yyyy
	 */
	public void setFormat(final String format) {
		this.format = format;
		if (placeHolder != null) {
			displayText(placeHolder);
		} else {
			displayText(format);
		}
		// The text is shown before the pattern is applied. An invalid pattern throws here after
		// the display has already changed; isValidDateFormat can check it first.
		dateFormat.applyPattern(format);
	}

	/**
	 * @param expand
	 *            Sets horizontal expand.
	 */

	public void setHExpand(final boolean expand) {
		containerParams.width = (expand ? LinearLayout.LayoutParams.MATCH_PARENT
				: LinearLayout.LayoutParams.WRAP_CONTENT);
		innerLayoutParams.width = (expand ? LinearLayout.LayoutParams.MATCH_PARENT
				: LinearLayout.LayoutParams.WRAP_CONTENT);
		selfParams.weight = (expand ? 1
				: 0);
		setLayoutParams(selfParams);
		innerLayout.setLayoutParams(innerLayoutParams);
		container.setLayoutParams(containerParams);
	}
	
	/**
	 * Set height
	 * 
	 * @param height
	 *            the widget's height (in pixels)
	 */
	public void setHeight(final int height) {
		containerParams.height = height;
		container.setLayoutParams(containerParams);
	}

	/**
	 * Set the icon alignment when text and icon are present: 1 puts the icon
	 * on the left of the text, any other value on the right.
	 * 
	 * @param iconAlignment
	 *            the icon alignment
	 */
	public void setIconAlignment(final int iconAlignment) {
		this.iconAlignment = iconAlignment;

	}

	public void setIsPaddingInPixels(boolean paddingInPixels) {
		container.setIsPaddingInPixels(paddingInPixels);
	}
	
	/**
	 * Set the margin of the widget.
	 * 
	 * @param margins
	 *            the margin as a 4-element array [LEFT,TOP,RIGHT,BOTTOM]
	 *            (in pixels)
	 */
	public void setMargins(final int[] margins) {
		// all four values are required
		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];
		// The array must have at least four entries, [left, top, right, bottom]; a shorter one
		// throws before any margin is applied.
		KonyWidgetUtils.applyMargins(margins, container,containerParams);

		container.setLayoutParams(containerParams);
	}

	/**
	 * Set min and max date for calendar
	 */
	public void setMinMaxdate() {
		if (datePickerDialog != null) {
			DatePicker dPckr = datePickerDialog.getDatePicker();
			if (nativeGridViewEnabled != null) {
				dPckr.setCalendarViewShown(nativeGridViewEnabled);
			}

			long endTime = endDate.getTimeInMillis();
			long startTime = startDate.getTimeInMillis();
			long startTime2 = startDate.getTimeInMillis();

			// With no range set, both times are 0. If start is after end, only the minimum is
			// applied and the end date is ignored. A value of 0 means "not set", so a limit at
			// exactly the epoch cannot be used.
			if (startTime > endTime) {
				dPckr.setMinDate(startTime2);
			} else {
				if (startTime2 > 0)
					dPckr.setMinDate(startDate.getTimeInMillis());
				if (endDate.getTimeInMillis() > 0)
					dPckr.setMaxDate(endDate.getTimeInMillis());
			}
		}
	}

	/**
	 * Set the date month value.
	 * 
	 * @param month
	 *            the month of the date ( 0-11)
	 */
	public void setMonth(final int month) {
		this.month = month;
	}

	/**
	 * Set the appearance when the component is not focused.
	 * 
	 * @param skin
	 *            the skin used when not focused.
	 */
	public void setOffFocusSkin(KonySkin skin) {
		this.offFocusSkin = skin;
		offFocusDrawable = skin.generateCustomDrawable(true);
	}
	/**
	 * set the listener which gets call back when date is selected from Date picker.
	 * @param listener
	 */
	public void setOnCalendarDateDoneListener(final OnCalendarDateDoneListener listener){
		dateDoneListener = listener;
	}
	
	public void setOnCancelListener(OnCalendarCancelListener listener){
		cancelListener = listener;
	}

	/**
	 * Set the appearance when the component is focused.
	 * 
	 * @param skin
	 *            the skin used when focused.
	 */
	public void setOnFocusSkin(final KonySkin skin) {
		this.onFocusSkin = skin;
		onFocusDrawable = skin.generateCustomDrawable(true);
	}

	/**
	 * Set the padding of the calendar text
	 * 
	 * @param padding
	 *            the padding defined as a 4-element array
	 *            [LEFT,TOP,RIGHT,BOTTOM] (in pixels)
	 */
	public void setPadding(final int[] padding) {
		this.padding = new Rect();
		this.padding.left = padding[0];
		this.padding.top = padding[1];
		this.padding.right = padding[2];
		this.padding.bottom = padding[3];
		// The raw values are kept in the padding field so determinePadding can rescale them later;
		// this call applies them unscaled.
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * This is to set the displayed Text, similar textbox.
	 * @param placeHolder
	 */
	public void setPlaceHolder(String placeHolder){
		this.placeHolder = placeHolder;
		displayText((placeHolder == null) ? dateFormat.toPattern()
				: placeHolder);
	}
	
	@Override
	public void setRaiseMotionEventListener(
			RaiseMotionEvent raiseMotionEventInstance) {
		this.raiseMotionEvent = raiseMotionEventInstance;

	}

	/**
	 * Set start date for restricting the dates selectable in the date picker
	 *
	 * @param day
	 *            the day (1-31)
	 * @param month
	 *            the month (0-11)
	 * @param year
	 *            the year
	 */
	public void setStartDate(final int day, final int month, final int year) {
		// Hour, minute and second are zeroed so the minimum covers the whole start day. setEndDate
		// keeps the current time of day instead.
		startDate.set(year, month, day, 0, 0, 0);
	}

	/**
	 * setStateChangeListener, when state of the calendar changes. this is used
	 * to save the state
	 */
	public void setStateChangeListener(
			final KonyWidgetStateChangeListener listener) {
		stateChangeListener = listener;
	}

	@Override
	public void setVExpand(final boolean expand) {

	}

	/**
	 * 
	 * @param visible
	 *            enables or disables the View
	 */

	public void setViewEnabled(final boolean visible) {
		if (visible) {
			innerLayout.setOnClickListener(clickListener);
			this.setOnClickListener(clickListener);
			iconView.setOnClickListener(clickListener);
			
		} else {
			innerLayout.setOnClickListener(null);
			this.setOnClickListener(null);
			iconView.setOnClickListener(null);
			
		}
		this.container.setClickable(visible);
		this.innerLayout.setClickable(visible);
		
		this.container.setLongClickable(visible);
		this.container.setFocusable(visible);
		this.innerLayout.setFocusable(visible);
		
		this.setClickable(visible);
		
		this.iconView.setClickable(visible);
	}

	/**
	 * @param visibility
	 *            Either View.GONE or View.VISIBLE
	 */
	public void setVisible(final int visibility) {
		innerLayout
				.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
		container.setVisibility(visibility);
	}

	/**
	 * @param weight
	 *            Sets the layout weight. Weight param will work only if for
	 *            linear, grid and flow layout.
	 */

	public void setWeight(final float weight) {
		// Width 0 with a weight lets the parent LinearLayout share out the space by weight.
		containerParams.width = 0;
		containerParams.weight = weight;
		container.setLayoutParams(containerParams);
	}

	/**
	 * set widget visibility according to type of property.
	 * @param type -1 hides the inner layout instead of keeping its space
	 * @param visibility the visibility to apply.
	 */
	public void setWidgetVisibility(final int type, final int visibility) {
		setVisibility(visibility);
		if (type == -1) {
			innerLayout.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
		} else {
			innerLayout
					.setVisibility(visibility);
		}

		container.setVisibility(visibility);
	}

	/**
	 * Set year
	 * 
	 * @param year
	 *            the year
	 */
	public void setYear(final int year) {
		this.year = year;
	}
	
	/**
	 * Showing date picker for setting date
	 */
	public void showDatePickerDialog() {
		if(datePickerDialog != null){
			return;
		}
		int myYear = year;
		int myMonth = month;
		int myDay = day;
		// Any unset or out-of-range field falls back to today for all three, so the picker never
		// opens on a partial date; a year before 1900 counts as unset.
		if (year < 1900 || month < 0 || day <= 0) {
			Calendar c = Calendar.getInstance();
			myYear = c.get(Calendar.YEAR);
			myMonth = c.get(Calendar.MONTH);
			myDay = c.get(Calendar.DAY_OF_MONTH);
		}
		KonyMain act = KonyMain.getActContext();
		if(act == null) {
			return;
		}
		datePickerDialog = new DatePickerDialog(act,dateSetListener,
				myYear, myMonth, myDay) {
			// onStop is overridden to do nothing, so stopping the dialog skips the platform
			// DatePickerDialog's own stop handling.
			@Override
			public void onStop() {
			}
		};
		// From Lollipop on, a cancel is reported through the cancel callback; below it the dismiss
		// callback reports it when no date was set. That way each cancel reaches cancelListener
		// once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			datePickerDialog.setOnCancelListener(cancelDialogListener);
		}
		datePickerDialog.setOnDismissListener(dismissListener);
		if (KonyMain.mSDKVersion >= 11) {
			setMinMaxdate();
		}
		datePickerDialog.show();
		CommonUtil.setFilterTouchesToViewWhenObscured(datePickerDialog);
	}
	

	public void updateAccessibilityHint(final String strAccessibilityHint) {
		// A null hint clears the stored prefix only from Jelly Bean on; on older versions the old
		// prefix is kept and only the description is blanked.
		if (KonyMain.mSDKVersion > 3) {
			if(strAccessibilityHint != null){
				innerLayout.setContentDescription(strAccessibilityHint);
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					innerLayout
							.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			}else{
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					accessibilityHint = "";
					innerLayout
							.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}else{
					innerLayout.setContentDescription("");
				}
				
			}
		}
	}
	
	public View.OnFocusChangeListener onfocuschange = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			KonyApplication.getKonyLoggerInstance().log(
					0, "KonyCalendar",
					"OnFOcusChange called for calendar");

			applySkin(hasFocus);
		}
	};

	private OnCalendarDateDoneListener dateDoneListener = null;
	/**
	 * @ignore Internal class wrapper to take care of layout
	 */

	public class CustomLinearLayout extends LinearLayout implements IKonyFlexWidgetPaddingSupport{

		private int paddingPercent;
		private boolean paddingInPixels = false;
		
		public void setOffFocusSkin(KonySkin skin) {
			KonyCalendar.this.setOffFocusSkin(skin);
		}

		public void applySkin() {
			KonyCalendar.this.applySkin();
		}

		@Override
		public String getKonyWidgetType() {
			return KonyCalendar.TAG;
		}

		/**
		 * The container holding the calendar text and icon.
		 * 
		 * @param context
		 *            the application environment
		 */
		public CustomLinearLayout(final Context context) {
			super(context);
		}

		@Override
		public void dispatchDraw(final Canvas canvas) {
			super.dispatchDraw(canvas);
			if (blur != null) {
				// The drawn flag is cleared after each draw pass so the blur can render again on
				// the next frame.
				blur.clearDrawnFlag();
			}
		}

		public void determinePadding() {
			determinePadding(paddingPercent);
		}

		public void determinePadding(int shellPercent) {
			// calculate padding
			this.paddingPercent = shellPercent;

			if (KonyCalendar.this.padding != null) {
				int left = padding.left, top = padding.top, right = padding.right, bottom = padding.bottom;
				// Scaled by a percentage with integer division, e.g. left 15 at 50% becomes 7.
				left = (left * shellPercent) / 100;
				top = (top * shellPercent) / 100;
				right = (right * shellPercent) / 100;
				bottom = (bottom * shellPercent) / 100;
				KonyCalendar.this.setPadding(left, top, right, bottom);

			}
		}

		public boolean isPaddingInPixels() {
			return paddingInPixels;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			/**
			 * Intercept all touches while automation widget path modes are active
			 */
			if (KonyAutomationUtil.checkAutomationWidgetPathModes()) {
				// Consuming every touch stops child clicks from opening the picker while the
				// automation path modes are active.
				return true;
			}
			// Touches are passed to the listener before normal dispatch and are not consumed, so
			// children still get them.
			if(raiseMotionEvent != null){
				raiseMotionEvent.raiseEvent(ev);
			}
			return super.onInterceptTouchEvent(ev);
		}
		
		/**
		 * Rendering blur on widget when layout event happens.
		 */
		@Override
		public void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			if (blur != null) {
				blur.layoutBlur(l, t, r, b);
			}
		}

		public void setIsPaddingInPixels(boolean paddingInPixels) {
			this.paddingInPixels = paddingInPixels;

		}

		public void setOnFocusSkin(KonySkin skin) {
			KonyCalendar.this.setOnFocusSkin(skin);
		}

	}

	public void updateDisplay() {
		if(stateChangeListener != null){
			stateChangeListener.updateState(LuaCalendar.ATTR_CAL_DAY,
					(day != -1) ? new Double(day) : LuaNil.nil);
			// Month is stored 0-11 as in java.util.Calendar but reported 1-12, so month 0
			// (January) is published as 1.0.
			stateChangeListener.updateState(LuaCalendar.ATTR_CAL_MONTH,
					(month != -1) ? new Double(new Double(month).doubleValue() + 1)
							: LuaNil.nil);
			stateChangeListener.updateState(LuaCalendar.ATTR_CAL_YEAR,
					(year != -1) ? new Double(year) : LuaNil.nil);
			stateChangeListener.updateState(LuaCalendar.ATTR_CAL_DATE_FORMAT,
					this.dateFormat);
		}
		// Any field still at -1 (unset, cleared, or never picked) shows the placeholder or pattern
		// instead of a date; all three must be set to format one.
		if (day == -1 || month == -1 || year == -1) {
			this.setFormat(format);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setLenient(false);
			calendar.set(year, month, day);
			// The calendar is non-lenient, so an impossible stored date such as 31 February makes
			// getTime() throw here; setDate and the single-field setters do not check their values
			// first.
			calendarDate = dateFormat.format(calendar.getTime());
			this.displayText(calendarDate);
			onfocuschange.onFocusChange(this, false);

			if( stateChangeListener != null ){
				stateChangeListener.updateState(LuaCalendar.ATTR_CAL_DATE,
						calendarDate);
				// Six slots: day, month (1-12), year, then three zeros for the time parts, which
				// this widget never tracks.
				LuaTable components = new LuaTable(6, 0);
				components.list.add((day != -1) ? new Double(day)
						: LuaNil.nil);
				components.list
						.add((month != -1) ? new Double(new Double(month).doubleValue() + 1) : LuaNil.nil);
				components.list.add((year != -1) ? new Double(year)
						: LuaNil.nil);
				components.list.add(new Double(0));
				components.list.add(new Double(0));
				components.list.add(new Double(0));
				stateChangeListener.updateState(
						LuaCalendar.ATTR_CAL_DATE_COMPONENTS, components);
			}
		}
	}
}
