package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of a data grid: its view (KonyDataGrid) shows the column headers and rows its
 * scroll container holds, in the grid's skins and line colour, and is built again when they
 * change (reLayout); a tapped row becomes the selected index and item (shown in the row focus
 * skin), and the script's onRowClick runs on the script thread.
 */
public class LuaDataGrid extends LuaWidget {
    public static final String ATTR_DATAGRID_HEADERSKIN = "headerSkin";
    public static final String ATTR_DATAGRID_ROW_NORMALSKIN = "rowNormalSkin";
    public static final String ATTR_DATAGRID_ROW_FOCUSSKIN = "rowFocusSkin";
    public static final String ATTR_DATAGRID_ROW_ALTERNATESKIN = "rowAlternateSkin";
    public static final String ATTR_DATAGRID_SHOW_COLOUMNHEADERS = "showColumnHeaders";
    public static final String ATTR_DATAGRID_IS_MULTI_SELECT = "isMultiSelect";
    public static final String ATTR_DATAGRID_LINE_COLOR = "gridlineColor";
    public static final String ATTR_DATAGRID_ON_ROW_CLICK = "onRowClick";
    public static final String PROP_DATAGRID_SELECTED_INDEX = "selectedIndex";
    public static final String PROP_DATAGRID_SELECTED_ITEM = "selectedItem";
    public static final String PROP_DATAGRID_ROW_COUNT = "rowCount";

    private LuaDataGridScrollView scrollCont;

    /** A data grid from the basic, layout and platform specific property tables, over the grid's defaults. */
    public LuaDataGrid(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, WidgetPropertyDefaults.getDataGridDefaults());
        init(basicConfig, layoutConfig, pspConfig);
    }

    /** The empty model a clone starts from (createClone). */
    private LuaDataGrid() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaDataGrid());
    }

    @Override
    public String getType() {
        return "DataGrid";
    }

    /** The grid's view, built from its scroll container's columns and rows. */
    @Override
    public View getWidget() {
        if (konyWidget == null) {
            konyWidget = new KonyDataGrid(com.solvavo.android.KonyMain.getActContext(), getScrollCont(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View row) {
                            onRowClicked((Integer) row.getTag());
                        }
                    });
            widgetState = KONY_WIDGET_RESTORE;
            rebuild();
        }
        return konyWidget;
    }

    /**
     * The shown view built again from the scroll container's table (the library's setData and
     * setColumnDefinition); a view not built yet is built from it when it is shown.
     */
    @Override
    public void reLayout() {
        if (konyWidget != null) {
            rebuild();
            super.reLayout();
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    /** A skin or the line colour set on the shown grid builds its view again in it. */
    @Override
    public void setTable_internal(Object key, Object value) {
        if (ATTR_DATAGRID_HEADERSKIN.equals(key) || ATTR_DATAGRID_ROW_NORMALSKIN.equals(key)
                || ATTR_DATAGRID_ROW_ALTERNATESKIN.equals(key) || ATTR_DATAGRID_ROW_FOCUSSKIN.equals(key)
                || ATTR_DATAGRID_LINE_COLOR.equals(key)) {
            reLayout();
        } else {
            super.setTable_internal(key, value);
        }
    }

    private void rebuild() {
        Object lineColor = super.getTable(ATTR_DATAGRID_LINE_COLOR);
        ((KonyDataGrid) konyWidget).build(Boolean.TRUE.equals(super.getTable(ATTR_DATAGRID_SHOW_COLOUMNHEADERS)),
                skin(ATTR_DATAGRID_HEADERSKIN), skin(ATTR_DATAGRID_ROW_NORMALSKIN), skin(ATTR_DATAGRID_ROW_ALTERNATESKIN),
                skin(ATTR_DATAGRID_ROW_FOCUSSKIN), lineColor instanceof String ? LuaSkin.convertRGBAtoARGB(lineColor) : 0);
    }

    /** The skin a property names (a skin or a skin's name), or null. */
    private KonySkin skin(String property) {
        return com.solvavo.api.util.Themes.getKonySkin(super.getTable(property));
    }

    /** The tapped row is the selected index and item; the script's onRowClick is told of it. */
    private void onRowClicked(int index) {
        super.setTable(PROP_DATAGRID_SELECTED_INDEX, Double.valueOf(index));
        super.setTable(PROP_DATAGRID_SELECTED_ITEM, getScrollCont().tableView.get(index + 1));
        Object onRowClick = super.getTable(ATTR_DATAGRID_ON_ROW_CLICK);
        if (onRowClick instanceof Function) {
            postCallback((Function) onRowClick, this);
        }
    }

    /** The grid's scroll container, which holds its columns and rows. */
    public LuaDataGridScrollView getScrollCont() {
        if (scrollCont == null) {
            scrollCont = new LuaDataGridScrollView();
        }
        return scrollCont;
    }
}
