/*
 * Bridges a script runtime to file operations. createInstance wraps a path string or a File in a
 * KonyFile bound to a native handle. execute later takes that KonyFile back as its first argument
 * and sends a named call to one of its operations. Before it dispatches, execute runs a static
 * no-argument method found by reflection, logs the call, and rejects a missing target with a
 * LuaError. Thirteen text fields and the method-name list are decoded once at class load, while
 * the strings used inside execute and getNameSpace are decoded on every call.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.KonyFile;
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
 * Overrides four JSLibrary hooks: createInstance, execute, getMethods and getNameSpace. Every
 * field is static and there is no instance state, so any number of instances behave the same and
 * one instance can serve every call.
 */
public class JSFileLib extends JSLibrary {

    /**
     * First of thirteen final text constants. All of them are assigned only in the static block
     * below, in declaration order, before any instance can exist.
     */
    private static final String FIRST_TEXT;

    /**
     * Set second in the static block from two derived key chars. Like the other text constants, it
     * is final and holds its decoded value for the life of the class.
     */
    private static final String SECOND_TEXT;

    private static final String THIRD_TEXT;

    private static final String FOURTH_TEXT;

    private static final String FIFTH_TEXT;

    private static final String SIXTH_TEXT;

    /**
     * Set from a two-key decode; the choice of two or three keys differs from field to field and
     * follows the calls in the static block.
     */
    private static final String SEVENTH_TEXT;

    private static final String EIGHTH_TEXT;

    private static final String NINTH_TEXT;

    private static final String TENTH_TEXT;

    private static final String ELEVENTH_TEXT;

    private static final String TWELFTH_TEXT;

    private static final String THIRTEENTH_TEXT;

    /**
     * Holds twelve decoded entries, built once and handed out by getMethods. Twelve is also the
     * number of operation branches in execute.
     */
    private static final String[] METHOD_NAMES;

