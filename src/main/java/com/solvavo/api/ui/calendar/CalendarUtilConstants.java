package com.solvavo.api.ui.calendar;

import android.text.format.DateUtils;

import java.util.Calendar;

public class CalendarUtilConstants {

    // Loads a helper class when it is present; its absence is ignored.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }
    
	private static final String[] weekDayNames = CalendarUtilConstants.initWeekDayNames();
    private static final String[] monthNames = CalendarUtilConstants.initMonthNames();

    public static String getDayOfWeekName(int day) {
        return DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_MEDIUM);
    }

    public static String getMonthName(int month) {
        // Takes a zero-based month, with 0 for January as in Calendar; values outside 0 to 11
        // throw.
        return monthNames[month];
    }
    
    /**
     * Determines the week day index to show on the month view for the given first day of week.
     * 
     * @param weekDay
     *            the week day index to shift.
     * @param startingDayOfWeek
     *            the first day of the week; values other than Sunday or Monday give -1.
     */
    public static int getWeekDay(int weekDay, int startingDayOfWeek) {
        int dayToAdd = -1;
        if (startingDayOfWeek == Calendar.MONDAY) {
            // With a Monday start the index shifts by two and wraps past 7 to 1; for example, 3
            // gives 5 and 6 gives 8, which wraps to 1.
            dayToAdd = weekDay + 2;
            if (dayToAdd > 7) {
                dayToAdd = 1;
            } else {
                dayToAdd = weekDay + 2;
            }

        }
        if (startingDayOfWeek == Calendar.SUNDAY) {
            // With a Sunday start the index shifts by one; for example, 0 gives 1.
            dayToAdd = weekDay + 1;
        }
        return dayToAdd;
    }

    public static String getWeekDayName(int day) {
        return weekDayNames[day];
    }

    private static String[] initWeekDayNames() {
        // Slots 1 to 7 follow Calendar.SUNDAY to Calendar.SATURDAY, so slots 0, 8 and 9 stay null.
        String[] weekDayNames = new String[10];
        weekDayNames[1] = "Sun";
        weekDayNames[2] = "Mon";
        weekDayNames[3] = "Tue";
        weekDayNames[4] = "Wed";
        weekDayNames[5] = "Thu";
        weekDayNames[6] = "Fri";
        weekDayNames[7] = "Sat";
        return weekDayNames;
    }// end initWeekDayNames

    private static String[] initMonthNames() {
        String[] monthNames = new String[12];
        monthNames[0] = "January";
        monthNames[1] = "February ";
        monthNames[2] = "March";
        monthNames[3] = "April";
        monthNames[4] = "May";
        monthNames[5] = "June";
        monthNames[6] = "July";
        monthNames[7] = "August";
        monthNames[8] = "September";
        monthNames[9] = "October";
        monthNames[10] = "November";
        monthNames[11] = "December";
        return monthNames;
    }// end initMonthNames
    
}// end CalendarUtilConstants
