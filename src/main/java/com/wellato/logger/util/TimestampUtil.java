/*
 * Produces the current default-zone time as a file-name fragment: two underscores, the date, an
 * underscore, then the time with dots and milliseconds.
 */
package com.wellato.logger.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class TimestampUtil {

    public static String currentTimestamp() {
        Date currentDate = new Date();
        return new SimpleDateFormat("__yyyy-MM-dd_HH.mm.ss.SSS", Locale.US).format(currentDate);
    }


}
