/*
 * Checks a date pattern by trying to build a SimpleDateFormat from it.
 */
package com.wellato.logger.util;

import com.wellato.logger.error.FatalLoggerException;
import com.wellato.logger.error.LoggerException;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimeFormatValidator {

    public static  Boolean isValidTimeFormat(String timeFormat) {

        Boolean isValidTimeFormat=true;
        SimpleDateFormat dateFormatter;

        try {
            // The constructor rejects unknown pattern letters and null. The failure is logged as a
            // fatal logger error with code 212 rather than thrown, and the method returns false.
            dateFormatter = new SimpleDateFormat(timeFormat, Locale.US);
        } catch (Exception e) {
            isValidTimeFormat=false;
            LoggerException ferr = new FatalLoggerException(212, "Invalid time format"+timeFormat,e,false);
        LoggerUtil.logException(ferr);
        }
        return isValidTimeFormat;
    }
}
