package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.NativeContainer;
import com.solvavo.libintf.JSLibrary;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Exposes the container view of a NativeContainer to JavaScript.
 * 
 * The name space just enables binding this library to a table in Javascript.
 *
 */
public class JSNativeContainerLib extends JSLibrary {
	
	private Object[] pendingArgs = null;

    /**
     * Returns the container view of the NativeContainer passed as first argument.
     */
	@Override
	public Object[] execute(final String methodName, final Object[] args) {
		final String name = methodName.intern();
		Object[] returnArr = null;
		if (name == StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa0868821), (char) (XorKeyProviderC.getKey() ^ 0x3fb23211), (char) (XorKeyProviderB.getKey() ^ 0xa0868839))) {
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23205), (char) (XorKeyProviderB.getKey() ^ 0xa086888f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)),
					StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa08688a9), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
			NativeContainer cont = (NativeContainer) args[0];
			returnArr = cont.getCallbackArgs();
		}
		return returnArr;
	}
	
    @Override
    public String getNameSpace() {
        return StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d41b), (char) (XorKeyProviderB.getKey() ^ 0xa0868832));
    }
    
    private static final String DECODED_NAME;
    private static final String DECODED_LABEL;
    static {
        // Lookup of an empty class name; any failure is ignored.
        try {
                Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) { }
        
        DECODED_NAME=StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b60), (char) (XorKeyProviderA.getKey() ^ 0xaad33b39), (char) (XorKeyProviderB.getKey() ^ 0xa0868838));
        DECODED_LABEL=StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d484), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1));
    }
}
