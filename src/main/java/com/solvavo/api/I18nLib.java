package com.solvavo.api;

import android.content.Context;

import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

/**
 * The scripts' i18n library (the Lua VM registers it): a key's text in the locale in use, and
 * that locale, from the app's resource bundles (KonyI18n).
 */
public class I18nLib implements Library {

	private static final String[] methods = { "getLocalizedString", "getCurrentLocale" };

	private final KonyI18n i18n;

	public I18nLib(Context context) {
		i18n = KonyI18n.createKonyI18n(context);
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "i18n";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		switch (methodIndex) {
		case 0: { // getLocalizedString(key): nil for a key no bundle holds
			Object text = i18n.getLocalizedString(args);
			return new Object[] { text != null ? text : LuaNil.nil };
		}
		case 1:
			return new Object[] { i18n.getExistingLocale() };
		default:
			return null;
		}
	}
}
