/*
 * Turns a log record into one text line. format picks a date pattern and time zone from the
 * settings in LoggerGlobals and renders the record's timestamp, then buildPrefix lays out
 * bracketed fields followed by the message. File mode uses a fixed ISO-like pattern with a numeric
 * offset and no zone label, while other output uses the configurable time format plus a zone
 * label.
 */
package com.wellato.logger.util;

import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.model.LogRecord;
import com.wellato.logger.error.LoggerException;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class LogFormatter {

    /**
     * Writes twelve bracketed groups in a fixed order (level, tag and app name, timestamp and
     * zone, session, host, process id, thread, logger id, file id, function, line id, module id)
     * and then the bare message. A null field leaves empty brackets, so positions never shift:
     * level ERROR, tag T and nothing else set gives "[ERROR][T ]", then the timestamp group, then
     * nine "[]" groups.
     */
    private static final StringBuilder buildPrefix(LogRecord logRecord, String timeStamp, String timeZoneDesc) {

        StringBuilder prefix = new StringBuilder();

        //LEVEL
        prefix.append("[");
        if (logRecord.getLogLevel() != null)
            prefix.append(logRecord.getLogLevel());
        prefix.append("]");

        //TAG APPNAME
        prefix.append("[");
        // The space is added only when a tag exists, so both values read "T A", and a tag alone
        // leaves a trailing space.
        if (LoggerGlobals.getTag() != null) {
            prefix.append(LoggerGlobals.getTag());
            prefix.append(" ");
        }
        if (LoggerGlobals.getAppName() != null)
            prefix.append(LoggerGlobals.getAppName());
        prefix.append("]");

        //TIMESTAMP (+/- TIME ZONE)
        prefix.append("[");
        if (timeStamp != null)
            prefix.append(timeStamp);
        if (timeZoneDesc != null) {
            prefix.append(" ");
            prefix.append(timeZoneDesc);
        }
        prefix.append("]");

        //SESSION
        prefix.append("[");
        if (logRecord.getSessionInfo() != null)
            prefix.append(logRecord.getSessionInfo().toString());
        prefix.append("]");

        //HOSTNAME
        prefix.append("[");
        if (LoggerGlobals.getHostName() != null)
            prefix.append(LoggerGlobals.getHostName());
        prefix.append("]");

        //PID
        prefix.append("[");
        if (logRecord.getProcessId() != null)
            prefix.append(logRecord.getProcessId());
        prefix.append("]");

        //Thread
        prefix.append("[");
        if (logRecord.getThreadName() != null)
            prefix.append(logRecord.getThreadName());
        prefix.append("]");

        //LoggerId
        prefix.append("[");
        if (logRecord.getLoggerId() != null)
            prefix.append(logRecord.getLoggerId());
        prefix.append("]");

        //FILEID
        prefix.append("[");
        if (logRecord.getFileId() != null)
            prefix.append(logRecord.getFileId());
        prefix.append("]");

        //FUNCTION
        prefix.append("[");
        if (logRecord.getFunctionName() != null)
            prefix.append(logRecord.getFunctionName());
        prefix.append("]");

        //LINEID
        prefix.append("[");
        if (logRecord.getLineId() != null)
            prefix.append(logRecord.getLineId());
        prefix.append("]");

        //MODULE ID
        prefix.append("[");
        if (logRecord.getModuleId() != null)
            prefix.append(logRecord.getModuleId());
        prefix.append("]");

        //MESSAGE
        if (logRecord.getMessage() != null)
            prefix.append(logRecord.getMessage());

        return prefix;
    }

    public static final StringBuilder format(LogRecord logRecord, boolean fileMode) throws LoggerException {

        SimpleDateFormat dateFormatter;

        TimeZonePreferences PersistorTimeZonePreference = LoggerGlobals.getTimeZonePreference();
        if (fileMode) {
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
        } else {
            dateFormatter = new SimpleDateFormat(LoggerGlobals.getTimeFormat(), Locale.US);
        }
        String timeZoneDesc = "";

        // Only LocalTime and UTC set the formatter's zone. CustomTimeZone keeps the zone the
        // formatter was built with and an empty label, so outside file mode the timestamp group
        // ends in a lone space.
        switch (PersistorTimeZonePreference) {
            case LocalTime:
                dateFormatter.setTimeZone(TimeZone.getDefault());
                timeZoneDesc = timeZoneDesc+ TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                break;
            case UTC:
                dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                timeZoneDesc = timeZoneDesc+ "UTC";
                break;
            case CustomTimeZone:
                break;
            default:
                throw new LoggerException(213, "Unsupported TimeZonePreference");
        }

        // In file mode the offset is already part of the pattern, so the null label leaves the
        // timestamp alone in its group.
        if (fileMode)
            timeZoneDesc = null;

        String timeStamp = dateFormatter.format(logRecord.getTimestamp());
        StringBuilder prefixStringBuilder = buildPrefix(logRecord, timeStamp, timeZoneDesc);

        return prefixStringBuilder;
    }
}
