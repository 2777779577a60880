package com.solvavo.api.ui;

/**
 * Script widget of a data grid. Holds the property names of the grid's defaults.
 */
public class LuaDataGrid extends LuaWidget {
    public static final String ATTR_DATAGRID_HEADERSKIN = "headerSkin";
    public static final String ATTR_DATAGRID_ROW_NORMALSKIN = "rowNormalSkin";
    public static final String ATTR_DATAGRID_ROW_FOCUSSKIN = "rowFocusSkin";
    public static final String ATTR_DATAGRID_ROW_ALTERNATESKIN = "rowAlternateSkin";
    public static final String ATTR_DATAGRID_SHOW_COLOUMNHEADERS = "showColumnHeaders";
    public static final String ATTR_DATAGRID_IS_MULTI_SELECT = "isMultiSelect";
    public static final String ATTR_DATAGRID_LINE_COLOR = "gridlineColor";
    public static final String PROP_DATAGRID_SELECTED_INDEX = "selectedIndex";
    public static final String PROP_DATAGRID_ROW_COUNT = "rowCount";

    private LuaDataGridScrollView scrollCont;

    /** The grid's view, built from its scroll container's columns and rows. */
    @Override
    public android.view.View getWidget() {
        if (konyWidget == null) {
            konyWidget = new KonyDataGrid(com.solvavo.android.KonyMain.getActContext(), getScrollCont());
        }
        return konyWidget;
    }

    /** The grid's scroll container, which holds its columns and rows. */
    public LuaDataGridScrollView getScrollCont() {
        if (scrollCont == null) {
            scrollCont = new LuaDataGridScrollView();
        }
        return scrollCont;
    }
}
