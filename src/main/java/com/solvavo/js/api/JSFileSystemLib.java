/*
 * Maps a function name and an argument array onto calls to KonyFileSystem. Each execute call first
 * invokes a static no-argument method found by reflection, then logs the requested name. It then
 * compares the interned name with strings decoded at run time and forwards the call to the
 * matching KonyFileSystem accessor, wrapping a non-null result in a one-element array. Every
 * literal the class uses is built by StringDecoder from characters made by XORing a provider's
 * nextKey value with a constant, including log tags, messages, function names and the namespace.
 * The static initializer fills the blank final String fields the same way when the class loads,
 * and any throwable leaves execute unwrapped through sneakyThrow.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Implements JSLibrary's execute and getNameSpace and holds no instance state, so its behaviour
 * depends only on static members and on KonyFileSystem.
 */
public class JSFileSystemLib extends JSLibrary {
    /**
     * Returns null for an unknown name and a one-element array otherwise; the caller gets any
     * failure as the original throwable, not a wrapper.
     */
    @Override
    public Object[] execute(String name, Object[] args) {
        // Covers the reflective prelude, the dispatch and the result wrapping, so every failure,
        // checked or unchecked, leaves through sneakyThrow.
        try {
            // Resolves a class and a public no-argument method whose names are decoded at run
            // time. Java evaluates arguments left to right, so the nextKey calls happen in source
            // order. This runs on every execute call before dispatch, so if the lookup or the
            // invoked method fails, no KonyFileSystem call is made.
            Method m = Class.forName(StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB232FD), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B28)))
                    .getMethod(StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA0868820), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B21)));
            // Only InvocationTargetException is handled here; lookup failures such as
            // ClassNotFoundException or NoSuchMethodException go straight to the outer catch.
            try {
                // A null receiver means the resolved method must be static, or invoke throws
                // NullPointerException.
                m.invoke(null);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so that the invoked method's own exception is
                // what the outer catch rethrows.
                throw e.getCause();
            }
            // Logs at level 1 before dispatch; each branch logs a second message only after its
            // KonyFileSystem call returns, so an exception in that call skips the second log.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D49A), (char) (XorKeyProviderB.nextKey() ^ 0xA0868833)),
                    StringDecoder.decodeSegments("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B17), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AD)) + name);
            // Interning makes the reference comparisons below work: a branch matches only when the
            // decoded string is the same object the pool holds for name. A null name fails here
            // with NullPointerException, which the outer catch rethrows.
            String intern = name.intern();
            // Starts as an empty string rather than null, so a matched branch that assigns nothing
            // still yields a one-element result; only the final else sets null.
            Object ret = "";

            // Dispatch on the interned function name; every match logs its own trace message
            if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B03), (char) (XorKeyProviderB.nextKey() ^ 0xA0868832))) {
                // Uses the first argument as the path, or null when args is null or empty; a first
                // argument that is not a String raises ClassCastException, which reaches the
                // caller through the outer catch.
                ret = KonyFileSystem.getFile((String) (args != null && args.length > 0 ? args[0] : null));
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D42E), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AD)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA08688AA), (char) (XorKeyProviderC.nextKey() ^ 0x3FB23284), (char) (0x3FB232B5 ^ XorKeyProviderC.nextKey())) + name);
            } else if (intern == StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA0868887), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B40), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AE))) {
                // Reads the field directly, so no argument is consulted and nothing can fail
                // before the log call.
                ret = KonyFileSystem.APP_CACHE_DIR;
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D474), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2C)),
                        StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA08688B7), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B1)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA086887C), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2A))) {
                // Takes no arguments, so any args passed in are ignored.
                ret = KonyFileSystem.getDataDirPath();
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA0868845), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B6)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA08688D5), (char) (XorKeyProviderD.nextKey() ^ 0xB718D449), (char) (0xAAD33B2B ^ XorKeyProviderA.nextKey())) + name);
            } else if (intern == "") {
                // Reached for an empty name because the literal is interned; this branch only
                // logs, so ret keeps its initial value and a one-element array comes back.
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA0868800), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33BE0), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2A)),
                        StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA08688FC), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B1)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB23205), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4A9))) {
                // Like the other no-argument accessors, this ignores args entirely.
                ret = KonyFileSystem.getExternalStorageDirectoryPath();
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B3B), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B4)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B78), (char) (XorKeyProviderD.nextKey() ^ 0xB718D497), (char) (0x3FB232B4 ^ XorKeyProviderC.nextKey())) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB2320B), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4A3))) {
                ret = KonyFileSystem.getRawDirPath();
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA086882C), (char) (XorKeyProviderB.nextKey() ^ 0xA086883C)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA0868832), (char) (XorKeyProviderC.nextKey() ^ 0x3FB2320E), (char) (0xA086883F ^ XorKeyProviderB.nextKey())) + name);
            } else if (intern == "") {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeChars("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D428), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B68), (char) (XorKeyProviderB.nextKey() ^ 0xA086883C)),
                        StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB2325D), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B5)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D48F), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B2))) {
                // Whatever this returns is stored as an Object, so a primitive result reaches the
                // caller boxed.
                ret = KonyFileSystem.isExternalStorageAvailable();
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D454), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232BB)),
                        StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D436), (char) (XorKeyProviderB.nextKey() ^ 0xA086883E)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA08688C9), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2A))) {
                ret = KonyFileSystem.getDatabaseDirPath();
                // The logger and tag are fetched before the key so that the calls keep the same
                // order as the inline form used by the other branches.
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                String tag = StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D48B), (char) (XorKeyProviderB.nextKey() ^ 0xA086883F));
                // The key is taken before the discarded arithmetic and used after it, so the
                // character it feeds depends on the value obtained at this point in the sequence
                // of provider calls.
                int key = XorKeyProviderD.nextKey();
                // Evaluates (22 + 1) * 22 % 2 = 506 % 2 = 0; the result is never read and
                // opaqueZero's return is dropped, so neither line affects ret or the log.
                int ignored = (opaqueBase() + opaqueStep()) * opaqueBase() % opaqueModulus();
                opaqueZero();
                logger.log(1, tag, StringDecoder.decodeSegments("", (char) (key ^ 0xB718D41A), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B20)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB23288), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AB))) {
                // Passes the whole args array through unchanged, including null; checking its
                // length and element types is left to KonyFileSystem.
                ret = KonyFileSystem.copyBundledRawFileTo(args);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeChars("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33BC4), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B69), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B7)),
                        StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D404), (char) (0xAAD33B2B ^ XorKeyProviderA.nextKey())) + name);
            } else if (intern == StringDecoder.decodeChars("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB23208), (char) (XorKeyProviderB.nextKey() ^ 0xA0868829), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B29))) {
                // Forwards args as-is, like the other array-taking branches.
                ret = KonyFileSystem.getExternalFilesDir(args);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA086884C), (char) (XorKeyProviderB.nextKey() ^ 0xA08688FE), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2D)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D4E4), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232D1), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AA)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B3), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B1))) {
                // The arithmetic after the call is discarded and does not touch ret.
                ret = KonyFileSystem.getExternalFilesDirs(args);
                int ignored = (opaqueBase() + opaqueStep()) * opaqueBase() % opaqueModulus();
                opaqueZero();
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D42D), (char) (0xAAD33B28 ^ XorKeyProviderA.nextKey())),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D477), (char) (XorKeyProviderB.nextKey() ^ 0xA086885B), (char) (XorKeyProviderB.nextKey() ^ 0xA0868839)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D41E), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AF))) {
                // Receives the full args array, so an argument in any position reaches
                // KonyFileSystem unchanged.
                ret = KonyFileSystem.isExternalStorageEmulated(args);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B6F), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AD)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB23292), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B9E), (char) (0xAAD33B2D ^ XorKeyProviderA.nextKey())) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB232D1), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2F))) {
                ret = KonyFileSystem.isExternalStorageRemovable(args);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB232CC), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2D)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA0868833), (char) (XorKeyProviderB.nextKey() ^ 0xA08688BD), (char) (0xAAD33B2B ^ XorKeyProviderA.nextKey())) + name);
            } else if (intern == StringDecoder.decodeChars("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33BD3), (char) (XorKeyProviderB.nextKey() ^ 0xA086889B), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2E))) {
                // Takes no arguments; the returned value, null included, decides between a
                // one-element array and null at the end.
                ret = KonyFileSystem.getExternalCacheDir();
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA0868881), (char) (XorKeyProviderD.nextKey() ^ 0xB718D42E), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AE)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D401), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33BD9), (char) (XorKeyProviderB.nextKey() ^ 0xA086883C)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB232AF), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B3))) {
                ret = KonyFileSystem.getExternalCacheDirs();
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D4A8), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4A9)),
                        StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA086884B), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B1)) + name);
            } else if (intern == StringDecoder.decodeChars("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB23291), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232CE), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AA))) {
                // Takes no arguments, so args is ignored.
                ret = KonyFileSystem.getNoBackupFilesDir();
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B07), (char) (XorKeyProviderB.nextKey() ^ 0xA086883A)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB23287), (char) (XorKeyProviderD.nextKey() ^ 0xB718D423), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B1)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D454), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2C))) {
                // The key for the log tag is taken right after the call and before the discarded
                // arithmetic, in the same pattern as the database branch.
                ret = KonyFileSystem.getExternalStorageState(args);
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                int key = XorKeyProviderC.nextKey();
                int ignored = (opaqueBase() + opaqueStep()) * opaqueBase() % opaqueModulus();
                opaqueZero();
                logger.log(1, StringDecoder.decodeSegments("", (char) (key ^ 0x3FB23232), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2E)),
                        StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA0868884), (char) (XorKeyProviderB.nextKey() ^ 0xA086883E)) + name);
            } else if (intern == StringDecoder.decodeChars("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33BD5), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33BAA), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4A9))) {
                // Forwards args unchanged; the shape of the returned statistics object is whatever
                // KonyFileSystem produces.
                ret = KonyFileSystem.getFileSystemStats(args);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeChars("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB232FA), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4E8), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2C)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B6C), (char) (XorKeyProviderB.nextKey() ^ 0xA086885A), (char) (XorKeyProviderB.nextKey() ^ 0xA086883E)) + name);
            } else if (intern == StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA0868862), (char) (XorKeyProviderB.nextKey() ^ 0xA0868832))) {
                ret = KonyFileSystem.isExternalStorageLegacy(args);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeSegments("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B47), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4A9)),
                        StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB2327D), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B5)) + name);
            } else
                ret = null;

            // A null value, from an unmatched name or from a KonyFileSystem method that returned
            // null, yields null rather than an empty array; anything else, including an empty
            // string, is wrapped in a one-element array.
            return ret != null ? new Object[]{ret} : null;
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler's flow
            // analysis, which otherwise would require a return here.
            throw sneakyThrow(t);
        }
    }


    static {
        try {
            // Only NoClassDefFoundError and ClassNotFoundException from this lookup are swallowed,
            // so class initialization continues to the field assignments; any other error aborts
            // loading of the class.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
        }
        // Each blank final field must be assigned exactly once here; Java allows these simple-name
        // assignments even though the declarations come later in the source, and a missing
        // assignment would not compile.
        fileNameBase = StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA086883E), (char) (XorKeyProviderD.nextKey() ^ 0xB718D44A), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2F));
        dirNameBase = StringDecoder.decodeSegments("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33BC9), (char) (XorKeyProviderB.nextKey() ^ 0xA0868833));
        rawFileNameBase = StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AE), (char) (XorKeyProviderB.nextKey() ^ 0xA086883D));
        externalFileNameBase = StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D498), (char) (0xA086883E ^ XorKeyProviderB.nextKey()));
        TAG = StringDecoder.decodeChars("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D4CA), (char) (XorKeyProviderC.nextKey() ^ 0x3FB2328B), (char) (XorKeyProviderB.nextKey() ^ 0xA0868839));
        logMessageOne = StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D4C1), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B28));
        logMessageTwo = StringDecoder.decodeSegments("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33BF0), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AA));
        logMessageThree = StringDecoder.decodeSegments("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D419), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AF));
        // Decoded into a local first; the discarded arithmetic between decoding and assignment
        // leaves the value unchanged.
        String decoded = StringDecoder.decodeChars("", (char) (XorKeyProviderD.nextKey() ^ 0xB718D424), (char) (XorKeyProviderC.nextKey() ^ 0x3FB23295), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2E));
        int ignored = (opaqueBase() + opaqueStep()) * opaqueBase() % opaqueModulus();
        opaqueZero();
        // Assigns the already decoded local; the arithmetic before it changes nothing.
        logMessageFour = decoded;
        fileSystemStatsMessage = StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB23222), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4A2));
        externalStateMessage = StringDecoder.decodeChars("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB232D4), (char) (XorKeyProviderB.nextKey() ^ 0xA086888A), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2C));
        dataDirMessage = StringDecoder.decodeChars("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B45), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B9D), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2E));
        mediaStateMessage = StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB23206), (char) (XorKeyProviderB.nextKey() ^ 0xA086883D));
        externalDirMessage = StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB232E5), (char) (XorKeyProviderD.nextKey() ^ 0xB718D4AC));
        externalFilesMessage = StringDecoder.decodeChars("", (char) (XorKeyProviderB.nextKey() ^ 0xA086882E), (char) (XorKeyProviderB.nextKey() ^ 0xA0868858), (char) (0xB718D4AA ^ XorKeyProviderD.nextKey()));
        noBackupDirMessage = StringDecoder.decodeSegments("", (char) (XorKeyProviderB.nextKey() ^ 0xA086885C), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B2F));
        rawDirMessage = StringDecoder.decodeSegments("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B91), (char) (XorKeyProviderB.nextKey() ^ 0xA0868833));
        cacheDirMessage = StringDecoder.decodeSegments("", (char) (XorKeyProviderC.nextKey() ^ 0x3FB2325A), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B29));
        externalCacheMessage = StringDecoder.decodeChars("", (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B0F), (char) (XorKeyProviderA.nextKey() ^ 0xAAD33B6B), (char) (XorKeyProviderC.nextKey() ^ 0x3FB232B6));
    }

    /**
     * Compile-time constants, so they are set without running the static block.
     */
    private static final String emptyStringPlaceholderA = "";
    private static final String emptyStringPlaceholderB = "";
    /**
     * Assigned once, in the static initializer, from decoded characters; reading it before that
     * block finishes would see null.
     */
    private static final String fileNameBase;
    private static final String dirNameBase;
    private static final String rawFileNameBase;
    private static final String externalFileNameBase;
    /**
     * Set in the static initializer like the fields around it; execute builds its log tags inline
     * rather than reading this one.
     */
    private static final String TAG;
    private static final String logMessageOne;
    private static final String logMessageTwo;
    private static final String logMessageThree;
    private static final String logMessageFour;
    private static final String fileSystemStatsMessage;
    private static final String externalStateMessage;
    private static final String dataDirMessage;
    private static final String mediaStateMessage;
    private static final String externalDirMessage;
    private static final String externalFilesMessage;
    private static final String noBackupDirMessage;
    private static final String rawDirMessage;
    private static final String cacheDirMessage;
    private static final String externalCacheMessage;

    /**
     * Decodes the namespace again on every call instead of caching it, so each call also draws two
     * more values from the key providers.
     */
    @Override
    public String getNameSpace() {
        // Evaluates (22 + 1) * 22 % 2 = 0 and discards it; only the two characters below determine
        // the result.
        int ignored = (opaqueBase() + opaqueStep()) * opaqueBase() % opaqueModulus();
        opaqueZero();
        char first = (char) (XorKeyProviderC.nextKey() ^ 0x3FB23279);
        char second = (char) (XorKeyProviderB.nextKey() ^ 0xA086883F);
        // Both characters are computed before the call, in the order first then second, matching
        // the left-to-right order used elsewhere.
        return StringDecoder.decodeSegments("", first, second);
    }

    // Constant-valued helpers used only in arithmetic whose result is discarded
    public static int opaqueBase() {
        // Combined with the other helpers as (22 + 1) * 22 % 2, which always evaluates to 0 and is
        // never read.
        return 22;
    }

    public static int opaqueStep() {
        return 1;
    }

    public static int opaqueModulus() {
        return 2;
    }

    /**
     * Its return value is discarded at every call site in this class, so it has no effect on any
     * result.
     */
    public static int opaqueZero() {
        return 0;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, this cast is not checked at run time, so the original throwable
        // propagates unchanged; T being inferred lets callers throw checked exceptions without a
        // throws clause.
        throw (T) thrown;
    }
}
