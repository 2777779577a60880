package app.bridge;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.KonyAppConfig;

/**
 * The network settings of URL connection service calls, from application.properties: connection
 * pool and Expect header as KonyAppConfig gives them, keep-alive, gzip, the HTTP response cache
 * size (MB) and the connect and read timeouts (seconds, -1 for the connection's default).
 */
public class BrowserProperties {

	private static String value(String key) {
		String v = KonyMain.getAppPropertyValue(key);
		return v != null ? v.trim() : null;
	}

	private static int intValue(String key, int defaultValue) {
		try {
			String v = value(key);
			return v != null ? Integer.parseInt(v) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static boolean booleanValue(String key, boolean defaultValue) {
		String v = value(key);
		return v != null ? Boolean.parseBoolean(v) : defaultValue;
	}

	public static boolean isMaxConnectionsEnabled() {
		return KonyAppConfig.getEnableConnectionPool();
	}

	public static int getMaxConnections() {
		return KonyAppConfig.getTotalConnectionsInPool();
	}

	public static boolean isExpectContinueEnabled() {
		return KonyAppConfig.isExpect100ContinueEnabled();
	}

	public static boolean isKeepAliveEnabled() {
		return booleanValue("httpKeepAlive", true);
	}

	public static boolean isGzipEnabled() {
		return booleanValue("httpGzip", true);
	}

	public static long getCacheSizeMb() {
		return intValue("httpCacheSizeMB", 10);
	}

	public static int getRequestTimeout() {
		return intValue("httpRequestTimeout", -1);
	}

	public static int getResourceTimeout() {
		return intValue("httpResourceTimeout", -1);
	}

	/**
	 * The folder under the app's files dir that the file provider shares ("/" for the whole files
	 * dir, as res/xml/file_paths.xml gives it); a web view puts its camera captures there.
	 */
	public static String getFilePathDirectory() {
		return "/";
	}
}
