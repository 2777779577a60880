/*
 * Exposes accelerometer operations to Lua scripts: execute maps an integer function index to a
 * handler, and getMethods and getNameSpace supply the names the Lua side registers. Each handler
 * checks the raw argument array, throwing LuaError code 101 when too few arguments arrive and 100
 * when one has the wrong type, then logs the argument types, forwards the arguments to the
 * AccelerometerManager singleton and logs again. All sensor state lives in that manager, so this
 * class holds only constant strings and keeps no state between calls. Every string literal is
 * produced by StringDecoder calls when the class initialises or the method runs.
 */
package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.sensormanager.AccelerometerManager;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import obfuscation.XorKeyA;
import obfuscation.XorKeyB;
import obfuscation.XorKeyC;
import obfuscation.XorKeyD;
import obfuscation.StringDecoder;

public class AccelerometerLib implements Library {
	static {
		try{
			Class.forName("");
		} catch (Exception e) {}
	}
	/**
	 * Each constant is computed once during class initialisation, from key values XORed with fixed
	 * numbers and cast to char before being passed to StringDecoder.
	 */
	public static final String TAG = StringDecoder.decodeFirst("",(char)(XorKeyA.value()^0x3D32BC83),(char)(XorKeyD.value()^0x194089E3),(char)(XorKeyC.value()^0x87572D38));
	public static final String METHOD_GET_RETRIVE_CURRENT_ACCEL         = StringDecoder.decodeFirst("",(char)(XorKeyA.value()^0x3D32BCD1),(char)(XorKeyB.value()^0x93ABFB8A),(char)(XorKeyC.value()^0x87572D38));
	public static final String METHOD_GET_START_MONITOR_ACCEL           = StringDecoder.decodeSecond("",(char)(XorKeyD.value()^0x19408965),(char)(XorKeyD.value()^0x194089BF));
	public static final String METHOD_GET_STOP_MONITOR_ACCEL            = StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFBD6),(char)(XorKeyC.value()^0x87572D3E));
	public static final String METHOD_GET_REGISTER_ACCEL_EVENTS         = StringDecoder.decodeFirst("",(char)(XorKeyD.value()^0x194089B5),(char)(XorKeyB.value()^0x93ABFBE8),(char)(XorKeyB.value()^0x93ABFB18));
	public static final String METHOD_GET_UNREGISTER_ACCEL_EVENTS       = StringDecoder.decodeSecond("",(char)(XorKeyA.value()^0x3D32BC42),(char)(XorKeyC.value()^0x87572D3A));

	/**
	 * execute runs the library function selected by its index.
	 * @param funcId index of the function that is required to be executed here
	 * @param args ararys of arguments of appropriate correspnding to the function
	 * @return always null
	 *
	 * @throws LuaError when improper arguments are passes from Lua this exception will be thrown
	 */
	@Override
	public Object[] execute(int funcId, Object[] args) {
		// Indices 0 to 4 select the five operations, the same count as the entries in methodNames.
		switch (funcId) {
		case 0:
			retrieveCurrent(args);
			break;
		case 1:
			startMonitor(args);
			break;
		case 2:
			// Stop is the only operation that reads no arguments, so it does no validation and no
			// logging and cannot throw LuaError here.
			AccelerometerManager.getInstance().stopMonitoringAcceleration();
			break;
		case 3:
			registerEvents(args);
			break;
		case 4:
			unregisterEvents(args);
			break;
		// An unknown index, negative or above 4, is ignored without error and still returns null.
		default:
			break;
		}

		// No operation returns a value through this path, so a caller always receives null
		// whichever index it passes.
		return null;
	}

	/**
	 * getMethods is required to be implemented for any library to be recognised by Lua
	 * @return returns array of functionnames
	 */
	@Override
	public String[] getMethods() {
		// The same static array object is returned on every call, so a caller that writes into it
		// changes the names seen by every later caller.
		return methodNames;
	}

	/**
	 * Built once during class initialisation with five entries.
	 */
	private static final String[] methodNames = {
		StringDecoder.decodeSecond("",(char)(XorKeyD.value()^0x19408967),(char)(XorKeyA.value()^0x3D32BC7C)),
		StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572D11),(char)(XorKeyB.value()^0x93ABFB1B)),
		StringDecoder.decodeFirst("",(char)(XorKeyB.value()^0x93ABFB82),(char)(XorKeyC.value()^0x87572DCF),(char)(XorKeyB.value()^0x93ABFB1A)),
		StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572D45),(char)(0x194089BF^XorKeyD.value())),
		StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFB2A),(char)(XorKeyA.value()^0x3D32BC7C))
	};

	/**
	 * getNamespace is required to be implemented for any library to be recognised by Lua
	 * @return returns nameSpace
	 */
	@Override
	public String getNameSpace() {
		// The namespace string is decoded again on each call instead of being cached in a field.
		return (StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572DE4),(char)(XorKeyB.value()^0x93ABFB19)));
	}

	/**
	 *  This function is used to start monitoring the accelerometer.
	 * @param args is used to get callbacs and config table from Lua
	 */
	public void startMonitor(final Object[] args){
		// Exactly three leading arguments are required: with two the call fails with 101, and with
		// four the check passes and the fourth argument is ignored.
		if ((null == args) || (args.length < 3)){
			throw new LuaError(101, StringDecoder.decodeFirst("",(char)(XorKeyA.value()^0x3D32BCF0),(char)(XorKeyD.value()^0x19408954),(char)(0x3D32BC75^XorKeyA.value())), StringDecoder.decodeFirst("",(char)(XorKeyD.value()^0x19408940),(char)(XorKeyD.value()^0x19408948),(char)(XorKeyB.value()^0x93ABFB18)));
		}
		// The checks run in order, so only the first bad argument is reported; if both args[0] and
		// args[1] are wrong, the error concerns args[0].
		if (!(args[0] instanceof Function)){
			throw new LuaError(100, StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFBBE),(char)(XorKeyA.value()^0x3D32BC73)), StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572D95),(char)(XorKeyD.value()^0x194089B3)));
		}
		// A null element fails instanceof and is rejected here with code 100, before any getClass
		// call below can reach it.
		if (!(args[1] instanceof Function)){
			throw new LuaError(100, StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572D2E),(char)(XorKeyB.value()^0x93ABFB1B)), StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFBDA),(char)(XorKeyC.value()^0x87572D3C)));
		}
		// The third argument must be a Lua table, the configuration passed on to the manager.
		if (!(args[2] instanceof LuaTable)){
			throw new LuaError(100, StringDecoder.decodeFirst("",(char)(XorKeyA.value()^0x3D32BCB8),(char)(XorKeyC.value()^0x87572D3D),(char)(XorKeyB.value()^0x93ABFB1F)), StringDecoder.decodeFirst("",(char)(XorKeyC.value()^0x87572DBE),(char)(XorKeyA.value()^0x3D32BC1E),(char)(XorKeyD.value()^0x194089B6)));
		}
		// The message records the runtime class names of the three arguments; at this point all
		// three are known to be non-null.
		String logMsgStr =String.format(StringDecoder.decodeSecond("",(char)(XorKeyA.value()^0x3D32BCE9),(char)(XorKeyA.value()^0x3D32BC77)), StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572D33),(char)(XorKeyD.value()^0x194089B1)), args[0].getClass().getSimpleName(),args[1].getClass().getSimpleName(),args[2].getClass().getSimpleName());
		KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeFirst("",(char)(XorKeyB.value()^0x93ABFB43),(char)(XorKeyB.value()^0x93ABFBE5),(char)(XorKeyD.value()^0x194089B2)),logMsgStr);
		// The objects are passed through unchanged in the same order, so the manager receives
		// exactly what Lua supplied.
		AccelerometerManager.getInstance().startMonitoringAcceleration(args[0],args[1],args[2]);
		// This second log is written only after the manager returns; if the manager throws, it is
		// skipped and the exception reaches the caller.
		KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeFirst("",(char)(XorKeyB.value()^0x93ABFB01),(char)(XorKeyA.value()^0x3D32BCC2),(char)(XorKeyA.value()^0x3D32BC70)), StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFB9F),(char)(0x3D32BC75^XorKeyA.value())));
	}

	/**
	 * This function is used to register Events of Lua Table defined by user
	 * @param args is used to get Configuartion table from Lua to monitor Accelerometer based on events
	 */
	public void registerEvents(final Object[] args){
		// One argument is the minimum; a null array or an empty array fails with 101.
		if ((null == args) || (args.length < 1)){
			throw new LuaError(101,StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFB05),(char)(XorKeyC.value()^0x87572D38)), StringDecoder.decodeSecond("",(char)(XorKeyA.value()^0x3D32BCD9),(char)(XorKeyD.value()^0x194089BF)));
		}
		// Only the first argument is examined, so any extra arguments are ignored.
		if (!(args[0] instanceof LuaTable)){
			throw new LuaError(100, StringDecoder.decodeFirst("",(char)(XorKeyD.value()^0x194089F7),(char)(XorKeyD.value()^0x194089B9),(char)(XorKeyA.value()^0x3D32BC73)), StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFBCA),(char)(XorKeyC.value()^0x87572D32)));
		}
		// Logged before registration so the argument type is recorded even if the manager call
		// fails.
		String logMsgStr =String.format(StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFB7B),(char)(XorKeyC.value()^0x87572D39)), StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572D5C),(char)(XorKeyA.value()^0x3D32BC77)), args[0].getClass().getSimpleName());
		KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeSecond("",(char)(XorKeyD.value()^0x19408928),(char)(XorKeyA.value()^0x3D32BC76)),logMsgStr);
		// The table is passed as a plain Object and the manager interprets its contents.
		AccelerometerManager.getInstance().registerAccelerationEvents(args[0]);
		// The completion log is reached only if registration returned without throwing.
		KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeFirst("",(char)(XorKeyA.value()^0x3D32BC04),(char)(XorKeyC.value()^0x87572D8D),(char)(XorKeyD.value()^0x194089B0)), StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572DB8),(char)(XorKeyD.value()^0x194089B2)));
	}

	/**
	 * This function is used to get the current acceleration of the device
	 * @param args is used to get successCallback and failureCallback from Lua
	 */
	public void retrieveCurrent(final Object[] args) {
		// Two arguments are required: the success callback first, then the failure callback.
		if ((null == args) || (args.length < 2)){
			throw new LuaError(101, StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFB0C),(char)(XorKeyD.value()^0x194089B5)), StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFBA7),(char)(XorKeyA.value()^0x3D32BC75)));
		}
		// A non-callable first argument is reported with code 100 before the second is looked at.
		if (!(args[0] instanceof Function)){
			throw new LuaError(100, StringDecoder.decodeFirst("",(char)(XorKeyC.value()^0x87572DD2),(char)(XorKeyB.value()^0x93ABFB34),(char)(XorKeyD.value()^0x194089B3)), StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572D13),(char)(XorKeyD.value()^0x194089BE)));
		}
		if (!(args[1] instanceof Function)){
			// Same type rule as the first argument, with its own message.
			throw new LuaError(100, StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFBFE),(char)(XorKeyA.value()^0x3D32BC72)), StringDecoder.decodeSecond("",(char)(XorKeyA.value()^0x3D32BCCB),(char)(XorKeyD.value()^0x194089BF)));
		}
		// The format takes a label plus the two argument class names, which are non-null here
		// because both passed the Function checks.
		String logMsgStr =String.format(StringDecoder.decodeSecond("",(char)(XorKeyA.value()^0x3D32BC73),(char)(XorKeyD.value()^0x194089B7)), StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572DD6),(char)(XorKeyB.value()^0x93ABFB1C)), args[0].getClass().getSimpleName(),args[1].getClass().getSimpleName());
		KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeSecond("",(char)(XorKeyD.value()^0x194089ED),(char)(0x194089B7^XorKeyD.value())),logMsgStr);
		// The callbacks are handed to the manager in the order received, so swapping them in Lua
		// swaps which one the manager treats as success.
		AccelerometerManager.getInstance().retriveCurrentAcceleration(args[0], args[1]);
		// Logged after the manager returns; if the manager throws, this log is skipped.
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSecond("",(char)(XorKeyA.value()^0x3D32BC10),(char)(XorKeyA.value()^0x3D32BC74)), StringDecoder.decodeSecond("",(char)(XorKeyB.value()^0x93ABFB05),(char)(0x3D32BC74^XorKeyA.value())));
	}

	/**
	 * This function is used to unregister Events of Lua Table defined by user
	 * @param args is used to get Configuartion table from Lua to monitor Accelerometer based on events
	 */
	public void unregisterEvents(Object[] args) {
		// Uses the same argument rules as registerEvents: at least one element, otherwise 101.
		if ((null == args) || (args.length < 1)){
			throw new LuaError(101, StringDecoder.decodeFirst("",(char)(XorKeyB.value()^0x93ABFB41),(char)(XorKeyB.value()^0x93ABFB1A),(char)(XorKeyA.value()^0x3D32BC72)), StringDecoder.decodeFirst("",(char)(XorKeyA.value()^0x3D32BC2F),(char)(XorKeyA.value()^0x3D32BCC6),(char)(0x93ABFB1A^XorKeyB.value())));
		}
		// The first argument must be a Lua table, matching the registration call, or code 100 is
		// thrown.
		if (!(args[0] instanceof LuaTable)){
			throw new LuaError(100, StringDecoder.decodeSecond("",(char)(XorKeyA.value()^0x3D32BCAE),(char)(XorKeyC.value()^0x87572D3E)), StringDecoder.decodeFirst("",(char)(XorKeyA.value()^0x3D32BCF6),(char)(XorKeyB.value()^0x93ABFB5E),(char)(XorKeyC.value()^0x87572D3A)));
		}
		String logMsgStr = String.format(StringDecoder.decodeSecond("",(char)(XorKeyC.value()^0x87572DB2),(char)(XorKeyA.value()^0x3D32BC70)), StringDecoder.decodeFirst("",(char)(XorKeyC.value()^0x87572DC9),(char)(XorKeyC.value()^0x87572D1F),(char)(XorKeyA.value()^0x3D32BC75)), args[0].getClass().getSimpleName());
		KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeFirst("",(char)(XorKeyB.value()^0x93ABFB2E),(char)(XorKeyD.value()^0x1940896B),(char)(XorKeyA.value()^0x3D32BC76)),logMsgStr);
		// The table is forwarded as given, and the manager decides which registration it matches.
		AccelerometerManager.getInstance().unRegisterAccelerationEvents(args[0]);
		// Written only when the manager call completes without throwing.
		KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeFirst("",(char)(XorKeyD.value()^0x19408924),(char)(XorKeyB.value()^0x93ABFBC6),(char)(XorKeyD.value()^0x194089B5)), StringDecoder.decodeSecond("",(char)(XorKeyA.value()^0x3D32BCA8),(char)(XorKeyD.value()^0x194089B2)));
	}
}
