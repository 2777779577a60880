/*
 * Runs device-level automation calls from scripts by method name: one name presses the back button
 * and another changes the screen orientation, each followed by a log entry. Every call logs the
 * method name first, then blocks for the default automation timeout and returns null, whether or
 * not the name matched a branch. The last-interaction time is refreshed after the wait, except
 * after the orientation call, which clears the flag that controls it.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.automation.actions.DeviceActions;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.JSLibrary;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Exposes device actions to scripts through the JSLibrary pair of execute and getNameSpace.
 */
public class JSAutomationDeviceLib extends JSLibrary {

	private static final String deviceLibTagA;
	private static final String deviceLibTagB;
	private static final String deviceLibTagC;

	@Override
	public Object[] execute(String method, Object[] object) {
		KonyLogger logger = KonyApplication.getKonyLoggerInstance();
		String logtag = StringDecoder.decodeThree("",
				(char) (XorKeyProviderB.getKey() ^ 0xa08688c8),
				(char) (XorKeyProviderB.getKey() ^ 0xa08688a0),
				(char) (XorKeyProviderC.getKey() ^ 0x3fb232b4));
		String logmessage = StringDecoder.decodeTwo("",
				(char) (XorKeyProviderD.getKey() ^ 0xb718d449),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4aa))
				+ method;
		int logLevel = 1;
		// Every call is logged before dispatch, so names that match no branch still leave a trace.
		logger.log(logLevel, logtag, logmessage);
		// Only the orientation branch clears this flag; it stays true for the back press and for
		// names that match neither branch.
		boolean refreshInteractionTime = true;
		// method names are compared by identity against the interned name
		String methodName = method.intern();
		if (methodName == StringDecoder.decodeTwo("",
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b69),
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))) {
			DeviceActions.pressBack();
			KonyApplication
					.getKonyLoggerInstance()
					.log(1,
							StringDecoder.decodeTwo("",
									(char) (XorKeyProviderA.getKey() ^ 0xaad33bf6),
									(char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)),
							StringDecoder.decodeThree(
									"",
									(char) (XorKeyProviderC.getKey() ^ 0x3fb232e5),
									(char) (XorKeyProviderC.getKey() ^ 0x3fb232b5),
									(char) (XorKeyProviderB.getKey() ^ 0xa086883e))
									+ method);
		} else if (methodName == StringDecoder.decodeTwo("",
				(char) (XorKeyProviderA.getKey() ^ 0xaad33bfa),
				(char) (XorKeyProviderC.getKey() ^ 0x3fb232b3))) {
			// The orientation arrives as a script number boxed as a Double and is truncated to
			// int, so 1.0 becomes 1. An empty argument array or a first argument that is not a
			// Double throws before any action or log.
			DeviceActions.changeOrientation(((Double) object[0]).intValue());
			KonyApplication
					.getKonyLoggerInstance()
					.log(1,
							StringDecoder.decodeTwo("",
									(char) (XorKeyProviderD.getKey() ^ 0xb718d468),
									(char) (XorKeyProviderB.getKey() ^ 0xa086883b)),
							StringDecoder.decodeThree(
									"",
									(char) (XorKeyProviderD.getKey() ^ 0xb718d4f5),
									(char) (XorKeyProviderD.getKey() ^ 0xb718d4f9),
									(char) (0xb718d4aa ^ XorKeyProviderD
											.getKey()))
									+ method);
			// Orientation changes skip the last-interaction refresh below.
			refreshInteractionTime = false;
		}

		// This wait runs for every call, including unmatched names, so each call lasts at least
		// the default timeout.
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
		if (refreshInteractionTime) {
			KonyMain.updateLastInteractionTime();
		}
		return null;
	}

	@Override
	public String getNameSpace() {
		// This is the namespace scripts use to reach this library, rebuilt on each call rather
		// than cached.
		return StringDecoder.decodeThree("",
				(char) (XorKeyProviderD.getKey() ^ 0xb718d424),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4d1),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
	}

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
		deviceLibTagA = StringDecoder.decodeThree("",
				(char) (XorKeyProviderC.getKey() ^ 0x3fb232b4),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d41d),
				(char) (XorKeyProviderB.getKey() ^ 0xa086883c));
		deviceLibTagB = StringDecoder.decodeTwo("",
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b23),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4a2));
		deviceLibTagC = StringDecoder.decodeThree("",
				(char) (XorKeyProviderB.getKey() ^ 0xa08688f7),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4ec),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
	}
}
