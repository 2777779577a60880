/*
 * Forwards named operations to one shared LocalStorageLib. Each execute call first runs a static
 * zero-argument method found by reflection, creates the shared LocalStorageLib on first use, and
 * then matches the message against six strings. On a match it logs through the Kony logger and
 * passes the arguments to LocalStorageLib under a second string. All these strings are rebuilt at
 * run time by StringDecoder from characters formed by XOR-ing key provider values with constants.
 * Any throwable leaves execute unwrapped through _sneaky_throw.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.html5.LocalStorageLib;
import com.solvavo.libintf.JSLibrary;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSLocalStorageLib extends JSLibrary {
    /**
     * One instance is shared by every JSLocalStorageLib. It is created lazily in execute and is
     * never reset in this class.
     */
    public static LocalStorageLib mLocalStorageLib;
    /**
     * Assigned exactly once, in the static initializer, from a decoded two-character pair.
     */
    private static final String decryptedValue;

    public static int getFortyFour() {
        return 44; 
    } 
    public static int getTwo() {
        return 2; 
    } 
    public static int getZero() {
        return 0; 
    } 

    public static int getOne() {
        return 1; 
    }

    @Override
    public Object[] execute(String message, Object[] objects) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            // The class name is rebuilt from three computed characters on every call, so the
            // lookup is repeated each time.
            Class<?> loadedClass = Class.forName(StringDecoder.decodeTriple("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b47), (char) (XorKeyProviderA.getKey() ^ 0xaad33b70), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)));
            // With no parameter types given, getMethod finds only a public method that takes no
            // arguments, inherited ones included.
            Method method = loadedClass.getMethod(StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d415), (char) (XorKeyProviderB.getKey() ^ 0xa0868898), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
            // Stays null unless one of the three branches that store a result runs.
            Object[] ret = null;
            try {
                // The null receiver means the method must be static. It runs before any dispatch,
                // so if it fails, the whole call aborts.
                method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the outer catch rethrows the method's own
                // exception rather than InvocationTargetException.
                throw (e.getCause());
            }
            // Lazy creation on the first execute call. Later calls reuse the same instance.
            if (mLocalStorageLib == null) {
                mLocalStorageLib = new LocalStorageLib();
            }
            // opaque filler computation, result unused
            int filler = (getFortyFour() + getOne()) * getFortyFour() % getTwo();
            getZero();
            // The == test compares references. Interning gives the canonical instance of message,
            // so a branch matches only if the decoded string is that very instance. Branches are
            // tried in order and the first match wins. An unmatched message logs nothing and
            // returns null.
            if (message.intern() == StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b48), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa08688fd), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)), "" + StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa0868899), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)));
                // The delegate's result becomes this call's return value.
                ret = mLocalStorageLib.execute(StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d1), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), objects);
                int filler2 = (getFortyFour() + getOne()) * getFortyFour() % getTwo();
                getZero();
            } else if (message.intern() == StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b70), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (XorKeyProviderB.getKey() ^ 0xa0868882), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ed), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)), "" + StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa0868853), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)));
                ret = mLocalStorageLib.execute(StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b87), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)), objects);
            } else if (message.intern() == StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d47d), (char) (XorKeyProviderA.getKey() ^ 0xaad33b9d), (char) (XorKeyProviderA.getKey() ^ 0xaad33b28))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4a6), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)), "" + StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b17), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
                // The delegate's result is discarded here, so this branch and the next two always
                // return null.
                mLocalStorageLib.execute(StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23216), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), objects);
            } else if (message.intern() == StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d43f), (char) (XorKeyProviderB.getKey() ^ 0xa0868896), (char) (XorKeyProviderB.getKey() ^ 0xa0868839))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4c3), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)), "" + StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d469), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21)));
                mLocalStorageLib.execute(StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d436), (char) (XorKeyProviderA.getKey() ^ 0xaad33bd2), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)), objects);
            } else if (message.intern() == StringDecoder.decodeTriple("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2329b), (char) (XorKeyProviderA.getKey() ^ 0xaad33b1f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d482), (char) (XorKeyProviderC.getKey() ^ 0x3fb23251), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)), "" + StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa08688dd), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)));
                mLocalStorageLib.execute(StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa0868883), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)), objects);
            } else if (message.intern() == StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2322e), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29))) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae), (char) (XorKeyProviderC.getKey() ^ 0x3fb2328c), (char) (XorKeyProviderB.getKey() ^ 0xa086883c)), "" + StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d411), (char) (XorKeyProviderC.getKey() ^ 0x3fb23260), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
                // Like the first two branches, this one returns what the delegate produced.
                ret = mLocalStorageLib.execute(StringDecoder.decodeTriple("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bfd), (char) (XorKeyProviderB.getKey() ^ 0xa0868880), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)), objects);
            }
            // Null for unmatched messages and for the three branches that discard results.
            return ret;
        } catch (Throwable throwable) {
            // The throw keyword only satisfies the compiler. _sneaky_throw itself throws, so it
            // never returns a value.
            throw _sneaky_throw(throwable);
        }
    }

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        int firstKey = XorKeyProviderC.getKey() ^ 0x3fb232cd;
        int fortyFour = getFortyFour();
        // opaque filler computation, result unused
        int filler = fortyFour * (getOne() + fortyFour) % getTwo();
        // Runs once, when the class is initialised, before any static use of decryptedValue.
        decryptedValue = StringDecoder.decodePair("", (char) firstKey, (char) (XorKeyProviderA.getKey() ^ 0xaad33b29));
    }

    @Override
    public String getNameSpace() {
        char firstKey = (char) (XorKeyProviderB.getKey() ^ 0xa08688df);
        int fortyFour = getFortyFour();
        // opaque filler computation, result unused
        int filler = fortyFour * (getOne() + fortyFour) % getTwo();
        // The namespace string is rebuilt on each call from two computed characters, not cached.
        return StringDecoder.decodePair("", firstKey, (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d));
    }

    /**
     * The cast to T is erased at run time, so the original throwable, checked ones included, is
     * thrown unchanged and unwrapped. The RuntimeException return type only lets callers write
     * throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException _sneaky_throw(Throwable t) throws T {
        throw (T) t;
    }
}
