/*
 * Exposes a media player to script code. createInstance wraps the script's arguments and id in a
 * MediaServer, and execute later receives that object back as its first argument and routes a
 * method name to one of its playback calls. The branch is chosen by comparing the interned method
 * name against names produced by StringDecoder. Each branch checks any second argument and raises
 * LuaError with code 100 when a required number or callback is malformed. getMethods and
 * getNameSpace report the exported names, which the static initializer builds once when the class
 * loads.
 */
package com.solvavo.api.Media;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Holds no per-player state of its own, since each MediaServer travels in args[0] of every execute
 * call, so one library object can serve many players.
 */
public class JSMediaLib extends JSLibrary {

    @Override
    public Object createInstance(Object[] args, long id) {
        // The returned MediaServer must be passed back as args[0] to execute, which casts it
        // without a type check, so any other non-null object there raises a ClassCastException.
        return new MediaServer(args, id);
    }

    /**
     * These seven strings are built once in the static initializer from StringDecoder and, being
     * static final, are fixed for the life of the class.
     */
    private static final String mediaLookupKeyOne;
    private static final String mediaLookupKeyTwo;
    private static final String mediaLookupKeyThree;
    private static final String mediaLookupKeyFour;
    private static final String mediaLookupKeyFive;
    private static final String mediaLookupKeySix;
    private static final String mediaLookupKeySeven;

    /**
     * Filled with six names in the static initializer and handed out directly by getMethods.
     */
    public static final String[] methods;

    @Override
    public Object[] execute(String methodName, Object[] args) {
        // Every call is logged at level 1 with the requested method name appended, before any
        // argument is inspected.
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodePair("", (char) (0xaad33b4d ^ XorKeyProviderA.getKey()), (char) (0xaad33b2a ^ XorKeyProviderA.getKey())),
                StringDecoder.decodePair("", (char) (0x3fb23222 ^ XorKeyProviderC.getKey()), (char) (0xb718d4a3 ^ XorKeyProviderD.getKey())) + methodName);

        // result stays null on every path and is returned only by the early exit below.
        MediaServer m = null;
        Object[] result = null;

