/*
 * Exposes a form-data object to script code: execute receives a function name and a parameter
 * array from the VM, matches the name against decoded strings, and routes the call to one private
 * handler that unwraps the arguments and calls the matching KonyFormData method. createInstance
 * supplies a fresh empty KonyFormData for each script-side instance, and that object arrives again
 * as params[0] on every later call. Script nil and Java null are treated alike: a nil receiver
 * makes the call a no-op, and nil names or values become Java null before they reach KonyFormData.
 * Query handlers wrap their result in a one-element array, while mutators return nothing, so
 * execute returns null for them.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.net.KonyFormData;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Holds only static constants, so all form contents live in the KonyFormData passed as the first
 * argument, and one library object can serve any number of instances.
 */
public class JSFormDataLib extends JSLibrary {

    static {
        // Missing classes are ignored here; the lookup must run before the strings below are decoded.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    // All strings are decoded at class load from XOR-masked characters.
    public static final String TAG =
            StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderA.key() ^ 0xAAD33BD5),
                    (char) (XorKeyProviderB.key() ^ 0xA086883D)
            );

    private static final String lookupNameOne =
            StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderD.key() ^ 0xB718D444),
                    (char) (XorKeyProviderA.key() ^ 0xAAD33B2F)
            );

    private static final String lookupNameTwo =
            StringDecoder.decodeThree("",
                    (char) (XorKeyProviderB.key() ^ 0xA0868873),
                    (char) (XorKeyProviderA.key() ^ 0xAAD33B43),
                    (char) (XorKeyProviderB.key() ^ 0xA086883D)
            );

    private static final String lookupNameThree =
            StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderB.key() ^ 0xA0868874),
                    (char) (XorKeyProviderC.key() ^ 0x3FB232B0)
            );

    private static final String lookupNameFour =
            StringDecoder.decodeThree("",
                    (char) (XorKeyProviderA.key() ^ 0xAAD33B7C),
                    (char) (XorKeyProviderA.key() ^ 0xAAD33B95),
                    (char) (XorKeyProviderD.key() ^ 0xB718D4AC)
            );

    private static final String lookupNameFive =
            StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderB.key() ^ 0xA0868832),
                    (char) (XorKeyProviderC.key() ^ 0x3FB232B2)
            );

    private static final String lookupNameSix =
            StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderB.key() ^ 0xA08688F9),
                    (char) (XorKeyProviderC.key() ^ 0x3FB232BA)
            );

    private static final String lookupNameSeven =
            StringDecoder.decodeThree("",
                    (char) (XorKeyProviderB.key() ^ 0xA0868865),
                    (char) (XorKeyProviderB.key() ^ 0xA0868815),
                    (char) (XorKeyProviderD.key() ^ 0xB718D4AC)
            );

    private static final String lookupNameEight =
            StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderA.key() ^ 0xAAD33B7A),
                    (char) (XorKeyProviderA.key() ^ 0xAAD33B2F)
            );


    private static final String lookupNameNine =
            StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderC.key() ^ 0x3FB23260),
                    (char) (XorKeyProviderD.key() ^ 0xB718D4AF)
            );



    /**
     * Answers whether a name is present. A nil receiver yields false rather than null, unlike the
     * other queries, so scripts get a boolean here; a nil name reaches has as null.
     */
    private Object[] formDataHas(Object[] args) {
        if (args[0] == null || args[0] == LuaNil.nil) {
            return new Object[]{ false };
        }
        // The receiver check comes first, so a nil receiver with a missing name still returns
        // false instead of raising the argument error.
        if (args.length < 2) {
            throw new LuaError(StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderB.key() ^ 0xA08688D8),
                    (char) (XorKeyProviderB.key() ^ 0xA086883D)
            ), 108);
        }
        // A value here that is neither nil nor a String fails the cast with ClassCastException
        // rather than a LuaError, and the same holds for every name and value cast in this class.
        String name = (args[1] != null && args[1] != LuaNil.nil) ? (String) args[1] : null;
        return new Object[]{((KonyFormData) args[0]).has(name)};
    }

    /**
     * Removes entries by name. It does nothing for a nil receiver and, like the other named
     * handlers, raises LuaError code 108 when fewer than two arguments arrive.
     */
    private void formDataDelete(Object[] args) {
        if (args[0] == null || args[0] == LuaNil.nil) {
            return;
        }
        if (args.length < 2) {
            throw new LuaError(StringDecoder.decodeThree("",
                    (char) (XorKeyProviderD.key() ^ 0xB718D4A1),
                    (char) (XorKeyProviderB.key() ^ 0xA0868807),
                    (char) (XorKeyProviderB.key() ^ 0xA086883C)
            ), 108);
        }
        String name = (args[1] != null && args[1] != LuaNil.nil) ? (String) args[1] : null;
        ((KonyFormData) args[0]).delete(name);
    }

    /**
     * Returns what KonyFormData.get gives for the name at index 1 in a one-element array; a nil
     * receiver returns null itself, not an array holding null.
     */
    private Object[] formDataGet(Object[] args) {
        if (args[0] == null || args[0] == LuaNil.nil) {
            return null;
        }
        if (args.length < 2) {
            throw new LuaError(StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderA.key() ^ 0xAAD33BF0),
                    (char) (XorKeyProviderD.key() ^ 0xB718D4A9)
                    ), 108);
        }
        String data = (args[1] != null && args[1] != LuaNil.nil) ? (String) args[1] : null;
        return new Object[]{
                ((KonyFormData) args[0]).get(data)
        };
    }


    /**
     * Needs receiver, name and value, so at least three slots. Index 3 is optional and passed as
     * null when absent or nil, so both the three-slot and four-slot script calls reach the
     * three-argument KonyFormData.set.
     */
    private void formDataSet(Object[] args) {
        if (args[0] == null || args[0] == LuaNil.nil) {
            return;
        }
        if (args.length < 3) {
            throw new LuaError(StringDecoder.decodeThree("",
                    (char) (XorKeyProviderB.key() ^ 0xA08688F4),
                    (char) (XorKeyProviderC.key() ^ 0x3FB2326A),
                    (char) (XorKeyProviderD.key() ^ 0xB718D4A9)
            ), 108);
        }
        String dataOne = (args[1] != null && args[1] != LuaNil.nil) ? (String) args[1] : null;
        String dataTwo = (args[2] != null && args[2] != LuaNil.nil) ? (String) args[2] : null;
        // The length test guards the index-3 read, since callers may pass only three slots;
        // checking it first avoids an out-of-bounds read.
        String dataThree = (args.length > 3 && (args[3] != null && args[3] != LuaNil.nil)) ? (String) args[3] : null;
        ((KonyFormData) args[0]).set(dataOne, dataTwo, dataThree);
    }

    /**
     * Same shape as formDataGet but delegates to getAll, and whatever that returns is handed to
     * the VM inside the array as it is.
     */
    private Object[] formDataGetAll(Object[] args) {
        if (args[0] == null || args[0] == LuaNil.nil) {
            return null;
        }
        if (args.length < 2) {
            throw new LuaError(StringDecoder.decodeThree("",
                    (char) (XorKeyProviderB.key() ^ 0xA0868853),
                    (char) (XorKeyProviderD.key() ^ 0xB718D4F6),
                    (char) (XorKeyProviderD.key() ^ 0xB718D4A9)
            ), 108);
        }
        String data = (args[1] != null && args[1] != LuaNil.nil) ? (String) args[1] : null;
        return new Object[]{((KonyFormData) args[0]).getAll(data)};
    }

    /**
     * No name argument is read, so beyond the receiver at index 0 there is no length check.
     */
    private Object[] formDataValues(Object[] args) {
        if (args[0] == null || args[0] == LuaNil.nil) {
            return null;
        }
        return new Object[]{
                ((KonyFormData) args[0]).values()
        };
    }

    /**
     * Appends an entry. The value at index 2 picks the overload: RawBytes goes to append(name,
     * bytes), and anything else must be a String or nil and goes to append(name, value, third)
     * with the optional index-3 argument.
     */
    private void formDataAppend(Object[] args) {
        if (args[0] == null || args[0] == LuaNil.nil) {
            return;
        }
        if (args.length < 3) {
            throw new LuaError(StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderC.key() ^ 0x3FB23275),
                    (char) (XorKeyProviderD.key() ^ 0xB718D4A9)
            ), 108);
        }

        String dataOne = (args[1] != null && args[1] != LuaNil.nil) ? (String) args[1] : null;
        String dataTwo;
        if (args[2] != null && args[2] != LuaNil.nil) {
            // Binary content goes through the RawBytes overload without a file name
            if (args[2] instanceof RawBytes) {
                ((KonyFormData) args[0]).append(dataOne, (RawBytes) args[2]);
                // Returning here also skips reading index 3, so an extra argument is ignored for
                // binary values.
                return;
            }
            dataTwo = (String) args[2];
        } else {
            // A nil value still reaches KonyFormData as null; only a nil receiver turns append
            // into a no-op.
            dataTwo = null;
        }
        String dataThree =
                (args.length > 3 && (args[3] != null && args[3] != LuaNil.nil)) ? (String) args[3] : null;
        ((KonyFormData) args[0]).append(dataOne, dataTwo,
                dataThree);
    }

    /**
     * Returns entries() wrapped for the VM; together with keys and values it reads the whole form
     * without needing a name.
     */
    private Object[] formDataEntries(Object[] args) {
        if (args[0] == null || args[0] == LuaNil.nil) {
            return null;
        }
        return new Object[]{((KonyFormData) args[0]).entries()};
    }


    /**
     * Like formDataEntries, a nil receiver returns null and no length check is done.
     */
    private Object[] formDataKeys(Object[] args) {
        if (args[0] == null || args[0] == LuaNil.nil) {
            return null;
        }
        return new Object[]{((KonyFormData) args[0]).keys()};
    }

    /**
     * Ignores both the constructor arguments and the instance id, so every instance starts as an
     * empty KonyFormData that scripts fill through append or set.
     */
    @Override
    public Object createInstance(Object[] args, long instanceId) {
        return new KonyFormData();
    }

    @Override
    public Object[] execute(String funcName, Object[] params) {
        // Interning gives a canonical String instance so the branches below can compare names with
        // == instead of equals; a branch matches only when the decoded name is that same instance.
        funcName = funcName.intern();

        if (funcName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderC.key() ^ 0x3FB2320C),
                (char) (XorKeyProviderC.key() ^ 0x3FB232B3)
        )) {
            // The mutating branches for append, delete and set fall through to the final return
            // null, because they give scripts no result.
            formDataAppend(params);
        } else if (funcName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderB.key() ^ 0xA0868835),
                (char) (XorKeyProviderD.key() ^ 0xB718D4AA)
        )) {
            formDataDelete(params);
        } else if (funcName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderA.key() ^ 0xAAD33B90),
                (char) (XorKeyProviderD.key() ^ 0xB718D4A9)
        )) {
            return formDataEntries(params);
        } else if (funcName == StringDecoder.decodeThree("",
                (char) (XorKeyProviderA.key() ^ 0xAAD33B86),
                (char) (XorKeyProviderA.key() ^ 0xAAD33B9B),
                (char) (XorKeyProviderA.key() ^ 0xAAD33B28)
        )) {
            return formDataGet(params);
        } else if (funcName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderA.key() ^ 0xAAD33BD4),
                (char) (XorKeyProviderC.key() ^ 0x3FB232B1)
        )) {
            return formDataGetAll(params);
        } else if (funcName == StringDecoder.decodeThree("",
                (char) (XorKeyProviderD.key() ^ 0xB718D47D),
                (char) (XorKeyProviderC.key() ^ 0x3FB23200),
                (char) (XorKeyProviderA.key() ^ 0xAAD33B28)
        )) {
            return formDataHas(params);
        } else if (funcName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderB.key() ^ 0xA08688F7),
                (char) (XorKeyProviderA.key() ^ 0xAAD33B20)
        )) {
            return formDataKeys(params);
        } else if (funcName == StringDecoder.decodeThree("",
                (char) (XorKeyProviderD.key() ^ 0xB718D4EA),
                (char) (XorKeyProviderC.key() ^ 0x3FB232E1),
                (char) (XorKeyProviderC.key() ^ 0x3FB232B1)
        )) {
            formDataSet(params);
        } else if (funcName == StringDecoder.decodeThree("",
                (char) (XorKeyProviderB.key() ^ 0xA086881E),
                (char) (XorKeyProviderD.key() ^ 0xB718D48A),
                (char) (XorKeyProviderD.key() ^ 0xB718D4A8)
        )) {
            return formDataValues(params);
        } else {
            // An unknown function name raises LuaError with the same code 108 used for argument
            // errors, rather than returning null.
            throw new LuaError(
                    StringDecoder.decodeTwo("",
                            (char) (XorKeyProviderA.key() ^ 0xAAD33B70),
                            (char) (XorKeyProviderB.key() ^ 0xA086883C)
                    ), 108);
        }

        return null;
    }

    /**
     * Both metadata methods return null, so this library reports no namespace or method list of
     * its own.
     */
    @Override
    public String getNameSpace() {
        return null;
    }

    @Override
    public String[] getMethods() {
        return null;
    }
}
