/*
 * Sends each record to its sinks in the order they were added. It also copies the chosen level
 * into the static KonyLoggerCore.logLevel, so that global and the field change together on every
 * construction and every setLogLevel call.
 */
package com.wellato.logger.engine;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyLoggerCore;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.error.LoggerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each {@link LogRecord} to every registered {@link LogSink} and
 * keeps the current log level in sync with {@link KonyLoggerCore}.
 */
public final class LogPipeline {
    private List<LogSink> sinks;
    private Integer logLevelValue;

    /**
     * Starts at NONE and also resets the shared KonyLoggerCore level, so building a second
     * pipeline overrides any level an earlier one set.
     */
    public LogPipeline() {
        this.logLevelValue = LogLevel.NONE.getLogLevelValue();
        KonyLoggerCore.logLevel = LogLevel.NONE.getLogLevelValue();
        sinks = new ArrayList<LogSink>();
    }

    public LogPipeline(LoggerConfig config) throws LoggerException {
        this();
        if (config != null && config.getLogLevel() != null) {
            this.setLogLevel(config.getLogLevel());
        }
    }

    public int getLogLevelValue() {
        return this.logLevelValue;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevelValue = logLevel.getLogLevelValue();
        KonyLoggerCore.logLevel = logLevel.getLogLevelValue();
    }

    public void addSink(LogSink logSink) {
        this.sinks.add(logSink);
    }

    /**
     * A LoggerException from one sink ends the loop, so sinks added after it do not receive that
     * record.
     */
    public void dispatch(LogRecord record) throws LoggerException {
        for(LogSink  sink :sinks){
            sink.write(record);
        }

    }
}
