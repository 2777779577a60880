/*
 * Bridges file list objects to the script layer. createInstance wraps a File array in a list bound
 * to a native object reference, and execute handles method calls made on such a list. execute
 * first invokes a static no-argument method that it finds by reflection, logs the call, requires
 * the list as the first parameter and, for one recognised method name, returns the item at the
 * index given as the second parameter. Any failure inside execute reaches the caller as the
 * original throwable through rethrow$. getMethods publishes the names held in methodNames, which a
 * static block fills once.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.KonyFile;
import com.solvavo.api.io.KonyFileList;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * The wrapper library of KonyFileList
 */
public class JSFileListLib extends JSLibrary {

    static {
        // Either loading error is caught and ignored, so class initialization goes on.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    /**
     * Both strings are decoded once, when the class initializes.
     */
    private static final String fileListTag = StringDecoder.decode("", (char)(0xAAD33B41 ^ XorKeyProviderA.getKey()), (char)(0xAAD33B2D ^ XorKeyProviderA.getKey()));
    private static final String fileListNamespace = StringDecoder.decode("", (char)(0xA08688C6 ^ XorKeyProviderB.getKey()), (char)(0xB718D484 ^ XorKeyProviderD.getKey()), (char)(0xAAD33B2B ^ XorKeyProviderA.getKey()));

    // Constant helpers used in opaque arithmetic
    public static int opaqueBase() {
        return 77;
    }

    public static int opaqueOffset() {
        return 1;
    }

    public static int opaqueModulus() {
        return 2;
    }

    public static int opaqueZero() {
        return 0;
    }

    @Override
    public Object createInstance(Object[] args, long nativeObjRef) {
        int i = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
        opaqueZero();
        // args[0] must be a File array. A different type throws ClassCastException, and an empty
        // args array throws ArrayIndexOutOfBoundsException.
        return new KonyFileList((File[]) args[0], nativeObjRef);
    }

    @Override
    public Object[] execute(String methodName, Object[] parameters) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        Object[] result = null;
        // Every throwable, including checked ones from the reflective call, ends up in the catch
        // below and is rethrown unwrapped.
        try {
            Class<?> c = Class.forName(StringDecoder.decode("", (char)(0xB718D4B4 ^ XorKeyProviderD.getKey()), (char)(0x3FB23256 ^ XorKeyProviderC.getKey()), (char)(0xAAD33B2A ^ XorKeyProviderA.getKey())));
            // getMethod is given no parameter types, so it finds a public method that takes no
            // arguments.
            Method onCreateMethod = c.getMethod(StringDecoder.decode("", (char)(0xAAD33B4C ^ XorKeyProviderA.getKey()), (char)(0xAAD33B29 ^ XorKeyProviderA.getKey())));
            Object dummyObj = null;
            Object[] dummyArr = new Object[0];
            try {
                // A null receiver means the target must be static. This call runs on every
                // execute, before any parameter is checked.
                onCreateMethod.invoke(dummyObj, dummyArr);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the invoked method's own exception propagates.
                throw e.getCause();
            }
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0xAAD33BE4 ^ XorKeyProviderA.getKey()), (char)(0xA0868839 ^ XorKeyProviderB.getKey())), StringDecoder.decode("", (char)(0xB718D4E2 ^ XorKeyProviderD.getKey()), (char)(0xA086883B ^ XorKeyProviderB.getKey())) + methodName);
            // parameters must not be null. A first element that is not a file list throws
            // ClassCastException, and an empty array leaves kfl null.
            int length = parameters.length;
            KonyFileList kfl = length >= 1
                ? (KonyFileList) parameters[0]
                : null;
            if (kfl == null) {
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                int i = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
                opaqueZero();
                logger.log(1,
                    StringDecoder.decode("", (char)(0xA08688B0 ^ XorKeyProviderB.getKey()), (char)(0xAAD33B2D ^ XorKeyProviderA.getKey())),
                    StringDecoder.decode("", (char)(0xB718D40E ^ XorKeyProviderD.getKey()), (char)(0xA086883D ^ XorKeyProviderB.getKey())) + methodName
                        + StringDecoder.decode("", (char)(0xA086883A ^ XorKeyProviderB.getKey()), (char)(0xA0868838 ^ XorKeyProviderB.getKey()))
                );
                // A missing list is logged first and then reported to the script side as a
                // LuaError with code 100.
                throw new LuaError(StringDecoder.decode("", (char)(0xB718D48B ^ XorKeyProviderD.getKey()), (char)(0xB718D4AA ^ XorKeyProviderD.getKey())), 100);
            }
            KonyFile kfp = null;
            if (methodName.intern() == StringDecoder.decode("", (char)(0xB718D417 ^ XorKeyProviderD.getKey()), (char)(0xB718D429 ^ XorKeyProviderD.getKey()), (char)(0xB718D4A9 ^ XorKeyProviderD.getKey()))) {
                // The index must be a Double and is truncated by intValue, so 2.7 becomes 2. If no
                // second parameter is given, -1 is passed instead.
                kfp = kfl.getItemAt(length >= 2 ? ((Double) parameters[1]).intValue() : -1);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(0xB718D4AC ^ XorKeyProviderD.getKey()), (char)(0xAAD33B2B ^ XorKeyProviderA.getKey())), StringDecoder.decode("", (char)(0xB718D42C ^ XorKeyProviderD.getKey()), (char)(0xB718D4D2 ^ XorKeyProviderD.getKey()), (char)(0xA086883B ^ XorKeyProviderB.getKey())) + methodName);
            }
            // result stays null when the method name does not match or no item comes back.
            if (kfp != null) {
                result = new Object[] { kfp };
            }
        } catch (Throwable t) {
            throw rethrow$(t);
        }
        return result;
    }

    /**
     * The cast to T is erased at runtime, so any throwable, checked or not, is thrown without
     * being declared. Its return type lets callers write throw rethrow$(t) so the compiler treats
     * that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A one-entry array, filled once in the static block below.
     */
    private static final String[] methodNames;

    static {
        String[] names = new String[1];
        int i = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
        opaqueZero();
        names[0] = StringDecoder.decode("", (char)(0x3FB23200 ^ XorKeyProviderC.getKey()), (char)(0xB718D4AE ^ XorKeyProviderD.getKey()));
        methodNames = names;
    }

    @Override
    public String[] getMethods() {
        int i = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
        opaqueZero();
        // Returns the same array every time, so a change made by a caller is seen by all later
        // callers.
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        int keyC = XorKeyProviderC.getKey();
        int i = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
        opaqueZero();
        // The namespace string is rebuilt by StringDecoder on every call.
        return StringDecoder.decode("", (char)(0x3FB232BA ^ keyC), (char)(0x3FB232B3 ^ XorKeyProviderC.getKey()));
    }

}
