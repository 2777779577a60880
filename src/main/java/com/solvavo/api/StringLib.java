package com.solvavo.api;

import com.solvavo.api.util.KonyErrors;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.regex.Pattern;

/**
 * The scripts' string library (JSStringLib forwards to it by method index; the Lua VM registers
 * it too): tests and small changes of a string. Each method returns its result in slot 0.
 */
public class StringLib implements Library {

	private static final String[] methods = { "startsWith", "endsWith", "isNumeric", "isAsciiAlpha",
			"isAsciiAlphaNumeric", "containsChars", "containsOnlyGivenChars", "containsNoGivenChars",
			"equalsIgnoreCase", "isValidEmail", "trim", "reverse", "len" };

	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "string";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		switch (methodIndex) {
		case 0: // startsWith(source, prefix [, ignoreCase])
			return new Object[] { str(args, 0).regionMatches(ignoreCase(args, 2), 0, str(args, 1), 0, str(args, 1).length()) };
		case 1: { // endsWith(source, suffix [, ignoreCase])
			String s = str(args, 0), suffix = str(args, 1);
			return new Object[] { suffix.length() <= s.length()
					&& s.regionMatches(ignoreCase(args, 2), s.length() - suffix.length(), suffix, 0, suffix.length()) };
		}
		case 2: { // isNumeric(source)
			try {
				Double.parseDouble(str(args, 0).trim());
				return new Object[] { Boolean.TRUE };
			} catch (NumberFormatException e) {
				return new Object[] { Boolean.FALSE };
			}
		}
		case 3: // isAsciiAlpha(source)
			return new Object[] { str(args, 0).matches("[A-Za-z]+") };
		case 4: // isAsciiAlphaNumeric(source)
			return new Object[] { str(args, 0).matches("[A-Za-z0-9]+") };
		case 5: { // containsChars(source, chars): any of the chars is in source
			String s = str(args, 0);
			for (String c : chars(args, 1)) {
				if (!c.isEmpty() && s.contains(c)) {
					return new Object[] { Boolean.TRUE };
				}
			}
			return new Object[] { Boolean.FALSE };
		}
		case 6: { // containsOnlyGivenChars(source, chars): every char of source is one of chars
			String s = str(args, 0);
			String given = String.join("", chars(args, 1));
			for (int i = 0; i < s.length(); i++) {
				if (given.indexOf(s.charAt(i)) < 0) {
					return new Object[] { Boolean.FALSE };
				}
			}
			return new Object[] { Boolean.TRUE };
		}
		case 7: { // containsNoGivenChars(source, chars): none of the chars is in source
			String s = str(args, 0);
			for (String c : chars(args, 1)) {
				if (!c.isEmpty() && s.contains(c)) {
					return new Object[] { Boolean.FALSE };
				}
			}
			return new Object[] { Boolean.TRUE };
		}
		case 8: // equalsIgnoreCase(a, b)
			return new Object[] { str(args, 0).equalsIgnoreCase(str(args, 1)) };
		case 9: // isValidEmail(source)
			return new Object[] { EMAIL.matcher(str(args, 0)).matches() };
		case 10: // trim(source)
			return new Object[] { str(args, 0).trim() };
		case 11: // reverse(source)
			return new Object[] { new StringBuilder(str(args, 0)).reverse().toString() };
		case 12: // len(source)
			return new Object[] { Double.valueOf(str(args, 0).length()) };
		default:
			return null;
		}
	}

	private static String str(Object[] args, int i) {
		if (args == null || args.length <= i || !(args[i] instanceof String)) {
			throw new LuaError("invalid parameters", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
		}
		return (String) args[i];
	}

	private static boolean ignoreCase(Object[] args, int i) {
		return args.length > i && Boolean.TRUE.equals(args[i]);
	}

	/** The chars argument: a table (script array) of strings, or a string of single chars. */
	private static String[] chars(Object[] args, int i) {
		if (args != null && args.length > i && args[i] instanceof LuaTable) {
			Object[] values = ((LuaTable) args[i]).getArrayValues();
			String[] out = new String[values.length];
			for (int j = 0; j < values.length; j++) {
				out[j] = String.valueOf(values[j]);
			}
			return out;
		}
		return str(args, i).split("(?!^)");
	}
}
