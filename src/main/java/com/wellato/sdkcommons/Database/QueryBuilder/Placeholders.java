/*
 * Builds a comma-separated list of SQL "?" placeholders for the given count: 3 gives "?, ?, ?",
 * and zero or a negative count gives an empty string.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

public class Placeholders {
    protected static String buildPlaceholders(long number) {
        StringBuilder placeholderString = new StringBuilder("");
        if (number > 0) {
            for (int iterator = 0; iterator < number; iterator++) {
                placeholderString.append("?");
                placeholderString.append(",");
                placeholderString.append(" ");
            }
            placeholderString.delete(placeholderString.length() - 2, placeholderString.length());
        }
        return placeholderString.toString();
    }
}
