/*
 * Formats every record of a batch and hands the list of strings to a registered LogListener in one
 * call. With no listener set, the formatted batch is discarded.
 */
package com.wellato.logger.persistor;

import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.error.FatalLoggerException;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.model.LogRecord;
import com.wellato.logger.util.LogFormatter;
import com.wellato.logger.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NativePersistor extends AbstractPersistor {

	LogListener listener;

	public void setListener(LogListener listener) {
		this.listener = listener;
	}

	@Override
	public void persist(LogRecord statement) throws LoggerException {

	}

	@Override
	public void persistBatch(List<LogRecord> statements) throws LoggerException {
		Iterator<LogRecord> it = statements.iterator();
		StringBuilder formattedStatement;
		List<String> strStatements = new ArrayList<String>();
		while (it.hasNext()) {
			LogRecord log = it.next();
			// A formatting failure propagates out of the loop, ending the batch before the
			// listener is called.
			formattedStatement = formatStatement(log);
			strStatements.add(formattedStatement.toString());
		}
		if (listener != null) {
			try {
				// Exceptions from the listener are logged here, so they neither reach the base
				// error handling nor stop the queue thread.
				listener.listen(strStatements);
			} catch (Exception e) {
				LoggerUtil
						.logInternal("Exception occured while executing native callback "
								+ e.toString());
			}
		}
	}

	public StringBuilder formatStatement(LogRecord statement)
			throws FatalLoggerException {
		try {

			return LogFormatter.format(statement, false);

		} catch (LoggerException e) {
			throw new FatalLoggerException(e, false);
		}
	}
}
