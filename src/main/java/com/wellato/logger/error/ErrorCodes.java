/*
 * Maps integer error codes to the short text that LoggerException uses as its message. The table
 * is a static Hashtable that populate builds and messageFor fills lazily on first use, so callers
 * never set it up themselves. Codes are grouped by area: 1–10 general and engine, 105 log level,
 * 200–217 persister configuration and network, 301–306 persisting, and 401 the application
 * context.
 */
package com.wellato.logger.error;

import java.util.Hashtable;

/**
 * A class that maintains error codes. This is a lookup utility to retrieve
 * error description from code.
 */
public final class ErrorCodes {
	/**
	 * Public and mutable. It is null until the first messageFor or populate call, and every
	 * populate call swaps in a brand-new table.
	 */
	public static Hashtable<Integer, String> messages;

	/**
	 * Returns the stored text for errorCode, or the fixed fallback string for any code with no
	 * entry, such as 8 or 202, which are gaps in the numbering.
	 */
	public static String messageFor(int errorCode) {

		// First lookup triggers the build, so LoggerException constructors work without any prior
		// setup call.
		if (messages == null) {
			populate();
		}

		String lookupResult = messages.get(errorCode);

		if (lookupResult == null) {
			lookupResult = "A";
		}

		return lookupResult;
	}

	/**
	 * Keys are not added in numeric order (306, 216 and 217 come after 401), which is harmless
	 * because lookups go by key only.
	 */
	public static void populate() {
		messages = new Hashtable<Integer, String>();
		messages.put(1, "Key Not Found");
		messages.put(2, "Key Value Type Mismatch");

		// Log Generator related errors
		messages.put(3,
				"LOGGER_ENGINE_NOT_INITIALIZED");
		messages.put(4,
				"LOGACCUMULATOR_NOT_INITIALIZED");
		messages.put(5,
				"LOGFILTER_NOT_INITIALIZED");
		messages.put(6,
				"LOG_STATEMENT_NOT_INITIALIZED");
		messages.put(7,
				"EMPTY_LOG_STATEMENT");
		messages.put(10,
				"THREAD_INTERRUPTED_EXCEPTION");

		messages.put(105,
				"INVALID LOGLEVEL VALUE");

		// Persister configuration related error codes
		messages.put(200,
				"INAVLID_PERSISTER_CONFIG");
		messages.put(201,
				"INAVLID_PERSISTER_TYPE_VALUE");
		messages.put(
				203,
				"PERSISTER_KEY_VALUE_NOTFOUND");
		messages.put(
				204,
				"PERSISTER_KEY_VALUE_TYPE_MISMATCH");
		messages.put(205,
				"INVALID_PERSISTER_TYPE");
		messages.put(206,
				"PERSISTER_PROPERTIES_NOTFOUND");
		messages.put(207,
						"INVALID_MAX_LOGFILE_SIZE");
		messages.put(208,
				"INVALID_MAX_LOGFILES");
		messages.put(209,
				"INVALID_DUMPLOCATION");
		messages.put(210,
				"INVALID_FILENAME_PREFIX");
		messages.put(211,
				"INVALID_LOGNAME");
		
		messages.put(212,
				"INVALID_TIMEZONE_FORMAT");
		messages.put(213,
						"INVALID_TIMEZONE_PREFERENCE");
		
		messages.put(214,
				"PERSISTER_KEY_NOTFOUND");
		messages.put(215,
				"PERSISTER_PROPERTIES_NULL");
		

		messages.put(301, "FORMAT_ERROR");
		messages.put(302, "PERSIST_ERROR");
		messages.put(303, "FILE_LOG_PERSISTER_IO_EXCEPTION");
		messages.put(304, "FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION");
		messages.put(305, "FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION");
		messages.put(401, "APPLICATION CONTEXT CANNOT BE NULL");
		
		messages.put(306, "FOLDERS REQUIRED FOR FILE PERSISTER ARE NOT CREATED");
		
		//Network Persister
		messages.put(216, "INVALID_URL");
		messages.put(217, "INVALID_BUFFER_SIZE");
	}
}
