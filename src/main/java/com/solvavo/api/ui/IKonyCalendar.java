package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.api.ui.calendar.OnCalendarCancelListener;
import com.solvavo.api.ui.flex.RaiseMotionEvent;

/**
 * Contract for the calendar widget that a platform calendar view implements.
 */
public interface IKonyCalendar {

    /**
     * Pattern for day, then month, then four-digit year, for example 05/03/2024.
     */
    public static final String KONY_CAL_FORMAT_DDMMYYYY= "dd/MM/yyyy";

    /**
     * Icon alignment values for setIconAlignment; AUTO leaves the side to the implementation.
     */
    public static final int CALENDAR_ICON_ALIGN_LEFT = 1;
    public static final int CALENDAR_ICON_ALIGN_RIGHT = 2;
    public static final int CALENDAR_ICON_ALIGN_AUTO = 3;

    /**
     * Content alignment values for setContentAlign, numbered row by row from top left (1) to
     * bottom right (9).
     */
    public static final int CONTENT_ALIGN_TOP_LEFT = 1;
    public static final int CONTENT_ALIGN_TOP_CENTER = 2;
    public static final int CONTENT_ALIGN_TOP_RIGHT = 3;
    public static final int CONTENT_ALIGN_MIDDLE_LEFT = 4;
    public static final int CONTENT_ALIGN_CENTER = 5;
    public static final int CONTENT_ALIGN_MIDDLE_RIGHT = 6;
    public static final int CONTENT_ALIGN_BOTTOM_LEFT = 7;
    public static final int CONTENT_ALIGN_BOTTOM_CENTER = 8;
    public static final int CONTENT_ALIGN_BOTTOM_RIGHT = 9;
	
    /**
     * View types; these are implicitly public static final like the other interface constants.
     */
    int NORMAL_VIEW_TYPE	= 1;
    int GRID_VIEW_TYPE      = 2;
    int POPUP_GRID_VIEW_TYPE= 3;
	

    /**
     * align is set to the calendar view
     * @param gravity
     */
    public void setAlign(int gravity);

    /**
     * height is set to the calendar view
     * @param height
     */
    public void setHeight(int height);

    /**
     * It sets the calendar icon
     * @param icon
     */
    public void setCalendarIcon(Object icon);

    /**
     * It sets the calendar icon alignment
     * @param alignment
     */
    public void setIconAlignment(int alignment);

    /**
     * Set the given format string pattern for the calendar
     * @param format
     */
    public void setFormat(String format);

    /**
     * It sets the place holder of the widget
     * @param text
     */
    public void setPlaceHolder(String text);
	
	
    /**
     * margins is set to the calendar view
     * @param margins
     */
    public void setMargins(int[] margins);

	
    /**
     * padding is set to the calendar view
     * @param padding
     */
    public void setPadding(int[] padding);
	

    /**
     * OnCancelListener is set to the IKonyCalendar.
     */
    public void setOnCancelListener(OnCalendarCancelListener listener);

    /**
     * setOnCalendarDateDoneListener is set to the IKonyCalendar.
     */
    public void setOnCalendarDateDoneListener(OnCalendarDateDoneListener listener);
	
    /**
     * viewObject is returned of the IKonyCalendar.
     */
    public View getViewObject();

    /**
     * start date of the calendar view
     * @param day
     * @param month
     * @param year
     */
    public void setStartDate(int day, int month, int year);

    /**
     * start date of the calendar view is reset
     */
    public void resetStartDate();

    /**
     * end date of the calendar view
     * @param day
     * @param month
     * @param year
     */
    public void setEndDate(int day,int month,int year);

    /**
     * end date of the calendar view is reset
     */
    public void resetEndDate();

    /**
     * open the existing calendar
     */
    public void openCalendar();

    /**
     * cancel existing calendar
     */
    public void dismissCalendar();

    /**
     * remove blur on calendar widget
     */
    public void removeBlurOnWidget();

    /**
     * setting blur on calendar widget
     * @param blurAmount
     * @param opaquenessAmount
     */
    public void setBlurOnWidget(float blurAmount, float opaquenessAmount );
	
    /**
     * On focus skin is set to the calendar view
     * @param kSkin
     */
    public void setOnFocusSkin(KonySkin kSkin);
	
    /**
     * Off focus skin is set to the calendar view
     * @param kSkin
     */
    public void setOffFocusSkin(KonySkin kSkin);

    /**
     * set focus on calendar widget
     */
    public void setFocus();
	
	
    /**
     * returns focus on calendar widget 
     */
    public boolean isFocused();

    /**
     * It sets the day of the month, month, year.
     * @param day
     * @param month
     * @param year
     */
    public void setDate(int day, int month, int year);

    /**
     * It gets the calendar date
     */
    public String getCalendarDate();

    /**
     * It gets the day of the month
     */
    public int getDay();

    /**
     * It gets the month
     */
    public int getMonth();

    /**
     * it returns the year
     */
    public int getYear();

    /**
     * returns the view of the calendar
     */
    public View getView();

    /**
     * setViewEnabled
     * @param enable
     */
    public void setViewEnabled(boolean enable);

    /**
     * set the visibility of the Calendar view
     * @param visibility
     */
    public void setVisible(int visibility);
    
    /**
     * set the visibility of the Calendar view state widget
     * @param widgetIndex
     * @param visibility
     */
    public void setWidgetVisibility(int widgetIndex, int visibility);

    /**
     * set the weight of the Calendar view
     * @param weight
     */
    public void setWeight(float weight);
	
    /**
     * Sets the accessibility hint for this calendar.
     * @param letters
     */
    public void setAccessibilityHint(String letters);

    /**
     * setRaiseMotionEventListener added to calendar Object.
     */
    public void setRaiseMotionEventListener(RaiseMotionEvent listener);


    /**
     * Sets the content alignment of the IKonyCalendar.
     * @param align
     */
    public void setContentAlign( int align);
    
    /**
     * sets the horizontal expansion of the widget.
     * @param hExpand
     */
    public void setHExpand(boolean hExpand);
    
    /**
     * sets the vertical expansion of the widget
     * @param vExpand
     */
    public void setVExpand(boolean vExpand);

    /** This method clears the calendar value.
     * 
     */
    public void clear();
    
    /**
     * clean up the resources shared by the calendar
     */
    public void cleanup();

    /**
     * set the state change listener to the calendar widget
     * @param konyWidgetStateChangeListener
     */
    public void setStateChangeListener(KonyWidgetStateChangeListener konyWidgetStateChangeListener);

    /**
     * applies the on or off focus skin to the calendar widget
     * @param isOn
     */
    void applySkin( boolean isOn);


    /**
     * Applies layout settings such as margins, padding and alignment to the view.
     */
    void applyLayout();

    /**
     * Applies skin, layout and the other stored settings together in one call.
     */
    public void applyAll();
    /**
     * Lays out the calendar icon using the alignment from setIconAlignment.
     */
    public void applyIconLayout();
}
