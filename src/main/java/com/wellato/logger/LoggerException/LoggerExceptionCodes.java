/*
 * Defines the logger's integer error codes and maps them to message strings. The codes are grouped
 * by range: below 100 for engine and statement state, the 100s for logger configuration, the 200s
 * for persister configuration, the 300s for formatting and persisting failures, and 401 for the
 * application context. initialize() builds the shared map and getString() reads it. getString()
 * also builds the map itself if it is still null, so callers need not call initialize() first.
 */
package com.wellato.logger.LoggerException;

import java.util.Hashtable;

public final class LoggerExceptionCodes {

	/**
	 * Codes below 100 cover missing or mistyped keys, components that are not initialized, empty
	 * statements and thread interruption.
	 */
	public static final int KEY_NOTFOUND = 1;
	public static final int KEY_VALUE_TYPE_MISMATCH = 2;
	public static final int LOGGER_ENGINE_NOT_INITIALIZED = 3;
	public static final int LOGACCUMULATOR_NOT_INITIALIZED = 4;
	public static final int LOGFILTER_NOT_INITIALIZED = 5;
	public static final int LOG_STATEMENT_NOT_INITIALIZED = 6;
	public static final int EMPTY_LOG_STATEMENT = 7;
	public static final int THREAD_INTERRUPTED_EXCEPTION = 10;

	/**
	 * Codes 100 to 104, 107 and 108 get no entry in initialize(), so getString() returns its
	 * fallback string for them.
	 */
	public static final int INVALID_LOGGER_CONFIG = 100;
	public static final int INVALID_FILTER_CONFIG = 101;
	public static final int INVALID_ACCUMULATOR_CONFIG = 102;
	public static final int LOGGER_CONFIG_KEY_VALUE_NOTFOUND = 103;
	public static final int LOGGER_CONFIG_KEY_VALUE_TYPE_MISMATCH = 104;
	public static final int INVALID_LOGLEVEL_VALUE = 105;
	public static final int INVALID_BYTESLIMIT_VALUE = 107;
	public static final int INVALID_STATEMENTSCOUNT_VALUE = 108;
	/**
	 * The 200 range covers persister settings such as type, file size and count, dump location,
	 * name, time zone, URL and buffer size.
	 */
	public static final int INAVLID_PERSISTER_CONFIG = 200;
	public static final int INAVLID_PERSISTER_TYPE_VALUE = 201;
	public static final int PERSISTER_KEY_VALUE_NOTFOUND = 203;
	public static final int PERSISTER_KEY_VALUE_TYPE_MISMATCH = 204;
	public static final int INVALID_PERSISTER_TYPE = 205;
	public static final int PERSISTER_PROPERTIES_NOTFOUND = 206;
	public static final int INVALID_MAX_LOGFILE_SIZE = 207;
	public static final int INVALID_MAX_LOGFILES = 208;
	public static final int INVALID_DUMPLOCATION = 209;
	public static final int INVALID_FILENAME_PREFIX = 210;
	public static final int INVALID_LOGNAME = 211;
	public static final int INVALID_TIMEZONE_FORMAT = 212;
	public static final int INVALID_TIMEZONE_PREFERENCE = 213;
	public static final int PERSISTER_KEY_NOTFOUND = 214;
	public static final int PERSISTER_PROPERTIES_NULL = 215;
    public static final int INVALID_URL = 216;
	public static final int INVALID_BUFFER_SIZE = 217;

	/**
	 * The 300 range covers failures while formatting or persisting, including file I/O, file
	 * paths, closing the writer and creating folders.
	 */
	public static final int FORMAT_ERROR = 301;
	public static final int PERSIST_ERROR = 302;
	public static final int FILE_LOG_PERSISTER_IO_EXCEPTION = 303;
	public static final int FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION = 304;
	public static final int FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION = 305;
	public static final int FILE_LOG_PERSISTER_FOLDERS_NOT_CREATED = 306;
	public static final int APPCONTEXT_CANNOT_BE_NULL = 401;
	
	/**
	 * Stays null until initialize() runs, and is then shared by every caller. Because it is
	 * public, code can read it directly and so skip the lazy build in getString().
	 */
	public static Hashtable<Integer, String> exceptionsMap; 

	/**
	 * The private constructor means only the static members are ever used.
	 */
	private LoggerExceptionCodes() {}

