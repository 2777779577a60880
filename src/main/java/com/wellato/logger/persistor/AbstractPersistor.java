/*
 * Base for the log persistors. Each instance owns a PersistorQueue and a background thread,
 * started in the constructor, that runs run(). A batch is a hashtable whose "logStatements" entry
 * holds a list of LogRecord. run() blocks on the queue and hands each batch to the subclass's
 * persistBatch. It logs any LoggerException and keeps going, and returns once the thread is
 * interrupted.
 */
package com.wellato.logger.persistor;

import com.wellato.logger.error.FatalLoggerException;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.error.RetryableLoggerException;
import com.wellato.logger.model.LogRecord;
import com.wellato.logger.util.LoggerUtil;

import java.util.Hashtable;
import java.util.List;

public abstract class AbstractPersistor implements Persistor, Runnable {

	protected PersistorQueue queue = null;
	Thread thread = null;

	public abstract void persistBatch(List<LogRecord> statements)
			throws LoggerException;

	// Each persistor drains its queue on its own background thread
	public AbstractPersistor() {
		this.queue = new PersistorQueue();
		thread = new Thread(this);
		thread.setName(this.getClass().getName());
		thread.start();
	}

	@Override
	public synchronized void enqueue(Hashtable<Object, Object> batch) {
		queue.enqueue(batch);
	}

	private void dispatchBatch(Hashtable<Object, Object> batch)
			throws LoggerException {
		// Reads the list stored under the "logStatements" key, so code that fills a batch must use
		// this same key.
		persistBatch((List<LogRecord>) batch.get("logStatements"));
	}

	protected void logFormatError(FatalLoggerException fatalException)
			throws LoggerException {
		// Rethrows only when the exception is marked fatal; otherwise it is logged and the
		// caller's loop goes on to the next record.
		if (fatalException.getFatal())
			throw fatalException;

		else
			LoggerUtil.logException(fatalException);
	}

	protected void logWriteError(RetryableLoggerException retryableException)
			throws LoggerException {
		if (retryableException.getRetryable())
			throw retryableException;

		else
			LoggerUtil.logException(retryableException);
	}

	@Override
	public void run() {
		while (true) {
			try {
				if (Thread.interrupted())
					return;

				else {
					Hashtable<Object, Object> batch = queue.dequeue();
					if (batch != null)
						dispatchBatch(batch);
				}

			} catch (LoggerException loggerException) {
				// Logging here instead of returning keeps the thread alive, so one failed batch
				// does not stop later ones.
				LoggerUtil.logException(loggerException);
			} catch (InterruptedException e) {
				// take() throws when the thread is interrupted while waiting, which ends the loop
				// just as the interrupted() check above does.
				LoggerUtil.logInternal("Persister Queue Dequeue Interrupted");

				return;
			}
		}

	}
}
