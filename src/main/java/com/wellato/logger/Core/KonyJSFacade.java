/*
 * Exposes the logger to the JavaScript layer by forwarding calls to the shared KonyLoggerCore.
 * Static methods configure it as a whole: log level, persistor activation, configuration tables,
 * global request parameters and listener subscription. Each instance carries a session id, and its
 * log methods attach that id to every record. Constructing an instance first makes sure the shared
 * app context is set and registers a default file persistor configuration; a config table, when
 * given, is applied after that. Most failures are caught and reported through LoggerUtil or
 * standard output rather than thrown to the caller.
 */
package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.util.LogLevelParser;
import com.wellato.logger.util.LoggerGlobals;
import com.wellato.logger.util.LoggerUtil;
import com.wellato.logger.util.PersisterUtil;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public final class KonyJSFacade {

	/**
	 * Passed as the session key with every record this instance logs; it is whatever the caller
	 * gave, including null.
	 */
	private String sessionId;
	
	private KonyJSFacade() {
		
		// An existing context is kept, so one set earlier through setContext is not replaced by
		// the Kony one.
		if(LoggerGlobals.getAppContext() == null){
			LoggerGlobals.setAppContext(KonyMain.getAppContext());
		}
		// Runs on every construction, so each new instance registers another default file
		// persistor configuration.
		KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
	}

	public KonyJSFacade(String sessionId) {

		this();
		this.sessionId = sessionId;
	}
	
	public KonyJSFacade(String sessionId, Hashtable<Object, Object> config) {
		
		this(sessionId);
		// Runs after the defaults from the chained constructors, so persistors from the table are
		// added after the default file persistor.
		setConfig(config);
	}

	public static void activatePersistors(int persisterActivationList) {
		try {
			// Codes rejected by the validity check are ignored without any message.
			if (PersisterUtil.isValidActivationCode(persisterActivationList)) {
				KonyLoggerCore.activatePersistor(persisterActivationList);
			}
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void configure() {
		try {
			HashMap<String, String> properties = LoggerUtil.loadProperties();
			if (null != properties && properties.size() > 0) {

				String logLevel = properties.get(LoggerConstants.LOGLEVEL_KEY);

				if (null != logLevel) {
					// The text is parsed to a LogLevel and turned into its int value, and
					// setLogLevel then parses that int back into a LogLevel.
					setLogLevel(LogLevelParser.parseLogLevel(logLevel.trim())
							.getLogLevelValue());
				}
				String activatePersistor = properties.get(LoggerConstants.ACTIVATE_PERSISTORS);
				if (null != activatePersistor) {
					// Accepts a comma-separated list of labels such as "FILE, console": each entry
					// is trimmed and activated in a separate call. Because the loop sits inside
					// the try, an exception on one entry skips the entries after it.
					String[] persistorTypes = activatePersistor.split(",");
					for (String persistorType : persistorTypes) {
						activatePersistors(PersisterUtil.parsePersisterType(persistorType.trim()).getPersisterTypeValue());
					}

				}
			} else {
				LoggerUtil.logInternal("No logging properties to configure logger");
			}
		} 
		catch (LoggerException e) {
			LoggerUtil.logInternal("Error in configure : "+e.getMessage());
			LoggerUtil.logException(e);
		} catch (Exception e) {
			LoggerUtil.logInternal("Error in configure : "+e.getMessage());
			}
		
	}

	public static void deactivatePersistors(int persisterActivationList) {
		try {
			if (PersisterUtil.isValidActivationCode(persisterActivationList)) {
				KonyLoggerCore.deactivatePersistor(persisterActivationList);
			}
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void flush() {
		try {
			KonyLoggerCore.flush();
		} catch (Throwable e) {
			System.out.println("Exception in [KonyJSFacade] [flush]");
		}
	}

	public static Map<String, String> getGlobalRequestParams(String paramType) {
		try {
			return KonyLoggerCore.getGlobalRequestParams(paramType);
		} catch (Exception e) {
			LoggerUtil.logInternal("Error in getGlobalRequestParams : "+e.getMessage());
			e.printStackTrace();
		}
		// Reached only after an exception; invalid input in the core returns an empty map instead
		// of null.
		return null;
	}

	public static int getLogLevel() {
		// Reads the core's static field directly, so this neither creates the core instance nor
		// asks the engine for its level.
		return KonyLoggerCore.logLevel;
	}
	
	public static void removeGlobalRequestParam(String paramName, String paramType) {
          try {
                KonyLoggerCore.removeGlobalRequestParam(paramName, paramType);
          } catch (Exception e) {
              LoggerUtil.logInternal("Error in removeGlobalRequestParam : "+e.getMessage());
                e.printStackTrace();
          }
   }

   public static void resetGlobalRequestParams() {
          try {
                KonyLoggerCore.resetGlobalRequestParams();
          } catch (Exception e) {
              LoggerUtil.logInternal("Error in resetGlobalRequestParams : "+e.getMessage());
                e.printStackTrace();
          }
   }
	
	public static void setClaimsToken(String claimsToken) {
		// Null or empty tokens never reach the core.
		if (null != claimsToken && !claimsToken.isEmpty()) {
			try {
				KonyLoggerCore.setClaimsToken(claimsToken);
			} catch (LoggerException e) {
				LoggerUtil.logException(e);
			}
		}
	}

	public static void setConfig(final Hashtable<Object, Object> loggerConfig) {

		try {
			// The factory is called even when the table is null, and the persistor list is handled
			// only after the logger config has been set.
			KonyLoggerCore.setConfig(ConfigFactory.createLoggerConfig(loggerConfig));
			LoggerUtil.logInternal("Logger Config Setting Done");
			if (null != loggerConfig && null != loggerConfig.get(LoggerConstants.PERSISTOR_LIST)) {
				// The cast is unchecked: a value that is not a Vector fails with
				// ClassCastException, which the generic catch below prints. Null entries in the
				// vector are skipped by setPersisterConfig.
				@SuppressWarnings("unchecked")
				Vector<Hashtable<Object, Object>> persistors = (Vector<Hashtable<Object, Object>>) loggerConfig.get(LoggerConstants.PERSISTOR_LIST);
				for (Hashtable<Object, Object> persistor : persistors) {
					KonyJSFacade.setPersisterConfig(persistor);
				}
			}
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void setContext(Context context){
		// Unlike the constructor, this replaces any existing context, and it also registers
		// another default file persistor configuration.
		LoggerGlobals.setAppContext(context);
		KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
	}

	public static void setGlobalRequestParam(String paramName, String paramValue, String paramType) {
         			try {
                KonyLoggerCore.setGlobalRequestParam(paramName, paramValue, paramType);
         } catch (Exception e) {
             LoggerUtil.logInternal("Error in setGlobalRequestParam : "+e.getMessage());
             e.printStackTrace();
         }
   	} 

	public static void setLogLevel(int logLevelValue) {

		try {
			// Only LoggerException is caught here, so other exceptions from parsing or the core
			// reach the caller.
			KonyLoggerCore.setLogLevel(LogLevelParser
					.parseLogLevel(Integer.valueOf(logLevelValue)));
			LoggerUtil.logInternal("LogLevel set  to "+logLevelValue);
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		}
	}

	public static void setPersisterConfig(Hashtable<Object, Object> data) {
		if(data!=null){
		try {
			KonyLoggerCore.setPersisterConfig(ConfigFactory.createPersistor(data));
			LoggerUtil.logInternal("Persister Config Setting Done");
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

	public static void subscribeLogListener(Function callback) {
		try {
			KonyLoggerCore.subscribeJSLogListener(callback);
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unsubscribeLogListener() {
		try {
			KonyLoggerCore.unsubscribeJSLogListener();
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes the caller's table in place, overwriting any existing thread info value.
	 */
	private static void addThreadInfo(Hashtable<Object, Object> record){
		
		record.put(LoggerConstants.LOG_FORMAT_THREAD_INFO,  "JSThread");
	}

	public void logDebug(Hashtable<Object, Object> record) {
		// The level check comes first, so a filtered record is left unmodified and the core
		// instance is not created for it.
		if (!KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG)) {
			return;
		}

		try {
			addThreadInfo(record);
			KonyLoggerCore.logDebug(sessionId, record);
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		}
	}

	public void logError(Hashtable<Object, Object> record) {
		if (!KonyLoggerCore.logLevelsCheck(LogLevel.ERROR)) {
			return;
		}

		try {
			addThreadInfo(record);
			KonyLoggerCore.logError(sessionId, record);
		} catch (Throwable e) {
			System.out.println("Exception in [KonyJSFacade] [logError]");
		}
	}

	public void logFatal(Hashtable<Object, Object> record) {
		if (!KonyLoggerCore.logLevelsCheck(LogLevel.FATAL)) {
			return;
		}

		try {
			addThreadInfo(record);
			KonyLoggerCore.logFatal(sessionId, record);
		} catch (Throwable e) {
			System.out.println("Exception in [KonyJSFacade] [logFatal]");
		}
	}

	public void logInfo(Hashtable<Object, Object> record) {
		if (!KonyLoggerCore.logLevelsCheck(LogLevel.INFO)) {
			return;
		}

		try {
			addThreadInfo(record);
			// As in logDebug, only LoggerException is caught here; logError, logFatal, logPerf,
			// logTrace and logWarning catch every Throwable instead.
			KonyLoggerCore.logInfo(sessionId, record);
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		}
	}

	public void logPerf(Hashtable<Object, Object> record) {
		if (!KonyLoggerCore.logLevelsCheck(LogLevel.PERF)) {
			return;
		}

		try {
			addThreadInfo(record);
			KonyLoggerCore.logPerf(sessionId, record);
		} catch (Throwable e) {
			System.out.println("Exception in [KonyJSFacade] [logPerf]");
		}
	}

	public void logTrace(Hashtable<Object, Object> record) {
		if (!KonyLoggerCore.logLevelsCheck(LogLevel.TRACE)) {
			return;
		}

		try {
			addThreadInfo(record);
			KonyLoggerCore.logTrace(sessionId, record);
		} catch (Throwable e) {
			System.out.println("Exception in [KonyJSFacade] [logTrace]");
		}
	}

	public void logWarning(Hashtable<Object, Object> record) {
		if (!KonyLoggerCore.logLevelsCheck(LogLevel.WARN)) {
			return;
		}

		try {
			addThreadInfo(record);
			KonyLoggerCore.logWarning(sessionId, record);
		} catch (Throwable e) {
			System.out.println("Exception in [KonyJSFacade] [logWarning]");
		}
	}
}
