/*
 * Provides fixed English short weekday and month names from static arrays, plus a mapping from a
 * column index to a weekday number for weeks that start on Sunday or Monday.
 */
package app.bridge;

public class MonthNames {
	/**
	 * Indexed 1 to 7 for Sunday to Saturday, matching java.util.Calendar's day constants; slots 0,
	 * 8 and 9 stay null.
	 */
	private static final String[] shortWeekdays = buildShortWeekdays();

	private static String[] buildShortWeekdays() {
		String[] vec = new String[10];
		vec[1] = "Sun";
		vec[2] = "Mon";
		vec[3] = "Tue";
		vec[4] = "Wed";
		vec[5] = "Thu";
		vec[6] = "Fri";
		vec[7] = "Sat";
		return vec;
	}

	private static final String[] monthNames = buildMonthNames();

	private static String[] buildMonthNames() {
		String[] months = null;
		months = new String[12];
		months[0] = "January";
		months[1] = "February ";
		months[2] = "March";
		months[3] = "April";
		months[4] = "May";
		months[5] = "June";
		months[6] = "July";
		months[7] = "August";
		months[8] = "September";
		months[9] = "October";
		months[10] = "November";
		months[11] = "December";
		return months;
	}

	public static String getWeekdayName(int iDay) {
		return shortWeekdays[iDay];
	}

	/**
	 * First day 2: index 0 gives 2 (Monday) and index 6 gives 8, which wraps to 1 (Sunday). First
	 * day 1: index plus one. Any other first day returns -1.
	 */
	public static int computeWeekDay(int index, int iFirstDayOfWeek) {
		int iWeekDay = -1;

		if (iFirstDayOfWeek == 2) {
			iWeekDay = index + 2;
			if (iWeekDay > 7)
				iWeekDay = 1;
		}

		if (iFirstDayOfWeek == 1) {
			iWeekDay = index + 1;
		}
		return iWeekDay;
	}

	/**
	 * Index 0 is January; an index outside 0..11 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getMonthName(int index) {
		return monthNames[index];
	}

}
