package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.wellato.logger.Core.KonyJSFacade;

import java.util.Hashtable;
import java.util.Map;

/**
 * Exposes the script-facing logger (KonyJSFacade) under the "KonyLogger" namespace: its static
 * settings here, and the loggers the scripts create (one per session id) through the
 * "KonyJSFacade" class. Script tables arrive as Hashtables, numbers as Doubles; the index of a
 * method in methods is the index execute switches on.
 */
public class N_KonyLogger extends JSLibrary {

	String methods[] = {
		"activatePersistors", "configure", "deactivatePersistors", "flush", "getGlobalRequestParams",
		"getLogLevel", "removeGlobalRequestParam", "resetGlobalRequestParams", "setClaimsToken", "setConfig",
		"setGlobalRequestParam", "setLogLevel", "setPersisterConfig", "subscribeLogListener",
		"unsubscribeLogListener"
	};

	// Number of script arguments of each method, in the order of methods.
	static final int[] paramCounts = { 1, 0, 1, 0, 1, 0, 2, 0, 1, 1, 3, 1, 1, 1, 0 };

	Library libs[] = null;

	public Library[] getClasses() {
		libs = new Library[1];
		libs[0] = new Logger();
		return libs;
	}

	/** A script nil reaches Java as null or LuaNil.nil; both are passed on as null. */
	static Object value(Object param) {
		return param == LuaNil.nil ? null : param;
	}

	static int intValue(Object param) {
		return ((Number) param).intValue();
	}

	@SuppressWarnings("unchecked")
	public Object[] execute(int index, Object[] a) {
		if (index < 0 || index >= paramCounts.length) {
			return null;
		}
		if (a.length != paramCounts[index]) {
			return new Object[] { new Double(100), "Invalid Params" };
		}
		Object result = LuaNil.nil;
		switch (index) {
		case 0:
			KonyJSFacade.activatePersistors(intValue(a[0]));
			break;
		case 1:
			KonyJSFacade.configure();
			break;
		case 2:
			KonyJSFacade.deactivatePersistors(intValue(a[0]));
			break;
		case 3:
			KonyJSFacade.flush();
			break;
		case 4:
			Map<String, String> params = KonyJSFacade.getGlobalRequestParams((String) value(a[0]));
			result = params != null ? new Hashtable<String, String>(params) : LuaNil.nil;
			break;
		case 5:
			result = new Double(KonyJSFacade.getLogLevel());
			break;
		case 6:
			KonyJSFacade.removeGlobalRequestParam((String) value(a[0]), (String) value(a[1]));
			break;
		case 7:
			KonyJSFacade.resetGlobalRequestParams();
			break;
		case 8:
			KonyJSFacade.setClaimsToken((String) value(a[0]));
			break;
		case 9:
			KonyJSFacade.setConfig((Hashtable<Object, Object>) value(a[0]));
			break;
		case 10:
			KonyJSFacade.setGlobalRequestParam((String) value(a[0]), (String) value(a[1]), (String) value(a[2]));
			break;
		case 11:
			KonyJSFacade.setLogLevel(intValue(a[0]));
			break;
		case 12:
			KonyJSFacade.setPersisterConfig((Hashtable<Object, Object>) value(a[0]));
			break;
		case 13:
			KonyJSFacade.subscribeLogListener((Function) value(a[0]));
			break;
		case 14:
			KonyJSFacade.unsubscribeLogListener();
			break;
		}
		// The result (nil for the void methods) is followed by status 0.
		return new Object[] { result, new Double(0) };
	}

	public String[] getMethods() {
		return methods;
	}

	public String getNameSpace() {
		return "KonyLogger";
	}

	/**
	 * Each script object of this class wraps one KonyJSFacade, made by createInstance from the
	 * session id and an optional config table; execute receives it as params[0] and the record
	 * table as params[1].
	 */
	class Logger extends JSLibrary {

		String methods[] = {
			"logDebug", "logError", "logFatal", "logInfo", "logPerf", "logTrace", "logWarning"
		};

		@SuppressWarnings("unchecked")
		public Object createInstance(Object[] params) {
			String sessionId = params.length > 0 ? (String) value(params[0]) : null;
			Hashtable<Object, Object> config = params.length > 1 ? (Hashtable<Object, Object>) value(params[1]) : null;
			return config != null ? new KonyJSFacade(sessionId, config) : new KonyJSFacade(sessionId);
		}

		@SuppressWarnings("unchecked")
		public Object[] execute(int index, Object[] a) {
			if (index < 0 || index >= methods.length) {
				return null;
			}
			if (a.length != 2) {
				return new Object[] { new Double(100), "Invalid Params" };
			}
			KonyJSFacade logger = (KonyJSFacade) a[0];
			Hashtable<Object, Object> record = (Hashtable<Object, Object>) value(a[1]);
			switch (index) {
			case 0:
				logger.logDebug(record);
				break;
			case 1:
				logger.logError(record);
				break;
			case 2:
				logger.logFatal(record);
				break;
			case 3:
				logger.logInfo(record);
				break;
			case 4:
				logger.logPerf(record);
				break;
			case 5:
				logger.logTrace(record);
				break;
			case 6:
				logger.logWarning(record);
				break;
			}
			return new Object[] { LuaNil.nil, new Double(0) };
		}

		public String[] getMethods() {
			return methods;
		}

		public String getNameSpace() {
			return "KonyJSFacade";
		}
	}
}
