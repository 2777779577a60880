/*
 * Formats every record of a batch and passes the resulting strings to a script callback. The
 * callback is invoked as a Function with one argument, a Vector of the formatted lines. With no
 * callback set, the batch is formatted and then dropped.
 */
package com.wellato.logger.persistor;

import com.wellato.logger.error.FatalLoggerException;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.model.LogRecord;
import com.wellato.logger.util.LogFormatter;
import com.wellato.logger.util.LoggerUtil;
import com.solvavo.vm.Function;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class JsPersistor extends AbstractPersistor {
	Object callback;

	public JsPersistor() {
	}

	@Override
	public void persist(LogRecord statement) throws LoggerException {

	}

	public void setCallback(Object callback) {
		this.callback = callback;
	}

	@Override
	public void persistBatch(List<LogRecord> statements) throws LoggerException {
		Iterator it = statements.iterator();
		StringBuilder formattedStatement;
		Vector v = new Vector();
		while (it.hasNext()) {
			LogRecord log = (LogRecord) it.next();
			// A formatting failure is not caught here, so it ends the batch before the callback
			// runs and is logged by the base thread.
			formattedStatement = formatStatement(log);
			v.add(formattedStatement.toString());
		}
		if (callback != null) {
			try {
				// The Vector is wrapped in a one-element array, so the callback receives the whole
				// batch as a single argument.
				Object[] parameters = { v };

				((Function) callback).execute(parameters);
			} catch (Exception e) {
				// Callback errors are logged and swallowed so the queue thread keeps running.
				LoggerUtil
						.logInternal("Exception occured while executing js callback "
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