        // A null or empty args array leaves m null, which the next check turns into an early
        // return.
        if (args != null && args.length != 0) {
            m = (MediaServer) args[0];
        }
        // Without a player there is nothing to drive, so the call is logged and null is returned
        // instead of throwing.
        if (m == null) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeTriple("", (char) (0xa08688b8 ^ XorKeyProviderB.getKey()), (char) (0xaad33b09 ^ XorKeyProviderA.getKey()), (char) (0xa086883c ^ XorKeyProviderB.getKey())),
                    StringDecoder.decodePair("", (char) (0x3fb232a3 ^ XorKeyProviderC.getKey()), (char) (0xa0868839 ^ XorKeyProviderB.getKey())) + methodName
                            + StringDecoder.decodePair("", (char) (0x3fb23216 ^ XorKeyProviderC.getKey()), (char) (0xaad33b2e ^ XorKeyProviderA.getKey())));
            return result;
        }
        // The branches below compare by reference (==), so a branch is taken only when the name
        // from StringDecoder is the very same String instance as this interned one.
        methodName = methodName.intern();
        // Play branch: an optional second argument sets the value handed to playMedia, and an
        // absent, null or nil argument falls back to 1.
        if (methodName == StringDecoder.decodeTriple("", (char) (0xa086886b ^ XorKeyProviderB.getKey()), (char) (0xaad33b6c ^ XorKeyProviderA.getKey()), (char) (0xaad33b2c ^ XorKeyProviderA.getKey()))) {

            if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
                // CommonUtil converts the script value with mode 1. A null result is treated as
                // unusable input, logged, and rejected with LuaError 100.
                Object value = CommonUtil.getConvertedParamValue(args[1], 1);
                if (value == null) {
                    KonyApplication.getKonyLoggerInstance().log(1,
                            StringDecoder.decodePair("", (char) (0xb718d45c ^ XorKeyProviderD.getKey()), (char) (0x3fb232bb ^ XorKeyProviderC.getKey())),
                            StringDecoder.decodePair("", (char) (0xb718d4d8 ^ XorKeyProviderD.getKey()), (char) (0xaad33b20 ^ XorKeyProviderA.getKey())) + methodName
                                    + StringDecoder.decodeTriple("", (char) (0xa08688f6 ^ XorKeyProviderB.getKey()), (char) (0xaad33b24 ^ XorKeyProviderA.getKey()), (char) (0xa086883c ^ XorKeyProviderB.getKey())));
                    throw new LuaError(100,
                            StringDecoder.decodePair("", (char) (0x3fb232ac ^ XorKeyProviderC.getKey()), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey())),
                            StringDecoder.decodePair("", (char) (0xb718d4ab ^ XorKeyProviderD.getKey()), (char) (0xa0868838 ^ XorKeyProviderB.getKey())));
                }
                // The converted value is cast to Double, and intValue truncates toward zero, so
                // 2.9 gives 2 and -0.5 gives 0.
                int pauseOnPauseMed = ((Double) value).intValue();
                // Any value of -1 or below is clamped to -1, so -1, -3 and -100 all reach
                // playMedia as -1, while 0 passes through unchanged.
                if (pauseOnPauseMed <= -1) {
                    pauseOnPauseMed = -1;
                }
                m.playMedia(pauseOnPauseMed);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodePair("", (char) (0xb718d452 ^ XorKeyProviderD.getKey()), (char) (0xaad33b2b ^ XorKeyProviderA.getKey())),
                        StringDecoder.decodePair("", (char) (0xa0868884 ^ XorKeyProviderB.getKey()), (char) (0xa0868838 ^ XorKeyProviderB.getKey())) + methodName);
            } else {
                // With no usable argument, playback starts with the default of 1.
                m.playMedia(1);
            }
        } else if (methodName == StringDecoder.decodeTriple("", (char) (0xa0868809 ^ XorKeyProviderB.getKey()), (char) (0xa086888e ^ XorKeyProviderB.getKey()), (char) (0xb718d4ae ^ XorKeyProviderD.getKey()))) {
            // Pause reads no arguments beyond the player itself.
            m.pauseMediaPlayer();
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeTriple("", (char) (0xa086886d ^ XorKeyProviderB.getKey()), (char) (0xa0868875 ^ XorKeyProviderB.getKey()), (char) (0x3fb232b7 ^ XorKeyProviderC.getKey())),
                    StringDecoder.decodePair("", (char) (0xa086882d ^ XorKeyProviderB.getKey()), (char) (0xaad33b2f ^ XorKeyProviderA.getKey())) + methodName);
        } else if (methodName == StringDecoder.decodeTriple("", (char) (0x3fb2327e ^ XorKeyProviderC.getKey()), (char) (0x3fb232b7 ^ XorKeyProviderC.getKey()), (char) (0xa086883b ^ XorKeyProviderB.getKey()))) {
            // Stop likewise takes no arguments and only logs after the player call returns.
            m.stopMediaPlayer();
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodePair("", (char) (0x3fb23226 ^ XorKeyProviderC.getKey()), (char) (0x3fb232bb ^ XorKeyProviderC.getKey())),
                    StringDecoder.decodeTriple("", (char) (0xb718d46b ^ XorKeyProviderD.getKey()), (char) (0xa08688ef ^ XorKeyProviderB.getKey()), (char) (0xaad33b2a ^ XorKeyProviderA.getKey())) + methodName);
        } else if (methodName == StringDecoder.decodePair("", (char) (0xaad33b60 ^ XorKeyProviderA.getKey()), (char) (0xaad33b2c ^ XorKeyProviderA.getKey()))) {
            // Seek branch: unlike play, a missing position is an error here rather than something
            // that gets a default.
            if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil ) {
                Object value = CommonUtil.getConvertedParamValue(args[1], 1);
                if (value == null) {
                    KonyApplication.getKonyLoggerInstance().log(1,
                            StringDecoder.decodePair("", (char) (0xb718d42d ^ XorKeyProviderD.getKey()), (char) (0xaad33b2e ^ XorKeyProviderA.getKey())),
                            StringDecoder.decodePair("", (char) (0x3fb2326f ^ XorKeyProviderC.getKey()), (char) (0x3fb232bb ^ XorKeyProviderC.getKey())) + methodName
                                    + StringDecoder.decodeTriple("", (char) (0xaad33b55 ^ XorKeyProviderA.getKey()), (char) (0xa08688b8 ^ XorKeyProviderB.getKey()), (char) (0xb718d4ae ^ XorKeyProviderD.getKey())));
                    throw new LuaError(100,
                            StringDecoder.decodePair("", (char) (0xa0868898 ^ XorKeyProviderB.getKey()), (char) (0xaad33b21 ^ XorKeyProviderA.getKey())),
                            StringDecoder.decodeTriple("", (char) (0xaad33b8a ^ XorKeyProviderA.getKey()), (char) (0xb718d49b ^ XorKeyProviderD.getKey()), (char) (0xaad33b2c ^ XorKeyProviderA.getKey())));
                }

                // The position is truncated the same way, so 1500.7 becomes 1500. No range check
                // is made here, so bounds are left to MediaServer.
                m.seekMediaPlayer(((Double) value).intValue());
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodePair("", (char) (0x3fb23264 ^ XorKeyProviderC.getKey()), (char) (0xa086883a ^ XorKeyProviderB.getKey())),
                        StringDecoder.decodePair("", (char) (0x3fb23243 ^ XorKeyProviderC.getKey()), (char) (0xa0868833 ^ XorKeyProviderB.getKey())) + methodName);

            } else {
                // A missing, null or nil position is logged and rejected with LuaError 100.
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodePair("", (char) (0xb718d417 ^ XorKeyProviderD.getKey()), (char) (0xa086883e ^ XorKeyProviderB.getKey())),
                        StringDecoder.decodePair("", (char) (0xb718d4f6 ^ XorKeyProviderD.getKey()), (char) (0x3fb232b0 ^ XorKeyProviderC.getKey())) + methodName
                                + StringDecoder.decodePair("", (char) (0x3fb23201 ^ XorKeyProviderC.getKey()), (char) (0xb718d4a3 ^ XorKeyProviderD.getKey())));
                throw new LuaError(100,
                        StringDecoder.decodeTriple("", (char) (0xb718d4ae ^ XorKeyProviderD.getKey()), (char) (0xaad33b9f ^ XorKeyProviderA.getKey()), (char) (0xa086883e ^ XorKeyProviderB.getKey())),
                        StringDecoder.decodePair("", (char) (0xaad33bd3 ^ XorKeyProviderA.getKey()), (char) (0xaad33b28 ^ XorKeyProviderA.getKey())));
            }

        } else if (methodName == StringDecoder.decodeTriple("", (char) (0xa086881d ^ XorKeyProviderB.getKey()), (char) (0x3fb23219 ^ XorKeyProviderC.getKey()), (char) (0xa086883f ^ XorKeyProviderB.getKey()))) {
            // Releasing goes straight to MediaServer. Nothing here stops later calls from reaching
            // the same released object.
            m.releaseMedia();
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeTriple("", (char) (0xb718d400 ^ XorKeyProviderD.getKey()), (char) (0x3fb232af ^ XorKeyProviderC.getKey()), (char) (0xaad33b2c ^ XorKeyProviderA.getKey())),
                    StringDecoder.decodePair("", (char) (0x3fb23273 ^ XorKeyProviderC.getKey()), (char) (0x3fb232b2 ^ XorKeyProviderC.getKey())) + methodName);
        } else if (methodName == StringDecoder.decodeTriple("", (char) (0xb718d44a ^ XorKeyProviderD.getKey()), (char) (0xa08688dc ^ XorKeyProviderB.getKey()), (char) (0xa086883b ^ XorKeyProviderB.getKey()))) {
            // Callbacks are read only from a LuaTable. Any other or missing second argument skips
            // the branch silently and leaves the current callbacks unchanged.
            if ((args.length > 1) && (args[1] != null) && (args[1] instanceof LuaTable)) {
                LuaTable setcallbackLua = (LuaTable) args[1];
                // Three entries are looked up by keys produced by StringDecoder. Each may be nil
                // to leave that callback unset, but if present it must be a Function.
                Object ended = setcallbackLua.getTable(StringDecoder.decodePair("", (char) (0xa0868886 ^ XorKeyProviderB.getKey()), (char) (0xaad33b2f ^ XorKeyProviderA.getKey())));
                Object error = setcallbackLua.getTable(StringDecoder.decodePair("", (char) (0xaad33b31 ^ XorKeyProviderA.getKey()), (char) (0xa086883f ^ XorKeyProviderB.getKey())));
                Object completed = setcallbackLua.getTable(StringDecoder.decodeTriple("", (char) (0x3fb23286 ^ XorKeyProviderC.getKey()), (char) (0x3fb23255 ^ XorKeyProviderC.getKey()), (char) (0xb718d4ad ^ XorKeyProviderD.getKey())));
                // The checks throw LuaError 100 at the first non-Function entry, and
                // setMediaCallbacks runs only after all three pass. So one bad entry prevents
                // every callback from being set, not just its own.
                if (ended != LuaNil.nil) {
                    if (!(ended instanceof Function)) {
                        throw new LuaError(100,
                                StringDecoder.decodeTriple("", (char) (0xaad33bf1 ^ XorKeyProviderA.getKey()), (char) (0xa0868830 ^ XorKeyProviderB.getKey()), (char) (0xb718d4a8 ^ XorKeyProviderD.getKey())),
                                StringDecoder.decodeTriple("", (char) (0x3fb2327d ^ XorKeyProviderC.getKey()), (char) (0xa086889b ^ XorKeyProviderB.getKey()), (char) (0xaad33b2d ^ XorKeyProviderA.getKey())));
                    }
                }
                if (error != LuaNil.nil) {
                    if ( !(error instanceof Function)) {
                        throw new LuaError(100,
                                StringDecoder.decodeTriple("", (char) (0xaad33b20 ^ XorKeyProviderA.getKey()), (char) (0xaad33ba1 ^ XorKeyProviderA.getKey()), (char) (0xb718d4af ^ XorKeyProviderD.getKey())),
                                StringDecoder.decodeTriple("", (char) (0xb718d4db ^ XorKeyProviderD.getKey()), (char) (0x3fb23261 ^ XorKeyProviderC.getKey()), (char) (0x3fb232b2 ^ XorKeyProviderC.getKey())));
                    }
                }
                if (completed != LuaNil.nil) {
                    if ( !(completed instanceof Function)) {
                        throw new LuaError(100,
                                StringDecoder.decodeTriple("", (char) (0xa086888b ^ XorKeyProviderB.getKey()), (char) (0xb718d432 ^ XorKeyProviderD.getKey()), (char) (0x3fb232b5 ^ XorKeyProviderC.getKey())),
                                StringDecoder.decodePair("", (char) (0xaad33b19 ^ XorKeyProviderA.getKey()), (char) (0x3fb232b0 ^ XorKeyProviderC.getKey())));
                    }
                }
                // Nil entries are passed on as LuaNil.nil, not converted to null, so MediaServer
                // receives the table's values as they stand.
                m.setMediaCallbacks(ended, error, completed);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodePair("", (char) (0xb718d4f0 ^ XorKeyProviderD.getKey()), (char) (0xb718d4a2 ^ XorKeyProviderD.getKey())),
                        StringDecoder.decodePair("", (char) (0x3fb232b9 ^ XorKeyProviderC.getKey()), (char) (0xb718d4aa ^ XorKeyProviderD.getKey())) + methodName);
            }
        }
        // Reached by every branch that did not throw, including unknown method names, which match
        // none of the comparisons and do nothing.
        return null;
    }

    @Override
    public String[] getMethods() {
        // Returns the shared static array itself, built once in the static initializer.
        return methods;
    }

    @Override
    public String getNameSpace() {
        // The namespace is rebuilt through StringDecoder on each call rather than cached in a
        // field.
        return StringDecoder.decodePair("", (char) (0xaad33b48 ^ XorKeyProviderA.getKey()), (char) (0xa086883c ^ XorKeyProviderB.getKey()));
    }

    static {
        // Both lookup errors are caught and ignored, so class initialization always continues to
        // the field assignments below.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError e) {
        } catch (ClassNotFoundException n) {
        }
        // The seven keys are assigned here in order, each from two or three characters combined by
        // StringDecoder with keys from the XorKeyProvider classes.
        mediaLookupKeyOne = StringDecoder.decodePair("", (char) (0xaad33b6d ^ XorKeyProviderA.getKey()), (char) (0xb718d4aa ^ XorKeyProviderD.getKey()));
        mediaLookupKeyTwo = StringDecoder.decodePair("", (char) (0x3fb23204 ^ XorKeyProviderC.getKey()), (char) (0xa086883b ^ XorKeyProviderB.getKey()));
        mediaLookupKeyThree = StringDecoder.decodePair("", (char) (0xb718d445 ^ XorKeyProviderD.getKey()), (char) (0xb718d4ad ^ XorKeyProviderD.getKey()));
        mediaLookupKeyFour = StringDecoder.decodeTriple("", (char) (0xa086888e ^ XorKeyProviderB.getKey()), (char) (0xa0868830 ^ XorKeyProviderB.getKey()), (char) (0xa086883a ^ XorKeyProviderB.getKey()));
        mediaLookupKeyFive = StringDecoder.decodeTriple("", (char) (0xb718d4cc ^ XorKeyProviderD.getKey()), (char) (0xb718d4a1 ^ XorKeyProviderD.getKey()), (char) (0xb718d4aa ^ XorKeyProviderD.getKey()));
        mediaLookupKeySix = StringDecoder.decodeTriple("", (char) (0xb718d417 ^ XorKeyProviderD.getKey()), (char) (0x3fb232c0 ^ XorKeyProviderC.getKey()), (char) (0xa086883a ^ XorKeyProviderB.getKey()));
        mediaLookupKeySeven = StringDecoder.decodePair("", (char) (0xa08688b4 ^ XorKeyProviderB.getKey()), (char) (0xa086883b ^ XorKeyProviderB.getKey()));
        // Six names, five built from pairs of characters and one from a triple, make up the list
        // that getMethods reports.
        methods = new String[]{
                StringDecoder.decodePair("", (char) (0xaad33b32 ^ XorKeyProviderA.getKey()), (char) (0x3fb232b6 ^ XorKeyProviderC.getKey())),
                StringDecoder.decodePair("", (char) (0xaad33bf5 ^ XorKeyProviderA.getKey()), (char) (0x3fb232b7 ^ XorKeyProviderC.getKey())),
                StringDecoder.decodePair("", (char) (0xb718d44d ^ XorKeyProviderD.getKey()), (char) (0x3fb232ba ^ XorKeyProviderC.getKey())),
                StringDecoder.decodePair("", (char) (0xa0868872 ^ XorKeyProviderB.getKey()), (char) (0xa086883b ^ XorKeyProviderB.getKey())),
                StringDecoder.decodePair("", (char) (0xa086884b ^ XorKeyProviderB.getKey()), (char) (0xa086883b ^ XorKeyProviderB.getKey())),

                StringDecoder.decodeTriple("", (char) (0xb718d486 ^ XorKeyProviderD.getKey()), (char) (0xb718d462 ^ XorKeyProviderD.getKey()), (char) (0xaad33b29 ^ XorKeyProviderA.getKey())),
        };
    }
}
