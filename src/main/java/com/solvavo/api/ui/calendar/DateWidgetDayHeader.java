package com.solvavo.api.ui.calendar;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One weekday label of the grid calendar's header row, as wide as a day cell.
 */
public class DateWidgetDayHeader extends TextView {
    private int weekDay;

    public DateWidgetDayHeader(Context context, int width, int height, int padding) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setPadding(0, 0, 0, padding / 4);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    /** Shows the name of the weekday (Calendar.SUNDAY to Calendar.SATURDAY). */
    public void setData(int weekDay) {
        this.weekDay = weekDay;
        setText(CalendarUtilConstants.getWeekDayName(weekDay));
    }

    public int getWeekDay() {
        return weekDay;
    }
}
