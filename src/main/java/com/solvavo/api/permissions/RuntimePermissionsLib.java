/*
 * Exposes Android runtime-permission operations to Lua scripts: the entry points that take script
 * arguments validate them, then forward to RuntimePermissions for checks and requests or build an
 * Intent for settings screens. Synchronous checks return a LuaTable directly, while requests pass
 * RuntimePermissions an AsyncPermissionResultHandler whose callbacks reach sendPermissionResult or
 * sendPermissionSetResult, which post the Lua Function and a result table as a Message to the
 * activity's Lua handler. A bad argument count or option type throws LuaError with code 100 or
 * 101, while an unusable first argument yields result code 50000, returned in a table or sent to
 * the callback. Numeric resource ids pass through resolveRequestFlags, which may rewrite id 1003
 * using the options table.
 */
package com.solvavo.api.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Holds only static entry points and helpers; per-request state lives in the nested handler
 * classes.
 */
public class RuntimePermissionsLib {

	/**
	 * Assigned once in the static initializer below, which is why these finals have no initializer
	 * here.
	 */
	public static final String CHECK_PERMISSION;

	public static final String REQUEST_PERMISSION;

	public static final String OPEN_APPLICATION_SETTINGS;

	public static final String GET_NEVER_ASK_AGAIN_STATUS;

