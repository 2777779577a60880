package com.wellato.sdkcommons.CommonUtility;

import java.util.List;

/**
 * Null and emptiness checks shared by the SDK components.
 */
public final class KNYCommonUtility {

    private KNYCommonUtility() {
    }

    public static boolean isNullOrEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True only for a non-empty String.
     */
    public static boolean isValidString(Object value) {
        return value instanceof String && !((String) value).isEmpty();
    }
}