	/**
	 * Each call replaces the shared map with a new one, so any entries added to the old map
	 * through the public field are dropped.
	 */
	public static void initialize() {

		exceptionsMap = new Hashtable<Integer, String>();

		exceptionsMap.put(KEY_NOTFOUND, "Key Not Found");
		exceptionsMap.put(KEY_VALUE_TYPE_MISMATCH,
				"Key Value Type Mismatch");
		exceptionsMap.put(LOGGER_ENGINE_NOT_INITIALIZED,
				"LOGGER_ENGINE_NOT_INITIALIZED");
		exceptionsMap.put(LOGACCUMULATOR_NOT_INITIALIZED,
				"LOGACCUMULATOR_NOT_INITIALIZED");
		exceptionsMap.put(LOGFILTER_NOT_INITIALIZED,
				"LOGFILTER_NOT_INITIALIZED");
		exceptionsMap.put(LOG_STATEMENT_NOT_INITIALIZED,
				"LOG_STATEMENT_NOT_INITIALIZED");
		exceptionsMap.put(EMPTY_LOG_STATEMENT,
				"EMPTY_LOG_STATEMENT");
		exceptionsMap.put(THREAD_INTERRUPTED_EXCEPTION, "THREAD_INTERRUPTED_EXCEPTION");

		exceptionsMap.put(INVALID_LOGLEVEL_VALUE, "INVALID LOGLEVEL VALUE");
		
		exceptionsMap.put(INAVLID_PERSISTER_CONFIG,
				"INAVLID_PERSISTER_CONFIG");

		exceptionsMap.put(INAVLID_PERSISTER_TYPE_VALUE,
				"INAVLID_PERSISTER_TYPE_VALUE");

		exceptionsMap.put(PERSISTER_KEY_VALUE_NOTFOUND,
				"PERSISTER_KEY_VALUE_NOTFOUND");
		exceptionsMap.put(PERSISTER_KEY_VALUE_TYPE_MISMATCH,
				"PERSISTER_KEY_VALUE_TYPE_MISMATCH");
		exceptionsMap.put(INVALID_PERSISTER_TYPE,
				"INVALID_PERSISTER_TYPE");
		exceptionsMap.put(PERSISTER_PROPERTIES_NOTFOUND,
				"PERSISTER_PROPERTIES_NOTFOUND");
		exceptionsMap.put(INVALID_MAX_LOGFILE_SIZE,
				"INVALID_MAX_LOGFILE_SIZE");
		exceptionsMap.put(INVALID_MAX_LOGFILES,
				"INVALID_MAX_LOGFILES");
		exceptionsMap.put(INVALID_DUMPLOCATION,
				"INVALID_DUMPLOCATION");
		exceptionsMap.put(INVALID_FILENAME_PREFIX,
				"INVALID_FILENAME_PREFIX");
		exceptionsMap.put(INVALID_LOGNAME,
				"INVALID_LOGNAME");
		exceptionsMap.put(INVALID_TIMEZONE_FORMAT,
				"INVALID_TIMEZONE_FORMAT");
		exceptionsMap.put(INVALID_TIMEZONE_PREFERENCE,
				"INVALID_TIMEZONE_PREFERENCE");
		exceptionsMap.put(PERSISTER_KEY_NOTFOUND,
				"PERSISTER_KEY_NOTFOUND");
		exceptionsMap.put(PERSISTER_PROPERTIES_NULL,
				"PERSISTER_PROPERTIES_NULL");
		exceptionsMap.put(FORMAT_ERROR,
				"FORMAT_ERROR");
		exceptionsMap.put(PERSIST_ERROR,
				"PERSIST_ERROR");
		exceptionsMap.put(FILE_LOG_PERSISTER_IO_EXCEPTION,
				"FILE_LOG_PERSISTER_IO_EXCEPTION");
		exceptionsMap.put(FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION,
				"FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION");		
		exceptionsMap.put(FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION,
				"FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION");
		exceptionsMap.put(APPCONTEXT_CANNOT_BE_NULL,
				"APPLICATION CONTEXT CANNOT BE NULL");
		exceptionsMap.put(FILE_LOG_PERSISTER_FOLDERS_NOT_CREATED,
				"FOLDERS REQUIRED FOR FILE PERSISTER ARE NOT CREATED");
		exceptionsMap.put(INVALID_URL,
				"INVALID_URL");
		
		exceptionsMap.put(INVALID_BUFFER_SIZE,
				"INVALID_BUFFER_SIZE");
		
	}

	/**
	 * Returns the message for a code. For example, getString(302) gives "PERSIST_ERROR", while
	 * getString(100) or an unknown code such as 0 gives the fixed fallback string.
	 */
	public static String getString(int exception) {

		// Builds the map on first use, so the lookup below never dereferences null.
		if (exceptionsMap == null) {
			initialize();
		}
		// Boxes the int so it matches the Integer keys of the table.
		Integer integerCode = exception;
		String exceptionString = exceptionsMap.get(integerCode);

		// Hashtable cannot hold null values, so a null here means the code has no entry.
		if (exceptionString == null) {
			return "A";
		} else {
			return exceptionString;
		}
	}

}
