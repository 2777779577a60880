package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The view of a data grid (LuaDataGrid): one line of cells a row, one cell a column, built from
 * the table its scroll container shows (the column definitions, then the rows). A column is named
 * by its column id; a row gives each cell's text under its column's id.
 */
public class KonyDataGrid extends LinearLayout {
    public static final String COLUMN_ID = "columnID";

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

    public KonyDataGrid(Context context, LuaDataGridScrollView model) {
        super(context);
        setOrientation(VERTICAL);
        if (model.tableView == null) {
            model.reloadData();
        }
        ColumnsInfo columns = new ColumnsInfo();
        for (Object column : (Vector) model.tableView.get(0)) {
            columns.getColumnsArray().add(new ColumnInfo(String.valueOf(((LuaTable) column).getTable(COLUMN_ID))));
        }
        for (int i = 1; i < model.tableView.size(); i++) {
            LuaTable data = (LuaTable) model.tableView.get(i);
            RowInfo row = new RowInfo(columns);
            LinearLayout line = new LinearLayout(context);
            for (Object column : columns.getColumnsArray()) {
                String id = ((ColumnInfo) column).getColumnId();
                Object text = data.getTable(id);
                TextView cell = new TextView(context);
                cell.setText(text == LuaNil.nil ? "" : String.valueOf(text));
                line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                row.getColViews().put(id, cell);
            }
            addView(line);
            rows.add(row);
        }
    }

    public ArrayList<RowInfo> getRowsInfo() {
        return rows;
    }
}
