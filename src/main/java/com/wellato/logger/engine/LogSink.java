package com.wellato.logger.engine;

import com.wellato.logger.error.LoggerException;

/**
 * Destination for log records.
 *
 * <p>Implementations take a single {@link LogRecord} and hand it on, for
 * example to the persistor pool. A sink failure is thrown to the caller.
 */
public interface LogSink {

    /**
     * Persist the supplied record.
     *
     * @param record The log record
     * @throws LoggerException When the sink cannot accept the record
     */
    public void write(LogRecord record) throws LoggerException;
}
