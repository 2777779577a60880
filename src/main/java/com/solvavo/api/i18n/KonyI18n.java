package com.solvavo.api.i18n;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The app's localized strings: one resource bundle of key=value lines per locale (a packaged
 * "<locale>.prop" file such as "en_US.prop", or a table the script sets). Bundles are kept in the
 * app's files, so that those loaded on the first run serve the later starts too. A key missing in
 * the locale in use is looked up in its language's bundle, then in the default locale's.
 */
public class KonyI18n {

	private static final String logTag = "KonyI18n";
	private static final String bundleDir = "konyi18n";
	private static KonyI18n instance;

	/** Status of setCurrentLocale: the locale is in use, or no bundle holds it (nor its language). */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_ERROR = 0;

	private final File dir;
	private final Hashtable<String, Properties> bundles = new Hashtable<String, Properties>();
	/** The locale set by the script, else null for the device's. */
	private String currentLocale;
	/** The locale whose bundle answers for keys the locale in use lacks; null for none. */
	private String defaultLocale;
	private LuaTable localeLayoutConfig;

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
		keep(locale, bundle);
	}

	private void keep(String locale, Properties bundle) throws IOException {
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
	 * Drops every bundle, and the locales and layout config the script set.
	 */
	public synchronized void reset() {
		bundles.clear();
		currentLocale = null;
		defaultLocale = null;
		localeLayoutConfig = null;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * The locale in use, as language_COUNTRY (or the language alone): the one the script set, else
	 * the device's.
	 */
	public String getExistingLocale() {
		return currentLocale != null ? currentLocale : toName(getDeviceLocale());
	}

	public Locale getDeviceLocale() {
		return Locale.getDefault();
	}

	private static String toName(Locale l) {
		return l.getCountry().length() > 0 ? l.getLanguage() + "_" + l.getCountry() : l.getLanguage();
	}

	private static Locale toLocale(String name) {
		String[] parts = name.split("[_-]");
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
	}

	/**
	 * The text of the key (params[0]) in the locale in use, else in its language's bundle, else in
	 * the default locale's (or its language's); null when none holds the key.
	 */
	public synchronized Object getLocalizedString(Object[] params) {
		if (params == null || params.length == 0 || params[0] == null || params[0] == LuaNil.nil) {
			return null;
		}
		String key = params[0].toString();
		String value = lookupWithLanguage(getExistingLocale(), key);
		if (value == null && defaultLocale != null) {
			value = lookupWithLanguage(defaultLocale, key);
		}
		return value;
	}

	private String lookupWithLanguage(String locale, String key) {
		String value = lookup(locale, key);
		if (value == null && locale.indexOf('_') > 0) {
			value = lookup(locale.substring(0, locale.indexOf('_')), key);
		}
		return value;
	}

	/** The locale name of params[0], or null when it is no text. */
	private static String localeParam(Object[] params) {
		return params != null && params.length > 0 && params[0] instanceof String && ((String) params[0]).length() > 0
				? (String) params[0] : null;
	}

	private boolean hasBundle(String locale) {
		return bundles.containsKey(locale) || new File(dir, locale).exists();
	}

	/** True when a bundle holds the locale, or its language. */
	private boolean isSupported(String locale) {
		return hasBundle(locale) || (locale.indexOf('_') > 0 && hasBundle(locale.substring(0, locale.indexOf('_'))));
	}

	/** The locales the app has bundles for. */
	public synchronized ArrayList<Locale> getSupportedLocales() {
		TreeSet<String> names = new TreeSet<String>(bundles.keySet());
		String[] files = dir.list();
		if (files != null) {
			for (String f : files) {
				names.add(f);
			}
		}
		ArrayList<Locale> locales = new ArrayList<Locale>();
		for (String name : names) {
			locales.add(toLocale(name));
		}
		return locales;
	}

	/** True when the device has the locale params[0] (language, and country when given). */
	public boolean isLocaleSupportedByDevice(Object[] params) {
		String name = localeParam(params);
		if (name == null) {
			return false;
		}
		Locale wanted = toLocale(name);
		for (Locale l : Locale.getAvailableLocales()) {
			if (l.getLanguage().equals(wanted.getLanguage())
					&& (wanted.getCountry().length() == 0 || l.getCountry().equals(wanted.getCountry()))) {
				return true;
			}
		}
		return false;
	}

	/** Puts the locale params[0] in use when the app has a bundle for it; STATUS_SUCCESS or STATUS_ERROR. */
	public synchronized int setCurrentLocale(Object[] params) {
		String name = localeParam(params);
		if (name == null || !isSupported(name)) {
			return STATUS_ERROR;
		}
		currentLocale = name;
		return STATUS_SUCCESS;
	}

	/**
	 * setCurrentLocale(params[0]), then onsuccess(previous locale, new locale, info) (params[1],
	 * params[3]) or onfailure(STATUS_ERROR, message, info) (params[2]) on the script thread.
	 */
	public void setCurrentLocaleAsync(Object[] params) {
		String previous = getExistingLocale();
		if (setCurrentLocale(params) == STATUS_SUCCESS) {
			callBack(param(params, 1), previous, getExistingLocale(), param(params, 3));
		} else {
			callBack(param(params, 2), Double.valueOf(STATUS_ERROR), "locale not supported: " + param(params, 0), param(params, 3));
		}
	}

	/** The locale (params[0]) whose bundle answers for keys the locale in use lacks. */
	public synchronized void setDefaultLocale(Object[] params) {
		String name = localeParam(params);
		if (name != null) {
			defaultLocale = name;
		}
	}

	/** setDefaultLocale, then onsuccess(previous, new, info) or onfailure(STATUS_ERROR, message, info). */
	public void setDefaultLocaleAsync(Object[] params) {
		String previous = defaultLocale;
		String name = localeParam(params);
		if (name != null && isSupported(name)) {
			setDefaultLocale(params);
			callBack(param(params, 1), previous, name, param(params, 3));
		} else {
			callBack(param(params, 2), Double.valueOf(STATUS_ERROR), "locale not supported: " + param(params, 0), param(params, 3));
		}
	}

	/** Replaces the bundle of the locale params[1] with the table params[0] (key -> text). */
	public synchronized void setResourceBundle(Object[] params) {
		storeBundle(params, false);
	}

	/** Adds the keys of the table params[0] to the bundle of the locale params[1], replacing those it has. */
	public synchronized void updateResourceBundle(Object[] params) {
		storeBundle(params, true);
	}

	private void storeBundle(Object[] params, boolean merge) {
		if (params == null || params.length < 2 || !(params[0] instanceof LuaTable) || !(params[1] instanceof String)) {
			return;
		}
		String locale = (String) params[1];
		Properties bundle = new Properties();
		Properties kept = merge ? bundle(locale) : null;
		if (kept != null) {
			bundle.putAll(kept);
		}
		for (Object key : ((LuaTable) params[0]).map.keySet()) {
			Object value = ((LuaTable) params[0]).map.get(key);
			if (value != null && value != LuaNil.nil) {
				bundle.setProperty(key.toString(), value.toString());
			}
		}
		try {
			keep(locale, bundle);
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, logTag, "" + e.getMessage());
		}
	}

	/** Drops the bundle of the locale params[0]. */
	public synchronized void deleteResourceBundle(Object[] params) {
		String name = localeParam(params);
		if (name != null) {
			bundles.remove(name);
			new File(dir, name).delete();
		}
	}

	public synchronized boolean isResourceBundlePresent(Object[] params) {
		String name = localeParam(params);
		return name != null && hasBundle(name);
	}

	/** Keeps the layout config by locale (params[0], a table) that the script gives. */
	public synchronized void setLocaleLayoutConfig(Object[] params) {
		if (params != null && params.length > 0 && params[0] instanceof LuaTable) {
			localeLayoutConfig = (LuaTable) params[0];
		}
	}

	private static Object param(Object[] params, int index) {
		return params != null && params.length > index ? params[index] : null;
	}

	/** Calls a script function (none when it is no function) on the script thread. */
	private static void callBack(Object function, Object... args) {
		Handler handler = KonyMain.getLuaHandler();
		if (!(function instanceof Function) || handler == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = function;
		Bundle data = new Bundle();
		for (int i = 0; i < args.length; i++) {
			data.putSerializable("key" + i, (Serializable) args[i]);
		}
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private String lookup(String locale, String key) {
		Properties bundle = bundle(locale);
		return bundle != null ? bundle.getProperty(key) : null;
	}

	/** The bundle of the locale, read from the app's files when it is not loaded yet; null when there is none. */
	private Properties bundle(String locale) {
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
		return bundle;
	}
}
