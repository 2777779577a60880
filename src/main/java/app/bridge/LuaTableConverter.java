package app.bridge;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Iterator;

public class LuaTableConverter {

    /**
     * Convert {@link ReadableMap} map populated by React Native client to {@link LuaTable} object for Kony
     *
     * @param reactReadableMap {@link ReadableMap} object passed by React bridge
     * @return Converted {@link LuaTable} object to be passed to Kony platform
     */
    public static LuaTable toLuaTable(ReadableMap reactReadableMap) {
        LuaTable konyLuaTable = new LuaTable();
        // A null map yields an empty table rather than null.
        if (reactReadableMap != null) {
            // Values go in as whatever toHashMap produced, and nested maps and arrays are not
            // turned into LuaTables.
            HashMap<String, Object> args = reactReadableMap.toHashMap();
            Iterator<String> argKeysIterator = args.keySet().iterator();
            while (argKeysIterator.hasNext()) {
                String key = argKeysIterator.next();
                Object value = args.get(key);
                konyLuaTable.setTable(key, value);
            }
        }
        return konyLuaTable;
    }

    /**
     * Convert {@link LuaTable} object to {@link WritableNativeArray} or {@link WritableNativeMap} object
     * depending on the input {@link LuaTable} object recursively.
     *
     * @param konyLuaTable {@link LuaTable} object coming from Kony platform.
     * @return {@link WritableNativeArray} or {@link WritableNativeMap} object, or null for a null table.
     */
    public static Object toNative(LuaTable konyLuaTable) {
        if (konyLuaTable == null) {
            return null;
        }

        // A table with only an array part is treated as an array; one with hash entries is a map,
        // which holds the array values under their index.
        if (konyLuaTable.arraySize() > 0 && konyLuaTable.hashSize() == 0) {
            Object[] objArray = konyLuaTable.getArrayValues();
            WritableNativeArray array = new WritableNativeArray();
            for (Object obj : objArray) {
                pushValue(array, obj);
            }
            return array;
        } else if (konyLuaTable.hashSize() > 0) {
            WritableNativeMap ret = new WritableNativeMap();

            // A key that is no String (a number beyond the array part) is written as text.
            Object[] keysObjArray = konyLuaTable.getKeys();
            Object[] objArray = konyLuaTable.getArrayValues();
            for (int i = 0; i < objArray.length; i++) {
                putValue(ret, String.valueOf(i + 1), objArray[i]);
            }

            for (Object key : keysObjArray) {
                Object value = konyLuaTable.getTable(key);
                putValue(ret, String.valueOf(key), value);
            }

            return ret;
        } else {
            // If both does not have size, just return empty map
            return new WritableNativeMap();
        }

    }

    /**
     * Push a value to the array depending on the object's class.
     * Nested {@link LuaTable} objects are converted via {@link LuaTableConverter#toNative(LuaTable)};
     * values of other types are ignored.
     *
     * @param array {@link WritableNativeArray} object to push value to
     * @param obj   value to push
     */
    private static void pushValue(WritableNativeArray array, Object obj) {
        if (array == null) {
            return;
        }

        if (obj == null) {
            array.pushNull();
            return;
        }

        // Exact class comparison means subclasses and other numeric types such as Long or Short
        // fall through and are silently skipped.
        Class objClass = obj.getClass();

        if (objClass == Boolean.class) {
            array.pushBoolean((Boolean) obj);
        } else if (objClass == Integer.class) {
            // Numbers are passed as double
            array.pushDouble((Integer) obj);
        } else if (objClass == Double.class) {
            array.pushDouble((Double) obj);
        } else if (objClass == Float.class) {
            // Widening a Float to double can expose binary noise, so 0.1f arrives as roughly
            // 0.10000000149.
            array.pushDouble((Float) obj);
        } else if (objClass == String.class) {
            array.pushString(obj.toString());
        } else if (objClass == LuaTable.class) {
            Object luaTableNativeObj = LuaTableConverter.toNative((LuaTable) obj);

            // toNative never returns null for a non-null table, so this getClass call cannot hit a
            // null.
            Class luaTableNativeObjClass = luaTableNativeObj.getClass();
            if (luaTableNativeObjClass == WritableNativeMap.class) {
                WritableNativeMap writableNativeMap = (WritableNativeMap) luaTableNativeObj;
                array.pushMap(writableNativeMap);
            } else if (luaTableNativeObjClass == WritableNativeArray.class) {
                WritableNativeArray writableNativeArray = (WritableNativeArray) luaTableNativeObj;
                array.pushArray(writableNativeArray);
            }
        }
    }

    /**
     * Map counterpart of pushValue with the same type rules: null becomes an explicit null entry
     * and unsupported types leave the key absent.
     */
    private static void putValue(WritableNativeMap map, String key, Object obj) {
        if (map == null) {
            return;
        }

        if (obj == null) {
            map.putNull(key);
            return;
        }

        Class objClass = obj.getClass();

        if (objClass == Boolean.class) {
            map.putBoolean(key, (Boolean) obj);
        } else if (objClass == Integer.class) {
            // Numbers are passed as double
            map.putDouble(key, (Integer) obj);
        } else if (objClass == Double.class) {
            map.putDouble(key, (Double) obj);
        } else if (objClass == Float.class) {
            map.putDouble(key, (Float) obj);
        } else if (objClass == String.class) {
            map.putString(key, obj.toString());
        } else if (objClass == LuaTable.class) {
            Object luaTableNativeObj = LuaTableConverter.toNative((LuaTable) obj);

            Class luaTableNativeObjClass = luaTableNativeObj.getClass();
            if (luaTableNativeObjClass == WritableNativeMap.class) {
                WritableNativeMap writableNativeMap = (WritableNativeMap) luaTableNativeObj;
                map.putMap(key, writableNativeMap);
            } else if (luaTableNativeObjClass == WritableNativeArray.class) {
                WritableNativeArray writableNativeArray = (WritableNativeArray) luaTableNativeObj;
                map.putArray(key, writableNativeArray);
            }
        }
    }
}
