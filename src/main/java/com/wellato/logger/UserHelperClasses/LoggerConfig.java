/*
 * Mutable holder for logger settings. Each field starts at a default, and null means not
 * configured. SetLoggerConfig fills it from a dictionary, and KonyNativeFacade.setConfig hands it
 * to the core and registers every persistor in its list. Persistors are only added through
 * addPersistor; there is no list setter.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.TimeZonePreferences;

import java.util.ArrayList;
import java.util.List;

public class LoggerConfig {
	String appID = null;
	String appVersion = null;
	/**
	 * 1024 * 5 = 5120 bytes.
	 */
	Integer bytesLimit = 1024 * 5; // 5 KB
	Integer statementsLimit = 20;
	LogLevel logLevel = LogLevel.NONE;
	String timeFormat = null;
	TimeZonePreferences timeZone = null;
	String sessionID = null;
	/**
	 * Stays null unless a config dictionary supplies an integer value.
	 */
	Integer activatedPersistorList = null;
	List<IPersistor> persistorList = null;
	/**
	 * Defaults to true. SetLoggerConfig writes it only when the dictionary's value passes
	 * ObjectCasts.asBoolean.
	 */
	boolean overrideConfig = true;

	public void addPersistor(IPersistor persistorConfig) {
		// The list is created on the first add, so getPersistorList returns null until then;
		// setConfig checks for that.
		if(this.persistorList == null) {
			persistorList = new ArrayList<IPersistor>();
		}
		persistorList.add(persistorConfig);
	}

	public Integer getActivatedPersistorList() {
		return activatedPersistorList;
	}

	public String getAppID() {
		return appID;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public Integer getBytesLimit() {
		return bytesLimit;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public List<IPersistor> getPersistorList() {
		// Returns the stored list itself, so changes the caller makes to it alter this config.
		return persistorList;
	}

	public String getSessionID() {
		return sessionID;
	}

	public Integer getStatementsLimit() {
		return statementsLimit;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public TimeZonePreferences getTimeZone() {
		return timeZone;
	}

	public boolean isOverrideConfig() {
		return overrideConfig;
	}

	public void setActivatedPersistorList(Integer activatedPersistorList) {
		this.activatedPersistorList = activatedPersistorList;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setBytesLimit(Integer bytesLimit) {
		this.bytesLimit = bytesLimit;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setOverrideConfig(boolean overrideConfig) {
		this.overrideConfig = overrideConfig;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setStatementsLimit(Integer statementsLimit) {
		this.statementsLimit = statementsLimit;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setTimeZone(TimeZonePreferences timeZone) {
		this.timeZone = timeZone;
	}
}
