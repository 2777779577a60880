package com.wellato.logger.LoggerEngine;

import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Buffers log statements passed by the filter and hands them to subscribed persisters once a count
 * or length limit is reached. Both limits start at 0 unless the config sets them, and with 0 every
 * statement triggers a flush.
 */
final class LogAccumulator implements ILogFilterListener {
    /**
     * Number of buffered statements at which a flush is triggered.
     */
    private int _statementsLimit;

    /**
     * Total message length of buffered statements at which a flush is
     * triggered.
     */
    private int _bytesLimit;

    /**
     * buffered log statements waiting to be flushed
     */
    private List<LogStatement> logStatements;

    /**
     * Counts only the statements buffered since the last reset, not every statement ever received.
     */
    private int numberOfStatements;

    /**
     * Sum of message lengths in characters, not encoded bytes. For example, messages of 10 and 25
     * characters give 35.
     */
    private int sizeOfAllStatements;

    private List<ILogAccumulatorListener> listeners;

    private List<LogStatement> immutableLogStatements;

    public LogAccumulator(LoggerConfig config) throws LoggerException {
	updateConfig(config);
	logStatements = new ArrayList<LogStatement>();
	numberOfStatements = 0;
	sizeOfAllStatements = 0;
	listeners = new ArrayList<ILogAccumulatorListener>();
    }

    /**
     * Only non-null values replace the current limits, so a partial config keeps any earlier
     * limit. A null config changes nothing.
     */
    public void updateConfig(LoggerConfig config) {
	if (config != null) {
	    if (config.getBytesLimit() != null) {
		_bytesLimit = config.getBytesLimit();
	    }

	    if (config.getStatementsLimit() != null) {
		_statementsLimit = config.getStatementsLimit();
	    }
	}
    }

    /**
     * hands the buffered logStatements to the registered persisters and
     * resets the accumulator state
     *
     */
    public synchronized void flush() {
	// An empty buffer sends no flush event, so persisters never receive an empty list.
	if (logStatements.size() == 0)
	    return;

	Hashtable<Object, Object> context = new Hashtable<Object, Object>();
	// The live buffer list is handed over rather than a copy. This is only sound because the reset
	// below replaces the list instead of clearing it.
	context.put("logStatements", logStatements);

	// A failing persister is reported and the loop goes on, so later persisters still get this
	// batch before the buffer is reset.
	// notify listeners about the flush
	for (ILogAccumulatorListener persister : listeners) {
	    try {
		persister.flushEventReceived(context);
	    } catch (Exception ex) {
		LoggerUtils
			.handleException(new LoggerException(302,
				"Error in persisting in accumulator" + ex.getMessage()));
	    }
	}

	resetAccumulatedState(); // reset current accumulator state
    }

    public synchronized void accumulate(LogStatement logStatement) throws LoggerException {
	logStatements.add(logStatement);
	numberOfStatements++;
	// A null message would fail here, but LogStatement rejects a null message when it is built.
	sizeOfAllStatements += logStatement.getLogStatement().length();

	// The flush runs inside this synchronized method, so persisters are notified while the
	// accumulator lock is held.
	if (isLimitReached()) {
	    flush();
	}

    }

    /**
     * resets the current buffered logStatements and also the byte and
     * statement(no of) counters
     */
    public void resetAccumulatedState() {
	// A new list is allocated so that persisters still holding the flushed list keep their data
	// intact.
	logStatements = new ArrayList<LogStatement>();
	numberOfStatements = 0;
	sizeOfAllStatements = 0;
    }

    /**
     * returns whether bytesLimit is reached or not. Based on this boolean
     * value, the buffered statements are flushed or not.
     *
     */
    public boolean isBytesLimitReached() throws LoggerException {
	// ">=" means the flush fires on the statement that reaches the limit. For example, a limit of
	// 100 with 60 plus 40 characters flushes.
	if (sizeOfAllStatements >= _bytesLimit) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * returns whether no of statements limit is reached or not. Based on this
     * boolean value, the buffered statements are flushed or not.
     *
     */
    public boolean isStatementsCountLimitReached() throws LoggerException {
	if (numberOfStatements >= _statementsLimit) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * The count limit is checked first, and either limit on its own triggers a flush.
     */
    public boolean isLimitReached() throws LoggerException {
	return isStatementsCountLimitReached() || isBytesLimitReached();
    }

    /**
     * Returns the live list, so callers see and can change the subscriptions directly.
     */
    public List<ILogAccumulatorListener> getRegisteredPersisters() {
	return this.listeners;
    }

    /**
     * implements the unfilteredStatement of ILogFilterListener.
     *
     * accumulates the logStatement and forwards it to the registered
     * listeners
     *
     *
     */
    public void unfilteredStatement(LogStatement logStatement) throws LoggerException {
	// The statement is buffered, and possibly flushed, before persisters get the per-statement
	// callback. On a flush, persisters therefore see the flushed batch before receivedStatement
	// for the last statement in it.
	accumulate(logStatement);
	try {
	    for (ILogAccumulatorListener persister : listeners) {
		persister.receivedStatement(logStatement);
	    }

	} catch (Exception ex) {
	    LoggerUtils.throwLoggerException(302,
		    "Error in persisting in accumulator" + ex.getMessage());
	}
    }

    /**
     * subscribe persisters
     *
     * @param logAccumulatorListeners
     *            The listeners to subscribe
     */
    public void subscribeListener(ArrayList<ILogAccumulatorListener> logAccumulatorListeners) {
	for (ILogAccumulatorListener listener : logAccumulatorListeners) {
	    // The lock is taken per listener, which guards each check-and-add but not the whole batch.
	    // Iteration in flush and unfilteredStatement does not take this lock.
	    synchronized (listeners) {
		// Skipping a listener that is already present means activating the same persister twice
		// does not deliver statements twice.
		if (!listeners.contains(listener)) {
		    listeners.add(listener);
		}
	    }
	}
    }

    public void unsubscribeListener(ArrayList<ILogAccumulatorListener> logAccumulatorListeners) {
	for (ILogAccumulatorListener listener : logAccumulatorListeners) {
	    synchronized (listeners) {
		if (listeners.contains(listener)) {
		    listeners.remove(listener);
		}
	    }
	}
    }

    /**
     * Unlike subscribe and unsubscribe, this does not lock the listener list.
     */
    public void unsubscribeAll() throws LoggerException {
	listeners.clear();
    }
}
