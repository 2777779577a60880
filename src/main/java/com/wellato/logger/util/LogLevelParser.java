/*
 * Converts an integer or a name into a LogLevel, accepting only values that LogLevel.getLogLevel
 * recognises.
 */
package com.wellato.logger.util;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.error.LoggerException;

public final class LogLevelParser {

    /**
     * This method parses the log level passed
     */
    public static LogLevel parseLogLevel(Integer levelValue) throws LoggerException {
        // A null or unrecognised value raises code 105 with the raw value in the message, e.g.
        // null gives "LogLevel null NotValid".
        if (levelValue != null && LogLevel.getLogLevel(levelValue.intValue()) != null) {
            return LogLevel.getLogLevel(levelValue.intValue());
        } else {
            throw new LoggerException(105, "LogLevel " + levelValue + " NotValid", null);
        }
    }

    public static LogLevel parseLogLevel(String logLevel) throws LoggerException {
        // The same check for names, reported with code 110.
        if (logLevel != null && LogLevel.getLogLevel(logLevel) != null) {
            return LogLevel.getLogLevel(logLevel);
        } else {
            throw new LoggerException(110, "LogLevel " + logLevel + " NotValid", null);
        }
    }

}
