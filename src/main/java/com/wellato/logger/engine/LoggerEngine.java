/*
 * Builds one accumulator and one pipeline, with the accumulator as the pipeline's sink, then
 * routes configuration, level changes and persistor choices to them. A record travels from
 * processLogStatement through the pipeline into the accumulator. The accumulator hands it to the
 * persistors chosen with enablePersistors, addListener or addObjectPersistor. setConfig applies a
 * new config only when that config asks to override. It then pushes limits to the accumulator and
 * time, app and level settings into LoggerGlobals and the pipeline. If construction fails, the
 * pipeline stays null and processLogStatement throws a LoggerException.
 */
package com.wellato.logger.engine;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.network.RequestUtils;
import com.wellato.logger.persistor.Persistor;
import com.wellato.logger.util.LoggerGlobals;
import com.wellato.logger.util.LoggerUtil;
import com.wellato.logger.util.TimeFormatValidator;

import java.util.ArrayList;

/**
 * Facade that wires the pipeline, the statement accumulator and the
 * persistor pool together.
 *
 * <p>It owns three long-lived objects:
 * <ul>
 *   <li>A {@link StatementAccumulator} that buffers records up to the
 *       configured byte and statement limits before flushing them to the
 *       persistor pool.</li>
 *   <li>A {@link LogPipeline} that holds the log level and forwards
 *       records to the accumulator.</li>
 *   <li>The current {@link LoggerConfig} (replaced on
 *       {@link #setConfig(LoggerConfig)} when the new config overrides).</li>
 * </ul>
 *
 * <p>Persistors are obtained through {@link PersistorFactory}:
 * engine -> pipeline -> accumulator -> persistors.
 */
public final class LoggerEngine {
	private LogPipeline pipeline = null;
	private StatementAccumulator accumulator = null;
	private LoggerConfig config = new LoggerConfig();

	public LoggerEngine() {
		ArrayList<Persistor> defaultPersistors = new ArrayList<Persistor>();
		try {
			// The accumulator is built first because it must exist before it can be added as the
			// pipeline's sink.
			this.accumulator = new StatementAccumulator(this.config);
			this.pipeline = new LogPipeline(this.config);
			this.pipeline.addSink(this.accumulator);
		} catch (LoggerException e) {
			LoggerUtil.logException(e);
		}
	}

	private void addPersistors(ArrayList<Persistor> persistorArray) {
		this.accumulator.addPersistors(persistorArray);
	}

