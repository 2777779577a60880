/*
 * Exposes DOMParser to the script engine: createInstance builds a parser bound to the given native
 * pointer, and execute dispatches a call by method name. The argument array holds the parser
 * instance in slot 0, the XML text in slot 1 and the MIME type in slot 2; null or Lua nil in the
 * text slots becomes Java null. getMethods publishes a single method name, and getNameSpace
 * returns null.
 */
package com.solvavo.api.net;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class DOMParserLibrary extends JSLibrary {
    private static final String stringFieldOne;
    private static final String stringFieldTwo;
    
    /**
     * Names published to the engine through getMethods; it holds exactly one entry.
     */
    public static final String[] methods;

    public static int constThirtyNine() {
        return 0x27;
    }

    public static int constOne() {
        return 1;
    }

    public static int constTwo() {
        return 2;
    }

    public static int constZero() {
        return 0;
    }

    static {
        try {
            Class.forName("");
        }
        catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        stringFieldOne = StringDecoder.decodeFirst("", (char) (XorKeyProviderD.key() ^ 0xB718D437), (char) (XorKeyProviderB.key() ^ 0xA08688E5), (char) (XorKeyProviderB.key() ^ 0xA086883A));
        stringFieldTwo = StringDecoder.decodeFirst("", (char) (XorKeyProviderB.key() ^ 0xA0868896), (char) (XorKeyProviderD.key() ^ 0xB718D4CE), (char) (XorKeyProviderA.key() ^ 0xAAD33B2D));
        
        methods = new String[] {StringDecoder.decodeFirst("", (char) (XorKeyProviderA.key() ^ 0xAAD33BA8), (char) (XorKeyProviderB.key() ^ 0xA08688E3), (char) (XorKeyProviderD.key() ^ 0xB718D4AB))};
    }

    public DOMParserLibrary() {
        
    }

    @Override
    public Object createInstance(Object[] arguments, long pointer) {
        return new DOMParser(pointer);
    }

    @Override
    public Object[] execute(String s, Object[] arguments) {
        // Interning lets the identity comparison below match a name with equal text, as long as
        // the string it is compared with is interned too.
        String methodName = s.intern();
        if(methodName == StringDecoder.decodeFirst("", (char) (XorKeyProviderC.key() ^ 0x3FB23231), (char) (XorKeyProviderA.key() ^ 0xAAD33BAC), (char) (XorKeyProviderC.key() ^ 0x3FB232B5))) {
            Object[] results = null;
            // Without a parser instance in slot 0, the call returns null rather than an array, and
            // no parse is attempted.
            if(arguments[0] == null || arguments[0] == LuaNil.nil) {
                return results;
            }
            
            // Offset of the parser slot; the two text arguments follow at offsets 1 and 2. Both
            // are read unconditionally, so an array shorter than three throws
            // ArrayIndexOutOfBoundsException.
            int container = 0x0;

            String xmlString = null;
            final Object xmlStringVal = arguments[container+1];
            if (xmlStringVal != null && xmlStringVal != LuaNil.nil) {
                // A non-nil value that is not a String fails this cast with ClassCastException.
                xmlString = (String) xmlStringVal;
            }

            String mimeType = null;
            final Object mimeTypeVal = arguments[container+2];
            if (mimeTypeVal != null && mimeTypeVal != LuaNil.nil) {
                mimeType = (String) mimeTypeVal;
            }
            
            // Empty text gives a null document, which is still returned inside a one-element
            // array; parse failures propagate as LuaError.
            DOMDocument document = ((DOMParser)arguments[0]).parseFromString(xmlString, mimeType);
            results = new Object[1];
            results[0] = document;
            return results;
        }
        // Any method name other than the one handled above returns null.
        return null;
    }

    @Override
    public String[] getMethods() {
        return DOMParserLibrary.methods;
    }

    @Override
    public String getNameSpace() {
        return null;
    }
}
