package com.solvavo.api.i18n;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * The app's localized strings: one resource bundle of key=value lines per locale (a packaged
 * "<locale>.prop" file such as "en_US.prop"). Bundles are kept in the app's files, so that those
 * loaded on the first run serve the later starts too.
 */
public class KonyI18n {

	private static final String logTag = "KonyI18n";
	private static final String bundleDir = "konyi18n";
	private static KonyI18n instance;

	private final File dir;
	private final Hashtable<String, Properties> bundles = new Hashtable<String, Properties>();

	private KonyI18n(Context context) {
		dir = new File(context.getFilesDir(), bundleDir);
	}

	public static synchronized KonyI18n createKonyI18n(Context context) {
		if (instance == null) {
			instance = new KonyI18n(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/**
	 * Replaces the bundle of the locale with the key=value lines of the stream (UTF-8) and keeps it.
	 */
	public synchronized void setResourceBundleFromFile(InputStream stream, String locale) throws IOException {
		Properties bundle = new Properties();
		bundle.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
		bundles.put(locale, bundle);
		dir.mkdirs();
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(dir, locale)), StandardCharsets.UTF_8);
		try {
			bundle.store(out, null);
		} finally {
			out.close();
		}
	}

	/**
	 * Drops every bundle.
	 */
	public synchronized void reset() {
		bundles.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * The locale in use, as language_COUNTRY (or the language alone): the device's.
	 */
	public String getExistingLocale() {
		Locale l = Locale.getDefault();
		return l.getCountry().length() > 0 ? l.getLanguage() + "_" + l.getCountry() : l.getLanguage();
	}

	/**
	 * The text of the key (params[0]) in the locale in use, else in its language's bundle; null
	 * when neither holds the key.
	 */
	public synchronized Object getLocalizedString(Object[] params) {
		if (params == null || params.length == 0 || params[0] == null || params[0] == LuaNil.nil) {
			return null;
		}
		String key = params[0].toString();
		String locale = getExistingLocale();
		String value = lookup(locale, key);
		if (value == null && locale.indexOf('_') > 0) {
			value = lookup(locale.substring(0, locale.indexOf('_')), key);
		}
		return value;
	}

	private String lookup(String locale, String key) {
		Properties bundle = bundles.get(locale);
		if (bundle == null) {
			File f = new File(dir, locale);
			if (!f.exists()) {
				return null;
			}
			bundle = new Properties();
			try {
				InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
				try {
					bundle.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				KonyApplication.getKonyLoggerInstance().log(2, logTag, "" + e.getMessage());
				return null;
			}
			bundles.put(locale, bundle);
		}
		return bundle.getProperty(key);
	}
}
