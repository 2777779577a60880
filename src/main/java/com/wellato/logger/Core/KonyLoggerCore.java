/*
 * Routes logging, configuration and listener calls through one lazily created instance that owns a
 * LoggerEngine: those static methods fetch the instance with getInstance and call a private
 * instance method, which forwards the call to the engine. Log calls wrap the session key, level
 * and record in a LogRecord for the engine to process. The global request parameter methods skip
 * the instance and work directly on the RequestParams singleton, after checking that their strings
 * are non-blank and that the type is valid. The static logLevel field is the threshold that
 * logLevelsCheck compares levels against.
 */
package com.wellato.logger.Core;

import com.wellato.logger.Constants.GlobalRequestParamType;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.engine.LogRecord;
import com.wellato.logger.engine.LoggerEngine;
import com.wellato.logger.error.ErrorCodes;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.network.RequestParams;
import com.wellato.logger.network.RequestUtils;
import com.wellato.logger.util.LoggerUtil;
import com.wellato.logger.util.PersisterUtil;
import com.wellato.logger.util.StringValidator;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The Class KonyLoggerCore. It is singleton class. It exposes functionalities of
 * logger to different Layer like Kony JS Layer,Native Android Layer etc. It has
 * a object of loggerengine(Logger Engine) through which all the logger related job
 * are done
 */

public final class KonyLoggerCore {

	/**
	 * Set by getInstance and then shared by the static methods that go through it.
	 */
	private static KonyLoggerCore instance;

	private LoggerEngine engine;

	/**
	 * Starts at the value of NONE; setLogLevel below does not assign this field itself, but passes
	 * the level to the engine.
	 */
	public static int logLevel = LogLevel.NONE.getLogLevelValue();

	private KonyLoggerCore() throws LoggerException {

		// A LoggerException from building the engine propagates out of getInstance.
		engine = new LoggerEngine();
	}

	private void flushEngine() throws LoggerException {

		engine.flush();
	}

	private void applyLogLevel(LogLevel logLevel) throws LoggerException {

		engine.setLogLevel(logLevel);
	}

	private void addPersistor(IPersistor persisterConfigurator)
			throws LoggerException {
		// The persistor is activated through PersisterUtil before the engine receives it.
		PersisterUtil.activatePersistor(persisterConfigurator);
		engine.addPersistor(persisterConfigurator);
	}

	private void addNativeLogListener(LogListener logListener) {
		engine.addListener(logListener);
	}

	private void applyConfig(LoggerConfig config) throws LoggerException {
		engine.setConfig(config);
	}

	private void activatePersistorType(Integer persisterType)
			throws LoggerException {
		engine.enablePersistors(persisterType);
	}

	private void addJSLogListener(Object logListener) {
		engine.addObjectPersistor(logListener);
	}

	private void applyClaimsToken(String claimsToken) {
		engine.printDebug(claimsToken);
	}

	private void logRecord(String sessionKey, LogLevel logLevel, Hashtable<Object, Object> record) {
		try {

			// Any LoggerException from building or processing the record ends here with a fixed
			// console message, so the public log methods throw only when getInstance fails.
			LogRecord logRecord = new LogRecord(sessionKey, logLevel, record);
			engine.processLogStatement(logRecord);
		} catch (LoggerException e) {

			System.out.println("Exception in [KonyLoggerCore] [log]");
		}
	}

	private void debugLog(String sessionKey, Hashtable<Object, Object> record) {
		logRecord(sessionKey,LogLevel.DEBUG, record);
	}

	/**
	 * Activation and deactivation pass the code straight to the engine, with no validity check at
	 * this level.
	 */
	public static void activatePersistor(final Integer persisterType)
			throws LoggerException {
		KonyLoggerCore.getInstance().activatePersistorType(persisterType);
	}

	private void removeJSLogListener() {
		engine.removeObjectPersistor();
	}

	private void deactivatePersistorType(Integer persisterType)
			throws LoggerException {
		engine.removePersistor(persisterType);
	}

	private void errorLog(String sessionKey,Hashtable<Object, Object> record) {
		logRecord(sessionKey, LogLevel.ERROR, record);
	}

