/*
 * Type checks and conversions on boxed values; each argument must be non-null.
 */
package com.wellato.logger.util;

public class ObjectCasts {

    public ObjectCasts() {
    }

    /**
     * Reports whether the object is a Boolean, not its truth value.
     */
    public static Boolean asBoolean(Object objVal) {
        return objVal.getClass() == Boolean.class;
    }

    public static Integer toInteger(Object objVal) {
        Integer result = null;
        // These are exact class checks. A Double is truncated toward zero (3.9 gives 3, -3.9 gives
        // -3), an Integer passes through, and any other type yields null.
        if (objVal.getClass() == Double.class) {
            Double doubleValue = (Double) objVal;
            if (doubleValue != null) {
                result = doubleValue.intValue();
            }
        } else if (objVal.getClass() == Integer.class) {
            result = (Integer) objVal;
        }
        return result;

    }

    public static boolean castBoolean(Object o) {
        return ((Boolean) o).booleanValue();
    }
}
