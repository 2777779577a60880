package com.wellato.binarydatamanager.internal.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to manipulate api queries
 */
public class QueryUtils {

    /**
     * Processes input map into a filter string of the form key eq 'value' joined by and
     *
     * @param inputs - A map of column names and values
     * @return - A string representing the filter expression
     */
    public static String buildFilterExpression(Map<String, Object> inputs) {
        // Returns an empty string for a null map or when every value is null; clauses follow the
        // map's iteration order.
        String expression = "";
        if (inputs != null) {
            Set<String> keySet = inputs.keySet();
            for (String key : keySet) {
                if (inputs.get(key) != null) {
                    // " and " is added only between clauses, so {a=1, b=2} gives "a eq '1' and b
                    // eq '2'" with no leading joiner.
                    if (expression.length() != 0) {
                        expression += " and ";   // concatenating with next filter
                    }
                    // single quotes inside a quoted literal are escaped by doubling them
                    expression += key + " eq '" + inputs.get(key).toString().replace("'", "''") + "'";
                }
            }
        }
        return expression;
    }

    /**
     * Returns the query parsed into a key value pairs
     *
     * @param url - url with a query appended to it
     * @return - Map of key value pairs
     */
    public static HashMap<String, String> parseQueryString(String url) {
        HashMap<String, String> queryMap = new HashMap<>();

        if (url != null && url.length() > 0) {
            // With no "?" indexOf gives -1, so start is 0 and the whole string is parsed as the
            // query.
            int start = url.indexOf("?") + 1;
            url = url.substring(start);
            String[] queries = url.split("&");

            for (int i = 0; i < queries.length; ++i) {
                // Every pair must contain "="; with none, index is -1 and substring(0, -1) throws.
                // A repeated key keeps its last value.
                int index = queries[i].indexOf("=");
                queryMap.put(queries[i].substring(0, index), queries[i].substring(index + 1));
            }
        }

        return queryMap;
    }
}
