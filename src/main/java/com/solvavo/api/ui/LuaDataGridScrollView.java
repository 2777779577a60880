package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * The scroll container of a data grid (LuaDataGrid.getScrollCont()): it keeps the grid's column
 * definitions and rows as the script sets them, and the table the grid shows (tableView), which
 * reloadData builds again once a change has dropped it.
 */
public class LuaDataGridScrollView {
    private Vector columns = new Vector();
    private Vector rows = new Vector();
    /** The table shown: the column definitions, then each row, in order; null until reloadData. */
    public Vector<Object> tableView;

    /** Replaces the rows with those of data (a table listing them); nil leaves the grid empty. */
    public void setData(Object data, int rowIndex, int sectionIndex, int action) {
        rows = data instanceof LuaTable ? new Vector(((LuaTable) data).list) : new Vector();
    }

    /** Replaces the column definitions with those of columnDefinition (a table listing them). */
    public void setColumnDefinition(Object columnDefinition, int rowIndex, int sectionIndex, int action) {
        columns = columnDefinition instanceof LuaTable ? new Vector(((LuaTable) columnDefinition).list) : new Vector();
    }

    public void reloadData() {
        Vector<Object> table = new Vector<Object>();
        table.add(columns);
        table.addAll(rows);
        tableView = table;
    }
}
