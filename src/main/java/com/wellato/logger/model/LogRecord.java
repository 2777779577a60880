package com.wellato.logger.model;

import com.wellato.logger.Constants.LogLevel;

import java.util.Date;

/**
 * The view of a log record that the persistors and the formatter read; the engine's
 * {@link com.wellato.logger.engine.LogRecord} implements it.
 */
public interface LogRecord {
	LogLevel getLogLevel();

	String getLoggerName();

	Date getTimestamp();

	String getSessionInfo();

	String getProcessId();

	String getThreadName();

	String getLoggerId();

	String getFileId();

	String getFunctionName();

	String getLineId();

	String getModuleId();

	String getMessage();
}
