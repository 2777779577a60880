/*
 * Holds process-wide static logger settings: the Android context, time-zone preference, tag, app
 * name, host name and display time format. The formatter and utility classes read them on each
 * call, so a change applies to every later line.
 */
package com.wellato.logger.util;

import android.content.Context;

import com.wellato.logger.Constants.TimeZonePreferences;

public class LoggerGlobals {

    private static Context appContext;
    /**
     * Defaults to UTC until set, so formatted lines carry a UTC zone label unless this is changed.
     */
    private static TimeZonePreferences timeZonePreference = TimeZonePreferences.UTC;
    private static String tag;
    private static String appName;
    private static String hostName;
    private static String timeFormat = "dd-MM-yyyy HH.mm.ss.sss";

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * A null context is ignored, so once set the context can be replaced but never cleared.
     */
    public static void setAppContext(Context context) {
        if(context != null){
            appContext = context;
        }
    }

    public static void setTimeZonePreference(TimeZonePreferences timeZonePreference) {
        LoggerGlobals.timeZonePreference = timeZonePreference;
    }

    public static void setTag(String tag) {
        LoggerGlobals.tag = tag;
    }

    public static String getTag() {
        return tag;
    }

    public static void setAppName(String appName) {
        LoggerGlobals.appName = appName;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setHostName(String hostName) {
        LoggerGlobals.hostName = hostName;
    }

    public static String getHostName() {
        return hostName;
    }

    public static void setTimeFormat(String timeFormat) {
        LoggerGlobals.timeFormat = timeFormat;
    }

    public static String getTimeFormat() {
        return timeFormat;
    }

    public static TimeZonePreferences getTimeZonePreference() {
        return timeZonePreference;
    }
}
