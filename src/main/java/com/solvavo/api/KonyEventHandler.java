package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.FunctionExecutionThread;
import com.solvavo.vm.LuaNil;

/**
 * This class provides the entry point for Events generated Natively
 * and runs the given Lua function on a separate thread.
 *
 */
public class KonyEventHandler {
	
	public static final String TAG = "KonyEventHandler";

	static {
		 try{Class.forName("");}catch(Exception e){}
	}
	
	
	public KonyEventHandler() {
	}
	
	public static void handleEvent(com.solvavo.vm.Function luaf, Object[] params) {
		if((Object) luaf == LuaNil.nil) {
			return;
		}
		FunctionExecutionThread fe = new FunctionExecutionThread(luaf);
		fe.function = luaf;
		fe.params = params;
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "Executing the lua function block");
		fe.start();
	}
}
