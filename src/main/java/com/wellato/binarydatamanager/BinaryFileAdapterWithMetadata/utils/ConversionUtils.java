/*
 * Helpers that copy generic maps into HashMaps and merge one map into another while dropping null
 * values. Each conversion logs the resulting map size at debug level.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.HashMap;
import java.util.Map;

public class ConversionUtils {

    /**
     * Converts each value with toString. A null map yields an empty result.
     */
    public static HashMap<String, String> getStringHashMapFromMap(Map<String, Object> map){
        HashMap<String, String> result = new HashMap<>();
        if(map!=null){
            for(String key : map.keySet())
                result.put(key,map.get(key).toString());
        }
            BinaryLogger.logDebug("Got HashMap of String,String : "+result.size());

        return result;
    }

    /**
     * A HashMap argument is returned as the same instance, not copied, so later changes made by
     * the caller also change the original map. Other Map types are copied entry by entry, and null
     * yields an empty map.
     */
    public static HashMap<String, Object> getHashMapFromMap(Map<String, Object> map){
        HashMap<String, Object> result = new HashMap<>();
        if(map!=null){

            if(map instanceof HashMap)
                result=(HashMap<String,Object>)map;
            else {
                for (String key : map.keySet())
                    result.put(key, map.get(key));
            }
        }
            BinaryLogger.logDebug("Got HashMap of String,Object : "+result.size());

        return result;
    }

    /**
     * Entries with null values are skipped, and existing keys in copyTo are overwritten. For
     * example, copying {a:1, b:null} into {b:2} gives {b:2, a:1}.
     */
    public static void copyDataToOtherMapWithNullValueCleanup(Map<String, Object> copiedFrom, Map<String, Object> copyTo){
        if(copiedFrom!=null) {
            if(copyTo==null)
                copyTo = new HashMap<>();
            for (String key : copiedFrom.keySet()) {
                if(copiedFrom.get(key)!=null)
                copyTo.put(key, copiedFrom.get(key));
            }
        }
    }


}
