package com.wellato.logger.Constants;

/**
 * Time zone in which log timestamps are written.
 */
public enum TimeZonePreferences {
	UTC, LocalTime, CustomTimeZone
}
