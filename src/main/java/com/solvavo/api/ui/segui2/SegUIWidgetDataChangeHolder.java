/*
 * Gathers the changed data for one widget key, tied either to a row item view or to a row clone
 * box, depending on which constructor is used. Both setters write into the same
 * mWidgetDataMapValue table, and each creates the table when it is still null.
 */
package com.solvavo.api.ui.segui2;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public class SegUIWidgetDataChangeHolder {
    public Object mRowCloneBox;
    public View mRowItemView;
    public Object mWidgetDataMapKey;
    public LuaTable mWidgetDataMapValue;
    public Object mWidgetUpdatedData;

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
    }

    public SegUIWidgetDataChangeHolder(View view, Object widgetDataMapKey) {
        this.mRowItemView = view;
        this.mWidgetDataMapKey = widgetDataMapKey;
    }

    public SegUIWidgetDataChangeHolder(Object rowCloneBox, Object widgetDataMapKey) {
        this.mRowCloneBox = rowCloneBox;
        this.mWidgetDataMapKey = widgetDataMapKey;
    }

    /**
     * A LuaTable argument replaces the whole map, which drops any properties set before. Any other
     * value is stored under the widget's default property, and the visibility attribute is set to
     * true.
     */
    public void setChangedData(LuaWidget luaWidget, Object data) {
        if (data instanceof LuaTable) {
            this.mWidgetDataMapValue = (LuaTable) data;
            return;
        }
        if (this.mWidgetDataMapValue == null) {
            this.mWidgetDataMapValue = new LuaTable();
        }
        this.mWidgetDataMapValue.setTable(luaWidget.getWidgetDefaultProperty(), data);
        this.mWidgetDataMapValue.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
    }

    /**
     * Setting a property that is already present overwrites its earlier value.
     */
    public void setChangedPropertyValue(String property, Object value) {
        if (this.mWidgetDataMapValue == null) {
            this.mWidgetDataMapValue = new LuaTable();
        }
        this.mWidgetDataMapValue.setTable(property, value);
    }
}
