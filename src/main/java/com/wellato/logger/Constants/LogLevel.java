package com.wellato.logger.Constants;

/**
 * Log levels as bit values; a statement passes when its value is at least the threshold, so ALL
 * lets everything through and NONE nothing.
 */
public enum LogLevel {
	ALL(0), TRACE(1), DEBUG(2), INFO(4), PERF(8), WARN(16), ERROR(32), FATAL(64), NONE(128);

	private final int logLevelValue;

	LogLevel(int logLevelValue) {
		this.logLevelValue = logLevelValue;
	}

	public int getLogLevelValue() {
		return logLevelValue;
	}

	/**
	 * Returns null when no level has the given value.
	 */
	public static LogLevel getLogLevel(int value) {
		for (LogLevel level : values()) {
			if (level.logLevelValue == value) {
				return level;
			}
		}
		return null;
	}

	/**
	 * Case-insensitive name lookup; returns null for an unknown or null name.
	 */
	public static LogLevel getLogLevel(String name) {
		for (LogLevel level : values()) {
			if (level.name().equalsIgnoreCase(name)) {
				return level;
			}
		}
		return null;
	}
}
