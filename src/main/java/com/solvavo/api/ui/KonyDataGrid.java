package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The view of a data grid (LuaDataGrid): a line of column headers, then one line of cells a row,
 * one cell a column, built from the table its scroll container shows (the column definitions,
 * then the rows). A column is named by its column id and titled by its header text; a row gives
 * each cell's text under its column's id. The header and the rows take their skins (every second
 * row the alternate one, the tapped row the focus one); the grid's line colour shows between cells.
 */
public class KonyDataGrid extends LinearLayout {
    public static final String COLUMN_ID = "columnID";
    public static final String COLUMN_HEADER_TEXT = "columnHeaderText";

    public static class ColumnInfo {
        private final String columnId;

        ColumnInfo(String columnId) {
            this.columnId = columnId;
        }

        public String getColumnId() {
            return columnId;
        }
    }

    /** The grid's columns, in order. */
    public static class ColumnsInfo {
        private final Vector columns = new Vector();

        public Vector getColumnsArray() {
            return columns;
        }
    }

    /** A row: the grid's columns and the cell view under each column id. */
    public static class RowInfo {
        private final ColumnsInfo columnsInfo;
        private final Hashtable colViews = new Hashtable();

        RowInfo(ColumnsInfo columnsInfo) {
            this.columnsInfo = columnsInfo;
        }

        public ColumnsInfo getColumnsInfo() {
            return columnsInfo;
        }

        public Hashtable getColViews() {
            return colViews;
        }
    }

    private final ArrayList<RowInfo> rows = new ArrayList<RowInfo>();
    private final LuaDataGridScrollView model;
    private final OnClickListener onRowClick;
    private KonySkin rowSkin, alternateSkin, focusSkin;

    /** A grid of the model's table; a tap on a row goes to onRowClick with the row's index as the view's tag. */
    public KonyDataGrid(Context context, LuaDataGridScrollView model, OnClickListener onRowClick) {
        super(context);
        setOrientation(VERTICAL);
        this.model = model;
        this.onRowClick = onRowClick;
    }

    /** Builds the lines again from the model's table: the column headers (when shown), then the rows. */
    public void build(boolean showColumnHeaders, KonySkin headerSkin, KonySkin rowSkin, KonySkin alternateSkin,
            KonySkin focusSkin, int lineColor) {
        removeAllViews();
        this.rowSkin = rowSkin;
        this.alternateSkin = alternateSkin != null ? alternateSkin : rowSkin;
        this.focusSkin = focusSkin;
        rows.clear();
        if (model.tableView == null) {
            model.reloadData();
        }
        ColumnsInfo columns = new ColumnsInfo();
        LinearLayout header = new LinearLayout(getContext());
        header.setBackgroundColor(lineColor);
        for (Object column : (Vector) model.tableView.get(0)) {
            columns.getColumnsArray().add(new ColumnInfo(String.valueOf(((LuaTable) column).getTable(COLUMN_ID))));
            TextView title = cell(((LuaTable) column).getTable(COLUMN_HEADER_TEXT));
            skin(title, headerSkin);
            if (headerSkin == null) {
                title.setTypeface(Typeface.DEFAULT_BOLD);
            }
            header.addView(title, cellParams());
        }
        if (showColumnHeaders) {
            addView(header);
        }
        for (int i = 1; i < model.tableView.size(); i++) {
            LuaTable data = (LuaTable) model.tableView.get(i);
            RowInfo row = new RowInfo(columns);
            LinearLayout line = new LinearLayout(getContext());
            line.setBackgroundColor(lineColor);
            for (Object column : columns.getColumnsArray()) {
                String id = ((ColumnInfo) column).getColumnId();
                TextView cell = cell(data.getTable(id));
                skin(cell, rowSkin(i - 1));
                line.addView(cell, cellParams());
                row.getColViews().put(id, cell);
            }
            line.setTag(i - 1);
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View line) {
                    focus((Integer) line.getTag());
                    onRowClick.onClick(line);
                }
            });
            addView(line);
            rows.add(row);
        }
    }

    private TextView cell(Object text) {
        TextView cell = new TextView(getContext());
        cell.setText(text == LuaNil.nil ? "" : String.valueOf(text));
        return cell;
    }

    /** The skin of the row at index: every second row's is the alternate one. */
    private KonySkin rowSkin(int index) {
        return index % 2 == 1 ? alternateSkin : rowSkin;
    }

    /** The row at index in the focus skin (when there is one), the others back in their own. */
    private void focus(int index) {
        for (int i = 0; i < rows.size(); i++) {
            for (Object cell : rows.get(i).getColViews().values()) {
                skin((TextView) cell, i == index && focusSkin != null ? focusSkin : rowSkin(i));
            }
        }
    }

    /** A cell whose margins let its line's colour (the grid's line colour) show below and right of it. */
    private static LayoutParams cellParams() {
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(0, 0, 1, 1);
        return params;
    }

    /** The skin's font and background on a cell; without one, the default font on white (as a form without a skin). */
    private static void skin(TextView cell, KonySkin skin) {
        if (skin != null) {
            skin.applySkin(cell);
            cell.setBackground(skin.generateBackgroundDrawable());
        } else {
            KonySkin.applyDefaultSkin(cell);
            cell.setBackgroundColor(Color.WHITE);
        }
    }

    public ArrayList<RowInfo> getRowsInfo() {
        return rows;
    }
}
