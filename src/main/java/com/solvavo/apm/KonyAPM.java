/*
 * Holds a global on/off flag for APM and a shared list of IKonyAPMProvider listeners, which is
 * created on the first registration.
 */
package com.solvavo.apm;

import java.util.ArrayList;

public final class KonyAPM {
	
	private static boolean enabled = false;
	/**
	 * Stays null until the first registration; listenerCount treats null as zero.
	 */
	static ArrayList<IKonyAPMProvider> listeners = null;
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	static void setEnabled(boolean enable) {
		enabled = enable;
	}
	
	/*
	* Register event listeners to listen to various events from the platform.
	*/
	public static void registerListener(IKonyAPMProvider listener) {
		if (listener == null) {
			return;
		}
		if (listeners == null) {
			listeners = new ArrayList<IKonyAPMProvider>();
		}
		// Duplicates are allowed, and unregisterListener removes only one occurrence per call.
		listeners.add(listener);
	}
	
	public static void unregisterListener(IKonyAPMProvider listener) {
		if (listener == null || listeners == null) {
			return;
		}
		listeners.remove(listener);
	}
	
	
	public static int listenerCount() {
		return (listeners != null) ? listeners.size() : 0;
	}

}
