package com.solvavo.api.ui;

import java.util.ArrayList;

/**
 * Script widget of a calendar (shown by KonyCalendar or KonyGridCalendar). Holds the property
 * names the calendar views report the chosen date under.
 */
public class LuaCalendar extends LuaWidget {
    public static final String ATTR_CAL_DAY = "day";
    public static final String ATTR_CAL_MONTH = "month";
    public static final String ATTR_CAL_YEAR = "year";
    public static final String ATTR_CAL_HOUR = "hour";
    public static final String ATTR_CAL_MINUTES = "minutes";
    public static final String ATTR_CAL_SECONDS = "seconds";
    public static final String ATTR_CAL_DATE_FORMAT = "dateFormat";
    public static final String ATTR_CAL_FORMATTED_DATE = "formattedDate";
    public static final String ATTR_CAL_ICON = "calendarIcon";
    public static final String ATTR_CAL_VIEW_TYPE = "viewType";
    public static final String ATTR_CAL_DATE = "date";
    public static final String ATTR_CAL_DATE_COMPONENTS = "dateComponents";
    public static final String ATTR_CAL_DISPLAYED_MONTH = "displayedMonth";

    /** The calendar's view (a KonyCalendar or KonyGridCalendar); null while none is made. */
    public IKonyCalendar getKonyCalendar() {
        return (IKonyCalendar) getWidget();
    }

    /** Lets go of the calendar's view when its form is destroyed. */
    public void destroy() {
        cleanup();
    }

    /** The day-cell template clones this calendar made (none: it shows no cell template). */
    public ArrayList<LuaWidget> getCloneBoxesForBoxToFlexConvertion() {
        return new ArrayList<LuaWidget>();
    }
}
