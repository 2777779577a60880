package app.bridge;

import com.solvavo.android.KonyMain;

public class CalendarWidgetFactory {

    /**
     * viewType 2 and 3 pick specific views; any other value, including 0 or negative, gets the
     * default.
     */
    public static CalendarView createCalendarView(int viewType) {
        CalendarView lCalendar;
        if (viewType == 2) {
            lCalendar = new com.solvavo.api.ui.l(KonyMain.getActContext());
        } else if (viewType == 3) {
            lCalendar = new com.solvavo.api.ui.t(KonyMain.getActContext());
        } else {
            lCalendar = new com.solvavo.api.ui.f(KonyMain.getActContext());
        }

        return lCalendar;
    }
}