	private static final String CONFIG_KEY;

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
		// Each value is StringDecoder output from two or three chars, each char being the low 16
		// bits of a provider key XORed with a fixed mask.
		CHECK_PERMISSION = StringDecoder.decodeTwoKeys("",
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b27),
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a));
		REQUEST_PERMISSION = StringDecoder.decodeTwoKeys("",
				(char) (XorKeyProviderB.getKey() ^ 0xa08688bd),
				(char) (XorKeyProviderB.getKey() ^ 0xa086883f));
		OPEN_APPLICATION_SETTINGS = StringDecoder.decodeTwoKeys("",
				(char) (XorKeyProviderD.getKey() ^ 0xb718d429),
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b21));
		GET_NEVER_ASK_AGAIN_STATUS = StringDecoder.decodeThreeKeys("",
				(char) (XorKeyProviderD.getKey() ^ 0xb718d444),
				(char) (XorKeyProviderB.getKey() ^ 0xa08688f7),
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b2b));
		CONFIG_KEY = StringDecoder.decodeThreeKeys("",
				(char) (XorKeyProviderD.getKey() ^ 0xb718d47d),
				(char) (XorKeyProviderC.getKey() ^ 0x3fb23218),
				(char) (XorKeyProviderC.getKey() ^ 0x3fb232b7));
	}

	/**
	 * Returns a one-element array holding a LuaTable; param[0] selects the permission as a numeric
	 * resource id or a permission string, and optional param[1] is an options table that only
	 * numeric ids use.
	 */
	public static Object[] checkPermission(Object[] param) {
		LuaTable err_table;
		// A missing argument array or no first argument is a script error (code 100), thrown
		// rather than returned.
		if (param == null || param.length < 1) {
			throw new LuaError(
					100,
					StringDecoder.decodeTwoKeys("",
							(char) (XorKeyProviderA.getKey() ^ 0xaad33bd7),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)),
					StringDecoder.decodeTwoKeys("",
							(char) (XorKeyProviderB.getKey() ^ 0xa0868867),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)));
		}

		// An unusable first argument (null, Lua nil, or neither Number nor String) is reported in
		// the returned table with code 50000 instead of throwing. This test runs before the
		// param[1] check, so for example (true, 5) returns the 50000 table rather than raising
		// code 101.
		if (param[0] == null || param[0] == LuaNil.nil
				|| !(param[0] instanceof Number || param[0] instanceof String)) {
			err_table = new LuaTable();
			err_table.map.put(
					StringDecoder.decodeTwoKeys("",
							(char) (XorKeyProviderA.getKey() ^ 0xaad33bf6),
							(char) (XorKeyProviderB.getKey() ^ 0xa0868839)),
					50000);
			KonyApplication.getKonyLoggerInstance().log(
					1,
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderB.getKey() ^ 0xa08688e2),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d453),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)),
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderC.getKey() ^ 0x3fb23214),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d485),
							(char) (XorKeyProviderB.getKey() ^ 0xa086883b)));
			return new Object[]{err_table};
		}

		// A second argument, when present, must be a table; otherwise LuaError code 101 is thrown.
		if (param.length > 1 && !(param[1] instanceof LuaTable)) {
			throw new LuaError(
					101,
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderB.getKey() ^ 0xa08688d6),
							(char) (XorKeyProviderC.getKey() ^ 0x3fb23253),
							(char) (XorKeyProviderB.getKey() ^ 0xa0868839)),
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderC.getKey() ^ 0x3fb232d4),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4cf),
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
		}

		// The type check above guarantees one of the two branches below assigns this.
		int ret = 0;
		if (param[0] instanceof Number) {

			// intValue truncates fractional numbers, so 3.7 is checked as id 3.
			int res_id = ((Number) param[0]).intValue();
			if (RuntimePermissions.isResourceIdValid(res_id)) {

				// A null map makes resolveRequestFlags return the id unchanged.
				Hashtable map = null;
				if (param.length > 1) {
					map = ((LuaTable) param[1]).map;
				}
				int permissions = resolveRequestFlags(res_id, map);
				ret = RuntimePermissions.checkPermissions(permissions);
			} else {

				// An id that fails isResourceIdValid gets the same 50000 error table as a bad
				// argument type, and no permission check is made.
				err_table = new LuaTable();
				err_table.map
						.put(
								StringDecoder.decodeThreeKeys("",
										(char) (XorKeyProviderD.getKey() ^ 0xb718d4cd),
										(char) (XorKeyProviderA.getKey() ^ 0xaad33bcb),
										(char) (XorKeyProviderB.getKey() ^ 0xa086883f)),
								50000);
				KonyApplication
						.getKonyLoggerInstance()
						.log(
								1,
								StringDecoder.decodeThreeKeys("",
										(char) (XorKeyProviderA.getKey() ^ 0xaad33bc2),
										(char) (XorKeyProviderA.getKey() ^ 0xaad33ba9),
										(char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)),
								StringDecoder.decodeThreeKeys("",
										(char) (XorKeyProviderB.getKey() ^ 0xa0868862),
										(char) (XorKeyProviderD.getKey() ^ 0xb718d42a),
										(char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)));
				return new Object[]{err_table};

			}

		} else if (param[0] instanceof String) {
			// Strings skip id validation and resolveRequestFlags and go straight to the String
			// overload.
			ret = RuntimePermissions.checkPermissions((String) param[0]);
		}
		// The success table holds the check result stored as a Double, plus a Boolean.TRUE entry.
		LuaTable table = new LuaTable();
		table.map.put(
				StringDecoder.decodeTwoKeys("",
						(char) (XorKeyProviderD.getKey() ^ 0xb718d46a),
						(char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)),
				new Double(ret));
		table.map.put(
				StringDecoder.decodeTwoKeys("",
						(char) (XorKeyProviderC.getKey() ^ 0x3fb23230),
						(char) (XorKeyProviderA.getKey() ^ 0xaad33b21)),
				Boolean.TRUE);
		KonyApplication
				.getKonyLoggerInstance()
				.log(
						1,
						StringDecoder.decodeTwoKeys("",
								(char) (XorKeyProviderC.getKey() ^ 0x3fb232ad),
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)),
						StringDecoder.decodeThreeKeys("",
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b66),
								(char) (XorKeyProviderA.getKey() ^ 0xaad33bb4),
								(char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)));

		return new Object[]{table};
	}

	/**
	 * Returns null below API level 30 (Build.VERSION_CODES.R); otherwise it looks up a class and a
	 * public no-argument method by name, invokes that method on the app context, casts the result
	 * to PackageManager and returns its background-permission option label in a one-element array.
	 */
	public static Object[] getBackgroundPermissionOptionLabel()
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException {

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				Context ctx = KonyMain.getAppContext();
				Class pmClass = Class
						.forName(StringDecoder.decodeThreeKeys("",
								(char) (XorKeyProviderB.getKey() ^ 0xa0868829),
								(char) (XorKeyProviderB.getKey() ^ 0xa08688b4),
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
				Method method = pmClass.getMethod(StringDecoder.decodeTwoKeys("",
						(char) (XorKeyProviderB.getKey() ^ 0xa086886b),
						(char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
				Object[] arlist = new Object[]{};
				Object pm;
				// The invoked method's own exception is unwrapped from InvocationTargetException
				// so the caller sees its original type.
				try {
					pm = method.invoke(ctx, arlist);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}

				CharSequence label = ((PackageManager) pm)
						.getBackgroundPermissionOptionLabel();
				return new Object[]{label};
			}
			return null;
		} catch (Throwable thrown) {
			// Every Throwable, including checked ones the throws clause does not list, leaves
			// through rethrow unchanged.
			throw rethrow(thrown);
		}
	}

	/**
	 * The input array is ignored; the boolean from RuntimePermissions is boxed into a one-element
	 * array.
	 */
	public static Object[] isAutoRevokeWhitelisted(Object[] inputArray)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException {
		boolean isManaged = RuntimePermissions.isAutoRevokeWhitelisted();
		return new Object[]{isManaged};
	}

	/**
	 * Does nothing when there is no activity context or the device is below API level 30;
	 * otherwise it starts an activity whose data URI is a fixed prefix followed by this app's
	 * package name.
	 */
	public static void launchAutoRevokeSettings() {
		if (KonyMain.getActivityContext() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

				Intent intent = new Intent(
						StringDecoder.decodeThreeKeys("",
								(char) (XorKeyProviderD.getKey() ^ 0xb718d4f1),
								(char) (XorKeyProviderB.getKey() ^ 0xa086887b),
								(char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)),
						Uri.parse(StringDecoder.decodeTwoKeys("",
								(char) (XorKeyProviderD.getKey() ^ 0xb718d439),
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))
								+ KonyMain.getAppContext().getPackageName()));
				// Started from the activity context, so unlike openApplicationSettings no
				// FLAG_ACTIVITY_NEW_TASK is set.
				KonyMain.getActivityContext().startActivity(intent);
			}
		}
	}

	/**
	 * Ignores params and always launches: the Intent carries an action, a URI built from a fixed
	 * prefix plus the package name, and an added category.
	 */
	public static void openApplicationSettings(Object[] params) {

		final Intent intent = new Intent(
				StringDecoder.decodeThreeKeys("",
						(char) (XorKeyProviderB.getKey() ^ 0xa0868891),
						(char) (XorKeyProviderB.getKey() ^ 0xa08688e8),
						(char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)),
				Uri.parse(StringDecoder.decodeTwoKeys("",
						(char) (XorKeyProviderC.getKey() ^ 0x3fb2321d),
						(char) (XorKeyProviderB.getKey() ^ 0xa086883e))
						+ KonyMain.getAppContext().getPackageName()));
		intent.addCategory(StringDecoder.decodeThreeKeys("",
				(char) (XorKeyProviderB.getKey() ^ 0xa0868890),
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b1b),
				(char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from the application
		// context; setFlags also replaces any flags set earlier.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		KonyMain.getAppContext().startActivity(intent);
		KonyApplication
				.getKonyLoggerInstance()
				.log(
						1,
						StringDecoder.decodeTwoKeys("",
								(char) (XorKeyProviderB.getKey() ^ 0xa08688cb),
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)),
						StringDecoder.decodeThreeKeys("",
								(char) (XorKeyProviderB.getKey() ^ 0xa08688a2),
								(char) (XorKeyProviderD.getKey() ^ 0xb718d4af),
								(char) (XorKeyProviderB.getKey() ^ 0xa0868838)));

	}

	/**
	 * Asynchronous counterpart of checkPermission: param[0] is a resource id or permission string,
	 * param[1] the Lua callback, optional param[2] an options table; results come back only
	 * through the callback.
	 */
	public static void requestPermission(Object[] param) {
		// Fewer than two arguments throws code 100, because without param[1] there is no callback
		// to report to.
		if (param == null || param.length < 2) {
			throw new LuaError(
					100,
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderD.getKey() ^ 0xb718d476),
							(char) (XorKeyProviderC.getKey() ^ 0x3fb2325d),
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)),
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderB.getKey() ^ 0xa08688b7),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d496),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
		}

		// The callback and options types are checked before param[0], so these type errors throw
		// code 101 even when param[0] is also bad.
		if (!(param[1] instanceof Function)
				|| (param.length > 2 && !(param[2] instanceof LuaTable))) {
			throw new LuaError(
					101,
					StringDecoder.decodeTwoKeys("",
							(char) (XorKeyProviderA.getKey() ^ 0xaad33be2),
							(char) (XorKeyProviderB.getKey() ^ 0xa086883e)),
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderA.getKey() ^ 0xaad33bda),
							(char) (XorKeyProviderC.getKey() ^ 0x3fb23229),
							(char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)));
		}

		Function cb = (Function) param[1];

		// Once a callback exists, a bad first argument is delivered to it as code 50000 instead of
		// being thrown.
		if (param[0] == null || param[0] == LuaNil.nil
				|| !(param[0] instanceof Number || param[0] instanceof String)) {
			sendPermissionResult(cb,
					50000);
			KonyApplication.getKonyLoggerInstance().log(
					1,
					StringDecoder.decodeTwoKeys("",
							(char) (XorKeyProviderD.getKey() ^ 0xb718d41f),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)),
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b50),
							(char) (XorKeyProviderA.getKey() ^ 0xaad33ba1),
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)));
			return;
		}

		AsyncPermissionResultHandler cb_handler;

		// Null when param[2] is absent; both the never-ask flag below and resolveRequestFlags
		// accept null.
		Hashtable optionsMap = param.length > 2 ? ((LuaTable) param[2])
				.map : null;
		// True only when the options table contains the first key and the value under the second
		// key, passed through CommonUtil with Boolean.FALSE as the default argument, is true; with
		// no options table it is false.
		boolean neverAskCheck = optionsMap != null
				&& optionsMap.containsKey(StringDecoder.decodeThreeKeys("",
						(char) (XorKeyProviderA.getKey() ^ 0xaad33b37),
						(char) (XorKeyProviderA.getKey() ^ 0xaad33bd9),
						(char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)))
				&& (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(optionsMap
				.get(StringDecoder.decodeThreeKeys("",
						(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a),
						(char) (XorKeyProviderB.getKey() ^ 0xa0868826),
						(char) (XorKeyProviderB.getKey() ^ 0xa086883a))), 0, Boolean.FALSE);

		// The handler is fully configured before the request starts, so a result arriving later
		// already has the Lua function to call.
		cb_handler = new AsyncPermissionResultHandler();
		cb_handler.setCallback(cb);
		cb_handler.setNeverAskAgainCheck(neverAskCheck);

		if (param[0] instanceof Number) {
			int res_id = ((Number) param[0]).intValue();
			if (RuntimePermissions.isResourceIdValid(res_id)) {

				// Unlike checkPermission, this passes the map even when param[2] was absent, which
				// resolveRequestFlags treats as no options.
				int permissions = resolveRequestFlags(res_id, optionsMap);
				RuntimePermissions.requestPermissionsAsync(permissions,
						cb_handler);
				KonyApplication
						.getKonyLoggerInstance()
						.log(
								1,
								StringDecoder.decodeThreeKeys("",
										(char) (XorKeyProviderA.getKey() ^ 0xaad33bcb),
										(char) (XorKeyProviderA.getKey() ^ 0xaad33bbb),
										(char) (XorKeyProviderB.getKey() ^ 0xa086883f)),
								StringDecoder.decodeTwoKeys("",
										(char) (XorKeyProviderC.getKey() ^ 0x3fb232f9),
										(char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)));
			} else {
				// For an invalid id the callback gets 50000 and no request is made.
				sendPermissionResult(cb,
						50000);
				KonyApplication
						.getKonyLoggerInstance()
						.log(
								1,
								StringDecoder.decodeTwoKeys("",
										(char) (XorKeyProviderC.getKey() ^ 0x3fb23211),
										(char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)),
								StringDecoder.decodeTwoKeys("",
										(char) (XorKeyProviderC.getKey() ^ 0x3fb23220),
										(char) (XorKeyProviderB.getKey() ^ 0xa086883d)));

			}
		} else if (param[0] instanceof String) {

			// String permissions go to the String overload without id validation or flag
			// resolution.
			RuntimePermissions.requestPermissionsAsync((String) param[0],
					cb_handler);
			KonyApplication
					.getKonyLoggerInstance()
					.log(
							1,
							StringDecoder.decodeThreeKeys("",
									(char) (XorKeyProviderA.getKey() ^ 0xaad33bcb),
									(char) (XorKeyProviderA.getKey() ^ 0xaad33bbb),
									(char) (XorKeyProviderB.getKey() ^ 0xa086883f)),
							StringDecoder.decodeTwoKeys("",
									(char) (XorKeyProviderC.getKey() ^ 0x3fb232f9),
									(char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)));
		}

	}

	/**
	 * Requests several permissions at once: param[0] must be a table whose array part holds
	 * non-empty permission strings and param[1] the callback; per-permission results arrive
	 * through onPermissionSetResult as one table keyed by name.
	 */
	public static void requestPermissionSet(Object[] param) {
		if (param == null || param.length < 2) {
			throw new LuaError(
					100,
					StringDecoder.decodeTwoKeys("",
							(char) (XorKeyProviderB.getKey() ^ 0xa0868885),
							(char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)),
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderC.getKey() ^ 0x3fb232ed),
							(char) (XorKeyProviderC.getKey() ^ 0x3fb232de),
							(char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)));
		}

		if (!(param[1] instanceof Function)) {
			throw new LuaError(
					101,
					StringDecoder.decodeTwoKeys("",
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b48),
							(char) (XorKeyProviderB.getKey() ^ 0xa086883b)),
					StringDecoder.decodeThreeKeys("",
							(char) (XorKeyProviderC.getKey() ^ 0x3fb232ba),
							(char) (XorKeyProviderB.getKey() ^ 0xa0868807),
							(char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
		}

		Function cb = (Function) param[1];
		AsyncPermissionResultHandler cb_handler;

		ArrayList<String> permission_list = new ArrayList<String>();
		// Any non-table first argument is answered with 50000 on the callback, not thrown.
		if (param[0] instanceof LuaTable) {
			Object[] permission_set = ((LuaTable) param[0]).getArrayValues();
			for (Object permission : permission_set) {
				// Validation is all-or-nothing: the first entry that is not a non-empty String,
				// for example the number 5 in {perm, 5}, sends 50000 and returns before any
				// permission is requested.
				if (!(permission instanceof String)
						|| TextUtils.isEmpty((String) permission)) {
					sendPermissionResult(
							cb,
							50000);
					KonyApplication
							.getKonyLoggerInstance()
							.log(
									1,
									StringDecoder.decodeTwoKeys("",
											(char) (XorKeyProviderD.getKey() ^ 0xb718d4a7),
											(char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),
									StringDecoder.decodeTwoKeys("",
											(char) (XorKeyProviderD.getKey() ^ 0xb718d4a5),
											(char) (XorKeyProviderB.getKey() ^ 0xa0868838)));
					return;
				}
				permission_list.add((String) permission);
			}
			// Set requests always enable the never-ask check and multi-permission mode, whereas
			// requestPermission takes the check from its options.
			cb_handler = new AsyncPermissionResultHandler();
			cb_handler.setCallback(cb);
			cb_handler.setNeverAskAgainCheck(true);
			cb_handler.setSupportMultiplePermissions(true);

			// An empty table reaches here as a zero-length array; nothing earlier rejects it.
			RuntimePermissions.requestMultiplePermissionsAsync(
					permission_list.toArray(new String[]{}),
					cb_handler);
			KonyApplication
					.getKonyLoggerInstance()
					.log(
							1,
							StringDecoder.decodeTwoKeys("",
									(char) (XorKeyProviderA.getKey() ^ 0xaad33b69),
									(char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)),
							StringDecoder.decodeTwoKeys("",
									(char) (XorKeyProviderD.getKey() ^ 0xb718d4cc),
									(char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)));

		} else {
			sendPermissionResult(cb,
					50000);
			KonyApplication
					.getKonyLoggerInstance()
					.log(
							1,
							StringDecoder.decodeThreeKeys("",
									(char) (XorKeyProviderD.getKey() ^ 0xb718d443),
									(char) (XorKeyProviderA.getKey() ^ 0xaad33bfe),
									(char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)),
							StringDecoder.decodeTwoKeys("",
									(char) (XorKeyProviderC.getKey() ^ 0x3fb23229),
									(char) (XorKeyProviderA.getKey() ^ 0xaad33b29)));
		}
	}

	/**
	 * Builds a table mapping perm_list[i] to res[i] as a Double for each result index, so
	 * perm_list needs at least res.length entries or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void sendPermissionSetResult(Function cb, int[] res,
			String[] perm_list) {

		// A handler without a callback drops the result silently.
		if (cb == null) {
			return;
		}
		int result_size = res.length;
		LuaTable result = new LuaTable();
		for (int i = 0; i < result_size; i++) {
			result.setTable(perm_list[i], new Double(res[i]));
		}
		// Posts rather than calls: the message carries what=1, the callback in obj and the table
		// in its Bundle, and Handler.sendMessage delivers it on the handler's looper thread
		// instead of the thread reporting the result.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = cb;

		Bundle bun = new Bundle(1);
		bun.putSerializable(StringDecoder.decodeThreeKeys("",
				(char) (XorKeyProviderA.getKey() ^ 0xaad33bb7),
				(char) (XorKeyProviderC.getKey() ^ 0x3fb2325c),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)), result);
		msg.setData(bun);

		KonyMain.getActContext().getLuaHandler().sendMessage(msg);
	}

	/**
	 * Single-result form of sendPermissionSetResult: wraps permissionResult as a Double in a
	 * one-entry table and posts it the same way, with what=1 and the callback in obj.
	 */
	private static void sendPermissionResult(Function cb, int permissionResult) {
		if (cb == null) {
			return;
		}
		final LuaTable table = new LuaTable(0, 1);
		table.map.put(StringDecoder.decodeTwoKeys("",
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b22),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)),
				new Double(permissionResult));

		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = cb;
		Bundle bun = new Bundle(1);
		bun.putSerializable(StringDecoder.decodeTwoKeys("",
				(char) (XorKeyProviderB.getKey() ^ 0xa0868841),
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)), table);
		msg.setData(bun);
		KonyMain.getActContext().getLuaHandler().sendMessage(msg);
	}

	/**
	 * Only id 1003 with a non-empty options map is rewritten; any other input returns unchanged.
	 * The base then becomes 4, or 260 if the first option is true, and 0x400 is OR-ed in if the
	 * second is true: both true gives 260|1024 = 1284, the second alone 4|1024 = 1028, neither
	 * gives 4.
	 */
	private static int resolveRequestFlags(int resourceId, Hashtable map) {
		if (resourceId == 1003
				&& map != null && !map.isEmpty()) {

			resourceId = 4;
			Object appRunningValue = CommonUtil
					.getConvertedParamValue(map
							.get(StringDecoder.decodeThreeKeys("",
									(char) (XorKeyProviderB.getKey() ^ 0xa086888b),
									(char) (XorKeyProviderA.getKey() ^ 0xaad33bfc),
									(char) (XorKeyProviderC.getKey() ^ 0x3fb232b3))), 0);
			// A null conversion counts as false; a non-null value that is not a Boolean throws
			// ClassCastException here.
			boolean isAppRunning = appRunningValue != null ? (Boolean) appRunningValue : false;

			Object bgAccessValue = CommonUtil
					.getConvertedParamValue(map
							.get(StringDecoder.decodeTwoKeys("",
									(char) (XorKeyProviderC.getKey() ^ 0x3fb2324b),
									(char) (XorKeyProviderB.getKey() ^ 0xa086883b))), 0);
			boolean isBgAccess = bgAccessValue != null ? (Boolean) bgAccessValue : false;

			if (isAppRunning)
				resourceId = 260;

			// OR leaves the 4 or 260 base bits intact, since 0x400 overlaps neither.
			if (isBgAccess) resourceId |= 0x400;
		}
		return resourceId;
	}

	// Lets a checked exception pass through a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast only affects compile-time typing, so the original Throwable is thrown
		// unchanged; at the call site T is inferred as RuntimeException, and the RuntimeException
		// return type lets callers write throw rethrow(x) so the compiler sees that branch end.
		throw (T) thrown;
	}

	/**
	 * Adapts RuntimePermissions result callbacks to the Lua callback: single results go to
	 * sendPermissionResult and set results to sendPermissionSetResult, each using whatever
	 * callback was set beforehand.
	 */
	public static class AsyncPermissionResultHandler
			implements RuntimePermissions.MultiPermissionsResultHandler {

		static {
			try {
				Class.forName("");
			} catch (NoClassDefFoundError | ClassNotFoundException e) {
			}
		}

		/**
		 * These flags default to false until a setter or the internal subclass constructor sets
		 * them.
		 */
		boolean neverAskAgainCheck = false;
		/**
		 * Null until setCallback runs; while null, both result methods send nothing.
		 */
		Function callback = null;
		boolean supportMultiplePermissions = false;

		@Override
		public void onPermissionsResult(int permissionState) {
			RuntimePermissionsLib
					.sendPermissionResult(callback, permissionState);
		}

		public void setCallback(Function cb) {
			callback = cb;
		}

		public void setNeverAskAgainCheck(boolean checkNeverAsk) {
			neverAskAgainCheck = checkNeverAsk;
		}

		@Override
		public void onPermissionSetResult(String[] permissionNames, int[] result) {
			RuntimePermissionsLib
					.sendPermissionSetResult(callback, result, permissionNames);
		}

		public void setSupportMultiplePermissions(boolean isSupported) {
			supportMultiplePermissions = isSupported;
		}
	}

	/**
	 * Base for Java-side consumers: the constructor turns on both flags, and subclasses must
	 * supply onPermissionSetResult, so set results go to that override rather than to a Lua
	 * callback. Single results still use the inherited onPermissionsResult, which sends nothing
	 * unless setCallback was called.
	 */
	public abstract static class InternalAsyncPermissionResultHandler
			extends AsyncPermissionResultHandler {
		public InternalAsyncPermissionResultHandler() {
			neverAskAgainCheck = true;
			supportMultiplePermissions = true;
		}

		@Override
		public abstract void onPermissionSetResult(String[] permissionNames,
				int[] result);
	}

}
