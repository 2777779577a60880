/*
 * Exposes ImageFilter objects to the scripting layer as a JSLibrary: createInstance builds a
 * filter from a handle key, and execute dispatches a method name to a filter. The filter travels
 * as the first argument of each execute call, so a script needs an instance before calling any of
 * its methods. Method names, the namespace and log texts are built at run time by
 * StringDecoder.decode from characters derived from key provider values. The methods array is
 * filled once, when the class loads.
 */
package com.solvavo.api.filters;

import app.bridge.ImageFilter;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.imageprocessing.Image;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSFilterLib extends JSLibrary {

    private static final String DECODED_NAME;
    private static final String DECODED_KEY;
    private static final String DECODED_TAG;
    private static final String DECODED_LABEL;
    /**
     * Filled once in the static block; getMethods hands out this same array, so a caller that
     * writes into it changes what later callers see.
     */
    private static final String[] methods;

    static {
        // A failed lookup is swallowed, so the static initializer still goes on to build the
        // constants below.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
        }

        DECODED_NAME = StringDecoder.decode("", ((char) (XorKeyProviderA.getKey() ^ 0xaad33bc8)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
        DECODED_KEY = StringDecoder.decode("", ((char) (XorKeyProviderB.getKey() ^ 0xa0868899)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
        DECODED_TAG = StringDecoder.decode("", ((char) (XorKeyProviderC.getKey() ^ 0x3fb23255)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868893)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
        DECODED_LABEL = StringDecoder.decode("", ((char) (XorKeyProviderA.getKey() ^ 0xaad33bba)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)));
        methods = new String[]{StringDecoder.decode("", ((char) (XorKeyProviderA.getKey() ^ 0xaad33b6a)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4a3)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b2d))), StringDecoder.decode("", ((char) (0xaad33bba ^ XorKeyProviderA.getKey())), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b2e))), StringDecoder.decode("", ((char) (XorKeyProviderB.getKey() ^ 0xa08688aa)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4a2)))};
    }

    @Override
    public Object createInstance(Object[] args, long key) {
        // The args are ignored; only the handle key reaches the new ImageFilter.
        return new ImageFilter(key);
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {

        // Stays null unless the image branch finds an image, so the apply branch, the clear branch
        // and any unmatched name return null.
        Object[] outValue = null;
        // Each call logs at level 1 with the method name appended, before any argument check.
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", ((char) (XorKeyProviderB.getKey() ^ 0xa0868880)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b7))), StringDecoder.decode("", ((char) (XorKeyProviderA.getKey() ^ 0xaad33b26)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4ae))) + methodName);

        ImageFilter fil = null;

        // The target filter comes from args[0]; a value there that is not an ImageFilter throws
        // ClassCastException, while null or empty args leave fil null.
        if ((args != null) && (args.length != 0)) {
            fil = (ImageFilter) args[0];
        }

        // With no target, the method name is logged and null is returned without touching any
        // filter.
        if (fil == null) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d4c4)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b3))), StringDecoder.decode("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d418)), ((char) (XorKeyProviderB.getKey() ^ 0xa086883f))) + methodName + StringDecoder.decode("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d494)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868841)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4aa))));
            return null;
        }

        // Method names are compared by reference, so the name is interned first
        String internedName = methodName.intern();

        if (internedName == StringDecoder.decode("", ((char) (XorKeyProviderA.getKey() ^ 0xaad33bb3)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d484)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)))) {
            // Needs at least two args with a LuaTable second, whose backing map goes straight to
            // the filter; otherwise a cast or index exception escapes.
            fil.applyFilter(((LuaTable) args[1]).map);
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d4c4)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4df)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868838))), StringDecoder.decode("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d48b)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4a8))) + methodName);
        } else if (internedName == StringDecoder.decode("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d445)), ((char) (XorKeyProviderB.getKey() ^ 0xa086883a)))) {
            Image img = fil.getImage();
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", ((char) (XorKeyProviderA.getKey() ^ 0xaad33b02)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868844)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868839))), StringDecoder.decode("", ((char) (XorKeyProviderB.getKey() ^ 0xa0868822)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b4))) + methodName);
            // A null image gives a null result rather than an array holding null.
            if (img != null) {
                outValue = new Object[]{img};
            }
        } else if (internedName == StringDecoder.decode("", ((char) (XorKeyProviderC.getKey() ^ 0x3fb2322b)), ((char) (XorKeyProviderB.getKey() ^ 0xa08688ae)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)))) {
            fil.clear();
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", ((char) (XorKeyProviderB.getKey() ^ 0xa086882b)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b5))), StringDecoder.decode("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d4c5)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4af))) + methodName);
        }
        // A name that matches no branch reaches here with only the entry log written.
        return outValue;
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public String getNameSpace() {
        // Built again on each call, so each call returns a new String.
        return StringDecoder.decode("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d4bb)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868839)));
    }

}
