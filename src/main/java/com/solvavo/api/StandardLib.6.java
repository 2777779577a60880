package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.Base64;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary{
	
	public static com.solvavo.vm.Function libraryHeadlessModeCallback;
	
	private Object[] decodeBase64Object(Object[] param) {
		
		if(param== null || param.length<1){
			throw new LuaError(101, StringDecoder.buildMessage("", (char) (XorKeyProviderB.key() ^ 0xa0868881), (char) (XorKeyProviderA.key() ^ 0xaad33b20)), StringDecoder.buildText("", (char) (XorKeyProviderB.key() ^ 0xa0868830), (char) (XorKeyProviderD.key() ^ 0xb718d426), (char) (XorKeyProviderB.key() ^ 0xa0868838)));
		}
		
		Object input=param[0];
		if(!(input instanceof String)){
			throw new LuaError(100, StringDecoder.buildMessage("", (char) (XorKeyProviderD.key() ^ 0xb718d43f), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)), StringDecoder.buildMessage("", (char) (XorKeyProviderB.key() ^ 0xa0868898), (char) (XorKeyProviderB.key() ^ 0xa086883e)));
		}
		String toDecode=(String)input;
		try{
		byte[] result=Base64.decode(toDecode);
		return new Object[]{KonyJSVM.createJSObject(StringDecoder.buildText("", (char) (XorKeyProviderC.key() ^ 0x3fb23272), (char) (XorKeyProviderA.key() ^ 0xaad33b2e), (char) (XorKeyProviderD.key() ^ 0xb718d4a8)), new Object[]{result})};
		}catch (Exception e){
			KonyLogger konyLoggerInstance = KonyApplication.getKonyLoggerInstance();
			char first = (char) (XorKeyProviderB.key() ^ 0xa08688ad);
			int i = (opaqueFactor() + opaqueAddend()) * opaqueFactor() % opaqueModulus();
			opaqueStep();
			konyLoggerInstance.log(2, StringDecoder.buildText("", first, (char) (XorKeyProviderC.key() ^ 0x3fb232d5), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)), StringDecoder.buildMessage("", (char) (XorKeyProviderC.key() ^ 0x3fb232cf), (char) (0x3fb232b2 ^ XorKeyProviderC.key())) + e);
		}
		return new Object[]{LuaNil.nil};
		
	}
	


	/*
	 * setHeadlessModeCallback(callback) - Takes
	 * one optional argument.
	 * If the argument is a function, it is stored
	 * as the headless mode callback. An argument of nil leaves
	 * the stored callback unchanged; any other argument raises an error.
	 */
	private void setHeadlessModeCallback(Object[] params) {
		KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.buildText("", (char) (XorKeyProviderA.key() ^ 0xaad33b13), (char) (XorKeyProviderB.key() ^ 0xa0868825), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)), StringDecoder.buildText("", (char) (XorKeyProviderA.key() ^ 0xaad33ba5), (char) (XorKeyProviderC.key() ^ 0x3fb23205), (char) (XorKeyProviderD.key() ^ 0xb718d4aa)));
		if(params == null || params.length == 0)
		{
			KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.buildMessage("", (char) (XorKeyProviderC.key() ^ 0x3fb2321e), (char) (XorKeyProviderC.key() ^ 0x3fb232b1)), StringDecoder.buildText("", (char) (XorKeyProviderA.key() ^ 0xaad33b0d), (char) (XorKeyProviderA.key() ^ 0xaad33b7e), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
			return;
		}
		
		if(params[0] ==(LuaNil.nil) || params[0] == null)
		{
			return;
		}
		
		if(!(params[0] instanceof com.solvavo.vm.Function))
		{
			LuaError error = new LuaError(101, StringDecoder.buildText("", (char) (XorKeyProviderB.key() ^ 0xa086886e), (char) (XorKeyProviderC.key() ^ 0x3fb23209), (char) (XorKeyProviderB.key() ^ 0xa086883f)), StringDecoder.buildText("", (char) (XorKeyProviderC.key() ^ 0x3fb232cc), (char) (XorKeyProviderA.key() ^ 0xaad33b8b), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)));
			int i = (opaqueFactor() + opaqueAddend()) * opaqueFactor() % opaqueModulus();
			opaqueStep();
			throw error;
		}
		libraryHeadlessModeCallback = (com.solvavo.vm.Function)params[0];
		
	}
}