    static {
        // Runs before any decoding; the lookup sits in its own try so that its outcome never
        // decides whether the fields below get set.
        try {
            // If this lookup fails with ClassNotFoundException or NoClassDefFoundError, the catch
            // swallows it and static initialization simply continues to the decoding block.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        // Every final static field must be definitely assigned on any path where this block
        // completes normally. That is why the catch below rethrows instead of carrying on with
        // some fields unset.
        try {
            // Each key argument is a provider key XORed with a fixed int constant and then cast to
            // char. The cast keeps only the low 16 bits of the XOR result, so the high bits of the
            // constant and the key cancel or drop out.
            FIRST_TEXT = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868874),
                                                                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b28));
            // Same two-key pattern as above. The key providers used and their order vary per
            // field, so each field must be decoded with exactly the providers shown here.
            SECOND_TEXT = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f9),
                                                                                    (char) (XorKeyProviderB.getKey()
                                                                                    ^ 0xa086883f));
            // Three-key variant of the decoder. It takes a third derived char built the same way,
            // from a provider key XORed with a constant and narrowed by the char cast.
            THIRD_TEXT = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688a6),
                                                                                    (char) (XorKeyProviderA.getKey()
                                                                                    ^ 0xaad33b9c),
                                                                                    (char) (XorKeyProviderC.getKey()
                                                                                    ^ 0x3fb232b6));
            // The same provider can appear more than once in a single call, as here with the B
            // provider for both the first and third chars, each time paired with a different
            // constant.
            FOURTH_TEXT = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868890),
                                                                                    (char) (XorKeyProviderC.getKey()
                                                                                    ^ 0x3fb2320c),
                                                                                    (char) (XorKeyProviderB.getKey()
                                                                                    ^ 0xa0868839));
            FIFTH_TEXT = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f2),
                                                                                        (char) (XorKeyProviderD.getKey()
                                                                                        ^ 0xb718d4ad),
                                                                                        (char) (XorKeyProviderA.getKey()
                                                                                        ^ 0xaad33b2e));
            SIXTH_TEXT = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b5c),
                                                                                        (char) (XorKeyProviderA.getKey()
                                                                                        ^ 0xaad33bc5),
                                                                                        (char) (XorKeyProviderC.getKey()
                                                                                        ^ 0x3fb232b0));
            SEVENTH_TEXT = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d41a),
                                                                                (char) (XorKeyProviderB.getKey()
                                                                                ^ 0xa0868839));
            // The line wraps in the middle of the first key expression; the XOR still applies to
            // the C provider key before the char cast.
            EIGHTH_TEXT = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey()
            ^ 0x3fb232cb), (char) (XorKeyProviderB.getKey() ^ 0xa0868839));
            NINTH_TEXT = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey()
            ^ 0x3fb232f5), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0));
            TENTH_TEXT = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688e5),
                                                                                (char) (XorKeyProviderD.getKey()
                                                                                ^ 0xb718d4ca),
                                                                                (char) (XorKeyProviderD.getKey()
                                                                                ^ 0xb718d4ad));
            ELEVENTH_TEXT = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232a2),
                                                                                (char) (XorKeyProviderA.getKey()
                                                                                ^ 0xaad33b8a),
                                                                                (char) (XorKeyProviderB.getKey()
                                                                                ^ 0xa086883f));
            TWELFTH_TEXT = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868806),
                                                                                    (char) (XorKeyProviderC.getKey()
                                                                                    ^ 0x3fb232a8),
                                                                                    (char) (XorKeyProviderC.getKey()
                                                                                    ^ 0x3fb232b0));
            THIRTEENTH_TEXT = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232f0),
                                                                                    (char) (XorKeyProviderB.getKey()
                                                                                    ^ 0xa086883d));
            // Built as one array literal inside the same try. A failure in any of the twelve
            // entries leaves METHOD_NAMES unassigned, and class loading fails as a whole instead
            // of producing a partial list.
            METHOD_NAMES = new String[] {
                                          StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2320c),
                                                                         (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)),
                                          StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d488),
                                                                          (char) (XorKeyProviderD.getKey()
                                                                          ^ 0xb718d4d8), (char) (XorKeyProviderA.getKey()
                                                                          ^ 0xaad33b2f)),
                                          StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232a7),
                                                                          (char) (XorKeyProviderC.getKey()
                                                                          ^ 0x3fb232ec),
                                                                          (char) (XorKeyProviderD.getKey()
                                                                          ^ 0xb718d4ad)),
                                          StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d489),
                                                                          (char) (XorKeyProviderB.getKey()
                                                                          ^ 0xa08688e1),
                                                                          (char) (XorKeyProviderD.getKey()
                                                                          ^ 0xb718d4ab)),
                                          StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d441),
                                                                          (char) (XorKeyProviderA.getKey()
                                                                          ^ 0xaad33b86),
                                                                          (char) (XorKeyProviderD.getKey()
                                                                          ^ 0xb718d4ad)),
                                          StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688ff),
                                                                          (char) (XorKeyProviderD.getKey()
                                                                          ^ 0xb718d4ee),
                                                                          (char) (XorKeyProviderB.getKey()
                                                                          ^ 0xa086883c)),
                                          StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232f0),
                                                                         (char) (XorKeyProviderB.getKey()
                                                                         ^ 0xa086883b)),
                                          StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2324d),
                                                                         (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)),
                                          StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d474),
                                                                          (char) (XorKeyProviderA.getKey()
                                                                          ^ 0xaad33b53),
                                                                          (char) (XorKeyProviderD.getKey()
                                                                          ^ 0xb718d4a9)),
                                          StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868819),
                                                                          (char) (XorKeyProviderB.getKey()
                                                                          ^ 0xa08688b5),
                                                                          (char) (XorKeyProviderA.getKey()
                                                                          ^ 0xaad33b2e)),
                                          StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d442),
                                                                          (char) (XorKeyProviderB.getKey()
                                                                          ^ 0xa08688b8),
                                                                          (char) (XorKeyProviderB.getKey()
                                                                          ^ 0xa086883d)),
                                          StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey()
                                          ^ 0xb718d462),
                                                                         (char) (XorKeyProviderD.getKey()
                                                                         ^ 0xb718d4ab)) };
        } catch (Exception e) {
            // Rethrowing from a static initializer makes the JVM raise ExceptionInInitializerError
            // on first use of the class. Every later attempt to use the class then gets
            // NoClassDefFoundError.
            throw e;
        }
    }

    /**
     * Returns the constant 25; it takes no input and reads no state.
     */
    public static int getSeedValue() {
        return 25;
    }

    /**
     * Returns the constant 1; it takes no input and reads no state.
     */
    public static int getStepValue() {
        return 1;
    }

    /**
     * Returns the constant 2; it takes no input and reads no state.
     */
    public static int getModulusValue() {
        return 2;
    }

    /**
     * Returns the constant 0; it takes no input and reads no state.
     */
    public static int getZeroValue() {
        return 0;
    }

    /**
     * Builds the native-backed file object that execute expects as its first argument. Only
     * args[0] is examined, and any further elements are ignored.
     */
    @Override
    public Object createInstance(Object[] args, long handle) {
        // Stays null unless the first argument is a String or a File. An empty args array, a null
        // first element or any other type therefore all make this method return null.
        KonyFile konyFile = null;
        // args itself must be non-null, because its length is read before anything else.
        if (args.length > 0) {
            Object obj = args[0];
            if (obj instanceof String) {
                // Example: args = {"notes.txt"} with handle 7 takes this branch and builds a
                // KonyFile from the path "notes.txt" and handle 7.
                konyFile = new KonyFile((String) obj, handle);
            } else if (obj instanceof File) {
                // A File argument is passed as is, so no path string is built from it here.
                konyFile = new KonyFile((File) obj, handle);
            }
        }
        // The null result for unsupported input is returned as is, with no error raised.
        return konyFile;
    }

    /**
     * Runs one named operation on a KonyFile. The order is fixed: first the reflective hook, then
     * the entry log line, then the target check, then the branch chosen by name, then a per-branch
     * success log. A throw at any step skips all later steps.
     */
    @Override
    public Object[] execute(String methodName, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        // The hook's class and method names are decoded on each call. A missing class or method
        // surfaces as the declared ClassNotFoundException or NoSuchMethodException before any file
        // work or logging happens.
        Method method = Class.forName(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d49b),
                                                                                                                (char) (XorKeyProviderC.getKey()
                                                                                                                ^ 0x3fb232bb)))
                             .getMethod(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey()
                             ^ 0xaad33ba0), (char) (XorKeyProviderA.getKey() ^ 0xaad33be8), (char) (XorKeyProviderD.getKey()
                             ^ 0xb718d4aa)));
        // A static no-argument hook runs before every call; whatever it throws is passed on unwrapped
        try {
            // Passing null as the receiver only works for a static method; reflection would throw
            // NullPointerException for an instance method. An inaccessible method escapes as the
            // declared IllegalAccessException.
            method.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            // sneakyThrow never returns; the leading throw keyword only tells the compiler that
            // execution cannot continue past this line.
            throw JSFileLib.<RuntimeException>sneakyThrow(e.getCause());
        }
        // Read once here. Every later argument lookup tests it, so a short args array produces the
        // default value instead of an ArrayIndexOutOfBoundsException.
        int argCount = args.length;
        // Writes an entry line at level 1 with a decoded prefix followed by the requested name. It
        // runs before the target is checked, so even rejected or unknown calls leave this line.
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d420),
                                                                                                       (char) (XorKeyProviderC.getKey()
                                                                                                       ^ 0x3fb232b2)),
                                                    StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey()
                                                    ^ 0xb718d408),
                                                                                       (char) (XorKeyProviderC.getKey()
                                                                                       ^ 0x3fb232b0)) + methodName);
        // The first argument must be the KonyFile that createInstance produced. Any other non-null
        // type fails at this cast with ClassCastException before the null check is reached.
        KonyFile konyFile = (KonyFile) (argCount >= 1 ? args[0] : null);
        // Reached with null when args is empty or args[0] is null.
        if (konyFile == null) {
            // Logs the rejected method name between two decoded pieces of text before the error is
            // raised, so the log shows which call had no target.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey()
                                                        ^ 0xaad33bf3),
                                                                                                           (char) (XorKeyProviderA.getKey() ^ 0xaad33b92),
                                                                                                           (char) (XorKeyProviderB.getKey()
                                                                                                           ^ 0xa086883b)),
                                                        StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey()
                                                        ^ 0xb718d4d6),
                                                                                           (char) (XorKeyProviderB.getKey() ^ 0xa0868810),
                                                                                           (char) (XorKeyProviderC.getKey()
                                                                                           ^ 0x3fb232b2)) + methodName + StringDecoder
                                                                                                                  .decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey()
                                                                                                                  ^ 0xaad33b14),
                                                                                                                                     (char) (XorKeyProviderC.getKey()
                                                                                                                                     ^ 0x3fb232b3)));
            // Raised with code 100. Because it ends the method, no operation is ever attempted on
            // a null file and nothing is returned.
            throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey()
                                                     ^ 0xaad33ba6),
                                                                                        (char) (XorKeyProviderC.getKey()
                                                                                        ^ 0x3fb232bb)), 100);
        }
        // Method names are matched by identity against the interned name
        String name = methodName.intern();
        // Assigned in every branch, including the final else, so it is definitely set when the
        // return below reads it.
        Object result;
        // Branches are tried in this fixed order and the first match wins. Each one compares the
        // interned name with a freshly decoded string, and a name that matches no branch falls
        // through to the final else.
        if (name == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688df),
                                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2))) {
            // Optional text arguments: with args = {file, "dir"}, argCount is 2, so this calls
            // copyTo("dir", null). With only {file}, both arguments are null.
            result = konyFile.copyTo((String) (argCount >= 2 ? args[1] : null), (String) (argCount >= 3 ? args[2] : null));
            // The success line is written only after copyTo returns. If copyTo throws, this log
            // line is skipped and the exception leaves execute.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey()
                                    ^ 0xaad33b16),
                                                                                                   (char) (XorKeyProviderD.getKey()
                                                                                                   ^ 0xb718d4ab)),
                                                new StringBuilder().append(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey()
                                                    ^ 0xb718d4a3),
                                                                                                              (char) (XorKeyProviderB.getKey()
                                                                                                              ^ 0xa086883c)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e6),
                                                           (char) (XorKeyProviderA.getKey() ^ 0xaad33b28))) {
            // Same layout as the copy branch: args[1] and args[2] are cast to String when present,
            // so a non-String value there throws ClassCastException before moveTo runs.
            result = konyFile.moveTo((String) (argCount >= 2 ? args[1] : null), (String) (argCount >= 3 ? args[2] : null));
            // Logs at level 1 only after moveTo has returned; the message is a decoded prefix
            // followed by the method name.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey()
                                    ^ 0xaad33b21),
                                                                                                   (char) (XorKeyProviderC.getKey()
                                                                                                   ^ 0x3fb2327a),
                                                                                                   (char) (XorKeyProviderC.getKey()
                                                                                                   ^ 0x3fb232b5)),
                                                new StringBuilder().append(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey()
                                                    ^ 0xa08688c5),
                                                                                                              (char) (XorKeyProviderC.getKey()
                                                                                                              ^ 0x3fb232f8),
                                                                                                              (char) (XorKeyProviderC.getKey()
                                                                                                              ^ 0x3fb232b2)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23256),
                                                           (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8))) {
            // The flag defaults to Boolean.FALSE when there is no second argument. A second
            // argument that is present must be a Boolean or null, or the cast fails.
            konyFile.remove((Boolean) (argCount >= 2 ? args[1] : Boolean.valueOf(false)));
            // Logged after remove returns. Unlike the other branches, this one joins the strings
            // with + instead of a StringBuilder, which gives the same text.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey()
                                    ^ 0xb718d46c),
                                                                                                   (char) (XorKeyProviderD.getKey()
                                                                                                   ^ 0xb718d4aa)),
                                                StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey()
                                                ^ 0xa0868862),
                                                                                   (char) (XorKeyProviderA.getKey()
                                                                                   ^ 0xaad33b7c),
                                                                                   (char) (XorKeyProviderC.getKey()
                                                                                   ^ 0x3fb232b3)) + methodName);
            // Removal produces no value, so this branch always makes execute return null rather
            // than an array.
            result = null;
        } else if (name == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b12),
                                                             (char) (XorKeyProviderC.getKey() ^ 0x3fb232db),
                                                             (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3))) {
            // Only args[1] is used, cast to String; a third argument is ignored here. Example:
            // args = {file, "b.txt"} calls rename("b.txt").
            result = konyFile.rename((String) (argCount >= 2 ? args[1] : null));
            // Written only after rename returns, using a three-key decoded tag and a two-key
            // decoded prefix.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey()
                                    ^ 0x3fb23293),
                                                                                                   (char) (XorKeyProviderD.getKey()
                                                                                                   ^ 0xb718d464),
                                                                                                   (char) (XorKeyProviderD.getKey()
                                                                                                   ^ 0xb718d4aa)),
                                                new StringBuilder().append(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey()
                                                    ^ 0xaad33ba4),
                                                                                                              (char) (XorKeyProviderC.getKey()
                                                                                                              ^ 0x3fb232b6)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23255),
                                                           (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f))) {
            // Takes no extra arguments; anything after args[0] is ignored, and the return value of
            // createFile becomes the result.
            result = konyFile.createFile();
            // Success log for file creation, skipped if createFile throws.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey()
                                    ^ 0xb718d41c),
                                                                                                   (char) (XorKeyProviderB.getKey()
                                                                                                   ^ 0xa0868832)),
                                                new StringBuilder().append(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey()
                                                    ^ 0xaad33b5a),
                                                                                                              (char) (XorKeyProviderA.getKey()
                                                                                                              ^ 0xaad33b25),
                                                                                                              (char) (XorKeyProviderA.getKey()
                                                                                                              ^ 0xaad33b29)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868828),
                                                             (char) (XorKeyProviderD.getKey() ^ 0xb718d49b),
                                                             (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae))) {
            // No extra arguments; the return value of createDirectory becomes the result.
            result = konyFile.createDirectory();
            // Success log for directory creation; like the other branches, it appends the
            // requested method name to a decoded prefix.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey()
                                    ^ 0xaad33b18),
                                                                                                   (char) (XorKeyProviderD.getKey()
                                                                                                   ^ 0xb718d4ac)),
                                                new StringBuilder().append(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey()
                                                    ^ 0xaad33b7a),
                                                                                                              (char) (XorKeyProviderB.getKey()
                                                                                                              ^ 0xa0868887),
                                                                                                              (char) (XorKeyProviderC.getKey()
                                                                                                              ^ 0x3fb232b6)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d481),
                                                           (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e))) {
            // An existence check with no extra arguments; whatever isExist returns is wrapped
            // below if it is non-null.
            result = konyFile.isExist();
            // Logged after the check completes.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey()
                                    ^ 0xa0868858),
                                                                                                   (char) (XorKeyProviderB.getKey()
                                                                                                   ^ 0xa086883f)),
                                                new StringBuilder().append(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey()
                                                    ^ 0xaad33bc6),
                                                                                                              (char) (XorKeyProviderB.getKey()
                                                                                                              ^ 0xa0868884),
                                                                                                              (char) (XorKeyProviderA.getKey()
                                                                                                              ^ 0xaad33b28)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa086887b),
                                                             (char) (XorKeyProviderD.getKey() ^ 0xb718d430),
                                                             (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6))) {
            // Lists the file's entries with no extra arguments; whatever getFilesList returns
            // becomes the result.
            result = konyFile.getFilesList();
            // Logged after the listing returns.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey()
                                    ^ 0x3fb23248),
                                                                                                   (char) (XorKeyProviderC.getKey()
                                                                                                   ^ 0x3fb232b7)),
                                                new StringBuilder().append(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey()
                                                    ^ 0xb718d46f),
                                                                                                              (char) (XorKeyProviderD.getKey()
                                                                                                              ^ 0xb718d4a9)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868874),
                                                           (char) (XorKeyProviderA.getKey() ^ 0xaad33b20))) {
            // Type check with no extra arguments; the value from isFile is passed through as the
            // result.
            result = konyFile.isFile();
            // Logged after the check completes.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey()
                                    ^ 0x3fb232bb),
                                                                                                   (char) (XorKeyProviderA.getKey()
                                                                                                   ^ 0xaad33b21)),
                                                new StringBuilder().append(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey()
                                                    ^ 0x3fb232f7),
                                                                                                              (char) (XorKeyProviderA.getKey()
                                                                                                              ^ 0xaad33b2d)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bc6),
                                                             (char) (XorKeyProviderC.getKey() ^ 0x3fb23230),
                                                             (char) (XorKeyProviderB.getKey() ^ 0xa086883f))) {
            // Type check with no extra arguments; the value from isDirectory is passed through as
            // the result.
            result = konyFile.isDirectory();
            // Logged after the check completes.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey()
                                    ^ 0x3fb23202),
                                                                                                   (char) (XorKeyProviderA.getKey()
                                                                                                   ^ 0xaad33b2f)),
                                                new StringBuilder().append(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey()
                                                    ^ 0xa0868864),
                                                                                                              (char) (XorKeyProviderC.getKey()
                                                                                                              ^ 0x3fb232b2)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33be7),
                                                             (char) (XorKeyProviderA.getKey() ^ 0xaad33bb8),
                                                             (char) (XorKeyProviderA.getKey() ^ 0xaad33b29))) {
            // Reads with no extra arguments; the read result is returned to the script inside the
            // array built at the end.
            result = konyFile.read();
            // Logged only after read returns, so a failed read leaves just the entry line.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey()
                                    ^ 0x3fb23224),
                                                                                                   (char) (XorKeyProviderA.getKey()
                                                                                                   ^ 0xaad33b2e)),
                                                new StringBuilder().append(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey()
                                                    ^ 0xaad33b2d),
                                                                                                              (char) (XorKeyProviderB.getKey()
                                                                                                              ^ 0xa086883a)))
                                       .append(methodName).toString());
        } else if (name == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b02),
                                                             (char) (XorKeyProviderC.getKey() ^ 0x3fb2320f),
                                                             (char) (XorKeyProviderB.getKey() ^ 0xa086883b))) {
            // args[1] is passed uncast as Object, so any type reaches write. args[2] is a Boolean
            // flag that defaults to FALSE. Example: args = {file, "text"} calls write("text",
            // false).
            result = konyFile.write(argCount >= 2 ? args[1] : null, (Boolean) (argCount >= 3 ? args[2] : Boolean.valueOf(false)));
            // Logged after write returns, with a three-key decoded prefix before the method name.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d459),
                                                                                                   (char) (XorKeyProviderD.getKey()
                                                                                                   ^ 0xb718d4a2)),
                                                new StringBuilder().append(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey()
                                                    ^ 0xa086885b),
                                                                                                              (char) (XorKeyProviderD.getKey()
                                                                                                              ^ 0xb718d4fa),
                                                                                                              (char) (XorKeyProviderB.getKey()
                                                                                                              ^ 0xa086883f)))
                                       .append(methodName).toString());
        } else {
            // An unmatched name does no file work, and nothing is logged beyond the entry line;
            // execute then returns null.
            result = null;
        }

        // A non-null result is wrapped in a one-element array. A null result, which includes every
        // removal and every unknown name, becomes null rather than an empty array.
        return result != null ? new Object[] { result } : null;
    }

    /**
     * Reports the callable names to the runtime using the list decoded once at class load.
     */
    @Override
    public String[] getMethods() {
        // Returns the static array itself, so every caller receives the same twelve-element
        // instance.
        return METHOD_NAMES;
    }

    /**
     * Supplies the namespace under which the runtime registers this library.
     */
    @Override
    public String getNameSpace() {
        // Decoded from three derived key chars on every call rather than cached in a field.
        return StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey()
        ^ 0xb718d4d6), (char) (XorKeyProviderC.getKey() ^ 0x3fb2329b), (char) (XorKeyProviderB.getKey()
        ^ 0xa086883c));
    }

    // Throws a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T compiles to a cast to Throwable, so it never fails at
        // runtime and any Throwable, checked or not, is thrown as is. The declared
        // RuntimeException return type is never produced; it only lets callers write throw in
        // front of the call.
        throw (T) thrown;
    }
}