	private void removeNativeLogListener() {
		engine.removeListener();
	}

	private void fatalLog(String sessionKey, Hashtable<Object, Object> record) {
		logRecord(sessionKey, LogLevel.FATAL, record);
	}

	private void infoLog(String sessionKey, Hashtable<Object, Object> record) {
		logRecord(sessionKey, LogLevel.INFO, record);
	}

	public static void deactivatePersistor(final Integer persisterType)
			throws LoggerException {
		KonyLoggerCore.getInstance().deactivatePersistorType(persisterType);
	}

	private void perfLog(String sessionKey, Hashtable<Object, Object> record) {
		logRecord(sessionKey, LogLevel.PERF, record);
	}

	private void traceLog(String sessionKey, Hashtable<Object, Object> record) {
		logRecord(sessionKey, LogLevel.TRACE, record);
	}

	public static void flush() throws LoggerException {

		KonyLoggerCore.getInstance().flushEngine();
	}

	private void warningLog(String sessionKey, Hashtable<Object, Object> record) {
		logRecord(sessionKey, LogLevel.WARN, record);
	}

	public static KonyLoggerCore getInstance() throws LoggerException {
		// ErrorCodes.populate runs right after the first successful construction and not again,
		// since instance is non-null from then on; if the constructor throws, instance stays null
		// and the next call tries again.
		if (null == instance) {
			instance = new KonyLoggerCore();
			ErrorCodes.populate();
		}
		return instance;
	}

	public LoggerEngine getLoggerEngine() {
		return engine;
	}

	public static Map<String, String> getGlobalRequestParams(final String paramType) {

		LoggerUtil.logInternal("Getting global Request Params");
		HashMap<String, String> emptyMap = new HashMap<String, String>();

		// Returns a new empty map for a blank type, an invalid type, or a valid type that matches
		// neither enum name.
		if (!StringValidator.isNonBlank(paramType)) {
			LoggerUtil.logInternal("ParamType cannot be null, undefined or empty.");
			return emptyMap;
		} else {
			if (!RequestUtils.isGlobalParamType(paramType)) {
				LoggerUtil.logInternal("ParamType passed is invalid : "+ paramType);
				return emptyMap;
			}
			// The comparison with the enum names is case-sensitive, so a type that passes
			// isGlobalParamType but differs in case falls through to the empty map.
			if (paramType.equals(GlobalRequestParamType.headers.name())) {
				return RequestParams.getInstance().getHeaders();
			} else if (paramType.equals(GlobalRequestParamType.queryparams.name())) {
				return RequestParams.getInstance().getQueryParams();
			}
			return emptyMap;
		}
	}

	/**
	 * Reads the engine's level, not the static logLevel field that logLevelsCheck uses.
	 */
	public static int getLogLevel() throws LoggerException {

		return getInstance().iGetLogLevel();
	}

	public static void logDebug(String sessionKey, Hashtable<Object, Object> record)
			throws LoggerException {
		getInstance().debugLog(sessionKey, record);
	}

	public static void logError(String sessionKey, Hashtable<Object, Object> record)
			throws LoggerException {
		getInstance().errorLog(sessionKey, record);
	}

	public static void logFatal(String sessionKey, Hashtable<Object, Object> record)
			throws LoggerException {
		getInstance().fatalLog(sessionKey, record);
	}

	public static void logInfo(String sessionKey, Hashtable<Object, Object> record)
			throws LoggerException {
		getInstance().infoLog(sessionKey, record);
	}

	public static boolean logLevelsCheck(LogLevel level) {

		// A level passes when its value is at least the current threshold; for example, with a
		// threshold of 3, levels valued 3 or 5 pass and a level valued 2 does not.
		if (level.getLogLevelValue() >= KonyLoggerCore.logLevel) {
			return true;
		}
		return false;
	}

	public static void logPerf(String sessionKey, Hashtable<Object, Object> record)
			throws LoggerException {
		getInstance().perfLog(sessionKey, record);
	}

