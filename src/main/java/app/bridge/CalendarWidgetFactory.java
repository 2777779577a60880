package app.bridge;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.IKonyCalendar;
import com.solvavo.api.ui.KonyCalendar;
import com.solvavo.api.ui.KonyGridCalendar;

/** Makes the view of a calendar widget (LuaCalendar) for its viewType. */
public class CalendarWidgetFactory {

    /**
     * viewType 2 picks the grid calendar; any other value, including 0 or negative, gets the
     * default, a date field that opens a date picker (this version has no popup grid view, type 3).
     */
    public static IKonyCalendar createCalendarView(int viewType) {
        IKonyCalendar lCalendar;
        if (viewType == IKonyCalendar.GRID_VIEW_TYPE) {
            lCalendar = new KonyGridCalendar(KonyMain.getActContext());
        } else {
            lCalendar = new KonyCalendar(KonyMain.getActContext());
        }

        return lCalendar;
    }
}
