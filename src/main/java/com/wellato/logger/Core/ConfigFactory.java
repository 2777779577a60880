/*
 * Builds logger and persistor configuration objects from nested Hashtable dictionaries.
 * createPersistor reads the "type" entry and hands the whole table to the file or network builder.
 * Each builder starts from a default config object and overwrites only the settings it finds in
 * the "properties" sub-table, so a missing or empty table yields the defaults. createLoggerConfig
 * leaves section parsing to SetLoggerConfig.
 */
package com.wellato.logger.Core;

import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;
import com.wellato.logger.UserHelperClasses.SetLoggerConfig;
import com.wellato.logger.util.LoggerUtil;
import com.wellato.logger.util.ObjectCasts;

import java.util.Hashtable;

public class ConfigFactory {
	private static IPersistor createFilePersistorConfig(Hashtable<Object, Object> persistorHash) throws Exception {
		FilePersistorConfig filePersistorConfig = new FilePersistorConfig();
		if(persistorHash == null || persistorHash.size() <= 0) {
			return filePersistorConfig;
		}
		// The "properties" entry must itself be a Hashtable; any other type fails this unchecked
		// cast with ClassCastException, which reaches the caller through the throws clause.
		Hashtable<Object, Object> properties = (Hashtable<Object, Object>) persistorHash.get("properties");
		if(properties == null || properties.size() <= 0) {
			return filePersistorConfig;
		}
		Object maxFileSizeValue = properties.get("maxFileSize");
		if(maxFileSizeValue != null) {
			// A null result from toInteger leaves the builder's default size in place instead of
			// failing.
			Integer maxFileSize = ObjectCasts.toInteger(maxFileSizeValue);
			if(maxFileSize != null) {
				filePersistorConfig.setMaxFileSize(maxFileSize);
			}
		}
		Object maxNumberOfLogFilesValue = properties.get("maxNumberOfLogFiles");
		if(maxNumberOfLogFilesValue != null) {
			Integer maxNumOfLogFiles = ObjectCasts.toInteger(maxNumberOfLogFilesValue);
			if(maxNumOfLogFiles != null) {
				filePersistorConfig.setMaxNumberOfLogFiles(maxNumOfLogFiles);
			}
		}
		return filePersistorConfig;
	}

	public static LoggerConfig createLoggerConfig(Hashtable<Object, Object> loggerConfigHash) throws Exception {
		LoggerConfig config = new LoggerConfig();
		// A null dictionary yields a LoggerConfig holding only its field defaults: a 5120-byte
		// limit, 20 statements and level NONE.
		if(loggerConfigHash == null) {
			return config;
		}
		new SetLoggerConfig().setLoggerConfigFromDictionary(loggerConfigHash, config);
		return config;
	}

	private static IPersistor createNetworkPersistorConfig(Hashtable<Object, Object> persistorHash) throws Exception {
		NetworkPersistorConfig networkPersistorConfig = new NetworkPersistorConfig();
		if(persistorHash == null || persistorHash.size() <= 0) {
			return networkPersistorConfig;
		}
		Hashtable<Object, Object> properties = (Hashtable<Object, Object>) persistorHash.get("properties");
		if(properties == null || properties.size() <= 0) {
			return networkPersistorConfig;
		}
		// The URL is set even when the key is absent, so a missing "URL" stores null; a non-String
		// value throws ClassCastException.
		String networkUrl = (String) properties.get("URL");
		networkPersistorConfig.setUrl(networkUrl);

		Object maxBufferSizeValue = properties.get("maxBufferSize");
		if(maxBufferSizeValue != null) {
			Integer maxBufferSize = ObjectCasts.toInteger(maxBufferSizeValue);
			if(maxBufferSize != null) {
				networkPersistorConfig.setBufferSize(maxBufferSize);
			}
		}
		Object shouldMockNetworkCallsValue = properties.get("SHOULD_MOCK");
		if(shouldMockNetworkCallsValue != null) {
			// SHOULD_MOCK must hold a Boolean object; for example, the string "true" throws
			// ClassCastException here.
			Boolean shouldMockNetworkCalls = (Boolean) shouldMockNetworkCallsValue;
			if(shouldMockNetworkCalls != null) {
				networkPersistorConfig.setShouldMockNetworkCalls(shouldMockNetworkCalls);
			}
		}
		return networkPersistorConfig;
	}

	// Type 1 is the file persistor, type 4 the network persistor
	public static IPersistor createPersistor(Hashtable<Object, Object> persistorHash) throws Exception {
		if(persistorHash == null) {
			return null;
		}
		if(!persistorHash.containsKey("type")) {
			LoggerUtil.logInternal("Type does not exist. Invalid persistor config");
			return null;
		}
		Object typeValue = persistorHash.get("type");
		// Unboxing into an int means a null from toInteger raises NullPointerException to the
		// caller instead of reaching the default branch.
		int type = ObjectCasts.toInteger(typeValue);
		switch(type) {
			case 1:
				return createFilePersistorConfig(persistorHash);

			case 4:
				return createNetworkPersistorConfig(persistorHash);

			default:
				LoggerUtil.logInternal("Invalid type. Type is not supported. " + String.valueOf(typeValue));
				// The return after this call is reached only if throwLoggerException returns
				// normally.
				LoggerUtil.throwLoggerException(205, "Persister Type " + String.valueOf(typeValue) + " Not Supported");
				return null;
		}
	}
}
