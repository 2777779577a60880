/*
 * Runs a VM Function, passing the items of a LuaTable's list as its arguments, either on the main
 * thread or on the current thread handler's thread. runOnMainThread always wraps the call in a
 * Runnable and hands it to KonyMain. runOnWorkerThread runs the call inline when already on the
 * handler's thread, and otherwise posts it there. Exceptions thrown by execute are caught and
 * logged at level 2 with their stack trace rather than propagated. The static guard fields are
 * shared by both methods and the static initializer, and are changed only by the modulus checks.
 */
package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonyVMFunctionExecutor {
    public static int guardValueA;
    public static int guardOffset = 1;
    public static int guardValueB;
    public static int guardDivisor = 2;
    /**
     * Assigned exactly once, in the static initializer, from three key characters.
     */
    private static final String decodedTag;
    
    /**
     * Returns at once without waiting for the function, which runs later on the main thread.
     */
    public static void runOnMainThread(final Function function, final Object data) {
        final Runnable runnable = new Runnable() {
            public static int guardOffset = 1;
            public static int guardValueC = 93;
            public static int guardModulus = 2;
            
            @Override
            public void run() {
                try {
                    Object[] array;
                    // Only a LuaTable's list is unpacked; any other data, for example a String, is
                    // dropped and execute receives null.
                    if (data != null && data instanceof LuaTable) {
                        array = ((LuaTable)data).list.toArray();
                    }
                    else {
                        array = null;
                    }
                    function.execute(array);
                }
                catch (Exception ex) {
                    final KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                    final char keyA = (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B84);
                    final char keyD = (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4AD);
                    final String message = StringDecoder.decodeTwoKeys("", keyA, keyD);
                    // The exception is logged and swallowed here because it is raised later on the
                    // main thread, where the caller cannot catch it.
                    logger.log(2, message, Log.getStackTraceString(ex));
                    // Obfuscation guard arithmetic
                    final int value = guardValueC;
                    // With guardValueC 93 and guardOffset 1, 93 * 94 = 8742 and 8742 % 2 = 0, so
                    // the fields are not reassigned while they keep these values.
                    if (value * (guardOffset + value) % guardModulus != 0) {
                        guardValueC = 11;
                        guardOffset = getGuardSeedC();
                    }
                }
            }
            
            public static int getGuardSeedC() {
                return 89;
            }
        };
        // Obfuscation guard arithmetic
        final int value = KonyVMFunctionExecutor.guardValueA;
        // After static initialization guardValueA is 77 and guardValueB is 0, so (1 + 77) * 77 =
        // 6006 and 6006 % 2 = 0 matches, and the fields are left unchanged.
        if ((KonyVMFunctionExecutor.guardOffset + value) * value % getGuardModulus() != KonyVMFunctionExecutor.guardValueB) {
            KonyVMFunctionExecutor.guardValueA = getGuardValueA();
            KonyVMFunctionExecutor.guardValueB = getGuardValueA();
        }
        KonyMain.runOnMainThread(runnable);
    }
    
    public static void runOnWorkerThread(final Function function, final Object data) {
        // Decides between running inline and posting by comparing the calling thread with the
        // thread of the current handler.
        if (Thread.currentThread() == KonyMain.getCurrentThreadHandler().getThread()) {
            // Runs synchronously, so the function has finished before this method returns.
            try {
                Object[] array;
                if (data != null && data instanceof LuaTable) {
                    array = ((LuaTable)data).list.toArray();
                }
                else {
                    array = null;
                }
                function.execute(array);
            }
            catch (Exception ex) {
                final KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                final String message = StringDecoder.decodeTwoKeys("",
                        (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4FA),
                        (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B29));
                // Obfuscation guard arithmetic
                final int value = getGuardValueA();
                // 82 * (1 + 82) = 6806 and 6806 % 2 = 0, so with the default offset and divisor
                // the fields are not reassigned.
                if (value * (KonyVMFunctionExecutor.guardOffset + value) % KonyVMFunctionExecutor.guardDivisor != 0) {
                    KonyVMFunctionExecutor.guardValueA = getGuardValueA();
                    KonyVMFunctionExecutor.guardValueB = getGuardValueA();
                }
                logger.log(2, message, Log.getStackTraceString(ex));
            }
        }
        else {
            // From any other thread, the call is queued on the handler and runs asynchronously on
            // its thread.
            KonyMain.getCurrentThreadHandler().post(new Runnable() {
                public static int guardModulus = 2;
                public static int guardValue = 78;
                public static int guardOffset = 1;
                
                @Override
                public void run() {
                    // Obfuscation guard arithmetic
                    final int value = guardValue;
                    // (1 + 78) * 78 = 6162 and 6162 % 2 = 0, which equals getGuardRemainder's 0,
                    // so the branch is skipped with the starting values.
                    if ((guardOffset + value) * value % guardModulus != getGuardRemainder()) {
                        guardValue = 73;
                        guardOffset = 83;
                    }
                    try {
                        Object[] array;
                        if (data != null && data instanceof LuaTable) {
                            array = ((LuaTable)data).list.toArray();
                        }
                        else {
                            array = null;
                        }
                        function.execute(array);
                    }
                    catch (Exception ex) {
                        final KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                        final char keyB = (char)(XorKeyProviderB.getKeyB() ^ 0xA0868843);
                        logger.log(2,
                                StringDecoder.decode("", keyB,
                                        (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33BE8),
                                        (char)(XorKeyProviderC.getKeyC() ^ 0x3FB232B3)),
                                Log.getStackTraceString(ex));
                    }
                }
                
                public static int getGuardRemainder() {
                    return 0;
                }
            });
        }
    }
    
    public static int getGuardValueA() {
        return 82;
    }
    
    public static int getGuardModulus() {
        return 2;
    }
    
    static {
        // Set before any method can run, so the first check in runOnMainThread reads 77.
        KonyVMFunctionExecutor.guardValueA = 77;
        try {
            // A failed lookup is caught and ignored, so class initialization continues either way.
            Class.forName("");
        }
        catch (NoClassDefFoundError | ClassNotFoundException ex) {
            // the lookup result is ignored
        }
        final char keyD = (char)(XorKeyProviderD.getKeyD() ^ 0xB718D46A);
        final char keyB = (char)(XorKeyProviderB.getKeyB() ^ 0xA086887C);
        // decodedTag is final, so this is its only assignment, and it happens before any static
        // method is used.
        decodedTag = StringDecoder.decode("", keyD, keyB, (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B29));
        // Obfuscation guard arithmetic
        final int value = getGuardValueA();
        if (value * (KonyVMFunctionExecutor.guardOffset + value) % KonyVMFunctionExecutor.guardDivisor != 0) {
            KonyVMFunctionExecutor.guardValueA = getGuardValueA();
            KonyVMFunctionExecutor.guardValueB = getGuardValueA();
        }
    }
}
