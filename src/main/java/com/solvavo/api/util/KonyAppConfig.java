package com.solvavo.api.util;

import android.graphics.Typeface;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.KonyFlexLayout;

/**
 * The app's configuration of widget defaults and networking, read from application.properties;
 * a missing or unreadable value gives the default its callers start with.
 */
public class KonyAppConfig {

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

	private static float floatValue(String key, float defaultValue) {
		try {
			String v = value(key);
			return v != null ? Float.parseFloat(v) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static boolean booleanValue(String key, boolean defaultValue) {
		String v = value(key);
		return v != null ? Boolean.parseBoolean(v) : defaultValue;
	}

	/**
	 * The preferred size of a kind of widget in a flex container, such as "SegUIWidth": a number
	 * with "dp", "%" or "px", or a bare number in the container's unit. Without one the widget
	 * gets the default flex size.
	 */
	public static long getFlexConfig(String key) {
		String v = value(key);
		if (v == null) {
			return KonyFlexLayout.UnitSize.DEFAULT_SIZE;
		}
		return KonyFlexLayout.UnitSize.makeUnitSize(v);
	}

	public static float getFontSize() {
		return floatValue("fontSize", 14f);
	}

	/**
	 * "bold" gives the bold default typeface, anything else the default one.
	 */
	public static Typeface getFontWeight() {
		return "bold".equalsIgnoreCase(value("fontWeight")) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
	}

	/**
	 * A Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic.
	 */
	public static int getFontStyle() {
		return intValue("fontStyle", Typeface.NORMAL);
	}

	public static boolean hasFontAntiAliasing() {
		return booleanValue("fontAntiAliasing", false);
	}

	/**
	 * The share of the app's memory, in percent, for the cache of remote images; 0 turns it off.
	 */
	public static float getRemoteImagesCacheSize() {
		return floatValue("remoteImagesCacheSize", 0f);
	}

	public static boolean getEnableConnectionPool() {
		return booleanValue("enableConnectionPool", true);
	}

	public static boolean isExpect100ContinueEnabled() {
		return booleanValue("expect100Continue", true);
	}

	public static int getTotalConnectionsInPool() {
		return intValue("totalConnectionsInPool", 20);
	}

	public static int getConnectionsInPoolPerRoute() {
		return intValue("connectionsInPoolPerRoute", 2);
	}

	/**
	 * The cookie version sent with requests; -1 keeps the one the server set.
	 */
	public static int getCookieVersion() {
		return intValue("cookieVersion", -1);
	}
}
