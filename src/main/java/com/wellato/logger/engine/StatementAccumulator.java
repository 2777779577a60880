/*
 * Acts as the pipeline's sink: each write adds the record to an in-memory batch and also passes it
 * straight to every persistor's persist. When the statement count or total message length reaches
 * its limit, addStatement calls flush. flush enqueues the whole batch under the key
 * "logStatements" to every persistor and starts a fresh list. Persistor list changes lock on the
 * list itself, while batch updates lock on the accumulator.
 */
package com.wellato.logger.engine;

import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.persistor.Persistor;
import com.wellato.logger.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Buffer log statements until either the byte limit or the statement
 * limit is reached, at which point the buffered batch is pushed to the
 * registered persistors and the buffer is reset.
 *
 * <p>The limits come from the {@link LoggerConfig} fields
 * {@code StatementsLimit} and {@code BytesLimit}.
 *
 * <p>{@link #flush()} and {@link #addStatement(LogRecord)} are synchronized
 * because logs can be emitted from multiple threads.
 */
final class StatementAccumulator implements LogSink {
    private List<LogRecord> statements;
    /**
     * The limits are 0 until a config supplies them; at 0, every statement triggers a flush
     * because the checks use >=.
     */
    private int statementCount, byteCount, maxStatements, maxBytes;
    private List<Persistor> persistors;


    public StatementAccumulator(LoggerConfig config) throws LoggerException {
        this.applyConfig(config);
        this.statements = new ArrayList<LogRecord>();
        this.statementCount = 0;
        this.byteCount = 0;
        this.persistors = new ArrayList<Persistor>();
    }

    public void applyConfig(LoggerConfig config) {
        if (config != null) {
            if (config.getBytesLimit() != null) {
                this.maxBytes = config.getBytesLimit();
            }
            if (config.getStatementsLimit() != null) {
                this.maxStatements = config.getStatementsLimit();
            }
        }
    }

    @Override
    public void write(LogRecord record) throws LoggerException {
        // The record is buffered first, so it is counted even when a persistor then fails; any
        // failure is passed to LoggerUtil.throwLoggerException with the cause's message appended.
        this.addStatement(record);
        try {
			for (Persistor persistor : this.persistors) {
				persistor.persist(record);
			}
        } catch (Exception e) {
            LoggerUtil.throwLoggerException(302,
                    "Error in persisting in accumulator" + e.getMessage());
        }
    }

    public void addPersistors(ArrayList<Persistor> persistorArray) {
        for (Persistor persistor : persistorArray) {
            synchronized (this.persistors) {
                // Duplicates are skipped, so enabling the same mask twice leaves one entry per
                // persistor.
                if (!this.persistors.contains(persistor))
                    this.persistors.add(persistor);
            }
        }
    }

    public synchronized void addStatement(LogRecord statement) throws LoggerException {
        this.statements.add(statement);
        this.statementCount++;
        // The byte count is the message's character count, not its encoded size; with maxBytes
        // 100, messages of 60 and 40 characters flush on the second.
        this.byteCount += statement.getMessage().length();
        if (this.shouldFlush()) {
            this.flush();
        }
    }

    public void removePersistors(ArrayList<Persistor> perstorArray) {
        for (Persistor persistor : perstorArray) {
            synchronized (this.persistors) {
                if (this.persistors.contains(persistor))
                    this.persistors.remove(persistor);
            }
        }
    }

    public boolean exceedsBytesLimit() throws LoggerException {
        return (this.byteCount >= this.maxBytes);
    }

    public boolean shouldFlush() throws LoggerException {
        return (exceedsStatementLimit() || exceedsBytesLimit());
    }

    public boolean exceedsStatementLimit() throws LoggerException {
        return (this.statementCount >= this.maxStatements);
    }

    public void reset() {
        this.statements = new ArrayList<LogRecord>();
        this.statementCount = 0;
        this.byteCount = 0;
    }

    public synchronized void flush() {
        if (this.statements.size() == 0)
            return;

        // The hashtable holds the list object itself; reset afterwards assigns a new list rather
        // than clearing this one, so the enqueued batch is left intact.
        Hashtable<Object, Object> objectStatement = new Hashtable<Object, Object>();
        objectStatement.put("logStatements", statements);
        try {
            for (Persistor persistor : this.persistors) {
                persistor.enqueue(objectStatement);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, and reset still runs, so a failed batch is dropped
            // from the buffer.
            LoggerUtil.logException(new LoggerException(302,
                    "Error in persisting in accumulator" + e.getMessage()));
        }

        reset();
    }
}
