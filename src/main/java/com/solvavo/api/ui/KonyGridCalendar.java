/*
 * Shows a month grid date picker made of a header with previous and next buttons around a
 * month-year label, a weekday header row, and six rows of seven day cells. applyLayout builds the
 * views once, then applyAll picks the displayed month. alignToWeekStart rewinds displayCalendar to
 * the first visible cell, and updateCalendar walks the 42 cells forward one day at a time, setting
 * each cell's today, weekend, selected and enabled state from the start and end bounds, the
 * enabled-dates list or range, the weekend rule and the date-skin list. The selected year, month
 * and day fields hold the state, with -1 meaning no date, and updateCalDate pushes them to the
 * state-change listener. Date setters store their values at once but only redraw after
 * layoutApplied is true, and cell clicks go through mOnDayCellClick.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.ui.calendar.CalendarUtilConstants;
import com.solvavo.api.ui.calendar.DateWidgetDayCell;
import com.solvavo.api.ui.calendar.DateWidgetDayHeader;
import com.solvavo.api.ui.calendar.OnCalendarCancelListener;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class KonyGridCalendar extends LinearLayout implements IKonyCalendar,IKonyFlexWidgetPaddingSupport{
	public static final String TAG = "KonyCalendar";
	public static final int SELECT_DATE_REQUEST = 111;
	/**
	 * Indexed by the zero-based Calendar.MONTH value in updateMonthLabel; when a key has no
	 * localized text, CalendarUtilConstants.getMonthName supplies the name.
	 */
	public static String[] i18nMonthsKeys = { "platform.calendar.january", "platform.calendar.february",
			"platform.calendar.march", "platform.calendar.april", "platform.calendar.may", "platform.calendar.june",
			"platform.calendar.july", "platform.calendar.august", "platform.calendar.september",
			"platform.calendar.october", "platform.calendar.november", "platform.calendar.december" };
	/**
	 * Used as the view id of every previous-month button; the field is static and public, so
	 * changing it changes the id given to buttons built afterwards.
	 */
	public static int prev = 1;
	public KonyWidgetStateChangeListener iwidgetDatachangeListner;
	/**
	 * Fallback colors that the constructor turns into PaintDrawables for each cell state; the
	 * holiday drawable reuses the disabled color, and the setXxxCellSkin methods replace these
	 * drawables.
	 */
	private static final int cellDefaultColor = 0xff888888;
	private static final int cellDisabledColor =  0xffaaaaaa;
	private static final int focusCellColor =  0xffaa5500;
	private static final int cellTodayColor = 0xff88bb88;
	private static final int cellSelectedColor = 0xff115599;
	private Drawable onFocusDrawable = null;
	private Drawable offFocusDrawable = null;
	/**
	 * Selected date, with a zero-based month; -1 in any of the three means no date, as set by
	 * clear(), and updateCalDate and updateDisplay then skip the date work.
	 */
	private int year=-1;
	private int month=-1;
	private int day=-1;
	/**
	 * Last date text produced by updateCalDate; clear() does not reset it, so getCalendarDate
	 * keeps returning the previous value.
	 */
	private String calendarDateString="";
	/**
	 * The 42 day cells in row-major order, filled by createDayRow; updateCalendar relies on this
	 * order because cell i shows the date i days after displayCalendar.
	 */
	private ArrayList<DateWidgetDayCell> dayCells = new ArrayList<DateWidgetDayCell>(); 
	private TextView monthLabel;
	private SimpleDateFormat monthTitleFormat = new SimpleDateFormat("MMMM yyyy");
	private String format = "dd/MM/yyyy";
	
	/**
	 * After alignToWeekStart this holds the date of the first grid cell, which can lie in the
	 * previous month, so displayMonth and displayYear keep the month actually on show.
	 */
	private Calendar displayCalendar = Calendar.getInstance();
	private Calendar todayCalendar = Calendar.getInstance();
	/**
	 * Scratch calendar that updateCalendar starts at displayCalendar and advances one day per
	 * cell.
	 */
	private Calendar cursorCalendar = Calendar.getInstance();
	/**
	 * A time of 0 marks no selection; deselectAll sets it, and updateCalendar and
	 * prepareDisplayCalendar test for it.
	 */
	private Calendar selectedCalendar = Calendar.getInstance();
	/**
	 * Selection bounds; a time of 0 means that side is open, and the constructor and the reset
	 * methods put them there.
	 */
	private Calendar startDate = Calendar.getInstance();
	private Calendar endDate = Calendar.getInstance();
	public CellTemplateViewCreator cellTemplateViewCreator;
	public TemplateScopeRemover templateScopeRemover;
	public LinearLayout rowsContainer = null;
	public Button prevButton = null;
	public Button nextButton = null;
	/**
	 * applyLayout forces this to SUNDAY; alignToWeekStart only computes offsets for SUNDAY and
	 * MONDAY.
	 */
	private int firstDayOfWeek = Calendar.SUNDAY;
	private int displayMonth = 0; 
	private int displayYear = 0;
	/**
	 * Sizes in sp units until scaleDimensions turns them into pixels during applyLayout.
	 */
	private int cellSize = 38, headerHeight = 24,
			    headerPadding = 12, cellTextSize = 22;
	private int spacing = 1;
	private KonySkin gridSkin;
	private KonySkin onFocusSkin;
	private KonySkin offFocusSkin;
	public KonySkin cellSelectedSkin = null;
	public KonySkin cellDisableSkin = null;
	public KonySkin cellHolidaySkin = null;
	public KonySkin cellTodaySkin = null;
	public KonySkin cellFocusedSkin = null;
	public KonySkin cellSkin = null;
	public KonySkin cellTextDateSkin = null;
	public KonySkin cellEnableOrDisableSkin = null;
	/**
	 * Text colors per cell state; each setXxxCellSkin replaces the matching color with that skin's
	 * font color.
	 */
	public int iColorText = 0xFFDDDDDD;
	public int iColorTextHoliday = 0xFFF0F0F0;
	public int iColorTextDisabled = 0xFFF0F0F0;
	public int iColorTextToday = 0xFF002200;
	public int iColorTextSelected = 0xFF001122;
	public int iColorTextFocused = 0xFF221100;
	/**
	 * Sense of the enabled dates list or range: true makes listed dates clickable and unlisted
	 * weekdays not, false does the reverse.
	 */
	private boolean enabledDatesSelectable = false;
	/**
	 * A value of -1 means no skin color has been given, as set by clearEnabledDates and
	 * setDateSkin.
	 */
	public int iColorTextEnableOrDisableDates = -1;
	public int iColorTextDateSkin = -1;
	/**
	 * Set to false by validateDisplayDate when the current date was not selectable and today was
	 * used in its place.
	 */
	public boolean popUpCurrentDateSelectable = true;
	private int horizontalMargin = 8;
	private ArrayList<GregorianCalendar> enabledDates ;
	private ArrayList<GregorianCalendar> dateSkinDates;
	public boolean enableSkinsFontStyles= false;
	/**
	 * Mode 0 lets a click on another month's cell select it and move to that month; every other
	 * mode ignores such clicks, and mode 1 also gives those cells no template.
	 */
	private int hidePrevNextDates = DEFAULT_SHOW_PREVIOUS_NEXT_MONTH_DATES_WITH_NAVIGATION;
	public static final int DEFAULT_SHOW_PREVIOUS_NEXT_MONTH_DATES_WITH_NAVIGATION = 0;
	public static final int DO_NOT_SHOW_PREVIOUS_NEXT_MONTH_DATES = 1;
	public static final int SHOW_PREVIOUS_NEXT_MONTH_DATES_WITHOUT_NAVIGATION = 2;
	/**
	 * Two-element inclusive range, start at index 0 and end at index 1, consulted only when
	 * enabledDates is null.
	 */
	private GregorianCalendar [] enabledRange ;
	public KonyBlur blur = null;
	private Rect marginRect = null;
	/**
	 * Makes applyLayout run once, so sizes are not scaled twice and views are not rebuilt; date
	 * setters skip the redraw while it is false.
	 */
	private boolean layoutApplied = false;
	private RelativeLayout monthsHeaderLayout = null;
	private int monthsHeaderVisibility = View.VISIBLE;
	public final static int LAYOUT_POS_MIDDLE_CENTER = Gravity.CENTER;
	public final static int LAYOUT_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
	public final static int LAYOUT_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL|Gravity.LEFT;
	/**
	 * Shared by setHeight, setWeight, setMargins and setHExpand; the constructor gives it
	 * horizontal margins of horizontalMargin pixels.
	 */
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Gets margins equal to the wider border of the focus and off-focus skins in applyAll.
	 */
	private LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private SimpleDateFormat dateFormatter;
	
	/**
	 * A cell is treated as actionable when other-month clicks are allowed (activeMonthOnlyFlag
	 * false and mode 0) or the cell is in the displayed month; only actionable cells reach
	 * onSelect and the done listener.
	 */
	public DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			
				// An enabled, actionable cell becomes the selection: all cells are cleared first,
				// then the fields take the cell's date and are pushed to the listener.
				if (item.isCellEnabled() && ((activeMonthOnlyFlag == false && hidePrevNextDates == DEFAULT_SHOW_PREVIOUS_NEXT_MONTH_DATES_WITH_NAVIGATION) || (item.isActiveMonth()))) {
	
					deselectAll();
				            
					selectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());
	
					year = selectedCalendar.get(Calendar.YEAR);
					month = selectedCalendar.get(Calendar.MONTH);
					day = selectedCalendar.get(Calendar.DAY_OF_MONTH);				            
				
					updateCalDate();
				}
	
				// An other-month cell moves the grid towards it even when it is disabled; for
				// example, with December on show, a cell from January of the next year has a
				// greater year and calls setNextMonthItem.
				if (item.isActiveMonth() == false) {
	
					if (activeMonthOnlyFlag == false && hidePrevNextDates == DEFAULT_SHOW_PREVIOUS_NEXT_MONTH_DATES_WITH_NAVIGATION) {
					
						int monthOfDate = item.getDate().get(Calendar.MONTH);
						int yearOfDate = item.getDate().get(Calendar.YEAR);
	
						if (yearOfDate == displayYear) {
							if (monthOfDate > displayMonth)
								setNextMonthItem();
							else
								setPrevMonthItem();
						} else if (yearOfDate > displayYear)
							setNextMonthItem();
						else
							setPrevMonthItem();
					}
					else {
							// With other-month clicks blocked, the cell is only repainted and
							// nothing else changes.
							item.invalidate();
					}
				} else {
					// Marks just this cell, since deselectAll cleared the rest; on the navigation
					// path updateCalendar reselects by selectedCalendar instead.
					if (item.isCellEnabled()) {
				
						item.setSelected(true);
					}
	
				}
				
				if ((activeMonthOnlyFlag == false && hidePrevNextDates == DEFAULT_SHOW_PREVIOUS_NEXT_MONTH_DATES_WITH_NAVIGATION) || (item.isActiveMonth())) {
					onSelect();
				}
				
				// The listener learns whether the clicked cell was enabled, so it also hears about
				// clicks on disabled cells.
				if (dateDoneListener != null && ((activeMonthOnlyFlag == false && hidePrevNextDates == DEFAULT_SHOW_PREVIOUS_NEXT_MONTH_DATES_WITH_NAVIGATION) || (item.isActiveMonth())))
					dateDoneListener.onDateSetDone(item.isCellEnabled());
			}
		};
		
		/**
		 * method to check whether the given date is valid or not
		 * @param day day of the month
		 * @param month month (0 based)
		 * @param year year
		 * @return true if valid date false otherwise
		 */
		static public boolean IsValidDate(int day,int month,int year){
			
			boolean valid = true;
			Calendar date = Calendar.getInstance();
			// Non-lenient mode makes getTime throw for out-of-range fields, so day 31 of month 3
			// (April) is rejected instead of rolling into May.
			date.setLenient(false);
			date.set(year, month, day);
			
			try{
				date.getTime();
			// This statement will throw an exception if the date is invalid
			} 
			catch (IllegalArgumentException e){
				valid = false;
			}
			return valid;
		}

		/**
		 * Takes only the exact three-letter English abbreviation in any case and returns a
		 * zero-based index; "January" returns -1, and a null name throws at toLowerCase.
		 */
		public static int getMonthIndex(String monthName) {
			monthName = monthName.toLowerCase();
			String[] months = { "jan", "feb", "mar", "apr", "may", "jun", "jul",
					"aug", "sep", "oct", "nov", "dec" };
			String monthNameloc = "";
			for (int i = 0; i < 12; i++) {
				monthNameloc = months[i];
				if (monthNameloc.equals(monthName)) {
					return i;
				}
			}
			return -1;
		}
	
		/**
		 * Visibility is stored separately so that hideDaysHeader called before layout still
		 * applies when buildDayGrid creates the row.
		 */
		private View daysHeaderView = null;
		private int daysHeaderVisibilityValue = View.VISIBLE;
	
		/**
		 * Starts with today selected and both bounds open; the formatter's locale comes from the
		 * i18n locale string split on underscores, so "en_US" gives Locale("en", "US") and "fr"
		 * gives Locale("fr").
		 */
		public KonyGridCalendar(Context con) {
			super(con );
			
			layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
			cellDrawable = createColorDrawable(cellDefaultColor);
			focusCellDrawable = createColorDrawable(focusCellColor);
			selectedCellDrawable = createColorDrawable(cellSelectedColor);
			disabledCellDrawable = createColorDrawable(cellDisabledColor);
			holidayCellDrawable = createColorDrawable(cellDisabledColor);
			todayCellDrawable = createColorDrawable(cellTodayColor);
			selectedCalendar.setTimeInMillis(System.currentTimeMillis());
			year = selectedCalendar.get(Calendar.YEAR);
			month = selectedCalendar.get(Calendar.MONTH);
			day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
			endDate.setTimeInMillis(0);
			startDate.setTimeInMillis(0);
			String locale[] = KonyI18n.createKonyI18n(
					KonyMain.getAppContext()).getExistingLocale()
					.split("_");
			Locale locale_to_set;
			if (locale.length > 1) {
				locale_to_set = new Locale(locale[0], locale[1]);
			} else
				locale_to_set = new Locale(locale[0]);
			dateFormatter = new SimpleDateFormat(format, locale_to_set);
			
			final ViewConfiguration configuration = ViewConfiguration
					.get(con);
			// Touch slop is the movement threshold onInterceptTouchEvent uses to tell a horizontal
			// swipe from a tap.
			mTouchSlop = configuration.getScaledTouchSlop();
			int SDKInt = KonyMain.mSDKVersion;
			if (SDKInt > 14) {
				setDrawingCacheEnabled(true);
			}
		}
	
		/**	
		 * Scales the cell dimension according to the change in system font.
		 */
		private void scaleDimensions() {	
			// Multiplies each size by the pixels per sp and rounds to nearest; with a scale of 2.0
			// a cellSize of 38 becomes 76. A second call would scale again, which is why it runs
			// only inside the once-only applyLayout.
			float scale;
			scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, this.getContext().getResources().getDisplayMetrics());
			cellSize = (int)(cellSize*scale + 0.5);
			headerHeight = (int)(headerHeight*scale + 0.5);
			headerPadding = (int)(headerPadding*scale + 0.5);
			cellTextSize = (int)(cellTextSize*scale + 0.5);
		}
	
		
		/**
		 * Adds the custom view supplied by the cell template creator to the cell.
		 * @param date - Date of the current cell
		 * @param item - Item View in which the custom view is added.
		 */
		private void applyCellTemplate(GregorianCalendar date, DateWidgetDayCell item) {
			// Requires cellTemplateViewCreator to be set before updateCalendar runs; a null view
			// leaves the cell without a template.
			View childView = cellTemplateViewCreator.getCellTemplateView(date);
			if (childView != null) {
				item.addCellTemplate(childView);
			}
		}
	
		/*********************** Utilities ***********************/
		
		/**
		 * Builds the layout for the complete calendar view
		 */
		private void buildLayout() {
			// The month header is created before the grid, and buildDayGrid fills dayCells, which
			// applyAll then needs for updateCalendar.
			setOrientation(LinearLayout.VERTICAL);
			monthsHeaderLayout = new RelativeLayout(getContext());
			monthsHeaderLayout.setVisibility(monthsHeaderVisibility);
			rowsContainer = createLayout(LinearLayout.VERTICAL);

			generateTopButtons(monthsHeaderLayout);
			
			buildDayGrid();
			addView(monthsHeaderLayout);
			addView(rowsContainer);
		}
	
		/**
		 * Builds the week day header and the day cell rows.
		 */
		private void buildDayGrid() {
								
			rowsContainer.setGravity(Gravity.CENTER);
			
			daysHeaderView = createDayHeaderRow();				
				daysHeaderView.setVisibility(daysHeaderVisibilityValue);
				rowsContainer.addView(daysHeaderView);
			
			// Clearing first keeps dayCells at exactly 42 entries, six rows of seven, matching the
			// date walk in updateCalendar.
			dayCells.clear();
			for (int i=0;i<6;i++) {
				rowsContainer.addView(createDayRow());
			}	
		}

	
		//------------------------------------ Day Row Holder ---------------------------------------//
		/**
		 * LinearLayout for week day view definition. 
		 * Also overrides onMeasure implementation to make all day cells
		 * equal size regardless of the actual content.
		 */
		private class DayRowsHolder extends LinearLayout {
			/**
			 * Forces all children to one width that is a multiple of seven, so the seven cells of
			 * a row split it evenly.
			 */
			public DayRowsHolder(Context context) {
				super(context);
			}
			
			@Override
			public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	
				int oldMeasuredHeight = getMeasuredHeight();
				// Rounds the measured width down to a multiple of seven; a width of 500 gives
				// floor(71.43) = 71, times 7 = 497.
				int dimension = (int) (Math.floor(getMeasuredWidth() / 7d) * 7d);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(oldMeasuredHeight, MeasureSpec.UNSPECIFIED);
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++)
					measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
			}
		}
	
		/**
		 * Creates a day rows holder layout with the given orientation.
		 * @param layoutOrientation The orientation of the layout.
		 * @return The created layout.
		 */
		public LinearLayout createLayout(int layoutOrientation) {
			// Used for rowsContainer so that the six week rows get the equal-width measuring of
			// DayRowsHolder.
			LinearLayout layout;
			layout = new DayRowsHolder(getContext()) ;
				
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(layoutOrientation);
			layout.setGravity(Gravity.CENTER);
			return layout;
		}
		
		/**
		 * Creates a linear layout with the given orientation.
		 * @param layoutOrientation The orientation of the layout.
		 * @return The created layout.
		 */
		public LinearLayout createLayoutFillParent(int layoutOrientation) {
			LinearLayout layout;
			layout = new LinearLayout(getContext());
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(layoutOrientation);
			layout.setGravity(Gravity.CENTER);
			return layout;
		}
		
		
		/**
		 * Creates a linear layout with the given orientation.
		 * @param layoutOrientation The orientation of the layout.
		 * @return The created layout.
		 */
		public LinearLayout createRowLayout(int layoutOrientation) {
			LinearLayout layout;
			layout = new LinearLayout(getContext());
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(layoutOrientation);
			layout.setGravity(Gravity.CENTER);
			return layout;
		}
		
		/**
		 * Creates a new table row view containing a week row. All day rows
		 * should be added to list in the same order in which they are added.
		 * @return A week row layout.
		 */
		private View createDayRow() {
			// Each cell shares the one click handler, and cells are appended in visual order
			// because updateCalendar maps list position to date.
			LinearLayout row = createRowLayout(LinearLayout.HORIZONTAL);
				for (int i=0;i<7;i++) {
					DateWidgetDayCell day = new DateWidgetDayCell(this, getContext(), cellSize, cellTextSize);
					day.setItemClick(mOnDayCellClick);
					dayCells.add(day);
					row.addView(day.getWidget());
				}
			
			return row;
		}
	
		/**
		 * Creates a new table row view containing the weekday labels (Mon, Tue, ...).
		 * @return A weedkday row layout.
		 */
		private View createDayHeaderRow() {
		
			LinearLayout row = createLayoutFillParent(LinearLayout.HORIZONTAL);
			for (int i=0;i<7;i++) {
				DateWidgetDayHeader day = new DateWidgetDayHeader(getContext(),cellSize,headerHeight,headerPadding);
				// Labels come from CalendarUtilConstants.getWeekDay for column i counted from
				// firstDayOfWeek.
				day.setData(CalendarUtilConstants.getWeekDay(i,firstDayOfWeek));
				row.addView(day);
			}
			return row;
		}
	
		
		/***************** Navigation views creation code ***************/
		/**
		 * Returns the displayed month (1 based) and year as a table
		 * @return table with the displayed month and year
		 */
		private LuaTable getDisplayedMonthTable() {
			// The month is reported one-based, so displayMonth 0 gives 1.0 in the first slot.
			LuaTable values = new LuaTable(2, 0); 
			values.list.add(new Double(displayMonth+1));
			values.list.add(new Double(displayYear));
			return values;
		}
		
		/**
		 * Moves the display calendar to the first day of the week that contains
		 * the first day of the displayed month.
		 */
		private void alignToWeekStart() {
			
			// Month and year are recorded and the label is updated before the rewind, because
			// rewinding can move displayCalendar into the previous month. With Sunday first, a
			// month starting on Wednesday (DAY_OF_WEEK 4) gives an offset of 3; with Monday first,
			// a month starting on Sunday gives -1, which becomes 6.
			displayMonth = displayCalendar.get(Calendar.MONTH);
			displayYear = displayCalendar.get(Calendar.YEAR);
			notifyDisplayedMonth();
			displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
			updateMonthLabel();
			int offsetDays = 0;
			if (firstDayOfWeek == Calendar.MONDAY) {
				offsetDays = displayCalendar.get(Calendar.DAY_OF_WEEK)-2;
				if (offsetDays<0) {
					offsetDays = 6;
				}
			}
			if (firstDayOfWeek == Calendar.SUNDAY) {
				offsetDays = displayCalendar.get(Calendar.DAY_OF_WEEK)-1;
				if (offsetDays<0) {
					offsetDays = 6;
				}
			}
			displayCalendar.add(Calendar.DAY_OF_WEEK, -offsetDays);
		}
		
		/**
		 * Gets the localized action bar label for the current month.
		 */
		private void updateMonthLabel() {
			// Requires monthLabel to exist, so it only works after generateTopButtons has run.
			int month = displayCalendar.get(Calendar.MONTH);
			String monthName = i18nMonthsKeys[month];
			KonyI18n i18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
			String monthName_i18n = (String) i18n
					.getLocalizedString(new Object[] { monthName });
			if (monthName_i18n == null || monthName_i18n.length() == 0) {
				monthName_i18n = CalendarUtilConstants.getMonthName(month);
			}

			String monthYear = monthName_i18n + " "
					+ displayCalendar.get(Calendar.YEAR);
			if (gridSkin != null) {
				monthLabel.setText(gridSkin.checkAndGetUnderlineText(monthYear));
			} else {
				monthLabel.setText(monthYear);
			}

		}
	
		/**
		 * Prepares a calendar for display in the CALENDAR mode
		 * @return - The calendar for which month view has to be produced
		 */
		private Calendar prepareDisplayCalendar()
		{
						
			// Without an explicit month, the display follows the selection, or the current time
			// when the selection is cleared; an explicit month from setDisplayedMonth leaves
			// displayCalendar as it is.
			todayCalendar.setTimeInMillis(System.currentTimeMillis());
			todayCalendar.setFirstDayOfWeek(firstDayOfWeek);
		
			if (selectedCalendar.getTimeInMillis() == 0) {
				if (monthSetExplicitly == false)
				{
					displayCalendar.setTimeInMillis(System.currentTimeMillis());
				}
			}
			else 
			{	
				if (monthSetExplicitly == false)
				{
					displayCalendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
				}
			}
	
			displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
			alignToWeekStart();	
			return displayCalendar;
		}
	
	
		/*********************** Initialization methods ************************/
		
		/**
		 * Creates a PaintDrawable with the specified color.
		 * @param color The color to be used.
		 * @return The drawable.
		 */
		private Drawable createColorDrawable(int color) {
			return new PaintDrawable(color);
		}
	
		/*********************** Selecting and deselecting ********************/
		
		/**
		 * Removes the day selection from all day cells.
		 */
		public void deselectAll() {
			// Only the calendar and the cells are cleared; the year, month and day fields keep
			// their values.
			selectedCalendar.setTimeInMillis(0);
			for (int i=0;i<dayCells.size();i++) {
				DateWidgetDayCell cell = dayCells.get(i);
				if (cell.getSelected()) {
					cell.setSelected(false);
				}
			}
	
		}
	
	@Override
	public void applyLayout() {
		
		// The order matters: sizes are scaled before the views that use them are created, and
		// applyAll needs the built views.
		if (layoutApplied) {
			return;
		}
		scaleDimensions();
		firstDayOfWeek = Calendar.SUNDAY;

		buildLayout();
		
		setLayoutParams(layoutParams);
		
		applyAll();
		layoutApplied = true;
	}

	@Override
	public void applyAll() {
		// Border margin uses the wider of the two focus skin borders, e.g. borders of 2 and 4 give
		// margins of 4 on every side.
		int maxPadding = 0;
		int onFocusPadding = 0;
		if(offFocusSkin != null){
			maxPadding = offFocusSkin.getBorderWidth();
		}
		if(onFocusSkin != null){
			onFocusPadding = onFocusSkin.getBorderWidth();
		}
		if(maxPadding > onFocusPadding){
			borderParams.setMargins(maxPadding, maxPadding, maxPadding, maxPadding);
		}else{
			borderParams.setMargins(onFocusPadding, onFocusPadding,onFocusPadding, onFocusPadding);
		}
		
		applySkin();
		// Calendar.set changes only the date fields and keeps the time of day, so selectedCalendar
		// is not zero afterwards and updateCalendar treats it as a selection.
		selectedCalendar.set(year, month, day);
		if (monthSetExplicitly == false)
		{
			displayCalendar.set(year, month, day);
		}
		updateCalDate();
		displayCalendar = this.prepareDisplayCalendar();
		// The returned cell is the one showing the selected date, if any, and it takes focus.
		DateWidgetDayCell item = updateCalendar();
		if(item != null)
			item.requestFocus();
		
	}

	@Override
	public void applyIconLayout() {
		return;
	}

	@Override
	public void applySkin() {
		// Needs rowsContainer and monthLabel, so it is only called once buildLayout has run;
		// without a grid skin the label is bold 19sp, white in popup mode and dark grey otherwise.
		if (gridSkin != null) {
			rowsContainer.setBackgroundColor(gridSkin.getBackgroundColor());
			gridSkin.applySkin(monthLabel);
		} else {
			monthLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			monthLabel.setTextSize(19);
			monthLabel.setTextColor(popUpMode ? Color.WHITE : Color.DKGRAY) ;
		}
	}

	@Override
	public void applySkin(boolean flag) {
			return;
	}

	@Override
	public void cleanup() {
		
								
		// Each drawable's callback is detached before KonySkin.cleanDrawable is called on it, then
		// all child views, the motion listener and any blur are dropped.
		if(onFocusDrawable != null){
			onFocusDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(onFocusDrawable);
		if(offFocusDrawable != null){
			offFocusDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(offFocusDrawable);
		if(cellDrawable != null){
			cellDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(cellDrawable);
		if(focusCellDrawable != null){
			focusCellDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(focusCellDrawable);
		if(selectedCellDrawable != null){
			selectedCellDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(selectedCellDrawable);
		if(disabledCellDrawable != null){
			disabledCellDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(disabledCellDrawable);
		if(todayCellDrawable != null){
			todayCellDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(todayCellDrawable);
		if(holidayCellDrawable != null){
			holidayCellDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(holidayCellDrawable);
		if(prevButtonDrawable != null){
			prevButtonDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(prevButtonDrawable);
		if(nextButtonDrawable != null){
			nextButtonDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(nextButtonDrawable);
		if(enableOrDisableDrawable != null){
			enableOrDisableDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(enableOrDisableDrawable);
		if(dateSkinDrawable != null){
			dateSkinDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(dateSkinDrawable);		
		this.removeAllViews();
		raiseMotionEvent = null;
		removeBlurOnWidget();
	}

	@Override
	public void clear() {
		// Marks no date with -1 and clears the cell selection without redrawing the grid or
		// telling the listener.
		year = -1;
		month = -1;
		day = -1;
		deselectAll();
	}

	public void generateTopButtons( RelativeLayout parent)
	{		
		// Lays out the previous button at top left, the label in the center and the next button at
		// top right inside a RelativeLayout.
		parent.setLayoutParams(new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT));
		
        
		parent.setPadding(0, 0,0,1);
        monthLabel= new TextView(getContext());
		monthLabel.setText("");
		AccessibilityManager manager = (AccessibilityManager)KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		// The label is made focusable only when accessibility is on at build time, so it can be
		// read out.
		if(manager.isEnabled())
		{
			monthLabel.setFocusable(true);
		}
		
		RelativeLayout.LayoutParams monthLabelLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
        monthLabelLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        monthLabel.setLayoutParams(monthLabelLayout);
        monthLabel.setGravity(Gravity.CENTER);         
        
        prevButton= new Button(getContext());
        prevButton.setContentDescription("Previous Month");
        
		RelativeLayout.LayoutParams prevButtonLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		prevButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		prevButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		prevButton.setLayoutParams(prevButtonLayoutParams);
		prevButton.setId(prev);
		// Uses a drawable from setPrevImageSrc if one was stored before layout, otherwise the
		// named default image.
		prevButton.setBackgroundDrawable((prevButtonDrawable == null ? KonySkin.getImageDrawable("ic_cal_prev") : prevButtonDrawable));

        nextButton= new Button(getContext());
        nextButton.setContentDescription("Next Month");

		RelativeLayout.LayoutParams nextButtonLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		nextButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		nextButton.setLayoutParams(nextButtonLayoutParams);
		nextButton.setBackgroundDrawable((nextButtonDrawable == null ? KonySkin.getImageDrawable("ic_cal_next") : nextButtonDrawable));
		
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	KonyGridCalendar.this.setPrevMonthItem();             	
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	KonyGridCalendar.this.setNextMonthItem();
            }
        });
               
        parent.setGravity(Gravity.CENTER);
        parent.addView(prevButton);
        parent.addView(monthLabel);
        parent.addView(nextButton);
       
	}

	@Override
	public String getCalendarDate() {
		
		// Returns the last text made by updateCalDate, formatted with the current pattern at that
		// time.
		return calendarDateString;
	}
	
	private Drawable cellDrawable;
	private Drawable focusCellDrawable;
	private Drawable selectedCellDrawable;
	private Drawable disabledCellDrawable;
	private Drawable holidayCellDrawable;
	private Drawable todayCellDrawable;
	public Drawable getCellDrawable(){
		return cellDrawable;
	}
	
	/**
	 * Today takes precedence over weekend, so a Saturday that is today gets the today drawable.
	 */
	public Drawable getColorBkgDrawable(boolean holiday, boolean today)
	{
		if(today)
			return todayCellDrawable;
		return (holiday?holidayCellDrawable:cellDrawable);
	}
	/**
	 * Same precedence as getColorBkgDrawable: today's color first, then the holiday color, then
	 * the normal one.
	 */
	public int getColorText(boolean holiday, boolean today)
	{
		if(today)
			return iColorTextToday;
		return (holiday?iColorTextHoliday:iColorText);
	}
	private Drawable dateSkinDrawable;
	public Drawable getDateSkinDrawable() {
		return dateSkinDrawable;
	}
	@Override
	public int getDay() {
		return day;
	}
	public Drawable getDisabledCellDrawable() {
		return disabledCellDrawable;
	}
	private Drawable enableOrDisableDrawable;
	public Drawable getEnableOrDisableDatesDrawable() {
		return enableOrDisableDrawable;
	}
	public Drawable getFocusCellDrawable() {
		return focusCellDrawable;
	}
	public String getFormat() {		
		return format;
	}
	public Drawable getHolidayCellDrawable() {
		return holidayCellDrawable;
	}
	@Override
	public String getKonyWidgetType() {
		return "KonyGridCalendar";
	}
	@Override
	public int getMonth() {		
		return month;
	}
	private OnCalendarDateDoneListener dateDoneListener = null;
	public OnCalendarDateDoneListener getOndatedoneListener() {
		return dateDoneListener;
	}
	public Drawable getSelectedCellDrawable() {
		return selectedCellDrawable;
	}
	public int getSpacing() {
		return spacing;
	}
	public Drawable getTodayCellDrawable() {
		return todayCellDrawable;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public View getViewObject() {
		return this;
	}

	@Override
	public int getYear() {
		return year;
	}

	/**
	 * Stores the visibility so a call before layout still applies when the header is built.
	 */
	public void hideDaysHeader(boolean hide) {
		daysHeaderVisibilityValue = hide ? View.GONE : View.VISIBLE;
		if (daysHeaderView != null) {
			daysHeaderView.setVisibility(daysHeaderVisibilityValue);
		}
	}

	public void hideMonthsHeader(boolean hide) {
		monthsHeaderVisibility = hide ? View.GONE : View.VISIBLE;
		if (monthsHeaderLayout != null) {
			monthsHeaderLayout.setVisibility(monthsHeaderVisibility);
		}
	}

	public int isHidePreviousNextMonthDates() {
		return hidePrevNextDates;
	}

	public boolean isPopUpCurrentSelectedDateSelectable() {
		return popUpCurrentDateSelectable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// In automation path modes all touches are intercepted, so the day cells receive none.
		if (KonyAutomationUtil.checkAutomationWidgetPathModes()) {
			return true;
		}
		int action = event.getAction();
		// Every intercepted event is forwarded to the motion listener before the action is
		// examined.
		if (raiseMotionEvent != null) {
			raiseMotionEvent.raiseEvent(event);
		}
		// Returning false keeps the cells receiving the touch; the down position is stored as the
		// origin for swipe measurement.
		if (action == MotionEvent.ACTION_DOWN) {
			touchStartY = (int) event.getY();
			touchStartX = (int) event.getX();
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			int deltaY = (int) Math.abs(event.getY() - touchStartY);
			int deltaX = (int) Math.abs(event.getX() - touchStartX);
			// Keep horizontal swipes from being taken over by the parent
			if (deltaX > deltaY && deltaX > mTouchSlop) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return false;
	}

	public void onSelect() {
	}

	@Override
	public void removeBlurOnWidget() {
		if (blur != null) {
			blur.removeBlurFromParent();
			blur = null;
		}
	}

	@Override
	public void resetEndDate() {
		endDate.setTimeInMillis(0);
	}

	@Override
	public void resetStartDate() {
		startDate.setTimeInMillis(0);
	}

	@Override
	public void setAccessibilityHint(String hint) {
		// setContentDescription is only called when the SDK version is above 3.
		if (KonyMain.mSDKVersion > 3) {
			setContentDescription(hint);
		}
	}

	@Override
	public void setAlign(int align) {
		setGravity(align);
	}

	@Override
	public void setBlurOnWidget(float blurValue, float blurRadius) {
		if (blur == null) {
			blur = new KonyBlur();
		}
		// Reuses one KonyBlur object across calls; removeBlurOnWidget drops it.
		blur.addBlurBehind(this, blurValue, (int) blurRadius);
	}

	@Override
	public void setCalendarIcon(Object icon) {
	}

	/**
	 * A skin without a drawable keeps the previous cell drawable, but its font color always
	 * replaces iColorText; nothing is redrawn here.
	 */
	public void setCellSkin(KonySkin cellSkin) {
		Drawable skinDrawable = cellSkin.generateCustomDrawable();
		if (skinDrawable != null) {
			cellDrawable = skinDrawable;
		}
		iColorText = cellSkin.getFontColor();
		this.cellSkin = cellSkin;
	}
	
	public void setCellTemplateViewCreator(CellTemplateViewCreator creator) {
		cellTemplateViewCreator = creator;
	}
	
	@Override
	public void setDate(int day, int month, int year) {
		// A date that is not valid or lies outside the start and end bounds is ignored; a valid
		// one is stored even before layout, but drawn only after layout.
		if (IsValidDate(day, month, year) && isDateInRange(day, month, year)) {
			this.month = month;
			this.day = day;
			this.year = year;
			if (layoutApplied == false) {
				return;
			}
			updateDisplay();
		}
	}
	/**
	 * Method to set date skin of the specified dates in calendar
	 * @param datesArray The list of dates for which the date skin has to be applied
	 * @param skin Contains the skin information
	 */
	public void setDateSkin(ArrayList<GregorianCalendar> datesArray,
			KonySkin skin) {
		// A null skin clears the drawable and the text color but keeps the date list and the
		// previous cellTextDateSkin; the grid redraws only after layout.
		dateSkinDates = datesArray;
		dateSkinDrawable = null;
		iColorTextDateSkin = -1;
		if(skin != null){
			cellTextDateSkin = skin;
			 dateSkinDrawable = skin.generateCustomDrawable();
			 iColorTextDateSkin = skin.getFontColor();
		}
		
		
		if(layoutApplied){
			updateCalendar();
		}
	}
	
	/**
	 * Passed to every cell on each updateCalendar pass.
	 */
	private int dayTextAlignment = 5;
	public void setDayTextAlignment(int align) {
		dayTextAlignment = align;
	}
	public void setDisableCellSkin(KonySkin cellSkin) {
		Drawable skinDrawable = cellSkin.generateCustomDrawable();
		if (skinDrawable != null) {
			disabledCellDrawable = skinDrawable;
		}
		iColorTextDisabled = cellSkin.getFontColor();
		this.cellDisableSkin = cellSkin;
	}
	
	/**
	 * Takes a zero-based month. monthSetExplicitly stays true from here on, so applyAll and
	 * prepareDisplayCalendar stop following the selection. Day 1 is set first so that a day such
	 * as 31 does not roll into the next month when the month changes to a shorter one.
	 */
	public void setDisplayedMonth(int month, int year) {
		
		displayMonth = month;
		displayYear = year;
		notifyDisplayedMonth();
		monthSetExplicitly = true;
		displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
		displayCalendar.set(Calendar.MONTH,displayMonth);
		displayCalendar.set(Calendar.YEAR,displayYear);
		if (layoutApplied == false) {
			return;
		}
		alignToWeekStart();
		updateCalendar();
	}
	
	/**
	 * When set, updateCalendar hides the sixth week row if it does not start inside the displayed
	 * month.
	 */
	public void setDynamicRowEnabled(boolean isDynamicRowEnabled) {
		this.dynamicRowEnabled = isDynamicRowEnabled;
	}
	
	private boolean activeMonthOnlyFlag = false;
	/**
	 * When true, clicks on cells of other months neither select nor navigate.
	 */
	public void setEnableActiveMonthOnly(boolean flagToSet) {
		activeMonthOnlyFlag = flagToSet;
	}
	
	public void setEnableAll() {
		clearEnabledDates();
		if (layoutApplied == false) {
			return;
		}
		updateDisplay();

	}
	
	/**
	 * Clears both the list and the range, so the setters that call it leave at most one of them
	 * active.
	 */
	private void clearEnabledDates()
	{
		enabledDates = null;
		enabledRange = null;
		enabledDatesSelectable = false;
		enableOrDisableDrawable = null;
		iColorTextEnableOrDisableDates = -1;
	}

	/**
	 * Falls back to today's date when the current date is not selectable
	 * with the enabled dates or range that is set.
	 */
	private void validateDisplayDate() {
		// Uses today instead when the stored date breaks the enabled-dates rule. With allowClick
		// true an unlisted date is replaced, and with allowClick false a listed one is;
		// popUpCurrentDateSelectable records the replacement.
		if (day != -1 && month != -1 && year != -1) {
			popUpCurrentDateSelectable = true;
			GregorianCalendar currentDate = new GregorianCalendar(year, month, day);
			if (enabledDates != null || enabledRange != null) {
				boolean inList = isDateEnabledByList(currentDate);
				if (enabledDatesSelectable ? !inList : inList) {
					popUpCurrentDateSelectable = false;
					selectedCalendar.setTimeInMillis(System.currentTimeMillis());
					year = selectedCalendar.get(Calendar.YEAR);
					month = selectedCalendar.get(Calendar.MONTH);
					day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
				}
			}
		}
	}

	/**
	 * The order matters: clearing first drops any range, then the current date is checked against
	 * the new list before the redraw.
	 */
	public void setEnabledDatesList(ArrayList<GregorianCalendar> datesArray,
			KonySkin skin, boolean allowClick) {

		clearEnabledDates();

		enabledDates = datesArray;

		enabledDatesSelectable = allowClick;
		if (skin != null) {
			this.cellEnableOrDisableSkin = skin;
			enableOrDisableDrawable = skin.generateCustomDrawable();
			iColorTextEnableOrDisableDates = skin.getFontColor();
		}
		validateDisplayDate();
		if (layoutApplied == false) {
			return;
		}
		updateDisplay();
	}


	private boolean isDateInRange(int day, int month, int year)
	{
		// Both temp and the bounds start from time 0 and then take only year, month and day, so
		// the same date gives equal time-of-day fields and equals can match them.
		Calendar temp = Calendar.getInstance();
		temp.setTimeInMillis(0);//set time in milliseconds to zero and use this object only for this purpose
		temp.set(year, month, day);
		
		boolean retVal = false;

		// Both bounds open accepts every date; one open bound checks only the other side, and both
		// set gives an inclusive range. With bounds of the 10th and 20th of one month, the 20th
		// matches endDate and passes.
		if((startDate.getTimeInMillis()==0 && endDate.getTimeInMillis()==0))
		{
			retVal = true;
		}
		else
		{
			if(endDate.getTimeInMillis()==0)
			{
				if(temp.equals(startDate)  || temp.after(startDate))
				{
					retVal = true;
				}
				else
				{
					retVal = false;
				}
			}
			else if(startDate.getTimeInMillis()==0)
			{
				if(temp.equals(endDate)  || temp.before(endDate))
				{
					retVal = true;
				}
				else
				{
					retVal = false;
				}
			}
			else
			{
				if(temp.equals(startDate) || temp.equals(endDate))
				{
					retVal = true;
				}
				else if(temp.after(startDate) && temp.before(endDate))
				{
					retVal = true;
				}
				else
				{
					retVal = false;
				}				
			}
		}
		return retVal;
	}
	
	
	private boolean isDateEnabledByList(GregorianCalendar currentDate)
	{
		boolean flag = false;
		             //if its set through enabled dates API and not through enabled range API check
				if (enabledDates != null) {
					int refDatesCount = enabledDates.size();
					for (int index = 0; index < refDatesCount; index++) {
						if (enabledDates.get(index)
								.equals(currentDate)) {
							flag = true;
							break;
						}
					}
				}
		//else if its setup through enabledRange check then compare the dats with range
		else 
		{
		// Reached only when enabledDates is null, so callers must have set enabledRange; both ends
		// are inclusive.
		GregorianCalendar startDate = enabledRange[0];
		GregorianCalendar endDate = enabledRange[1];
		if(currentDate.equals(startDate) || currentDate.equals(endDate))
		{
			flag = true;
		}
		else if(currentDate.after(startDate) && currentDate.before(endDate))
		{
			flag = true;
		}
		else
		{
			flag = false;
		}
		}
		return flag;
	}
	
	/**
	 * Checks whether the given date is one of the date skin dates
	 * @param y year
	 * @param m month
	 * @param d day
	 * @return true if the date is in the date skin list else false
	 */
	private boolean isDateBelongsToDateSkin(int y,int m,int d){
		// Matching is by equals against a midnight date, so entries need a zero time of day to
		// match.
		if(dateSkinDates != null){
			GregorianCalendar temp = new GregorianCalendar(y,m,d);				
			int enabledDatesCount = dateSkinDates.size();
			for(int i=0;i<enabledDatesCount;i++){
				if(dateSkinDates.get(i).equals(temp))
					return true;
			}
		}
		return false;
	}

	/**
	 * Expects the start at index 0 and the end at index 1; clearing first drops any enabled-dates
	 * list.
	 */
	public void setEnabledRangeOfDates(GregorianCalendar[] datesArray,
			KonySkin skin, boolean allowClick) {		
		clearEnabledDates();
		enabledRange = datesArray;
		enabledDatesSelectable = allowClick;
		if (skin != null) {
			this.cellEnableOrDisableSkin = skin;
			enableOrDisableDrawable = skin.generateCustomDrawable();
			iColorTextEnableOrDisableDates = skin.getFontColor();
		}
		

			 validateDisplayDate();
			if (layoutApplied == false) {
				return;
			}
			updateDisplay();
	}

	@Override
	public void setEndDate(int day, int month, int year) {
		// An end before the start opens the end side again; with an open start, whose time is 0,
		// no later end is rejected.
		endDate.set(year, month, day);
		if(endDate.getTimeInMillis() < startDate.getTimeInMillis())
		{
			endDate.setTimeInMillis(0);
		}
	}

	@Override
	public void setFocus() {
		// Focusable-in-touch-mode is switched on only for the request so that requestFocus works
		// in touch mode, then switched back off.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}


	
	/**
	 * Same rule as setCellSkin: the drawable is replaced only when the skin yields one, while the
	 * font color always is.
	 */
	public void setFocussedCellSkin(KonySkin cellSkin) {
		Drawable skinDrawable = cellSkin.generateCustomDrawable();
		if (skinDrawable != null) {
			focusCellDrawable = skinDrawable;
		}
		iColorTextFocused = cellSkin.getFontColor();
		this.cellFocusedSkin = cellSkin;
	}
	
	@Override
	public void setFormat(String format) {
		this.format = format;				
		// Only later updateCalDate calls use the new pattern; calendarDateString keeps the old
		// text until then, and an invalid pattern makes applyPattern throw
		// IllegalArgumentException.
		dateFormatter.applyPattern(format);
	}
	
	public void setGridLayoutskin(KonySkin skin) {
		gridSkin = skin;
	}
	
	@Override
	public void setHExpand(boolean expandWidth) {
		// Only changes the shared params; they take effect the next time setLayoutParams is called
		// with them, as applyLayout does.
		layoutParams.width = expandWidth ? 
				LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		
	}

	@Override
	public void setHeight(int pixels) {
		layoutParams.height = pixels;
		setLayoutParams(layoutParams);		
	}
	
	/**
	 * Redraws at once, without checking layoutApplied.
	 */
	public void setHidePreviousNextMonthDates(int hideDaysFlag) {
		hidePrevNextDates = hideDaysFlag;
		updateCalendar();
	}
	
	public void setHolidayCellSkin(KonySkin cellSkin) {
		Drawable skinDrawable = cellSkin.generateCustomDrawable();
		if (skinDrawable != null) {
			holidayCellDrawable = skinDrawable;
		}
		iColorTextHoliday = cellSkin.getFontColor();
		this.cellHolidaySkin = cellSkin;
	}
	
	/**
	 * Origin of the current gesture, stored on ACTION_DOWN in onInterceptTouchEvent.
	 */
	private int touchStartY, touchStartX;
	public int mTouchSlop;
	@Override
	public void setIsPaddingInPixels(boolean paddingInPixels) {
	}

	/**
	 * Does nothing before prevButton exists; a null image keeps the current drawable, and with
	 * none stored the default image is used.
	 */
	public void setLeftNavigationButtonImageSrc(Object leftImageObject) {
		if(prevButton != null){
			if(leftImageObject != null){
				prevButtonDrawable = (leftImageObject instanceof String) ? KonySkin.getImageDrawable((String)leftImageObject) : KonySkin.getImageObjectDrawable(leftImageObject);
			}
			prevButton.setBackgroundDrawable((prevButtonDrawable == null ? KonySkin.getImageDrawable("ic_cal_prev") : prevButtonDrawable));
		}

	}
	
	public void setRightNavigationButtonImageSrc(Object rightImageObject) {
		if(nextButton != null){
			// The button's background changes only when a non-null image object is given.
			if(rightImageObject != null){
				nextButtonDrawable = (rightImageObject instanceof String) ? KonySkin.getImageDrawable((String)rightImageObject) : KonySkin.getImageObjectDrawable(rightImageObject);
				nextButton.setBackgroundDrawable((nextButtonDrawable == null ? KonySkin.getImageDrawable("ic_cal_next") : nextButtonDrawable));
			}

		}
	}

	@Override
	public void setMargins(int[] margins) {
		// Expects at least four values in left, top, right, bottom order.
		marginRect = new Rect();
		marginRect.left = margins[0];
		marginRect.top =  margins[1] ;
		marginRect.right =  margins[2];
		marginRect.bottom =  margins[3];
		KonyWidgetUtils.applyMargins(margins,this,layoutParams);
		setLayoutParams(layoutParams);
	}
	
	private Drawable prevButtonDrawable;
	private Drawable nextButtonDrawable;
	
	/**
	 * Sets the image for the next button
	 * @param imgObject Image name or image object
	 */
	public void setNextImageSrc(Object imgObject) {
		// Only stores the drawable; generateTopButtons reads it when it builds the button, so
		// after layout setRightNavigationButtonImageSrc is the call that changes the button.
		nextButtonDrawable = (imgObject instanceof String) ?  KonySkin.getImageDrawable((String)imgObject) : KonySkin.getImageObjectDrawable(imgObject);
	}
	

	public void setNextMonthItem() {
		
		// Works from displayMonth rather than displayCalendar, because displayCalendar points at
		// the first grid cell; month 11 steps to 12, wraps to 0 and the year goes up by one.
		displayMonth++;
		if(displayMonth == 12){
			displayMonth = 0;
			displayYear++;
		}
		notifyDisplayedMonth();
		displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
		displayCalendar.set(Calendar.MONTH,displayMonth);
		displayCalendar.set(Calendar.YEAR, displayYear);
		alignToWeekStart();
		updateCalendar();

	}
	
	/**
	 * Go to the next year
	 */
	public void setNextYearItem() {
		
		// Keeps displayMonth and moves only the year, so the same month of the next year is shown.
		displayYear++;
		notifyDisplayedMonth();
		displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
		displayCalendar.set(Calendar.MONTH, displayMonth);
		displayCalendar.set(Calendar.YEAR, displayYear);
		alignToWeekStart();
		updateCalendar();

	}
	
	@Override
	public void setOffFocusSkin(KonySkin skin) {
		// The skin's border width feeds the border margin in applyAll, and its drawable is
		// released in cleanup; a null skin throws here.
		offFocusSkin = skin;
		offFocusDrawable = skin.generateCustomDrawable();
		
	}
	
	@Override
	public void setOnCalendarDateDoneListener(OnCalendarDateDoneListener listener) {
		dateDoneListener = listener;
	}
	
	@Override
	public void setOnCancelListener(OnCalendarCancelListener listener) {
	}


	@Override
	public void setOnFocusSkin(KonySkin skin) {
		onFocusSkin = skin;
		onFocusDrawable = skin.generateCustomDrawable();
	}



	@Override
	public void setPadding(int[] padding) {

	}

	@Override
	public void setPlaceHolder(String placeHolder) {
	}
	
	private boolean popUpMode = false;
	/**
	 * Read by applySkin, so it has to be set before layout to change the default label color.
	 */
	public void setPopUpMode() {
		popUpMode = true;
	}
	
	public void setPrevImageSrc(Object imgObject) {
		prevButtonDrawable = (imgObject instanceof String) ? KonySkin.getImageDrawable((String)imgObject) : KonySkin.getImageObjectDrawable(imgObject);
	}
	
	public void setPrevMonthItem() {
		
		// Month 0 steps to -1, wraps to 11 and the year goes down by one.
		displayMonth--;
		if(displayMonth == -1){
			displayMonth = 11;
			displayYear--;
		}
		notifyDisplayedMonth();
		displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
		displayCalendar.set(Calendar.MONTH, displayMonth);
		displayCalendar.set(Calendar.YEAR, displayYear);
		alignToWeekStart();
		updateCalendar();

	}

	/**
	 * Go to the previous year
	 */
	public void setPrevYearItem() {
	
		// Keeps displayMonth and moves only the year, so the same month of the previous year is
		// shown.
		displayYear--;
		notifyDisplayedMonth();
		displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
		displayCalendar.set(Calendar.MONTH, displayMonth);
		displayCalendar.set(Calendar.YEAR, displayYear);
		alignToWeekStart();
		updateCalendar();

	}
	public RaiseMotionEvent raiseMotionEvent;
	@Override
	public void setRaiseMotionEventListener(RaiseMotionEvent listener) {
		raiseMotionEvent = listener;
	}
	
	public void setSelectedCellSkin(KonySkin cellSkin) {
		Drawable skinDrawable = cellSkin.generateCustomDrawable();
		if (skinDrawable != null) {
			selectedCellDrawable = skinDrawable;
		}
		iColorTextSelected = cellSkin.getFontColor();
		this.cellSelectedSkin = cellSkin;
	}
	
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}


	
	@Override
	public void setStartDate(int day, int month, int year) {
		// With no end bound the start is kept as given; otherwise a start after the end is reset
		// to 0, so an end on the 5th and a start on the 10th leaves the start open.
		startDate.set(year, month, day);
		if(endDate.getTimeInMillis() == 0){
			return;
		}
		if(endDate.getTimeInMillis() < startDate.getTimeInMillis())
		{
			startDate.setTimeInMillis(0);
		}
	}
	
	@Override
	public void setStateChangeListener(KonyWidgetStateChangeListener KWListener) {
		iwidgetDatachangeListner = KWListener;
		
	}
	public void setTemplateScopeRemover(TemplateScopeRemover templateScopeRemover) {
		this.templateScopeRemover = templateScopeRemover;
	}
	
	public void setTodayCellSkin(KonySkin cellSkin) {
		Drawable skinDrawable = cellSkin.generateCustomDrawable();
		if (skinDrawable != null) {
			todayCellDrawable = skinDrawable;
		}
		iColorTextToday = cellSkin.getFontColor();
		this.cellTodaySkin = cellSkin;
	}
	
	/**
	 * Go to today
	 */
	public void setTodayViewItem() {

		// Moves only the view to today's month; the selection and monthSetExplicitly are left
		// unchanged.
		todayCalendar.setTimeInMillis(System.currentTimeMillis());
		todayCalendar.setFirstDayOfWeek(firstDayOfWeek);
		displayCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
		displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
		alignToWeekStart();
		updateCalendar();

	}
	
	
	@Override
	public void setVExpand(boolean expandHeight) {
	}

	@Override
	public void setViewEnabled(boolean enable) {
		setClickable(enable);
		setFocusable(enable);
	}

	@Override
	public void setVisible(int visibility) {
		// Only 0 makes the view visible; any other value hides it with GONE.
		setVisibility((visibility == 0 ? View.VISIBLE
				: View.GONE));

	}
	
	private boolean weekendSelectable = true;
	/**
	 * When false, updateCalendar disables in-range Saturday and Sunday cells.
	 */
	public void setWeekendSelectable(boolean allowClick) {
		weekendSelectable = allowClick;
	}

	@Override
	public void setWeight(float weight) {
		// Width 0 lets the parent LinearLayout share space by weight.
		layoutParams.width = 0;
		layoutParams.weight = weight;
		setLayoutParams(layoutParams);		
	}

	@Override
	public void setWidgetVisibility(int widgetType, int visibility) {
		this.setVisibility(visibility);
	}
	

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Runs after the children are drawn, so the blur's drawn flag is cleared once per frame.
		if (blur != null) {
			blur.clearDrawnFlag();
		}
	}

	@Override
	public void dismissCalendar() {
	}
	
	/**
	 * No method of this class sets it back to false.
	 */
	private boolean monthSetExplicitly = false;
	
	public void updateCalDate() {
		if (iwidgetDatachangeListner != null) {
			// Day, month and year are sent as nil when unset, and the formatter object itself is
			// sent as the date format value.
			iwidgetDatachangeListner.updateState(LuaCalendar.ATTR_CAL_DAY,
					(day != -1 ? new Double(day) : LuaNil.nil));
			// The month is reported 1 based, here and in the date components table.
			iwidgetDatachangeListner.updateState(LuaCalendar.ATTR_CAL_MONTH,
					(month != -1 ? new Double(month) + 1 : LuaNil.nil));
			iwidgetDatachangeListner.updateState(LuaCalendar.ATTR_CAL_YEAR,
					(year != -1 ? new Double(year) : LuaNil.nil));
			iwidgetDatachangeListner.updateState(
					LuaCalendar.ATTR_CAL_DATE_FORMAT, dateFormatter);
		}

		// Text and component table are only produced for a complete date; for day 5 of month 0 the
		// table starts 5, 1, then the year.
		if (day != -1 && month != -1 && year != -1) {
			
			Calendar date = Calendar.getInstance();
			date.setLenient(false);
			date.set(year, month, day);
			calendarDateString = dateFormatter.format(date.getTime());
			if (iwidgetDatachangeListner != null) {
			
				iwidgetDatachangeListner.updateState(LuaCalendar.ATTR_CAL_DATE,
						calendarDateString);
				
				LuaTable dateAndTime = new LuaTable(6, 0);
				dateAndTime.list.add((day != -1 ? new Double(day) : LuaNil.nil));
				dateAndTime.list.add((month != -1 ? new Double(month + 1) : LuaNil.nil));
				dateAndTime.list.add((year != -1 ? new Double(year) : LuaNil.nil));
			
				// Hour, minute and second slots are always 0.
				dateAndTime.list.add(new Double(0));
				dateAndTime.list.add(new Double(0));
				dateAndTime.list.add(new Double(0));

				iwidgetDatachangeListner.updateState(LuaCalendar.ATTR_CAL_DATE_COMPONENTS, dateAndTime);
			}
		}
	}
	
	public DateWidgetDayCell updateCalendar() {
		DateWidgetDayCell selectedItem = null;
		boolean isSelectedDateInRange = false;

		// A zero selection time means no cell is marked selected in this pass.
		if(selectedCalendar.getTimeInMillis()!=0)
		{
			isSelectedDateInRange = true;
		}

		DateWidgetDayCell item;

		int selectedYear = selectedCalendar.get(Calendar.YEAR);
		int selectedMonth = selectedCalendar.get(Calendar.MONTH);
		int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		
		int expectedEndYear = endDate.get(Calendar.YEAR);
		int expectedEndMonth = endDate.get(Calendar.MONTH);
		int expectedEndDay = endDate.get(Calendar.DAY_OF_MONTH);

		
		int expectedStartYear = startDate.get(Calendar.YEAR);
		int expectedStartMonth = startDate.get(Calendar.MONTH);
		int expectedStartDay = startDate.get(Calendar.DAY_OF_MONTH);
		

		// reset time
		cursorCalendar.setTimeInMillis(displayCalendar.getTimeInMillis());

		// Requires templateScopeRemover to be set; it runs once before any cell's template is
		// removed and rebuilt.
		templateScopeRemover.removeTemplatesFromScope();
		int nonDynamicCalCount = 0;
		int calViewIndex = 0;
		 
		for(calViewIndex=0;calViewIndex<dayCells.size();calViewIndex++) {
			
			// Fetch details about the day being shown in display.
			int monthOfDate = cursorCalendar.get(Calendar.MONTH); 
			item = dayCells.get(calViewIndex);
			
			item.removeCellTemplate();
			// With dynamic rows, the sixth row is hidden when it does not start within the displayed month
			if(dynamicRowEnabled == true && calViewIndex > 34){
				if(nonDynamicCalCount == 0 && monthOfDate != displayMonth){
					item.setVisibility(View.GONE);
					continue;
				}
				item.setVisibility(View.VISIBLE);
				nonDynamicCalCount = 1;
			}
			/* Extract the data info for current day. */
			int yearOfDate = cursorCalendar.get(Calendar.YEAR);
			int dayOfMonth = cursorCalendar.get(Calendar.DAY_OF_MONTH);
			int dayOfWeek = cursorCalendar.get(Calendar.DAY_OF_WEEK);	

			boolean setDaySelected = false;
			boolean isToday = false;
			boolean isHoliday = false;

			
			boolean inDateSkinDates = (dateSkinDates != null ? isDateBelongsToDateSkin(yearOfDate, monthOfDate, dayOfMonth) : false);
			item.setDateSkin(inDateSkinDates);
			
			// Check whether the current day is today.
			if (todayCalendar.get(Calendar.YEAR) == yearOfDate
					&& todayCalendar.get(Calendar.MONTH) == monthOfDate
					&& todayCalendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
				isToday = true;
			}
			
			/*** Saturday and sunday are holidays **/
			if ((dayOfWeek == Calendar.SATURDAY) || (dayOfWeek == Calendar.SUNDAY)) {
				isHoliday = true;
			}

			item.setData(yearOfDate, monthOfDate, dayOfMonth, isToday, isHoliday,displayMonth);

			// value passed set by the user using setDate API.
			if (!isSelectedDateInRange) {
				setDaySelected = false;
			} else {
			 setDaySelected = selectedDay == dayOfMonth 
					&& selectedMonth == monthOfDate 
					&& selectedYear == yearOfDate;
			}
			
			 item.setSelected(setDaySelected);
			
			
			if(setDaySelected){
				selectedItem = item;
			}
			
			boolean inRange;
			// A date counts as on or after the start; when the start is open its time is 0, so any
			// date after the epoch passes.
			if (yearOfDate>expectedStartYear||(yearOfDate==expectedStartYear && monthOfDate>expectedStartMonth) ||(yearOfDate==expectedStartYear && monthOfDate==expectedStartMonth && dayOfMonth>=expectedStartDay)) {
				inRange = true;
			}else{
				inRange = false;
			}
			
			// The end check is inclusive and runs only when an end bound is set.
			if(endDate.getTimeInMillis() != 0 ){
				if (!(yearOfDate<expectedEndYear||(yearOfDate==expectedEndYear && monthOfDate<expectedEndMonth) ||(yearOfDate==expectedEndYear && monthOfDate==expectedEndMonth && dayOfMonth<=expectedEndDay))) {
					inRange = false;
				}
			}
			
			boolean cellEnabled;
			/*** Disable weekend date cells **/	
			if(weekendSelectable == false && inRange && isHoliday){
				item.setWeekendSelect(false);
				cellEnabled = false;
			}else{
				item.setWeekendSelect(true);
				cellEnabled = inRange;
			}

			/*** Disable invalid dates **/
			GregorianCalendar tempDate = new GregorianCalendar(yearOfDate, monthOfDate, dayOfMonth);
			// Cells are reused between passes, so these flags are reset each time before being set
			// again.
			item.setEnableOrDisableDay(false);
			item.setToggleEnableDay(false);
			
				//Check whether enabled dates are set or not
				if (inRange == true && (enabledDates != null || enabledRange != null)) {

						if (isDateEnabledByList(tempDate)) {
							cellEnabled = enabledDatesSelectable;
							item.setEnableOrDisableDay(true);
							if (!(cellEnabled) && (setDaySelected && isToday == false)) {
										item.setSelected(false);
										selectedItem = null;
							}
						} else {
							
								if (dayOfWeek != Calendar.SATURDAY
										&& dayOfWeek != Calendar.SUNDAY) {
									item.setToggleEnableDay(true);
									cellEnabled = !enabledDatesSelectable;

									if ((cellEnabled == false) && (setDaySelected && isToday == false)) {
										item.setSelected(false);
										selectedItem = null;
									}
								}
							
						}
					}

			// Do not show templates on bleeding dates when hiding is set
			if ((hidePrevNextDates != DO_NOT_SHOW_PREVIOUS_NEXT_MONTH_DATES) || (monthOfDate == displayMonth)) {
				applyCellTemplate(tempDate, item);
			}


			/*** This will enable normal cell date selection ***/
			item.setCellEnabled(cellEnabled);
			item.setDayTextAlignment(dayTextAlignment);
			item.invalidate();
			// The cursor moves one day per cell, so cells past the month's end continue into the
			// next month.
			cursorCalendar.add(Calendar.DATE, 1);
	 }

		// The cell for the selected date, or null when it is not on show or was deselected above.
		return selectedItem;
	}
	/**
	 * Repaints every cell without recomputing dates or states.
	 */
	public void updateCalendarSKins() {
	
		DateWidgetDayCell item;
		
		for (int i=0;i<dayCells.size();i++)
		{
			item = dayCells.get(i);
			item.invalidate();
		}

	}
	
	public void updateDisplay() {
		// Needs a complete date; the display then jumps to that date's month even if
		// setDisplayedMonth was used.
		if (day == -1 || month == -1 || year == -1) {
			return;
		}
		
		selectedCalendar.set(year, month, day);
		displayCalendar.set(year, month, day);
		updateCalDate();
		alignToWeekStart();
		
		updateCalendar();
	}

	public void SetCellSkinsFontStyles(boolean enableSkinsFonts) {
		enableSkinsFontStyles = enableSkinsFonts;
	}
	
	
	private boolean dynamicRowEnabled = false;
	
	/**
	 * Reports the one-based month and the year whenever the shown month changes.
	 */
	private void notifyDisplayedMonth() {
		if (iwidgetDatachangeListner != null) {
			iwidgetDatachangeListner.updateState(
					LuaCalendar.ATTR_CAL_DISPLAYED_MONTH, getDisplayedMonthTable());
		}
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		 super.onLayout(changed, l, t, r, b);
		 if(blur != null){
				blur.layoutBlur(l, t, r, b);
		}
	}

	@Override
	public boolean isPaddingInPixels() {
		return true;
	}
	
	@Override
	public void determinePadding(int layoutType) {
	}
	
	@Override
	public void determinePadding() {
	}

	@Override
	public void openCalendar() {
	}
	
	
	/**
	 * Called once per drawn cell on every updateCalendar pass, and more often as the grid is
	 * redrawn.
	 */
	public interface CellTemplateViewCreator {
		/**
		 * Returns the custom view to be added to the day cell of the given date.
		 * @param date GregorianCalendar object of the cell to which the custom view is to be added
		 * @return the custom view, or null if the cell gets none
		 */
		public View getCellTemplateView(GregorianCalendar date);
	}
	
	/**
	 * Called once at the start of every updateCalendar pass, before the templates of the previous
	 * pass are removed from the cells.
	 */
	public interface TemplateScopeRemover {

		public void removeTemplatesFromScope();
	}

	@Override
	public void setContentAlign(int align) {
	}

	@Override
	public void setIconAlignment(int align) {
	}

}
