/*
 * Holds the logger's shared constants: keys read from configuration tables and properties, the
 * numeric codes of the three persistor kinds, bounds and defaults for log files and in-memory
 * buffering, and header names and formats used for network logging. Every member is static and the
 * constructor is private, so the class is never instantiated.
 */
package com.wellato.logger.Constants;

import java.util.Arrays;
import java.util.List;

public final class LoggerConstants {

	private LoggerConstants() {

	}

	public static final String DUMPLOCATION_KEY = "dumpLocation";

	public static final String ACCUMULATOR_CONFIG_KEY = "accumulatorConfig";

	public static final String ACTIVATE_PERSISTORS = "activatePersistors";

	public static final String BYTES_LIMIT_KEY = "bytesLimit";

	public static final String STATEMENTS_LIMIT_KEY = "statementsLimit";

	public static final String LOG_STATEMENTS_KEY = "logStatements";

	public static final String FORMATTER_CONFIG_KEY = "formatterConfig";

	public static final String LOGFILTER_CONFIG_KEY = "logFilterConfig";

	public static final String OVERRIDE_CONFIG = "overrideConfig";

	public static final String LOGLEVEL_KEY = "logLevel";

	public static final String PERSISTOR_ACTIVATION_LIST = "activatedPersistorList";

	public static final String APP_ID_KEY = "appID";

	public static final String APP_SESSION_ID_KEY = "sessionID";

	public static final String APP_VERSION_KEY = "appVersion";

	public static final String APP_INFO_KEY = "appInfo";

	public static final String TYPE_KEY = "type";

	public static final String PROPERTIES_KEY = "properties";

	public static final String TIMEFORMAT_KEY = "timeFormat";

	public static final String TIMEZONE_KEY = "timeZone";

	/**
	 * The three persistor codes are distinct powers of two and match the values in PersisterType,
	 * so they can be combined as bits without clashing; for example, file plus network is 1 | 4 =
	 * 5.
	 */
	public static final int FILE_LOG_PERSISTOR = 1;

	public static final int CONSOLE_LOG_PERSISTOR = 2;

	public static final int NETWORK_LOG_PERSISTOR = 4;

	/**
	 * Both bounds are read from the LogLevel enum when this class is initialized, so they follow
	 * any change to the values of ALL and NONE.
	 */
	public static final Integer MIN_LOGLEVEL_VALUE = LogLevel.ALL.getLogLevelValue();

	public static final Integer MAX_LOGLEVEL_VALUE = LogLevel.NONE.getLogLevelValue();

	/**
	 * Together with the maximum below, this spans -16 to 16, symmetric around zero.
	 */
	public static final int DEFAULT_MIN_HOURS_DELTA = -16;

	public static final int DEFAULT_MAX_HOURS_DELTA = 16;

	public static final int DEFAULT_MIN_MINUTES_DELTA = 0;

	public static final int DEFAULT_MAX_MINUTES_DELTA = 59;

	public static final int DEFAULT_MAX_LOGFILE_PREFIX_LENGTH = 15;

	public static final int DEFAULT_MIN_NUMBER_LOGFILES = 1;

	/**
	 * 10240 bytes is 10 KiB, ten times the 1024-byte minimum below.
	 */
	public static final int DEFAULT_MAX_LOGFILE_SIZE_BYTES = 10240;

	public static final int DEFAULT_MIN_LOGFILE_SIZE_BYTES = 1024;

	public static final int DEFAULT_COUNT_OF_LOGS_IN_MEMORY = 20;

	/**
	 * Evaluates to 5120, half of the default maximum log file size.
	 */
	public static final int DEFAULT_SIZE_OF_LOGS_IN_MEMORY = 5 * 1024;

	public static final int MIN_LOG_ACCUMULATOR_BYTESLIMIT = 100;

	public static final int MIN_LOG_ACCUMULATOR_STATEMENTS = 1;

	public static final Integer MIN_BUFFER_SIZE = 100;

	public static final String PERSISTOR_LIST = "persistors";

	public static final String LOG_FILENAME_PREFIX_KEY = "logFileNamePrefix";

	public static final String MAX_FILESIZE_KEY = "maxFileSize";

	public static final String MAX_NUMBER_LOGFILES_KEY = "maxNumberOfLogFiles";

	public static final String LOG_FILE_DIRECTORY_KEY = "logs";

	public static final String KONY_FABRIC_AUTHORIZATION_HEADER = "X-Kony-Authorization";

	public static final String KONY_FABRIC_REQUEST_ID_HEADER = "X-Kony-RequestId";

	public static final String LOG_FORMAT_THREAD_INFO = "threadInfo";

	public static final String LOG_FORMAT_FILENAME = "fileName";

	public static final String LOG_FORMAT_METHODNAME = "methodName";

	public static final String LOG_FORMAT_CLASSNAME = "className";

	public static final String LOG_FORMAT_MESSAGE = "message";

	public static final String LOG_FORMAT_LINENO = "lineNo";

	public static final String DEFAULT_LOG_PREFIX = "KonyLogger";

	public static final String FILE_APPLICATION_PROPERTIES = "application.properties";

	public static final String DEFAULT_TAG = "Logger";

	public static final String OFF = "OFF";

	public static final String DEVICE_LOG_LEVEL_HEADER = "X-KONY-DEVICE-LOG-LEVEL";

	public static final String LOG_FILE_EXTENSION = ".log";

	public static final String DEFAULT_LOG_FILENAME = "KonyLogger";

	public static final String FORWARD_SLASH = "/";

	public static final String FOLDER_TAB = "tab";

	/**
	 * A date pattern with a quoted literal T between date and time, milliseconds after the
	 * seconds, and a trailing zone offset field.
	 */
	public static final String NETWORK_TIMEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

	public static final int NUMBER_OF_ERROR_OBJECTS = 10;

	public static final String MAX_CHUNK_SIZE = "maxBufferSize";

	public static final String LOG_INGESTION_SERVICE_URL = "URL";

	public static final String MOCK_NETWORK_CALLS = "mockNetworkCalls";

	/**
	 * Arrays.asList returns a fixed-size list, so adding or removing entries throws
	 * UnsupportedOperationException; the field itself is not final and can be reassigned.
	 */
	public static List<Integer> PERSISTERS_AVAILABLE = Arrays.asList(
			CONSOLE_LOG_PERSISTOR, FILE_LOG_PERSISTOR, NETWORK_LOG_PERSISTOR);
}
