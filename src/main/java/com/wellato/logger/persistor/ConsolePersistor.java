/*
 * Writes log records to the platform log through LoggerUtil.logAtLevel. persist wraps a record in
 * a one-element batch and puts it straight on the inherited queue. The background thread then
 * calls persistBatch, which formats and prints each record and sends format and write failures
 * through the base class's error handlers.
 */
package com.wellato.logger.persistor;

import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.error.FatalLoggerException;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.error.RetryableLoggerException;
import com.wellato.logger.model.LogRecord;
import com.wellato.logger.util.LogFormatter;
import com.wellato.logger.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/***
 * Class that handles the console log persistance
 * 
 * 
 */
public class ConsolePersistor extends AbstractPersistor {
	public static void configure(IPersistor config) {

	}

	@Override
	public void persist(LogRecord statement) throws LoggerException {
		Hashtable<Object, Object> ht = new Hashtable<Object, Object>();
		List<LogRecord> statements = new ArrayList<LogRecord>();
		statements.add(statement);
		ht.put("logStatements", statements);
		// Goes to the queue directly because the enqueue override below does nothing, so calling
		// it would drop the record.
		queue.enqueue(ht);
	}

	public void printStatement(LogRecord statement, String formatedContent)
			throws RetryableLoggerException {
		// Uses the record's own logger name and level, so each printed line keeps its original
		// severity.
		LoggerUtil.logAtLevel(statement.getLoggerName(),
				statement.getLogLevel(), formatedContent);
	}

	@Override
	public void enqueue(Hashtable<Object, Object> batch) {
	}

	@Override
	public void persistBatch(List<LogRecord> statements) throws LoggerException {
		Iterator<LogRecord> it = statements.iterator();
		StringBuilder formattedStatement;
		while (it.hasNext()) {
			LogRecord log = it.next();
			try {
				formattedStatement = formatStatement(log);
				printStatement(log, formattedStatement.toString());
			} catch (FatalLoggerException fatalException) {
				// A fatal-marked error is rethrown and abandons the rest of the batch; otherwise
				// only this record is skipped.
				logFormatError(fatalException);
			} catch (RetryableLoggerException retryableException) {
				logWriteError(retryableException);
			}
		}
	}

	public StringBuilder formatStatement(LogRecord statement)
			throws FatalLoggerException {
		try {

			return LogFormatter.format(statement, false);

		} catch (LoggerException e) {
			// A formatting LoggerException is wrapped as a FatalLoggerException, so persistBatch
			// can handle it apart from write errors.
			throw new FatalLoggerException(e, false);
		}
	}
}
