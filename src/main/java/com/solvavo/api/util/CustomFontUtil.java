package com.solvavo.api.util;

import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * The app's custom fonts loaded so far, by font name; cleared when another app (a preview) is
 * loaded.
 */
public class CustomFontUtil {

	public static final Hashtable<String, Typeface> fonts = new Hashtable<String, Typeface>();

	public static void reset() {
		fonts.clear();
	}
}
