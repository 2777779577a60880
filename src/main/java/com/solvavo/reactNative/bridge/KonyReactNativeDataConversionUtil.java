/*
 * Converts data between React Native bridge maps and arrays and the LuaTable type. toKony copies
 * each entry of a ReadableMap into a new table. toReactNative walks a table: a table with only an
 * array part becomes an array, and one with any hash keys becomes a map. Each value goes to
 * putValueIntoMap or pushValueIntoArray, which call back into toReactNative for nested tables, so
 * conversion recurses to any depth. Numbers always leave as doubles.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Set;

public class KonyReactNativeDataConversionUtil {
    static {
        // Tries to load a class when this class initializes; if that class is absent, the error is
        // swallowed and conversion works the same.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    /**
     * Converts a ReactNative object to the Kony LuaTable.
     */
    public static LuaTable toKony(ReadableMap readableMap) {
        // A null map yields an empty table, never null.
        LuaTable innerTable = new LuaTable();

        if (readableMap != null) {
            // Each entry is handed to setTable exactly as toHashMap returns it, with no type
            // conversion here.
            HashMap<String, Object> hashMap = readableMap.toHashMap();

            Set<String> keys = hashMap.keySet();
            for (String key : keys) {
                Object value = hashMap.get(key);
                innerTable.setTable(key, value);
            }
        }
        return innerTable;
    }

    /**
     * Converts the Kony Lua object to a WritableNativeMap or WritableNativeArray.
     */
    public static Object toReactNative(LuaTable LuaTable) {

        if (LuaTable == null) {
            return null;
        }

        // If there is only an array part, then it is an Array
        if (LuaTable.arraySize() > 0 && LuaTable.hashSize() == 0) {
            Object[] luaValues = LuaTable.getArrayValues(); // Value(s) of the Lua Table
            WritableNativeArray writableNativeArray = new WritableNativeArray();

            for (Object luaValue : luaValues) {
                pushValueIntoArray(writableNativeArray, luaValue);
            }

            return writableNativeArray;
        }

            // If there are any keys beyond the array part, then it is a Map; array values go in under their index
        else if (LuaTable.hashSize() > 0) {
            WritableNativeMap writableNativeMap = new WritableNativeMap();
            Object[] tableKeys = LuaTable.getKeys();
            Object[] luaValues = LuaTable.getArrayValues();
            // Array slots are keyed by their 1-based position as text, so a table with 10 in slot
            // 1 and x=5 becomes {"1":10,"x":5}.
            for (int i = 0; i < luaValues.length; i++) {
                putValueIntoMap(writableNativeMap, String.valueOf(i + 1), luaValues[i]);
            }

            for (Object key : tableKeys) {
                Object value = LuaTable.getTable(key);
                // A key that is no String (a number beyond the array part) is written as text.
                putValueIntoMap(writableNativeMap, String.valueOf(key), value); // Put value inside the Map
            }

            return writableNativeMap;
        }

        return new WritableNativeMap();
    }

    /**
     * Types are matched by exact class. A null value writes an explicit null entry. Any type not
     * listed, such as Long, writes no entry for its key.
     */
    private static void putValueIntoMap(WritableNativeMap writableNativeMap, String key, Object value) {
        if (writableNativeMap != null) {
            if (value == null) {
                writableNativeMap.putNull(key);
                return;
            }
            Class<?> objectClass = value.getClass();
            if (objectClass == Boolean.class) {
                writableNativeMap.putBoolean(key, (boolean) value);
            } else if (objectClass == Integer.class) {
                // An Integer is widened to double, so 3 arrives on the React Native side as 3.0.
                writableNativeMap.putDouble(key, ((Integer) value).doubleValue());
            } else if (objectClass == Double.class) {
                writableNativeMap.putDouble(key, (double) value);
            } else if (objectClass == Float.class) {
                writableNativeMap.putDouble(key, ((Float) value).doubleValue());
            } else if (objectClass == String.class) {
                writableNativeMap.putString(key, value.toString());
            } else if (objectClass == LuaTable.class) {
                // The nested result is never null because value was checked above, so getClass is
                // reached only on a real map or array.
                Object object = toReactNative((LuaTable) value);
                if (object.getClass() == WritableNativeMap.class) {
                    writableNativeMap.putMap(key, (WritableMap) object);
                } else if (object.getClass() == WritableNativeArray.class) {
                    writableNativeMap.putArray(key, (WritableArray) object);
                }
            }
        }
    }

    /**
     * Applies the same type rules as putValueIntoMap, but values are appended in order. An
     * unsupported type pushes nothing, so later values move down one index.
     */
    private static void pushValueIntoArray(WritableNativeArray writableNativeArray, Object value) {
        if (writableNativeArray != null) {
            if (value == null) {
                writableNativeArray.pushNull();
                return;
            }
            Class<?> objectClass = value.getClass();
            if (objectClass == Boolean.class) {
                writableNativeArray.pushBoolean((boolean) value);
            } else if (objectClass == Integer.class) {
                writableNativeArray.pushDouble(((Integer) value).doubleValue());
            } else if (objectClass == Double.class) {
                writableNativeArray.pushDouble((double) value);
            } else if (objectClass == Float.class) {
                writableNativeArray.pushDouble(((Float) value).doubleValue());
            } else if (objectClass == String.class) {
                writableNativeArray.pushString(value.toString());
            } else if (objectClass == LuaTable.class) {
                Object object = toReactNative((LuaTable) value);
                if (object.getClass() == WritableNativeMap.class) {
                    writableNativeArray.pushMap((WritableMap) object);
                } else if (object.getClass() == WritableNativeArray.class) {
                    writableNativeArray.pushArray((WritableArray) object);
                }
            }
        }
    }
}
