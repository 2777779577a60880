/*
 * Wires the logging pipeline behind one object. Statements go to a LogFilter, which forwards them
 * to the LogAccumulator subscribed in the constructor, and the accumulator hands batches to
 * whatever persisters are subscribed. Persister sets are picked by a bit mask resolved through
 * PersisterFactory, and callback listeners are attached the same way. A LoggerConfig that asks to
 * override updates accumulator limits, process-wide globals, the filter level and active
 * persisters in one pass. Persister threads started here are kept so that shutdown can interrupt
 * each one and wait for it.
 */
package com.wellato.logger.LoggerEngine;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogPersisters.BaseLogPersister;
import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogUtils.LoggerConfigUtils;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.NetworkPersistor.NetworkPersistorUtil;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.ArrayList;
import java.util.List;

final public class LoggerEngine {

    private LogFilter logFilter = null;

    private LogAccumulator logAccumulator = null;

    private LoggerConfig config = null;

    private List<Thread> registeredPersistersThreads = null;

    public LoggerEngine() {
	this.config = new LoggerConfig();
	registeredPersistersThreads = new ArrayList<Thread>();
	// If either component fails to build, the exception is only reported and the field stays null.
	// processLogStatement and checkLogAccumulator then turn that null into errors 5 and 4.
	try {
	    logAccumulator = new LogAccumulator(config);
	    logFilter = new LogFilter(config);
	    // This subscription is what carries statements that pass the filter on to the accumulator.
	    logFilter.subscribeLogFilterListener(logAccumulator);
	} catch (LoggerException e) {
	    LoggerUtils.handleException(e);
	}
    }

    public LogFilter getFilter() {
	return logFilter;
    }

    /**
     * This returns the accumulator's own listener list, not a copy, so changes made through it
     * change who receives flushes.
     */
    public List<ILogAccumulatorListener> getLogAccumulator() {
	return logAccumulator.getRegisteredPersisters();
    }

    public LoggerConfig getLoggerConfig() {
	return this.config;
    }

    public void setLoggerConfig(LoggerConfig config) throws LoggerException {
	// A null config, or one whose isOverrideConfig() is false, is ignored entirely.
	if (config != null && config.isOverrideConfig()) {
	    iSetLoggerConfig(config);
	}
    }

    private void iSetLoggerConfig(LoggerConfig config) throws LoggerException {
	this.config = config;
	// Each step applies only the non-null entries of the config, so any setting left unset keeps
	// its previous value.
	logAccumulator.updateConfig(config);
	setFormatConfig(config);
	setAppInfoConfig(config);
	setLogLevel(config);
	activatePersistors(config);
    }

    private void setAppInfoConfig(LoggerConfig config) {
	if (config == null) {
	    return;
	}

	if (config.getAppID() != null) {
	    LoggerGlobals.setAppID(config.getAppID());
	}
	if (config.getAppVersion() != null) {
	    LoggerGlobals.setAppVersion(config.getAppVersion());
	}
	if (config.getSessionID() != null) {
	    LoggerGlobals.setSessionId(config.getSessionID());
	}

    }

    private void setFormatConfig(LoggerConfig config) {
	if (config == null) {
	    return;
	}

	if (config.getTimeZone() != null) {
	    LoggerGlobals.setTimeZone(config.getTimeZone());
	}

	// A time format is stored only when LoggerConfigUtils.validateTimeFormat accepts it. Otherwise
	// the earlier global format stays.
	if (config.getTimeFormat() != null && LoggerConfigUtils.validateTimeFormat(config.getTimeFormat())) {
	    LoggerGlobals.setTimeFormat(config.getTimeFormat());
	}
    }

    private void setLogLevel(LoggerConfig config) {
	if (config != null && config.getLogLevel() != null) {
	    setLogLevel(config.getLogLevel());
	}
    }

