package com.solvavo.api.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;

import xorkeys.RedirectPrintStream;

public class SystemOutRedirect {
    static{
    try {
        Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
    } catch (NoClassDefFoundError e) {
    } catch (ClassNotFoundException e) {
    }

}

	/**
	 * Sends System.out and System.err into an in-memory buffer; any failure leaves both streams
	 * unchanged.
	 */
	public static void supress(Context c) {
		try {
			// Redirect the standard out and the standard err to an
			// in-memory stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			RedirectPrintStream ps = new RedirectPrintStream(out);
			System.setOut(ps);
			System.setErr(ps);
		} catch (Exception e) {
			// Ignore this exception.
		}
	}

}
