/*
 * Entry point that app code calls to log and configure. Every method forwards to static
 * KonyLoggerCore methods, and most catch the exceptions it raises and report them through
 * LoggerUtil or printStackTrace instead of rethrowing. Instance log methods first check the level,
 * then buildLogData packs the message, the caller's source location taken from the stack, and the
 * thread into a Hashtable tagged with this instance's appId. Setting the Android context registers
 * a default file persistor; setConfig then pushes the core config followed by each persistor in
 * its list.
 */
package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.util.LoggerGlobals;
import com.wellato.logger.util.LoggerUtil;
import com.wellato.logger.util.PersisterUtil;
import com.wellato.logger.error.LoggerException;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class KonyNativeFacade {
	/**
	 * Counts extra stack frames between the real caller and these log methods, such as a wrapper
	 * layer; it shifts the frame index that buildLogData reads.
	 */
	private int indirectionLevel = 0;
	private String appId;

	/**
	 * Private, so every instance is created with an appId and a context argument.
	 */
	private KonyNativeFacade() {}

	public KonyNativeFacade(String appId, Context context) {
		try {
			this.appId = appId;
			// Only the first non-null context is stored globally; later instances keep it and do
			// not register another file persistor.
			if(LoggerGlobals.getAppContext() == null && context != null) {
				LoggerGlobals.setAppContext(context);
				// The file persistor is configured only after the context is available
				setPersisterConfig(new FilePersistorConfig());
			}
		} catch(Exception e) {
			LoggerUtil.logInternal("Error in creating logger instance: " + e.getMessage());
		}
	}

	public KonyNativeFacade(String appId, LoggerConfig loggerConfig, Context context) {
		// Runs after the context constructor, so the default file persistor is registered before
		// the config's own persistors.
		this(appId, context);
		setConfig(loggerConfig);
	}

	private Hashtable<Object, Object> buildLogData(String message) {
		Hashtable<Object, Object> logData = new Hashtable<Object, Object>();
		// Hashtable rejects null values, so a null message throws NullPointerException here, which
		// the calling log method catches and prints.
		logData.put("message", message);

		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

		// Skips the frames of this facade to reach the caller
		int requiredStackLevel = 1 + indirectionLevel + 3;
		// On a shallower stack the location keys are left out and the entry holds only the message
		// and threadInfo.
		if(stackTraceElements.length > requiredStackLevel) {
			StackTraceElement stackTraceElement = stackTraceElements[requiredStackLevel];

			String fileName = stackTraceElement.getFileName();
			// getFileName can return null, and Hashtable would throw on a null value, so an empty
			// string is stored instead.
			if(fileName == null) {
				fileName = "";
			}
			logData.put("fileName", fileName);

			String className = stackTraceElement.getClassName();
			logData.put("className", className);

			String methodName = stackTraceElement.getMethodName();
			logData.put("methodName", methodName);

			int lineNo = stackTraceElement.getLineNumber();
			// The line number is stored as a boxed Integer and can be negative when no line is
			// known.
			logData.put("lineNo", lineNo);
		}

		Thread currentThread = Thread.currentThread();
		String threadInfo = currentThread.toString();
		logData.put("threadInfo", threadInfo);
		return logData;
	}

	public static void activatePersistors(int activationCode) {
		try {
			// An invalid code is ignored without any log message.
			if(PersisterUtil.isValidActivationCode(activationCode)) {
				KonyLoggerCore.activatePersistor(activationCode);
			}
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void deactivatePersistors(int activationCode) {
		try {
			if(PersisterUtil.isValidActivationCode(activationCode)) {
				KonyLoggerCore.deactivatePersistor(activationCode);
			}
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void flush() {
		try {
			KonyLoggerCore.flush();
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String, String> getGlobalRequestParams(String serviceId) {
		// Stays null when the core call throws, so callers must handle a null map.
		Map<String, String> params = null;
		try {
			params = KonyLoggerCore.getGlobalRequestParams(serviceId);
		} catch(Exception e) {
			LoggerUtil.logInternal("Error in getGlobalRequestParams : " + e.getMessage());
			e.printStackTrace();
		}
		return params;
	}

	public int getIndirectionLevel() {
		return indirectionLevel;
	}

	public static int getLogLevel() {
		// Returns 0 when the core call throws.
		int logLevel = 0;
		try {
			logLevel = KonyLoggerCore.getLogLevel();
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return logLevel;
	}

	public void logDebug(String message) {
		// The level check comes before buildLogData, so a disabled level skips the stack walk and
		// allocation.
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG)) {
			return;
		}
		try {
			Hashtable<Object, Object> logData = buildLogData(message);

			KonyLoggerCore.logDebug(appId, logData);
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public static void removeGlobalRequestParam(String serviceId, String key) {
		try {
			KonyLoggerCore.removeGlobalRequestParam(serviceId, key);
		} catch(Exception e) {
			LoggerUtil.logInternal("Error in removeGlobalRequestParam : " + e.getMessage());
			e.printStackTrace();
		}
	}


	public static void resetGlobalRequestParams() {
		try {
			KonyLoggerCore.resetGlobalRequestParams();
		} catch(Exception e) {
			LoggerUtil.logInternal("Error in resetGlobalRequestParams : " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void logError(String message) {
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.ERROR)) {
			return;
		}
		try {
			Hashtable<Object, Object> logData = buildLogData(message);

			KonyLoggerCore.logError(appId, logData);

		} catch(LoggerException e) {
			LoggerUtil.logException(e);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	public void logFatal(String message) {
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.FATAL)) {
			return;
		}
		try {
			Hashtable<Object, Object> logData = buildLogData(message);

			KonyLoggerCore.logFatal(appId, logData);

		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void logInfo(String message) {
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.INFO)) {
			return;
		}
		try {
			Hashtable<Object, Object> logData = buildLogData(message);

			KonyLoggerCore.logInfo(appId, logData);

		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void logPerf(String message) {
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.PERF)) {
			return;
		}
		try {
			Hashtable<Object, Object> logData = buildLogData(message);

			KonyLoggerCore.logPerf(appId, logData);

		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void logTrace(String message) {
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.TRACE)) {
			return;
		}
		try {
			Hashtable<Object, Object> logData = buildLogData(message);

			KonyLoggerCore.logTrace(appId, logData);

		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void logWarning(String message) {
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.WARN)) {
			return;
		}
		try {
			Hashtable<Object, Object> logData = buildLogData(message);

			KonyLoggerCore.logWarning(appId, logData);
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void setClaimsToken(String claimsToken) {
		// A null or empty token is ignored. Only LoggerException is caught, so other runtime
		// exceptions from the core reach the caller.
		if(claimsToken == null || claimsToken.isEmpty()) {
			return;
		}
		try {
			KonyLoggerCore.setClaimsToken(claimsToken);
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		}
	}

	public static void setConfig(LoggerConfig config) {
		if(config == null) {
			return;
		}
		try {
			// The core config is applied first. Each persistor is then registered separately, and
			// because setPersisterConfig catches its own errors, one failing persistor does not
			// stop the loop.
			KonyLoggerCore.setConfig(config);

			List<IPersistor> persistorList = config.getPersistorList();
			if(persistorList != null) {
				for(IPersistor persistor : persistorList) {
					setPersisterConfig(persistor);
				}
			}
			LoggerUtil.logInternal("Logger config is set");

		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			LoggerUtil.logInternal("Error in setting config: " + e.getMessage());
		}
	}

	public static void setContext(Context context) {
		// Unlike the constructor, this replaces any existing context and registers a new default
		// file persistor on each call.
		LoggerGlobals.setAppContext(context);
		setPersisterConfig(new FilePersistorConfig());
	}

	public void setIndirectionLevel(int indirectionLevel) {
		// Zero or negative values are ignored, so once a level is raised it cannot be set back to
		// 0 through this method.
		if(indirectionLevel > 0) {
			this.indirectionLevel = indirectionLevel;
		}
	}

	public static void setGlobalRequestParam(String serviceId, String key, String value) {
		try {
			KonyLoggerCore.setGlobalRequestParam(serviceId, key, value);
		} catch(Exception e) {
			LoggerUtil.logInternal("Error in setGlobalRequestParam : " + e.getMessage());
			e.printStackTrace();
		}
	}


	public static void setLogLevel(LogLevel logLevel) {
		try {
			KonyLoggerCore.setLogLevel(logLevel);
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLogLevelAndActivateNetworkPersistor(String logLevel) {
		// This runs outside the try, so a null argument throws NullPointerException to the caller.
		logLevel = logLevel.toUpperCase(Locale.US);
		try{
			// The value is upper-cased first, so "off" in any case deactivates code 4 and sets
			// NONE.
			if(logLevel.equals("OFF")){
				deactivatePersistors(4);
				setLogLevel(LogLevel.NONE);
			}else {
				int currentLogLevel = getLogLevel();
				// valueOf throws IllegalArgumentException for an unknown name such as "VERBOSE",
				// and the catch below handles it. Comparing numeric values skips a redundant
				// setLogLevel; for example, "debug" becomes DEBUG and is set only if the current
				// level differs.
				int logLevelValue = LogLevel.valueOf(logLevel).getLogLevelValue();
				if(currentLogLevel != logLevelValue){
					setLogLevel(LogLevel.valueOf(logLevel));
				}
				activatePersistors(4);
			}
		}catch(IllegalArgumentException ex){
			LoggerUtil.logInternal(logLevel + " passed as an argument is an invalid log level");
		}

	}

	public static void setPersisterConfig(IPersistor persistorConfig) {
		try {
			if(persistorConfig != null) {
				// A null persistor is skipped rather than passed to the core.
				KonyLoggerCore.setPersisterConfig(persistorConfig);
			}
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void subscribeLogListener(LogListener logListener) {
		try {
			KonyLoggerCore.subscribeNativeLogListener(logListener);
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void unsubscribeLogListener() {
		try {
			KonyLoggerCore.unsubscribeNativeLogListener();
		} catch(LoggerException e) {
			LoggerUtil.logException(e);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
