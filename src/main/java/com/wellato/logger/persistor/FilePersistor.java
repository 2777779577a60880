/*
 * Appends formatted log records to rotating files through a LogFileManager in the default log
 * directory. Settings come from a static config shared by every instance, and setConfig swaps it
 * and reconfigures the given instance. persistBatch builds up text, writing and rotating whenever
 * the running size reaches the manager's threshold, and writes the remainder at the end. A static
 * lock makes file writes, rotation and reconfiguration take turns across all instances.
 */
package com.wellato.logger.persistor;

import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.error.FatalLoggerException;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.error.RetryableLoggerException;
import com.wellato.logger.model.LogRecord;
import com.wellato.logger.util.LogFileManager;
import com.wellato.logger.util.LogFormatter;
import com.wellato.logger.util.LoggerUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class FilePersistor extends AbstractPersistor {

	protected static IPersistor config;
	/**
	 * Static, so writers from different instances still exclude each other.
	 */
	private static Object lock = new Object();

	/**
	 * The new config applies to every instance, but only the instance passed in is reconfigured
	 * now; null skips that step.
	 */
	public static void setConfig(IPersistor config, FilePersistor filePersistor) {
		FilePersistor.config = config;
		if (filePersistor != null) {
			filePersistor.reconfigure();
		}
	}

	private LogFileManager fileLogWriter;

	public FilePersistor() {
		init();
	}

	private void init() {
		try {
			// If creation fails, the error is only logged and fileLogWriter stays null until
			// reconfigure calls init again.
			fileLogWriter = new LogFileManager(
					LoggerUtil.getDefaultLogDirectory(),
					getMaxNumberOfLogFiles(), getMaxFileSize());
		} catch (LoggerException ex) {
			LoggerUtil.logException(ex);
		} catch (Exception ex) {
			LoggerUtil.logInternal("Error in creating file persistor "
					+ ex.getMessage());
		}
	}

	/**
	 * @return the maxNumberOfLogFiles
	 */
	public int getMaxNumberOfLogFiles() {
		// The default of 10 applies when no config is set or the config leaves the value null.
		int retVal = 10;
		Integer logFiles = null;

		// The config must be a FilePersistorConfig; any other IPersistor type makes this cast
		// throw ClassCastException.
		FilePersistorConfig actConfig = (FilePersistorConfig) config;

		if (actConfig != null) {
			logFiles = actConfig.getMaxNumberOfLogFiles();
			if (logFiles != null)
				retVal = logFiles.intValue();
		}

		return retVal;
	}

	/**
	 * @return the max file size
	 */
	public int getMaxFileSize() {
		// Falls back to 10240 under the same conditions as the file count.
		int retVal = 10240;
		Integer maxFileSize;
		FilePersistorConfig actConfig = (FilePersistorConfig) config;

		if (actConfig != null) {
			maxFileSize = actConfig.getMaxFileSize();
			if (maxFileSize != null)
				retVal = maxFileSize.intValue();

		}
		return retVal;
	}

	@Override
	public void persist(LogRecord statement) {

	}

	public void writeToFile(FileWriter fstream, String content)
			throws LoggerException {
		try {
			fstream.write(content);
			// Flushing after each write pushes the text out to the file before the caller's lock
			// is released.
			fstream.flush();

		} catch (IOException e) {

			// Wraps the failure as code 303, passing on the IOException's message and its cause
			// rather than the IOException itself.
			throw new LoggerException(303,
					e.getMessage(), e.getCause());
		}
	}

	public void writeContent(String content) throws RetryableLoggerException {
		try {
			synchronized (lock) {
				writeToFile(fileLogWriter.getWriter(), content);
			}
		} catch (LoggerException e) {
			throw new RetryableLoggerException(e, false);
		} catch (Exception e) {
			// Any failure other than a LoggerException is only printed, and the caller carries on
			// as if the write succeeded.
			e.printStackTrace();
		}
	}

	@Override
	public void persistBatch(List<LogRecord> statements) throws LoggerException {
		File fle = new File(fileLogWriter.getCurrentLogFile());
		// Starts from the current file's length, so the threshold counts what is already on disk.
		// For example, a 100-byte file plus a 49-character statement gives 100 + 49 + 1 = 150, the
		// 1 being the newline.
		long logCount = fle.length();

		Iterator<LogRecord> it = statements.iterator();
		StringBuilder formattedStatement;
		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			LogRecord log = it.next();
			try {
				formattedStatement = formatStatement(log);

				sb.append(formattedStatement).append("\n");
				logCount = logCount + formattedStatement.length() + 1;
				// Flush and rotate once the current file reaches its size limit
				if (logCount >= fileLogWriter.activationCode) {

					// If this throws, the reset and rotation below are skipped, so sb keeps its
					// text and is written at the next threshold crossing or at the end.
					writeContent(sb.toString());

					logCount = 0;
					sb.setLength(0);

					synchronized (lock) {
						fileLogWriter.rotateLogFile();
					}
				}
			}

			catch (FatalLoggerException fatalException) {
				logFormatError(fatalException);
			} catch (RetryableLoggerException retryableException) {
				logWriteError(retryableException);
			}

		}
		// Writes whatever has built up since the last rotation, because a crossing resets logCount
		// to 0.
		if (logCount != 0) {
			writeContent(sb.toString());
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

	public void reconfigure() {
		// Holding the lock stops a write or rotation from running against the manager while it is
		// being re-created or reinitialized.
		synchronized (lock) {
			try {
				if (fileLogWriter == null) {
					init();
				} else {
					fileLogWriter.initialize(LoggerUtil
							.getDefaultLogDirectory(),
							getMaxNumberOfLogFiles(), getMaxFileSize());
				}

			} catch (LoggerException ex) {
				LoggerUtil.logException(ex);
			} catch (Exception ex) {
				LoggerUtil
						.logInternal("Error in updating file config "
								+ ex.getMessage());
			}
		}
	}
}
