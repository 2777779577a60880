package com.solvavo.vm;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A script table: an array part (list, indexed from 1 by the scripts) and a hash part (map).
 * A missing key reads as LuaNil.nil; storing nil (null or LuaNil.nil) under a key removes it.
 */
public class LuaTable implements Serializable {
    public Vector list;
    public Hashtable map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int arraySize, int hashSize) {
        list = new Vector(arraySize);
        map = new Hashtable(Math.max(hashSize, 1));
    }

    // The flag is taken for the callers' signature; the table keeps no other state for it.
    public LuaTable(int arraySize, int hashSize, boolean tableEnumeration) {
        this(arraySize, hashSize);
    }

    public LuaTable(int arraySize, int hashSize, float loadFactor, boolean tableEnumeration) {
        list = new Vector(arraySize);
        map = new Hashtable(Math.max(hashSize, 1), loadFactor);
    }

    // Index 1..size() of the array part for a whole number key, else -1.
    private int listIndex(Object key) {
        if (key instanceof Number) {
            double d = ((Number) key).doubleValue();
            int i = (int) d;
            if (i == d && i >= 1 && i <= list.size()) {
                return i - 1;
            }
        }
        return -1;
    }

    // Numbers from Java callers are stored the way the scripts see them, as Double.
    private static Object hashKey(Object key) {
        if (key instanceof Number && !(key instanceof Double)) {
            return Double.valueOf(((Number) key).doubleValue());
        }
        return key;
    }

    public Object getTable(Object key) {
        if (key == null) {
            return LuaNil.nil;
        }
        int index = listIndex(key);
        Object value = index >= 0 ? list.elementAt(index) : map.get(hashKey(key));
        return value != null ? value : LuaNil.nil;
    }

    public void setTable(Object key, Object value) {
        if (value == null) {
            value = LuaNil.nil;
        }
        int index = listIndex(key);
        if (index >= 0) {
            list.setElementAt(value, index);
            if (value == LuaNil.nil && index == list.size() - 1) {
                while (!list.isEmpty() && list.lastElement() == LuaNil.nil) {
                    list.removeElementAt(list.size() - 1);
                }
            }
            return;
        }
        if (value != LuaNil.nil && key instanceof Number
                && ((Number) key).doubleValue() == list.size() + 1) {
            list.addElement(value);
            return;
        }
        if (value == LuaNil.nil) {
            map.remove(hashKey(key));
        } else {
            map.put(hashKey(key), value);
        }
    }

    /** Appends to the array part. */
    public void add(Object value) {
        list.addElement(value != null ? value : LuaNil.nil);
    }

    public void addAll(Collection values) {
        list.addAll(values);
    }

    /** Length of the array part, as the script's # operator gives it. */
    public int size() {
        return list.size();
    }

    public int arraySize() {
        return list.size();
    }

    public int hashSize() {
        return map.size();
    }

    public Object[] getArrayValues() {
        return list.toArray();
    }

    public Object[] getKeys() {
        return map.keySet().toArray();
    }

    /**
     * Writes the table to the standard output (print), one line per entry, each line starting with
     * prefix; nested tables are written below their key.
     */
    public void print(String prefix) {
        for (int i = 0; i < list.size(); i++) {
            printEntry(prefix, Integer.valueOf(i + 1), list.get(i));
        }
        for (Object key : getKeys()) {
            printEntry(prefix, key, map.get(key));
        }
    }

    private void printEntry(String prefix, Object key, Object value) {
        if (value instanceof LuaTable && value != this) {
            System.out.println(prefix + key + " :");
            ((LuaTable) value).print(prefix + "    ");
        } else {
            System.out.println(prefix + key + " : " + value);
        }
    }
}
