/*
 * Contract for log sinks: persist takes a single record, and enqueue takes a batch table for later
 * processing.
 */
package com.wellato.logger.persistor;

import com.wellato.logger.error.LoggerException;
import com.wellato.logger.model.LogRecord;

import java.util.Hashtable;

public interface Persistor {
	void persist(LogRecord statement) throws LoggerException;

	void enqueue(Hashtable<Object, Object> batch);
}
