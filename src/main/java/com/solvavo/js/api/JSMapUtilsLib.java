/*
 * Routes calls from the JavaScript side to KonyMapUtils by method name. It handles one route
 * search call that returns nothing and three calls whose single result is wrapped in a one-element
 * array. execute logs each call on entry, and logs again after any branch that matches. Method
 * names, log texts, the name space and the static string fields are all built at run time by
 * StringDecoder from keys supplied by the XorKeyProvider classes.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.map.KonyMapUtils;
import com.solvavo.libintf.JSLibrary;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Exposes map utility functions to JavaScript: route search, location
 * containment checks, decoding and distance calculation.
 */
public class JSMapUtilsLib extends JSLibrary {
	
	/**
	 * TAG and the four private constants below are final but have no initializer, so the static
	 * block must assign each of them exactly once.
	 */
	public static final String TAG;
	private static final String DECODED_NAME;
	private static final String DECODED_LABEL;
	private static final String DECODED_TITLE;
	private static final String DECODED_TEXT;
	
	/**
	 * Whether pinning is respected for map route searches.
	 */
	public static boolean respectPinningForMapSearchRoutes;
	
    /*
     * (non-Javadoc)
     * @see com.solvavo.libintf.JSLibrary#execute(java.lang.String, java.lang.Object[])
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] args) {
    	// Runs before any name is checked, so every call, including one with an unknown name,
    	// produces this level-1 entry with the method name appended; a null methodName fails when
    	// it is concatenated here, before intern is reached.
    	KonyApplication.getKonyLoggerInstance().log(1,
    						StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4c6), (char) (XorKeyProviderC.getKey() ^ 0x3fb23237), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)),
    						StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d49f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)) + methodName);
		// The branches below compare with == (identity), so the interned name matches a branch
		// only when the decoded string is that same pooled instance; equal text held in a
		// different object falls through to the final null.
		final String name = methodName.intern();
    	if(name==StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa08688f6), (char) (XorKeyProviderB.getKey() ^ 0xa0868835), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d))){
    		// Whatever searchRoutes does with args, this branch hands nothing back and returns
    		// null to the caller, the same value as an unmatched name, after its own log entry.
    		KonyMapUtils.searchRoutes(args);
    		KonyApplication.getKonyLoggerInstance().log(1,
    						StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23271), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)),
							StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2325d), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)) + methodName);
    		return null;
		}else if(name==StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b11), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7))){
    		// The check runs on the object returned by getMapType, not on KonyMapUtils itself, and
    		// its answer is wrapped as element 0 of a new one-element array.
    		final Object[] result = new Object[]{KonyMapUtils.getMapType().containsLocation(args)};
    		KonyApplication.getKonyLoggerInstance().log(1,
    						StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f4), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)),
    						StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b62), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)) + methodName);
    		return result;
    	}else if(name==StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b19), (char) (0xa08688f6 ^ XorKeyProviderB.getKey()), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f))){
    		// decode is called directly on KonyMapUtils with the raw args, and its result becomes
    		// the only element of the returned array.
    		final Object[] result = new Object[]{KonyMapUtils.decode(args)};
    		KonyApplication.getKonyLoggerInstance().log(1,
    						StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b8e), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)),
    						StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232f5), (char) (XorKeyProviderB.getKey() ^ 0xa086883c)) + methodName);
    		return result;
		}else if(name==StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa08688ff), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e))){
    		// Like the containment branch, this goes through getMapType, so the distance comes
    		// from the current map type's implementation.
    		final Object[] result = new Object[]{KonyMapUtils.getMapType().distanceBetween(args)};
    		KonyApplication.getKonyLoggerInstance().log(1,
    						StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bff), (char) (XorKeyProviderD.getKey() ^ 0xb718d417), (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)),
    						StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d7), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)) + methodName);
    		return result;
    	}
    	else return null;
	}
    
    /**
     * The name space just enables binding this library to a table in Javascript.
     * 
     * @see com.solvavo.libintf.JSLibrary#getNameSpace()
     */
    @Override
    public String getNameSpace() {
        // The name is decoded again on every call instead of being kept in a field.
        return StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23249), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21));
    }
    
    static {
        // Lookup of an empty class name; any failure is ignored.
        try {
                Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) { }
        // Assigned after the class lookup above, so that lookup always runs first when the class
        // loads.
        TAG=StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b19), (char) (XorKeyProviderC.getKey() ^ 0x3fb23206), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3));
        DECODED_NAME=StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d44d), (char) (XorKeyProviderC.getKey() ^ 0x3fb2321a), (char) (XorKeyProviderD.getKey() ^ 0xb718d4af));
        DECODED_LABEL=StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b71), (char) (XorKeyProviderA.getKey() ^ 0xaad33b14), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6));
        DECODED_TITLE=StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bad), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5));
        DECODED_TEXT=StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23258), (char) (XorKeyProviderB.getKey() ^ 0xa0868872), (char) (XorKeyProviderB.getKey() ^ 0xa086883e));
        // The flag is public and not final, so it is false when the class loads and other code may
        // set it later.
        respectPinningForMapSearchRoutes = false;
    }
}
