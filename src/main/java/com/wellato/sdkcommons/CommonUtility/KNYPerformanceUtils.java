package com.wellato.sdkcommons.CommonUtility;

/**
 * Elapsed-time helpers for the performance logs; start times come from System.currentTimeMillis().
 */
public final class KNYPerformanceUtils {

    private KNYPerformanceUtils() {
    }

    public static long getElapsedTime(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    public static String getElapsedTimeSince(long startTime) {
        return "Elapsed time: " + getElapsedTime(startTime) + " ms";
    }
}