	public static void logTrace(String sessionKey, Hashtable<Object, Object> record)
			throws LoggerException {
		getInstance().traceLog(sessionKey, record);
	}

	public static void logWarning(String sessionKey, Hashtable<Object, Object> record)
			throws LoggerException {

		getInstance().warningLog(sessionKey, record);
	}

	public int iGetLogLevel() {
		return engine.getLogLevel();
	}

	public static void removeGlobalRequestParam(String paramName, String paramType) {

		LoggerUtil.logInternal("Removing global Request Params");
		// Both the name and the type must be non-blank, or nothing is removed.
		if (!(StringValidator.isNonBlank(paramName) && StringValidator.isNonBlank(paramType))) {
			LoggerUtil.logInternal("ParamType or paramName cannot be null, undefined or empty.");
			return;
		} else {
			if (!RequestUtils.isGlobalParamType(paramType)) {
				LoggerUtil.logInternal("ParamType passed is invalid : "+ paramType);
				return;
			}
			// A removal is attempted only when the matching map is non-empty; a type matching
			// neither name does nothing.
			if (paramType.equals(GlobalRequestParamType.headers.name())
					&& !RequestParams.getInstance().getHeaders().isEmpty()) {
				RequestParams.getInstance().removeHeader(paramName);
			} else if (paramType.equals(GlobalRequestParamType.queryparams.name())
					&& !RequestParams.getInstance().getQueryParams().isEmpty()) {
				RequestParams.getInstance().removeQueryParam(paramName);
			}
		}
	}

	public static void resetGlobalRequestParams() {
		LoggerUtil.logInternal("Resetting global Request Params.");
		// Both maps are cleared without creating the core instance.
		RequestParams.getInstance().clearHeaders();
		RequestParams.getInstance().clearQueryParams();
	}

	public static void setClaimsToken(String claimsToken) throws LoggerException{
		getInstance().applyClaimsToken(claimsToken);
	}

	public static void setConfig(LoggerConfig config) throws LoggerException {
		getInstance().applyConfig(config);
	}

	public static void setGlobalRequestParam(String paramName, String paramValue, String paramType) {

		LoggerUtil.logInternal("Setting global Request Params");
		// All three strings must be non-blank; an empty value is rejected rather than stored.
		if (!(StringValidator.isNonBlank(paramName)
				&& StringValidator.isNonBlank(paramValue) && StringValidator.isNonBlank(paramType))) {
			LoggerUtil.logInternal("ParamName, paramValue and paramType cannot be null,undefined or empty.");
			return;
		}

		else {
			if (!RequestUtils.isGlobalParamType(paramType)) {
				LoggerUtil.logInternal("ParamType passed is invalid : "+ paramType);
				return;
			}


			// The pair is wrapped in a one-entry map because RequestParams takes headers and query
			// parameters as maps.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put(paramName, paramValue);
			if (paramType.equals(GlobalRequestParamType.headers.name())) {
				RequestParams.getInstance().addHeaders(param);
			} else if (paramType.equals(GlobalRequestParamType.queryparams.name())) {
				RequestParams.getInstance().addQueryParams(param);
			}
		}
	}

	public static void setLogLevel(LogLevel logLevel) throws LoggerException {
		getInstance().applyLogLevel(logLevel);
	}

	public static void setPersisterConfig(IPersistor persisterConfigurator)
			throws LoggerException {
		// Goes through addPersistor, so each configured persistor is activated before the engine
		// stores it.
		getInstance().addPersistor(persisterConfigurator);
	}

	public static void subscribeJSLogListener(Object logListener) throws LoggerException {
		// The JS listener is handed to the engine as a plain object persistor;
		// unsubscribeJSLogListener removes it without naming it.
		getInstance().addJSLogListener(logListener);
	}

	public static void subscribeNativeLogListener(LogListener logListener)
			throws LoggerException {
		getInstance().addNativeLogListener(logListener);
	}

	public static void unsubscribeJSLogListener() throws LoggerException {
		getInstance().removeJSLogListener();
	}

	public static void unsubscribeNativeLogListener() throws LoggerException {
		getInstance().removeNativeLogListener();
	}

}
