package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import app.bridge.CalendarWidgetFactory;

/**
 * Script widget of a calendar: its view (CalendarWidgetFactory makes it for viewType) is a
 * KonyCalendar, a date field that opens a date picker, or a KonyGridCalendar, a month grid. It
 * shows dateComponents {day, month, year, ...} in dateFormat, or the placeholder. A date the user
 * picks is kept (day, month, year, date, formattedDate, dateComponents, as the view reports them)
 * and sent to onSelection and onDone with the calendar and its dateComponents on the script
 * thread. dateComponents that are no table, or no real date, leave the date as it is. Holds the
 * property names the calendar views report the chosen date under.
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
    public static final String ATTR_CAL_PLACEHOLDER = "placeholder";
    public static final String ATTR_CAL_ON_SELECTION = "onSelection";
    public static final String ATTR_CAL_ON_DONE = "onDone";

    private IKonyCalendar calendar;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaCalendar(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getCalendarDefaults());
    }

    public LuaCalendar(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        for (String key : new String[] {ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN, ATTR_WIDGET_ENABLE,
                ATTR_CAL_DATE_COMPONENTS, ATTR_CAL_DATE_FORMAT, ATTR_CAL_PLACEHOLDER, ATTR_CAL_ICON,
                ATTR_CAL_VIEW_TYPE, ATTR_CAL_ON_SELECTION, ATTR_CAL_ON_DONE}) {
            Object value = basicConfig.getTable(key);
            if (value == LuaNil.nil && pspConfig != null) {
                value = pspConfig.getTable(key);
            }
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    /** The empty model a clone starts from (createClone). */
    private LuaCalendar() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaCalendar());
    }

    @Override
    public String getType() {
        return "Calendar";
    }

    /** The calendar's view (a KonyCalendar or KonyGridCalendar); null while none is made. */
    public IKonyCalendar getKonyCalendar() {
        return calendar;
    }

    @Override
    public View getViewForAutomation() {
        getWidget();
        return (View) calendar;
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            Double viewType = (Double) CommonUtil.getConvertedParamValue(super.getTable(ATTR_CAL_VIEW_TYPE), 1);
            calendar = CalendarWidgetFactory.createCalendarView(viewType != null ? viewType.intValue()
                    : IKonyCalendar.NORMAL_VIEW_TYPE);
            shownView = calendar.getViewObject();
            widgetState = KONY_WIDGET_RESTORE;
            calendar.setStateChangeListener(this);
            KonySkin skin = Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN));
            calendar.setOffFocusSkin(skin != null ? skin : new KonySkin());
            if (getFocusSkin() != null) {
                calendar.setOnFocusSkin(getFocusSkin());
            }
            Object format = super.getTable(ATTR_CAL_DATE_FORMAT);
            if (format instanceof String && KonyCalendar.isValidDateFormat((String) format)) {
                calendar.setFormat((String) format);
            }
            Object placeholder = super.getTable(ATTR_CAL_PLACEHOLDER);
            if (placeholder instanceof String) {
                calendar.setPlaceHolder((String) placeholder);
            }
            Object icon = super.getTable(ATTR_CAL_ICON);
            if (icon != LuaNil.nil) {
                calendar.setCalendarIcon(icon);
            }
            // Given before the layout, which shows the grid's month of it.
            setDate(super.getTable(ATTR_CAL_DATE_COMPONENTS));
            if (calendar instanceof KonyGridCalendar) {
                // The grid shows no cell template: each day cell shows its date, and no template
                // clone is in the script's scope.
                ((KonyGridCalendar) calendar).setCellTemplateViewCreator(new KonyGridCalendar.CellTemplateViewCreator() {
                    @Override
                    public View getCellTemplateView(GregorianCalendar date) {
                        return null;
                    }
                });
                ((KonyGridCalendar) calendar).setTemplateScopeRemover(new KonyGridCalendar.TemplateScopeRemover() {
                    @Override
                    public void removeTemplatesFromScope() {
                    }
                });
                ((KonyGridCalendar) calendar).applyLayout();
            } else {
                ((KonyCalendar) calendar).applyLayout();
            }
            calendar.setOnCalendarDateDoneListener(new OnCalendarDateDoneListener() {
                @Override
                public void onDateSetDone(boolean enabled) {
                    onPicked();
                }
            });
            Object enable = super.getTable(ATTR_WIDGET_ENABLE);
            calendar.setViewEnabled(!Boolean.FALSE.equals(enable));
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                calendar.setWidgetVisibility(-1, getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return shownView;
    }

    /** Shows dateComponents {day, month (1-12), year, ...} when they are a real date. */
    private void setDate(Object components) {
        if (!(components instanceof LuaTable) || ((LuaTable) components).list.size() < 3) {
            return;
        }
        Double day = (Double) CommonUtil.getConvertedParamValue(((LuaTable) components).list.get(0), 1);
        Double month = (Double) CommonUtil.getConvertedParamValue(((LuaTable) components).list.get(1), 1);
        Double year = (Double) CommonUtil.getConvertedParamValue(((LuaTable) components).list.get(2), 1);
        if (day != null && month != null && year != null
                && KonyCalendar.IsValidDate(day.intValue(), month.intValue() - 1, year.intValue())) {
            calendar.setDate(day.intValue(), month.intValue() - 1, year.intValue());
        }
    }

    private void onPicked() {
        Object components = super.getTable(ATTR_CAL_DATE_COMPONENTS);
        for (String event : new String[] {ATTR_CAL_ON_SELECTION, ATTR_CAL_ON_DONE}) {
            Object callback = super.getTable(event);
            if (callback instanceof Function) {
                postCallback((Function) callback, this, components);
            }
        }
    }

    /**
     * A date the view reports: kept as it is, the date also as formattedDate, and the format as
     * its pattern (the views report their date formatter).
     */
    @Override
    public void updateState(String propertyID, Object value) {
        if (ATTR_CAL_DATE_FORMAT.equals(propertyID) && value instanceof SimpleDateFormat) {
            value = ((SimpleDateFormat) value).toPattern();
        } else if (ATTR_CAL_DATE.equals(propertyID)) {
            super.updateState(ATTR_CAL_FORMATTED_DATE, value);
        }
        super.updateState(propertyID, value);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    @Override
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || calendar == null) {
            return;
        }
        if (ATTR_CAL_DATE_COMPONENTS.equals(key)) {
            setDate(value);
        } else if (ATTR_CAL_DATE_FORMAT.equals(key)) {
            if (value instanceof String && KonyCalendar.isValidDateFormat((String) value)) {
                calendar.setFormat((String) value);
                setDate(super.getTable(ATTR_CAL_DATE_COMPONENTS));
            }
        } else if (ATTR_CAL_PLACEHOLDER.equals(key)) {
            calendar.setPlaceHolder(value instanceof String ? (String) value : null);
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            KonySkin skin = Themes.getKonySkin(value);
            if (skin != null) {
                calendar.setOffFocusSkin(skin);
                calendar.applyAll();
            }
        } else if (ATTR_WIDGET_ENABLE.equals(key)) {
            if (value instanceof Boolean) {
                calendar.setViewEnabled((Boolean) value);
            }
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (calendar != null) {
            calendar.setViewEnabled(enabled);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (calendar != null) {
            calendar.setWidgetVisibility(-1, getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (calendar != null) {
            calendar.cleanup();
        }
        calendar = null;
        shownView = null;
        super.cleanup();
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
