/*
 * Copies values from a nested configuration dictionary into an existing LoggerConfig. The top
 * level holds four section tables, and each is handed to a helper that reads only its own known
 * keys. An absent, empty or unparsable entry leaves the config's earlier value in place. After the
 * sections, activatedPersistorList and overrideConfig are read from the top level itself.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.util.LogLevelParser;
import com.wellato.logger.util.LoggerUtil;
import com.wellato.logger.util.ObjectCasts;
import com.wellato.logger.error.LoggerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class SetLoggerConfig {
	/**
	 * These key lists drive the loops below; a key added here needs a matching case in the switch
	 * that handles its list, or it is silently ignored.
	 */
	List<String> sectionKeys = new ArrayList<>(Arrays.asList("appInfo", "accumulatorConfig", "logFilterConfig", "formatterConfig"));
	List<String> appInfoKeys = new ArrayList<>(Arrays.asList("appID", "appVersion", "sessionID"));
	List<String> limitKeys = new ArrayList<>(Arrays.asList("bytesLimit", "statementsLimit"));
	List<String> formatKeys = new ArrayList<>(Arrays.asList("timeFormat", "timeZone"));
	List<String> logLevelKeys = new ArrayList<>(Arrays.asList("logLevel"));

	/**
	 * Substrings are tested in order, so "UTC" wins over the later matches. Any other text returns
	 * null, which applyTimeSettings stores and so clears an earlier time zone.
	 */
	private static TimeZonePreferences parseTimeZone(String values) {
		if(values.contains("UTC")) {
			return TimeZonePreferences.UTC;
		} else if(values.contains("LocalTime")) {
			return TimeZonePreferences.LocalTime;
		} else if(values.contains("CustomTime")) {
			return TimeZonePreferences.CustomTimeZone;
		}
		return null;
	}

	private void applyAppInfo(Hashtable<Object, Object> hash, LoggerConfig config) {
		for(String key : appInfoKeys) {
			// Values must be Strings; any other type throws ClassCastException, which propagates
			// out of setLoggerConfigFromDictionary.
			String value = (String) hash.get(key);
			if(value == null || value.isEmpty()) { continue; }
			switch(key) {
				case "appID": config.setAppID(value); break;
				case "appVersion": config.setAppVersion(value); break;
				case "sessionID": config.setSessionID(value); break;
			}
		}
	}

	private void applyLimits(Hashtable<Object, Object> hash, LoggerConfig config) {
		for(String key : limitKeys) {
			Object value = hash.get(key);
			if(value == null) { continue; }
			// A value that toInteger cannot convert yields null and is skipped, keeping the
			// default limit.
			Integer intval = ObjectCasts.toInteger(value);
			if(intval == null) { continue; }
			switch(key) {
				case "bytesLimit": config.setBytesLimit(intval); break;
				case "statementsLimit": config.setStatementsLimit(intval); break;
			}
		}
	}

	private void applyTimeSettings(Hashtable<Object, Object> hash, LoggerConfig config) {
		for(String key : formatKeys) {
			// Unlike the limit keys, these values are cast straight to String, so a non-string
			// value throws ClassCastException.
			String strval = (String) hash.get(key);
			if(strval == null || strval.isEmpty()) { continue; }
			switch(key) {
				case "timeFormat": config.setTimeFormat(strval); break;
				case "timeZone": config.setTimeZone(parseTimeZone(strval)); break;
			}
		}
	}

	private void applyLogLevel(Hashtable<Object, Object> hash, LoggerConfig config) {
		for(String key : logLevelKeys) {
			Object value = hash.get(key);
			if(value == null) { continue; }
			if(!key.equals("logLevel")) { continue; }
			// The result of toInteger may be null and is passed to parseLogLevel as is. A
			// LoggerException from parsing is logged and the previous level is kept.
			Integer logLevelInt = ObjectCasts.toInteger(value);
			try {
				LogLevel logLevel = LogLevelParser.parseLogLevel(logLevelInt);
				config.setLogLevel(logLevel);
				LoggerUtil.logInternal("LogLevel set  to " + value);
			} catch(LoggerException e) {
				LoggerUtil.logException(e);
			}
		}
	}

	public void setLoggerConfigFromDictionary(Hashtable<Object, Object> loggerConfig, LoggerConfig config) {
		for(String key : sectionKeys) {
			// Each section must be a Hashtable; this unchecked cast throws ClassCastException for
			// any other type.
			Hashtable<Object, Object> hash = (Hashtable<Object, Object>) loggerConfig.get(key);
			if(hash == null || hash.size() <= 0) {
				continue;
			}
			switch(key) {
				case "appInfo": applyAppInfo(hash, config); break;
				case "accumulatorConfig": applyLimits(hash, config); break;
				case "formatterConfig": applyTimeSettings(hash, config); break;
				case "logFilterConfig": applyLogLevel(hash, config); break;
			}
		}
		// This and overrideConfig are read from the top-level dictionary, not from a section.
		if(loggerConfig.containsKey("activatedPersistorList")) {
			Integer persistors = ObjectCasts.toInteger(loggerConfig.get("activatedPersistorList"));
			if(persistors != null) {
				config.setActivatedPersistorList(persistors);
			}
		}

		if(loggerConfig.containsKey("overrideConfig")) {
			Object overrideConfig = loggerConfig.get("overrideConfig");
			// The flag is written only when asBoolean accepts the value; otherwise the config
			// keeps its default of true.
			if(ObjectCasts.asBoolean(overrideConfig)) {
				config.setOverrideConfig(ObjectCasts.castBoolean(overrideConfig));
			}
		}
	}
}