    private void activatePersistors(LoggerConfig config) {
	// Failures while activating persisters are printed and swallowed, so the configuration steps
	// already done stay applied.
	try {
	    if (config != null && config.getActivatedPersistorList() != null) {
		activatePersistor(config.getActivatedPersistorList());
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void setClaimsToken(String claimsToken) {
	NetworkPersistorUtil.setClaimsToken(claimsToken);
    }

    public void processLogStatement(LogStatement logStatement) throws LoggerException {
	if (logFilter != null)
	    logFilter.proccessLogStatement(logStatement);
	else {
	    throw new LoggerException(5, "[LoggerEngine][processLogStatement]");
	}
    }

    /**
     * Use this method to stop all persisters and set logger engine to
     * completely stop Please note, no Logger APIs should be called after
     * invoking this method, because the state of logger will become invalid /
     * inaccurate.
     *
     * @throws LoggerException
     */
    public void shutdown() throws LoggerException {
	LoggerUtils.log("Logger", "Logger Engine shutdown called");
	// Each live thread is interrupted and then joined, so this call blocks until every started
	// persister thread has ended. An interrupt while waiting goes to LoggerUtils, and the loop
	// moves on to the next thread.
	for (Thread persisterThread : registeredPersistersThreads) {
	    try {
		if (persisterThread.isAlive()) {
		    persisterThread.interrupt();
		    persisterThread.join();
		}
	    } catch (InterruptedException e) {
		LoggerUtils.handleInterruptedException(e);
	    }
	}
    }

    public void startPersisterThread(BaseLogPersister persister) {
	// The persister runs as the thread's Runnable, and recording the thread lets shutdown stop it
	// later.
	Thread persisterThread = new Thread(persister);
	registeredPersistersThreads.add(persisterThread);
	persisterThread.start();
    }

    public void setPersisterConfig(IPersistor persisterConfig) throws LoggerException {
	LoggerUtils.log("Logger", "Adding Persister in LoggerEngine");
	// This raises error 4 if the accumulator was never created, before the config reaches
	// PersisterFactory.
	checkLogAccumulator("Add Persister Called before Setting LogAccumulator");
	PersisterFactory.updatePersistorConfig(persisterConfig);
    }

    private void subscribeListener(ArrayList<ILogAccumulatorListener> logPersisters) {
	logAccumulator.subscribeListener(logPersisters);
    }

    private void unsubscribeListeners(ArrayList<ILogAccumulatorListener> logPersister) {
	logAccumulator.unsubscribeListener(logPersister);
    }

    public void flush() throws LoggerException {
	checkLogAccumulator("Flush Called before Setting LogAccumulator");
	logAccumulator.flush();
    }

    public void setLogLevel(LogLevel logLevel) {
	logFilter.setLogLevel(logLevel);
    }

    private void checkLogAccumulator(String errorMsg) throws LoggerException {
	if (logAccumulator == null) {
	    LoggerUtils.throwLoggerException(4, errorMsg);
	}
    }

    public int getLogLevel() {
	return logFilter.getLogLevel();
    }

    public void activatePersistor(int persistorType) {
	// bit 1 marks the file persister, which needs the dump location
	if (((byte) persistorType & 1) == 1) {
	    LoggerUtils.createLogsDumpLocation(LoggerUtils.getLogsDumpLocation());
	}
	// Mask bits combine: 3 subscribes the console and file persisters, creating the dump location
	// first, and 7 adds network. Repeats are skipped because subscribeListener checks contains
	// before adding.
	subscribeListener(PersisterFactory.getPersistorList(persistorType));
    }

    public void deactivatePersistor(int persistorType) {
	// getPersistorList may create a persister only for it to be unsubscribed, and removal affects
	// only persisters already registered.
	unsubscribeListeners(PersisterFactory.getPersistorList(persistorType));
    }

    public void subscribeJSLogListener(Object logListener) {
	subscribeListener(PersisterFactory.getJSCallbackLogPersistor(logListener));
    }

    public void unsubscribeJSLogListener() {
	// Passing null clears the shared JS persister's listener before that persister is removed from
	// the accumulator.
	unsubscribeListeners(PersisterFactory.getJSCallbackLogPersistor(null));
    }

    public void subscribeNativeLogListener(LogListener logListener) {
	subscribeListener(PersisterFactory.getNativeCallbackLogPersistor(logListener));
    }

    public void unsubscribeNativeLogListener() {
	// Like the JS case, this sets the shared native persister's listener to null and then
	// unsubscribes it.
	unsubscribeListeners(PersisterFactory.getNativeCallbackLogPersistor(null));
    }
}
