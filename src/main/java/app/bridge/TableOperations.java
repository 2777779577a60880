/*
 * Declares a table-manipulation contract over LuaTable values. Reads such as getTable,
 * getSubTable, getList and copy return tables. Among the void methods, some take the LuaTable to
 * act on as a parameter, addressed by index, sub-index, key or value. The others take no table and
 * so can act only on what the implementer itself holds.
 */
package app.bridge;

import com.solvavo.vm.LuaTable;

public interface TableOperations {
    LuaTable getTable();

    LuaTable getSubTable(int start, int end);

    LuaTable merge(LuaTable first, LuaTable second);

    void setAt(int index, int subIndex, Object value);

    void set(int index, Object value);

    void insert(LuaTable table, int index);

    void insertAt(LuaTable table, int index, Object value);

    void setField(LuaTable table, int index, int subIndex, Object value);

    void addEntry(LuaTable table, Object value);

    void add(Object value);

    void put(Object key, Object value);

    void addAll(Object[] values);

    LuaTable copy();

    void remove(int index);

    void removeFrom(LuaTable table, int index);

    void replaceAt(LuaTable table, int index, Object value);

    void replace(LuaTable table, int index, int subIndex, Object value);

    void removeValue(LuaTable table, Object value);

    void clearAll(Object[] values);

    LuaTable getList();

    int indexOf(Object[] values);

    void clear();
}
