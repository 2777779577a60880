/*
 * Exposes accelerometer operations to a script runtime. execute receives a method name and an
 * argument array, matches the name against five decoded strings and hands the arguments to one
 * handler. Each handler logs the call, checks the argument count and types, then forwards the
 * arguments to the AccelerometerManager returned by getInstance. Missing arguments raise LuaError
 * code 101 and a wrongly typed argument raises code 100. The class has no instance fields, so
 * anything kept between a start and a stop, or a register and an unregister, lives outside it.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.sensormanager.AccelerometerManager;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Holds only static constants, so the same instance can serve repeated calls without any setup
 * order.
 */
public class JSAccelerometerLib extends JSLibrary {

	/**
	 * Each constant is assigned exactly once, in the static block below, from StringDecoder;
	 * decode takes two key characters and decodeAlt takes three.
	 */
	public static final String TAG;
	public static final String METHOD_GET_RETRIVE_CURRENT_ACCEL;
	public static final String METHOD_GET_START_MONITOR_ACCEL;
	public static final String METHOD_GET_STOP_MONITOR_ACCEL;
	public static final String METHOD_GET_REGISTER_ACCEL_EVENTS;
	public static final String METHOD_GET_UNREGISTER_ACCEL_EVENTS;

	static {
		// A failed class lookup is caught and ignored, so class initialisation always goes on to
		// assign the constants.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
			// ignored
		}
		// The constants are decoded at class load time
		TAG = StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688a0), (char)(XorKeyProviderA.key() ^ 0xaad33b21));
		METHOD_GET_RETRIVE_CURRENT_ACCEL = StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d4a9), (char)(XorKeyProviderC.key() ^ 0x3fb232ff), (char)(XorKeyProviderD.key() ^ 0xb718d4aa));
		METHOD_GET_START_MONITOR_ACCEL = StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa08688c5), (char)(XorKeyProviderB.key() ^ 0xa0868888), (char)(XorKeyProviderB.key() ^ 0xa0868839));
		METHOD_GET_STOP_MONITOR_ACCEL = StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bcf), (char)(XorKeyProviderB.key() ^ 0xa086883f));
		METHOD_GET_REGISTER_ACCEL_EVENTS = StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4f7), (char)(XorKeyProviderD.key() ^ 0xb718d4a9));
		METHOD_GET_UNREGISTER_ACCEL_EVENTS = StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868866), (char)(XorKeyProviderC.key() ^ 0x3fb232b4));
	}
	
	@Override
	public final Object[] execute(String methodName, Object[] args) {
		// Each branch below compares with == rather than equals, so a branch runs only when its
		// decoded string is the very object this interned name refers to.
		String cmd = methodName.intern();
		if(cmd == StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688e6), (char)(XorKeyProviderD.key() ^ 0xb718d4ab))){
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d41d), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)),
					StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b8b), (char)(XorKeyProviderB.key() ^ 0xa086883e)));
			// The argument array is passed on unchanged; a LuaError thrown by a handler's checks
			// propagates out of execute, so the caller sees the failure.
			this.retrieveCurrent(args);
		}else if(cmd == StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa08688d5), (char)(XorKeyProviderB.key() ^ 0xa0868864), (char)(XorKeyProviderC.key() ^ 0x3fb232b2))){
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa08688f2), (char)(XorKeyProviderC.key() ^ 0x3fb232b6), (char)(XorKeyProviderC.key() ^ 0x3fb232b3)),
					StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868815), (char)(XorKeyProviderA.key() ^ 0xaad33b2b)));
			this.startMonitoring(args);
		}else if(cmd == StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d4ad), (char)(XorKeyProviderC.key() ^ 0x3fb23212), (char)(XorKeyProviderA.key() ^ 0xaad33b2e))){
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d40d), (char)(XorKeyProviderD.key() ^ 0xb718d4ac)),
					StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb232ad), (char)(XorKeyProviderB.key() ^ 0xa08688aa), (char)(XorKeyProviderD.key() ^ 0xb718d4ad)));
			// This is the one branch with no argument checks: args are ignored entirely and the
			// manager is told to stop directly.
			AccelerometerManager.getInstance().stopMonitoringAcceleration();
		}else if(cmd == StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4e9), (char)(XorKeyProviderD.key() ^ 0xb718d4ae))){
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688c1), (char)(XorKeyProviderC.key() ^ 0x3fb232b1)),
					StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b8c), (char)(XorKeyProviderD.key() ^ 0xb718d488), (char)(XorKeyProviderA.key() ^ 0xaad33b2d)));
			// Registration takes the same path as the other handlers: validate, log, forward to
			// the manager, log again.
			this.registerEvents(args);
		}else if(cmd == StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb232ab), (char)(XorKeyProviderD.key() ^ 0xb718d430), (char)(XorKeyProviderD.key() ^ 0xb718d4ab))){
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa086887c), (char)(XorKeyProviderC.key() ^ 0x3fb232fb), (char)(XorKeyProviderB.key() ^ 0xa086883c)),
					StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d411), (char)(XorKeyProviderA.key() ^ 0xaad33b42), (char)(XorKeyProviderC.key() ^ 0x3fb232b3)));
			this.unregisterEvents(args);
		}
		// A name that matches no branch does nothing and gets null. Null is also returned after
		// every successful branch, so callers receive no result value from this method.
		return null;
	}

	@Override
	public String getNameSpace() {
		// The namespace string is decoded again on every call rather than cached in a constant.
		return StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bf0), (char)(XorKeyProviderD.key() ^ 0xb718d4a9));
	}
	
	public void registerEvents(Object param[]){
		// A null array or one with zero elements gives code 101. Elements beyond the first are
		// ignored, so a call with two tables still registers only the first.
		if(param == null || param.length < 1){
			throw new LuaError(101, StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b9a), (char)(XorKeyProviderB.key() ^ 0xa086883d)), StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868818), (char)(XorKeyProviderB.key() ^ 0xa086883f)));
		}
		// Only a LuaTable is accepted; a Function or a string in the first slot gives code 100.
		if(!(param[0] instanceof LuaTable)){
			throw new LuaError(100, StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa0868821), (char)(XorKeyProviderA.key() ^ 0xaad33b5e), (char)(XorKeyProviderC.key() ^ 0x3fb232b3)), StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868873), (char)(XorKeyProviderC.key() ^ 0x3fb232b3)));
		}
		// The logged text includes the runtime simple class name of the argument; a LuaTable
		// argument, for example, contributes "LuaTable".
		String msg = String.format(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688f9), (char)(XorKeyProviderD.key() ^ 0xb718d4a8)), StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d412), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)), param[0].getClass().getSimpleName());
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23271), (char)(XorKeyProviderC.key() ^ 0x3fb232b4)), msg);
		// The table is handed over typed as Object, so the manager receives it exactly as the
		// script passed it.
		AccelerometerManager.getInstance().registerAccelerationEvents(param[0]);
		// This completion log is written only if the manager call returns normally; an exception
		// from the manager skips it.
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868804), (char)(XorKeyProviderC.key() ^ 0x3fb232b7)),
				StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232a4), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)));
	}
	
	public void startMonitoring(Object param[]){
		// Three arguments are required. For example, [f, g] has length 2, which is less than 3,
		// and gives code 101 before any type check runs.
		if(param == null || param.length < 3){
			throw new LuaError(101, StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa086881e), (char)(XorKeyProviderC.key() ^ 0x3fb232b1)), StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bde), (char)(XorKeyProviderA.key() ^ 0xaad33b29)));
		}
		// Type checks run in index order and the first failure wins. For [f, t, t], index 0 passes
		// and index 1 fails with code 100, even though index 2 is valid.
		if(!(param[0] instanceof Function)){
			throw new LuaError(100, StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d45f), (char)(XorKeyProviderB.key() ^ 0xa0868833)), StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b55), (char)(XorKeyProviderC.key() ^ 0x3fb232b4)));
		}
		if(!(param[1] instanceof Function)){
			throw new LuaError(100, StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bbe), (char)(XorKeyProviderB.key() ^ 0xa086883c)), StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868865), (char)(XorKeyProviderB.key() ^ 0xa0868832)));
		}
		// The third slot must be a LuaTable, while the first two must be Function objects.
		if(!(param[2] instanceof LuaTable)){
			throw new LuaError(100, StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232de), (char)(XorKeyProviderA.key() ^ 0xaad33b2a)), StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa086888d), (char)(XorKeyProviderA.key() ^ 0xaad33b20)));
		}
		// Four values fill the format: one decoded string followed by the simple class names of
		// all three arguments, in order.
		String msg = String.format(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d47b), (char)(XorKeyProviderB.key() ^ 0xa0868898), (char)(XorKeyProviderB.key() ^ 0xa086883c)), StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688fd), (char)(XorKeyProviderA.key() ^ 0xaad33b20)), param[0].getClass().getSimpleName(),
				param[1].getClass().getSimpleName(), param[2].getClass().getSimpleName());
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232db), (char)(XorKeyProviderA.key() ^ 0xaad33b29)), msg);
		// The arguments are forwarded in their original order: the two functions first, then the
		// table.
		AccelerometerManager.getInstance().startMonitoringAcceleration(param[0], param[1], param[2]);
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d4a4), (char)(XorKeyProviderC.key() ^ 0x3fb23287), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)),
				StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d4d3), (char)(XorKeyProviderD.key() ^ 0xb718d414), (char)(XorKeyProviderD.key() ^ 0xb718d4af)));
	}
	
	public void unregisterEvents(Object param[]){
		// Checks mirror registerEvents: an empty or null array gives 101, and a first element that
		// is not a LuaTable gives 100.
		if(param == null || param.length < 1){
			throw new LuaError(101, StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb2320c), (char)(XorKeyProviderD.key() ^ 0xb718d4a2)), StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688b2), (char)(XorKeyProviderD.key() ^ 0xb718d4af)));
		}
		if(!(param[0] instanceof LuaTable)){
			throw new LuaError(100, StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa086888d), (char)(XorKeyProviderB.key() ^ 0xa08688c7), (char)(XorKeyProviderA.key() ^ 0xaad33b2f)), StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33bbf), (char)(XorKeyProviderC.key() ^ 0x3fb232b1), (char)(XorKeyProviderC.key() ^ 0x3fb232b0)));
		}
		String msg = String.format(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d400), (char)(XorKeyProviderC.key() ^ 0x3fb2320b), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)), StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa086880f), (char)(XorKeyProviderB.key() ^ 0xa086883f)), param[0].getClass().getSimpleName());
		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33ba9), (char)(XorKeyProviderB.key() ^ 0xa086881a), (char)(XorKeyProviderB.key() ^ 0xa0868839)), msg);
		// Only the first element is forwarded; any later elements are ignored.
		AccelerometerManager.getInstance().unRegisterAccelerationEvents(param[0]);
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868846), (char)(XorKeyProviderA.key() ^ 0xaad33b2c)),
				StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa086887f), (char)(XorKeyProviderC.key() ^ 0x3fb2329b), (char)(XorKeyProviderD.key() ^ 0xb718d4ad)));
	}
	
	public void retrieveCurrent(Object[] param){
		// Two arguments are needed. A single function, for example, gives code 101 because 1 is
		// less than 2.
		if(param == null || param.length < 2){
			throw new LuaError(101, StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d42c), (char)(XorKeyProviderB.key() ^ 0xa08688ed), (char)(XorKeyProviderD.key() ^ 0xb718d4a8)), StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d464), (char)(XorKeyProviderD.key() ^ 0xb718d48e), (char)(XorKeyProviderB.key() ^ 0xa086883c)));
		}
		// Both slots must hold Function objects, and each is checked separately, so a wrong type
		// in slot 0 is reported before slot 1 is looked at.
		if(!(param[0] instanceof Function)){
			throw new LuaError(100, StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232e0), (char)(XorKeyProviderB.key() ^ 0xa086883c)), StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b96), (char)(XorKeyProviderA.key() ^ 0xaad33b2a)));
		}
		if(!(param[1] instanceof Function)){
			throw new LuaError(100, StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b81), (char)(XorKeyProviderD.key() ^ 0xb718d4a3)), StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23261), (char)(XorKeyProviderB.key() ^ 0xa086883d)));
		}
		// The log line records the runtime class names of both arguments, so a type seen by the
		// runtime can be confirmed from the log.
		String msg = String.format(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232f3), (char)(XorKeyProviderA.key() ^ 0xaad33b20)), StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4a5), (char)(XorKeyProviderD.key() ^ 0xb718d4a8)),
				param[0].getClass().getSimpleName(), param[1].getClass().getSimpleName());
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d425), (char)(XorKeyProviderC.key() ^ 0x3fb232b4)), msg);
		// Unlike startMonitoring, no table is passed; the manager receives exactly the two
		// functions, in order.
		AccelerometerManager.getInstance().retriveCurrentAcceleration(param[0], param[1]);
		// As with the other handlers, this closing log appears only after the manager call has
		// returned normally.
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33bd6), (char)(XorKeyProviderD.key() ^ 0xb718d46a), (char)(XorKeyProviderC.key() ^ 0x3fb232b2)),
				StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa0868849), (char)(XorKeyProviderC.key() ^ 0x3fb2324e), (char)(XorKeyProviderB.key() ^ 0xa086883e)));
	}
}