	private void applyActivatedPersistors(LoggerConfig config) {
		try {
			if (config != null && (config.getActivatedPersistorList() != null)) {
				this.enablePersistors(config.getActivatedPersistorList());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkAccumulator(String errorString) throws LoggerException {
		if (this.accumulator == null) {
			LoggerUtil.throwLoggerException(4, errorString);
		}
	}

	private void removePersistors(ArrayList<Persistor> persistorArray) {
		this.accumulator.removePersistors(persistorArray);
	}

	private void applyConfig(LoggerConfig config) throws LoggerException {
		// Order is limits, time, app info, level, then persistors; errors while enabling
		// persistors are printed and swallowed, so setConfig still returns normally.
		this.config = config;
		this.accumulator.applyConfig(config);
		applyTimeSettings(config);
		applyAppInfo(config);
		applyLogLevel(config);
		applyActivatedPersistors(config);
	}

	/**
	 * Each null field leaves the earlier LoggerGlobals value in place.
	 */
	private void applyAppInfo(LoggerConfig config) {
		if (config == null) {
			return;
		}
		if (config.getAppID() != null) {
			LoggerGlobals.setTag(config.getAppID());
		}
		if (config.getAppVersion() != null) {
			LoggerGlobals.setAppName(config.getAppVersion());
		}
		if (config.getSessionID() != null) {
			LoggerGlobals.setHostName(config.getSessionID());
		}
	}

	private void applyTimeSettings(LoggerConfig config) {
		if (config == null) {
			return;
		}
		if (config.getTimeZone() != null) {
			LoggerGlobals.setTimeZonePreference(config.getTimeZone());
		}
		// An invalid time format is ignored silently, keeping the previous format.
		if (config.getTimeFormat() != null
				&& TimeFormatValidator.isValidTimeFormat(config.getTimeFormat())) {
			LoggerGlobals.setTimeFormat(config.getTimeFormat());
		}
	}

	private void applyLogLevel(LoggerConfig config) {
		if ((config != null) && (config.getLogLevel() != null)) {
			this.setLogLevel(config.getLogLevel());
		}
	}

	public void flush() throws LoggerException {
		this.checkAccumulator("Flush Called before Setting LogAccumulator");
		this.accumulator.flush();
	}

	public void enablePersistors(int logPreference) {
		// Only the low byte of the preference is tested, here and in PersistorFactory. For
		// example, 5 enables the file and network persistors, and 3 creates the default log
		// directory before adding the console and file persistors.
		byte cPref = (byte) logPreference;
		// bit 1 selects the local file persistor, which needs the log directory
		if ((cPref & 1) == 1) {
			LoggerUtil.createDirectory(LoggerUtil.getDefaultLogDirectory());
		}
		ArrayList<Persistor> enablePersistors = PersistorFactory.persistorsForMask(logPreference);
		this.addPersistors(enablePersistors);
	}


	public void setLogLevel(LogLevel logLevel) {
		this.pipeline.setLogLevel(logLevel);
	}

	/**
	 * Configures the shared persistor of the given type but does not add it to the accumulator;
	 * that instance receives records only once its mask bit is enabled.
	 */
	public void addPersistor(IPersistor persistor) throws LoggerException {
		LoggerUtil.logDebug("Logger", "Adding Persister in LoggerEngine");
		this.checkAccumulator("Add Persister Called before Setting LogAccumulator");
		PersistorFactory.register(persistor);
	}

	public void addListener(LogListener listener) {
		ArrayList<Persistor> listenerPersistors = PersistorFactory.listenerPersistors(listener);
		this.addPersistors(listenerPersistors);
	}

	public void setConfig(LoggerConfig logConfig) throws LoggerException {
		// A null config, or one whose isOverrideConfig is false, leaves every current setting
		// untouched.
		if (logConfig != null && logConfig.isOverrideConfig()) {
			this.applyConfig(logConfig);
		}
	}

	public void processLogStatement(LogRecord record) throws LoggerException {
		if (this.pipeline != null) {
			this.pipeline.dispatch(record);
		}
		else {
			// pipeline is null
			throw new LoggerException(5, "[LoggerEngine][processLogStatement]");
		}
	}

	public void addObjectPersistor(Object callBack) {
		ArrayList<Persistor> listenerPersistors = PersistorFactory.objectPersistors(callBack);
		this.addPersistors(listenerPersistors);
	}

	/**
	 * Sets the authentication token
	 *
	 * @param authToken
	 *			: The auth token
	 */
	public void printDebug(String authToken) {
		RequestUtils.setAuthToken(authToken);
	}

	public int getLogLevel() {
		return this.pipeline.getLogLevelValue();
	}

	public void removePersistor(int logPreference) {
		// The factory returns the same shared instances each time, so this list holds the objects
		// added earlier and the accumulator removes those same instances.
		ArrayList<Persistor> removePersistors = PersistorFactory.persistorsForMask(logPreference);
		this.removePersistors(removePersistors);
	}

	public void removeObjectPersistor() {
		// Passing null also clears the callback on the shared JsPersistor before it is removed
		// from the accumulator.
		ArrayList<Persistor> removePersistors = PersistorFactory.objectPersistors(null);
		this.removePersistors(removePersistors);
	}

	public void removeListener() {
		// Likewise clears the listener on the shared NativePersistor before removing it.
		ArrayList<Persistor> removePersistors = PersistorFactory.listenerPersistors(null);
		this.removePersistors(removePersistors);
	}
}
