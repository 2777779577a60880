/*
 * Reports whether the system accessibility service is on, and keeps static, process-wide fields
 * for a modal container and the currently focused view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.solvavo.android.KonyMain;

public class KonyAccesibilityUtil {
	
	static {
		// Loads a class by name when this class initializes, and ignores failure if that class is
		// absent.
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (ClassNotFoundException e) {
		} catch (java.lang.NoClassDefFoundError e) {

		}
	}
	public static ViewGroup modelView = null;
	public static boolean isModelContainerVisibile = false;
	public static View currentFoucesdView = null;

	public static boolean isAccessibilityServiceEnabled() {
		AccessibilityManager accessibilityManager = (AccessibilityManager) KonyMain.getActivityContext()
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return accessibilityManager.isEnabled();
	}

}
