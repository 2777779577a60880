/*
 * Tells whether a value is a String with at least one non-whitespace character.
 */
package com.wellato.logger.util;

public class StringValidator {

    public static boolean isNonBlank(Object objVal) {
        boolean isNonBlank = true;

        if (!(objVal instanceof String)) {
            isNonBlank = false;
        } else {
            if (objVal.toString().isEmpty()) {
                isNonBlank = false;
            } else {
                // Strips regex whitespace, so " \t " counts as blank and " a " does not; null and
                // non-Strings were already rejected above.
                isNonBlank = objVal.toString().replaceAll("\\s", "").length() >= 1;
            }
        }
        return isNonBlank;
    }

}
