/*
 * Exposes three script-callable operations through the Library interface. execute picks a handler
 * by index, and each handler checks its argument array, then forwards a function name and an
 * optional LuaTable to LuaHybridForm or KonyHybridLuaInterface, returning that result unchanged.
 * getMethods and getNameSpace supply the name list and the namespace string; methods is a static
 * array built once, when the class loads.
 */
package com.solvavo.api;

import com.solvavo.api.ui.LuaHybridForm;
import com.solvavo.hybrid.KonyHybridLuaInterface;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import stringcodec.XorKeyA;
import stringcodec.XorKeyB;
import stringcodec.XorKeyC;
import stringcodec.XorKeyD;
import stringcodec.StringDecoder;

public class HybridLib implements Library{

	 static {
		 try{Class.forName("");}catch(Exception e){}
	}
	
	/**
	 * Three entries, the same count as the indices 0 to 2 that execute handles; getMethods returns
	 * this same array object on every call.
	 */
	public static final String methods[] = new String[] { StringDecoder.decodeTwo("",(char)(0x19408934^XorKeyD.getKey()),(char)(0x87572d33^XorKeyC.getKey())),
		StringDecoder.decodeThree("",(char)(0x1940890b^XorKeyD.getKey()),(char)(0x194089e2^XorKeyD.getKey()),(char)(0x87572d3a^XorKeyC.getKey())),
		StringDecoder.decodeTwo("",(char)(0x3d32bcfa^XorKeyA.getKey()),(char)(0x3d32bc70^XorKeyA.getKey())) };
	
	private Object[] runSpaFunction(Object[] inparams)
	{
		// A missing, Java null or LuaNil first argument means no function was named, so null is
		// returned without any call being made.
		if(inparams == null || inparams.length == 0 || inparams[0] == null || inparams[0] == LuaNil.nil)
			return null;
		
		// The second argument is optional; when it is absent or nil, null is passed in place of a
		// table. A first argument that is not a String, or a second that is not a LuaTable, throws
		// ClassCastException at the cast.
		if(inparams.length > 1 && inparams[1] != null && inparams[1] != LuaNil.nil)
			return LuaHybridForm.executeFunctionInSPAContext((String)inparams[0], (LuaTable)inparams[1]);
		else
			return LuaHybridForm.executeFunctionInSPAContext((String)inparams[0], null);
	}

    private Object[] runLuaFunction(Object[] inparams)
    {
        if(inparams == null || inparams.length == 0 || inparams[0] == null || inparams[0] == LuaNil.nil)
            return null;
        
        if(inparams.length > 1 && inparams[1] != null && inparams[1] != LuaNil.nil)
            return KonyHybridLuaInterface.executeLuaFunction((String)inparams[0], (LuaTable)inparams[1]);
        else
            return KonyHybridLuaInterface.executeLuaFunction((String)inparams[0], null);
    }
    private Object[] runTcFunction(Object[] inparams)
    {
        if(inparams == null || inparams.length == 0 || inparams[0] == null || inparams[0] == LuaNil.nil)
            return null;
        
        if(inparams.length > 1 && inparams[1] != null && inparams[1] != LuaNil.nil)
            return LuaHybridForm.executeFunctionInTCContext((String)inparams[0], (LuaTable)inparams[1]);
        else
            return LuaHybridForm.executeFunctionInTCContext((String)inparams[0], null);
    }

	@Override
	public Object[] execute(int index, Object[] inparas) {
		// Index 0 runs the named function in the SPA context, 1 in the TC context and 2 through
		// KonyHybridLuaInterface; any other index falls through to return null.
		switch(index)
		{
		    case 0:
		    	return runSpaFunction(inparas);
		    case 1:
		    	return runTcFunction(inparas);
            case 2:
                return runLuaFunction(inparas);
		}
		
		return null;
	}
	
	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return StringDecoder.decodeTwo("",(char)(0x87572db1 ^ XorKeyC.getKey()),(char)(0x93abfb1a ^ XorKeyB.getKey()));
	}
}
