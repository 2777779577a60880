package com.wellato.binarydatamanager.internal.util;

import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to provide utility methods to deal with HashMaps
 */
public class MapUtils {

    /**
     * Copies the entries with non null keys of the given map into a new HashMap
     *
     * @param fromMap - map in which values are lists of Strings
     * @return -  Map containing keys and values as received in given input map
     */
    public static HashMap<String, Object> copyStringKeys(Map<String, List<String>> fromMap) {
        // Keys are copied to an array first so a null key can be skipped before toString is called
        // on it.
        Object[] keys = fromMap.keySet().toArray();
        HashMap<String, Object> toMap = new HashMap<>();
        for (int i = 0, len = keys.length; i < len; i++) {
            if (keys[i] != null) {
                String key = keys[i].toString();
                // Values are the same list objects as in fromMap, not copies, so changing a list
                // here also changes it in fromMap.
                toMap.put(key, fromMap.get(key));
            }
        }
        return toMap;
    }

    /**
     * Merges the non null values of the source map into given destination map
     *
     * @param source      - map of String,Object which is to be merged into destination map
     * @param destination - map into which merge has to be done
     */
    public static void mergeInto(Map<String, Object> source, Map<String, Object> destination) {
        if (source != null) {
            if (destination == null) {
                // The new map is local to this method, so when destination is null the merged
                // entries are not visible to the caller.
                destination = new HashMap<>();
            }
            Set<String> keys = source.keySet();
            for (String key : keys) {
                // Null source values are skipped, so a null in source never overwrites an existing
                // value in destination.
                if (source.get(key) != null) {
                    destination.put(key, source.get(key));
                }
            }
        }
    }

    /**
     * Converts a Map to a HashMap
     *
     * @param map input Map of String,Object
     * @return - HashMap version of input map
     */
    public static HashMap<String, Object> toHashMap(Map<String, Object> map) {
        HashMap<String, Object> result = new HashMap<>();
        if (map != null) {

            if (map instanceof HashMap) {
                // A HashMap input is returned as the same instance, not a copy, so later changes
                // to the result also affect the input.
                result = (HashMap) map;
            } else {
                Map<String, Object> mapResult = map;
                Set<String> keys = mapResult.keySet();

                for (String key : keys) {
                    result.put(key, mapResult.get(key));
                }
            }

        }

        BinaryLogger.logDebug("Got HashMap of String,Object : " + result.size());

        return result;

    }

    /**
     * Converts a Map to a HashMap of Strings, using toString() of each value
     *
     * @param map - input map
     * @return - HashMap version of input map
     */
    public static HashMap<String, String> toStringMap(Map<String, Object> map) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                // Every value must be non-null, since toString is called on each one.
                result.put(key, map.get(key).toString());
            }
        }

        BinaryLogger.logDebug("Got HashMap of String,String : " + result.size());

        return result;
    }
}
