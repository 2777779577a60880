/*
 * Exposes two payment operations to script code running on the VM. execute logs the requested
 * name, interns it and dispatches by reference comparison to canWeMakePayment or fetchPaymentData,
 * returning null in every case. canWeMakePayment checks for a callback and an optional request
 * table, then hands them to a newly constructed payments manager. fetchPaymentData needs an
 * activity context and at least two arguments, then forwards them, without type checks, to the
 * shared manager instance. Argument errors are logged and then thrown to the caller as LuaError
 * with code 100 or 101.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSPaymentsLib extends JSLibrary {
    // Loads a class by name before the fields are decoded; a missing class is ignored.
    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Holds two entries, each built by StringDecoder from the key providers during class
     * initialisation, so loading this class requires every provider used here to load.
     */
    public static final String[] methods = new String[]{ StringDecoder.decodeThree("", (char) (XorKeyProviderA.key() ^ 0xaad33ba3), (char) (XorKeyProviderB.key() ^ 0xa0868899), (char) (XorKeyProviderC.key() ^ 0x3fb232b1)), StringDecoder.decodeTwo("", (char) (0xaad33b20 ^ XorKeyProviderA.key()), (char) (XorKeyProviderB.key() ^ 0xa0868838))};

    private static final String nameKeyOne = StringDecoder.decodeTwo("", (char) (XorKeyProviderC.key() ^ 0x3fb2323e), (char) (XorKeyProviderC.key() ^ 0x3fb232b4));
    private static final String nameKeyTwo = StringDecoder.decodeTwo("", (char) (XorKeyProviderB.key() ^ 0xa0868863), (char) (XorKeyProviderA.key() ^ 0xaad33b20));
    private static final String nameKeyThree  = StringDecoder.decodeTwo("", (char) (XorKeyProviderA.key() ^ 0xaad33be3), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)) ;

    /**
     * <p>
     * This method used for getting the payment data through the payments manager.
     * <p/>
     * Needs at least two arguments; a third one is passed on when present.
     * <p/>
     */
    private void fetchPaymentData(Object[] args) {
        // The context is checked before the arguments, so with no activity context even a call
        // with missing arguments only logs and returns, instead of throwing.
        if (KonyMain.getActivityContext() == null) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char) (XorKeyProviderD.key() ^ 0xb718d49d), (char) (XorKeyProviderC.key() ^ 0x3fb232ba)), StringDecoder.decodeThree("", (char) (XorKeyProviderC.key() ^ 0x3fb23249), (char) (XorKeyProviderC.key() ^ 0x3fb232b8), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)));
            return;
        }
        Object tempRequestData = null;
        Object errorCallback = null;
        Object obContext = null;
        // Two arguments are the minimum. A third is optional and leaves obContext null when
        // absent; for example {request, callback} forwards (request, callback, null).
        if (args != null && args.length >= 2) {
            if (args.length > 0) {
                tempRequestData = args[0];
            }
            if (args.length > 1) {
                errorCallback = args[1];
            }
            if (args.length > 2) {
                obContext = args[2];
            }
        } else {
            // A null array or one with fewer than two entries is logged, then rejected with error
            // code 100.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char) (XorKeyProviderB.key() ^ 0xa08688d3), (char) (XorKeyProviderA.key() ^ 0xaad33b34), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)), StringDecoder.decodeThree("", (char) (XorKeyProviderB.key() ^ 0xa08688b7), (char) (XorKeyProviderA.key() ^ 0xaad33beb), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)));
            throw new LuaError(100, StringDecoder.decodeTwo("", (char) (XorKeyProviderC.key() ^ 0x3fb2327e), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)), StringDecoder.decodeTwo("", (char) (XorKeyProviderC.key() ^ 0x3fb2329a), (char) (XorKeyProviderA.key() ^ 0xaad33b21)));
        }
        // Arguments are passed as plain Objects with no type checks, and this path uses
        // getInstance while canWeMakePayment constructs a new manager.
        KonyPaymentsManager.getInstance().getPaymentData(tempRequestData, errorCallback, obContext);
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char) (XorKeyProviderC.key() ^ 0x3fb23231), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)), StringDecoder.decodeThree("", (char) (XorKeyProviderD.key() ^ 0xb718d49a), (char) (XorKeyProviderB.key() ^ 0xa08688bb), (char) (XorKeyProviderB.key() ^ 0xa086883b)));
    }

    /**
     * <p>
     * This method used for check whether can make payment or not
     * </p>
     *
     * @param args
     *            - a callback function, optionally followed by a request table
     */
    public void canWeMakePayment(Object args[]) {
        // A null or empty array is rejected with code 100. This check must come first, because the
        // index read below assumes at least one element.
        if (args == null || args.length < 1) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char) (XorKeyProviderC.key() ^ 0x3fb232e3), (char) (0xb718d4a8 ^ XorKeyProviderD.key())), StringDecoder.decodeTwo("", (char) (XorKeyProviderC.key() ^ 0x3fb2327b), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)));
            throw new LuaError(100, StringDecoder.decodeThree("", (char) (XorKeyProviderD.key() ^ 0xb718d47b), (char) (XorKeyProviderA.key() ^ 0xaad33b9c), (char) (XorKeyProviderB.key() ^ 0xa086883c)), StringDecoder.decodeTwo("", (char) (XorKeyProviderC.key() ^ 0x3fb2329e), (char) (XorKeyProviderD.key() ^ 0xb718d4a2)));
        }
        // A first argument that is not a Function gets the separate code 101, so callers can tell
        // a wrong type apart from a missing argument.
        if (!(args.length > 0 && args[0] instanceof Function)) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char) (XorKeyProviderD.key() ^ 0xb718d449), (char) (XorKeyProviderA.key() ^ 0xaad33b20)), StringDecoder.decodeTwo("", (char) (XorKeyProviderD.key() ^ 0xb718d423), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)));
            throw new LuaError(101, StringDecoder.decodeTwo("", (char) (XorKeyProviderD.key() ^ 0xb718d4c2), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)), StringDecoder.decodeTwo("", (char) (XorKeyProviderA.key() ^ 0xaad33b79), (char) (0xb718d4a8 ^ XorKeyProviderD.key())));
        } else {
            Function successCallback = (Function) args[0];
            LuaTable requestData = null;
            // A second argument that is not a LuaTable is dropped without error; for example
            // {callback, "x"} sends requestData as null.
            if (args.length > 1) {
                if (args[1] instanceof LuaTable) {
                    requestData = (LuaTable) args[1];
                }
            }
            // Each call builds its own manager instead of reusing the shared instance.
            new KonyPaymentsManager().canWeMakePayment(successCallback, requestData);
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char) (XorKeyProviderA.key() ^ 0xaad33b88), (char) (XorKeyProviderB.key() ^ 0xa0868838)), StringDecoder.decodeThree("", (char) (XorKeyProviderA.key() ^ 0xaad33b56), (char) (XorKeyProviderC.key() ^ 0x3fb23203), (char) (XorKeyProviderA.key() ^ 0xaad33b2e)));
        }
    }

    /**
     * methodName must be non-null, because intern on the next line would throw on null.
     */
    @Override
    public Object[] execute(String methodName, Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char) (XorKeyProviderA.key() ^ 0xaad33bf6), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)), StringDecoder.decodeThree("", (char) (XorKeyProviderD.key() ^ 0xb718d43a), (char) (XorKeyProviderA.key() ^ 0xaad33b7a), (char) (XorKeyProviderB.key() ^ 0xa0868839)) + methodName);
        // Interning lets the branches compare by reference with ==. A branch matches only when the
        // decoded name is that same interned instance.
        methodName = methodName.intern();
        if (methodName == StringDecoder.decodeTwo("", (char) (XorKeyProviderD.key() ^ 0xb718d4c8), (char) (XorKeyProviderB.key() ^ 0xa086883f))) {
            canWeMakePayment(args);
        } else if (methodName == StringDecoder.decodeThree("", (char) (XorKeyProviderA.key() ^ 0xaad33b2a), (char) (XorKeyProviderC.key() ^ 0x3fb23255), (char) (XorKeyProviderD.key() ^ 0xb718d4ae))) {
            fetchPaymentData(args);
        }
        // Unknown names fall through without error, and matched calls also return null, so results
        // can reach scripts only through the callbacks that were passed on.
        return null;
    }

    /**
     * The namespace string is rebuilt by StringDecoder on each call, not cached.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder.decodeTwo("", (char) (XorKeyProviderD.key() ^ 0xb718d433), (char) (XorKeyProviderA.key() ^ 0xaad33b2b));
    }
}
