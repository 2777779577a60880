package com.solvavo.api.ui;

import android.content.Context;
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
 * each cell's text under its column's id.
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

    /** A grid of the model's table; a tap on a row goes to onRowClick with the row's index as the view's tag. */
    public KonyDataGrid(Context context, LuaDataGridScrollView model, OnClickListener onRowClick) {
        super(context);
        setOrientation(VERTICAL);
        this.model = model;
        this.onRowClick = onRowClick;
    }

    /** Builds the lines again from the model's table: the column headers (when shown), then the rows. */
    public void build(boolean showColumnHeaders) {
        removeAllViews();
        rows.clear();
        if (model.tableView == null) {
            model.reloadData();
        }
        ColumnsInfo columns = new ColumnsInfo();
        LinearLayout header = new LinearLayout(getContext());
        for (Object column : (Vector) model.tableView.get(0)) {
            columns.getColumnsArray().add(new ColumnInfo(String.valueOf(((LuaTable) column).getTable(COLUMN_ID))));
            TextView title = cell(((LuaTable) column).getTable(COLUMN_HEADER_TEXT));
            title.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (showColumnHeaders) {
            addView(header);
        }
        for (int i = 1; i < model.tableView.size(); i++) {
            LuaTable data = (LuaTable) model.tableView.get(i);
            RowInfo row = new RowInfo(columns);
            LinearLayout line = new LinearLayout(getContext());
            for (Object column : columns.getColumnsArray()) {
                String id = ((ColumnInfo) column).getColumnId();
                TextView cell = cell(data.getTable(id));
                line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                row.getColViews().put(id, cell);
            }
            line.setTag(i - 1);
            line.setOnClickListener(onRowClick);
            addView(line);
            rows.add(row);
        }
    }

    private TextView cell(Object text) {
        TextView cell = new TextView(getContext());
        cell.setText(text == LuaNil.nil ? "" : String.valueOf(text));
        return cell;
    }

    public ArrayList<RowInfo> getRowsInfo() {
        return rows;
    }
}
