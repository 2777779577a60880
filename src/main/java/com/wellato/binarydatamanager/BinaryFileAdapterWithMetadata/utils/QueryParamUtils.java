/*
 * Turns metadata into a filter expression and splits the query string of a URL fragment into
 * key/value pairs.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import java.util.HashMap;
import java.util.Map;

public class QueryParamUtils {

    /**
     * Each non-null entry becomes key eq 'value', joined with " and " in the map's iteration
     * order. For example, {name:"o'k", type:"pdf"} gives name eq 'o''k' and type eq 'pdf'. A null
     * map, or one holding only null values, gives an empty string.
     */
    public static String generateFilterString(Map<String, Object> metaData) {
        String filterString = "";
        if(metaData!=null) {
            for (String key : metaData.keySet()) {
                if (metaData.get(key) != null) {
                    if (filterString.length()!=0)
                        filterString += " and ";
                    // single quotes inside a literal are escaped by doubling them
                    filterString += key + " eq '" + metaData.get(key).toString().replace("'", "''") + "'";
                }
            }
        }
        return filterString;
    }

    public static HashMap<String, String> extractQueryParams(String urlFragment) {
        HashMap<String, String> queryParams = new HashMap<>();
        if (urlFragment != null && urlFragment.length() > 0) {
            // Takes everything after the first '?'; without one, indexOf returns -1, so the whole
            // string is used.
            String[] keyValues = urlFragment.substring(urlFragment.indexOf("?") + 1).split("&");
            for (String pair : keyValues){
                // Splits each pair at its first '=' and does no URL-decoding. For example,
                // "a?id=7&x=p=q" gives {id:"7", x:"p=q"}. A repeated key keeps its last value.
                int indexOfEqualTo = pair.indexOf("=");
                String key = pair.substring(0, indexOfEqualTo);
                String value = pair.substring(indexOfEqualTo+1);
                queryParams.put(key, value);
            }
        }
        return queryParams;
    }

}
