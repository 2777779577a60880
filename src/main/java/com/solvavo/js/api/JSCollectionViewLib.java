/*
 * Bridges script calls to a collection view widget: execute takes a command name and an argument
 * array, makes sure the work runs on the Android main thread, and hands it to dispatchCommand.
 * dispatchCommand picks a branch by comparing the interned command against names built by
 * StringDecoder. It then checks argument count and types, turns Lua numbers (boxed Double) into
 * int indices, and calls the matching LuaCollectionView method. Branches that yield a value return
 * it in a one-element array. The others fall through to return the shared lastResult field, which
 * the off-thread path also uses to carry the result back to the caller.
 */
package com.solvavo.js.api;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.api.ui.collectionview.LuaCollectionView;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Library object plugged into JSLibrary through its execute and getNameSpace overrides; one
 * instance keeps a single lastResult slot shared by every call made through it.
 */
public class JSCollectionViewLib extends JSLibrary {
    /**
     * Set once in the static initializer from a StringDecoder.decodeA call rather than a literal,
     * so its text exists only after the class has loaded.
     */
    public final static String TAG;

    /**
     * Holds the array stored by the last dispatch that ran through the posted runnable. It starts
     * null and is assigned only in run below. It is also what dispatchCommand returns when its
     * branch produces no value.
     */
    private Object[] lastResult = null;

    /**
     * First of thirteen string constants, each assigned exactly once in the static block below.
     */
    private static final String decodedLookupName01;

    private static final String decodedLookupName02;

    private static final String decodedLookupName03;

    private static final String decodedLookupName04;

    private static final String decodedLookupName05;

    private static final String decodedLookupName06;

    private static final String decodedLookupName07;

    private static final String decodedLookupName08;

    private static final String decodedLookupName09;

    private static final String decodedLookupName10;

    private static final String decodedLookupName11;

    private static final String decodedLookupName12;

    private static final String decodedLookupName13;

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException ex) {
        }
        // Each StringDecoder call gets two char arguments (decodeA) or three (decodeB). Each
        // argument is a key provider's int XORed with a constant and narrowed to char, so only the
        // low 16 bits of each XOR reach the decoder.
        TAG = StringDecoder.decodeA("", (char) (XorKeyProviderC.keyC() ^ 0x3fb2328c), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2f));
        decodedLookupName01 = StringDecoder.decodeA("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b56), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2c));
        decodedLookupName02 = StringDecoder.decodeB("", (char) (XorKeyProviderC.keyC() ^ 0x3fb23274), (char) (XorKeyProviderB.keyB() ^ 0xa08688fa), (char) (XorKeyProviderD.keyD() ^ 0xb718d4ac));
        decodedLookupName03 = StringDecoder.decodeB("", (char) (XorKeyProviderD.keyD() ^ 0xb718d4b9), (char) (XorKeyProviderB.keyB() ^ 0xa08688aa), (char) (XorKeyProviderB.keyB() ^ 0xa086883c));
        decodedLookupName04 = StringDecoder.decodeA("", (char) (XorKeyProviderC.keyC() ^ 0x3fb2320f), (char) (XorKeyProviderA.keyA() ^ 0xaad33b21));
        decodedLookupName05 = StringDecoder.decodeB("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b31), (char) (XorKeyProviderC.keyC() ^ 0x3fb23272), (char) (XorKeyProviderB.keyB() ^ 0xa086883b));
        decodedLookupName06 = StringDecoder.decodeB("", (char) (XorKeyProviderC.keyC() ^ 0x3fb23210), (char) (XorKeyProviderA.keyA() ^ 0xaad33bcf), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2f));
        decodedLookupName07 = StringDecoder.decodeB("", (char) (XorKeyProviderD.keyD() ^ 0xb718d47b), (char) (XorKeyProviderC.keyC() ^ 0x3fb232ce), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2f));
        decodedLookupName08 = StringDecoder.decodeB("", (char) (XorKeyProviderB.keyB() ^ 0xa0868842), (char) (XorKeyProviderA.keyA() ^ 0xaad33be6), (char) (XorKeyProviderB.keyB() ^ 0xa086883f));
        decodedLookupName09 = StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa08688de), (char) (XorKeyProviderA.keyA() ^ 0xaad33b29));
        decodedLookupName10 = StringDecoder.decodeB("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b2a), (char) (XorKeyProviderD.keyD() ^ 0xb718d49a), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2e));
        decodedLookupName11 = StringDecoder.decodeA("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b2f), (char) (XorKeyProviderD.keyD() ^ 0xb718d4aa));
        decodedLookupName12 = StringDecoder.decodeB("", (char) (XorKeyProviderC.keyC() ^ 0x3fb23283), (char) (XorKeyProviderC.keyC() ^ 0x3fb232a1), (char) (XorKeyProviderB.keyB() ^ 0xa086883e));
        decodedLookupName13 = StringDecoder.decodeB("", (char) (XorKeyProviderB.keyB() ^ 0xa0868823), (char) (XorKeyProviderD.keyD() ^ 0xb718d493), (char) (XorKeyProviderB.keyB() ^ 0xa0868838));
    }

    /**
     * Runs one command synchronously on the current thread; execute is what routes callers here on
     * the main thread. Arguments are positional: every branch treats args[0] as the target view,
     * followed by tables, Double indices and, in most branches, an optional trailing layout
     * object.
     */
    private Object[] dispatchCommand(String command, Object[] args) {
        // The command is interned and compared by reference with the decoded name, so a branch
        // matches only if StringDecoder hands back that same interned instance. Branches are tried
        // in order and the first match wins; an unmatched command skips to the final return.
        if (command.intern() == StringDecoder.decodeB("", (char) (XorKeyProviderB.keyB() ^ 0xa0868899), (char) (XorKeyProviderB.keyB() ^ 0xa08688bb), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2e))) {
            if ((args == null) || (args.length < 2)) {
                // Every validation failure in this method throws LuaError with the same code
                // 11001; only the decoded message differs between checks.
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderD.keyD() ^ 0xb718d4fa), (char) (XorKeyProviderB.keyB() ^ 0xa086883d)), 11001);
            }
            if (!(args[0] instanceof LuaCollectionView) || !(args[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderA.keyA() ^ 0xaad33bfd), (char) (XorKeyProviderD.keyD() ^ 0xb718d4af)), 11001);
            }
            // The layout is taken only when the count is exactly three. So (view, table) and
            // (view, table, x, y) both pass null, and the extra values in the second form are
            // ignored.
            Object layout = (args.length == 3) ? args[2] : null;
            ((LuaCollectionView) args[0]).addAll((LuaTable) args[1], layout);
        } else if (command.intern() == StringDecoder.decodeB("", (char) (XorKeyProviderC.keyC() ^ 0x3fb232ee), (char) (XorKeyProviderC.keyC() ^ 0x3fb23250), (char) (XorKeyProviderD.keyD() ^ 0xb718d4aa))) {
            // Needs at least the view, a table and one index; the count then selects between the
            // one-index and the two-index overload.
            if ((args == null) || (args.length < 3)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa086883e), (char) (XorKeyProviderD.keyD() ^ 0xb718d4ae)), 11001);
            }
            if (!(args[0] instanceof LuaCollectionView)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa08688a6), (char) (XorKeyProviderB.keyB() ^ 0xa086883a)), 11001);
            }
            if (args.length == 3) {
                if (!(args[1] instanceof LuaTable) || !(args[2] instanceof Double)) {
                    throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa086884d), (char) (XorKeyProviderB.keyB() ^ 0xa0868833)), 11001);
                }
                ((LuaCollectionView) args[0]).addDataAt((LuaTable) args[1], ((Double) args[2]).intValue());
            } else {
                // Reached with four or more arguments, so args[3] exists. With exactly four the
                // layout below is null, with five it is args[4], and with six or more it is null
                // again.
                if (!(args[1] instanceof LuaTable) || !(args[2] instanceof Double) || !(args[3] instanceof Double)) {
                    throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa0868847), (char) (XorKeyProviderA.keyA() ^ 0xaad33b20)), 11001);
                }
                Object layout = (args.length == 5) ? args[4] : null;
                ((LuaCollectionView) args[0]).addDataAt((LuaTable) args[1], ((Double) args[2]).intValue(), ((Double) args[3]).intValue(), layout);
            }
        } else if (command.intern() == StringDecoder.decodeA("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b3b), (char) (XorKeyProviderB.keyB() ^ 0xa086883a))) {
            if ((args == null) || (args.length < 2)) {
                throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b75), (char) (XorKeyProviderC.keyC() ^ 0x3fb232f6), (char) (XorKeyProviderD.keyD() ^ 0xb718d4ad)), 11001);
            }
            if (!(args[0] instanceof LuaCollectionView) || !(args[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderA.keyA() ^ 0xaad33ba3), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b2)), 11001);
            }
            // Same shape as the add-all branch: view and table are required, and args[2] becomes
            // the layout only when exactly three arguments are given.
            Object layout = (args.length == 3) ? args[2] : null;
            ((LuaCollectionView) args[0]).setData((LuaTable) args[1], layout);
        } else if (command.intern() == StringDecoder.decodeB("", (char) (XorKeyProviderC.keyC() ^ 0x3fb232f0), (char) (XorKeyProviderB.keyB() ^ 0xa0868893), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b6))) {
            // Mirrors the indexed add branch. Three arguments call the one-index setDataAt; four
            // or more require a second Double index and pass args[4] as layout only at exactly
            // five.
            if ((args == null) || (args.length < 3)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderD.keyD() ^ 0xb718d4e8), (char) (XorKeyProviderB.keyB() ^ 0xa086883f)), 11001);
            }
            if (!(args[0] instanceof LuaCollectionView)) {
                throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderC.keyC() ^ 0x3fb2322e), (char) (XorKeyProviderB.keyB() ^ 0xa08688e4), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2c)), 11001);
            }
            if (args.length == 3) {
                if ((!(args[1] instanceof LuaTable)) || !(args[2] instanceof Double)) {
                    throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderC.keyC() ^ 0x3fb2323f), (char) (XorKeyProviderB.keyB() ^ 0xa0868881), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b0)), 11001);
                }
                ((LuaCollectionView) args[0]).setDataAt((LuaTable) args[1], ((Double) args[2]).intValue());
            } else {
                if ((!(args[1] instanceof LuaTable)) || !(args[2] instanceof Double) || !(args[3] instanceof Double)) {
                    throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderC.keyC() ^ 0x3fb232ec), (char) (XorKeyProviderD.keyD() ^ 0xb718d45b), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b4)), 11001);
                }
                Object layout = (args.length == 5) ? args[4] : null;
                ((LuaCollectionView) args[0]).setDataAt((LuaTable) args[1], ((Double) args[2]).intValue(), ((Double) args[3]).intValue(), layout);
            }
        } else if (command.intern() == StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa086887d), (char) (XorKeyProviderD.keyD() ^ 0xb718d4ac))) {
            // Only the view is required; a second argument is forwarded as layout when it is the
            // last one, so (view) and (view, layout) are the two forms.
            if ((args == null) || (args.length < 1)) {
                throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b84), (char) (XorKeyProviderD.keyD() ^ 0xb718d480), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b7)), 11001);
            }
            if (!(args[0] instanceof LuaCollectionView)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa0868860), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b1)), 11001);
            }
            Object layout = (args.length == 2) ? args[1] : null;
            ((LuaCollectionView) args[0]).removeAll(layout);
        } else if (command.intern() == StringDecoder.decodeB("", (char) (XorKeyProviderB.keyB() ^ 0xa086884d), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b7), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2e))) {
            // Three call shapes. (view, i) removes at one index; (view, i, j) calls the two-index
            // overload with times 1; (view, i, j, n) and (view, i, j, n, layout) also supply the
            // count and layout. For example (view, 0.0, 3.0, 2.0) reaches removeAt(0, 3, 2, null).
            if ((args == null) || (args.length < 2)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderC.keyC() ^ 0x3fb2324d), (char) (XorKeyProviderB.keyB() ^ 0xa0868839)), 11001);
            }
            if (!(args[0] instanceof LuaCollectionView)) {
                throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderB.keyB() ^ 0xa0868854), (char) (XorKeyProviderA.keyA() ^ 0xaad33be3), (char) (XorKeyProviderD.keyD() ^ 0xb718d4ac)), 11001);
            }
            if (args.length == 2) {
                if (!(args[1] instanceof Double)) {
                    throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b6e), (char) (XorKeyProviderC.keyC() ^ 0x3fb232c1), (char) (XorKeyProviderD.keyD() ^ 0xb718d4a8)), 11001);
                }
                ((LuaCollectionView) args[0]).removeAt(((Double) args[1]).intValue());
            } else {
                if (!(args[1] instanceof Double) || !(args[2] instanceof Double)) {
                    throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderD.keyD() ^ 0xb718d426), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2b)), 11001);
                }
                // Default count used when the caller stops after the two indices.
                int times = 1;
                if (args.length >= 4) {
                    if (!(args[3] instanceof Double)) {
                        throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderD.keyD() ^ 0xb718d49a), (char) (XorKeyProviderC.keyC() ^ 0x3fb2328f), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2a)), 11001);
                    }
                    times = ((Double) args[3]).intValue();
                }
                Object layout = (args.length == 5) ? args[4] : null;
                ((LuaCollectionView) args[0]).removeAt(((Double) args[1]).intValue(), ((Double) args[2]).intValue(), times, layout);
            }
        } else if (command.intern() == StringDecoder.decodeB("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b1b), (char) (XorKeyProviderB.keyB() ^ 0xa08688d8), (char) (XorKeyProviderB.keyB() ^ 0xa086883e))) {
            // Adds a section built from the table at the given index; a fourth argument becomes
            // the layout when it is the last one.
            if ((args == null) || (args.length < 3)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderD.keyD() ^ 0xb718d462), (char) (XorKeyProviderB.keyB() ^ 0xa0868838)), 11001);
            }
            if (!(args[0] instanceof LuaCollectionView) || !(args[1] instanceof LuaTable) || !(args[2] instanceof Double)) {
                throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderB.keyB() ^ 0xa086887e), (char) (XorKeyProviderA.keyA() ^ 0xaad33bf7), (char) (XorKeyProviderA.keyA() ^ 0xaad33b29)), 11001);
            }
            Object layout = (args.length == 4) ? args[3] : null;
            ((LuaCollectionView) args[0]).addSectionAt((LuaTable) args[1], ((Double) args[2]).intValue(), layout);
        } else if (command.intern() == StringDecoder.decodeA("", (char) (XorKeyProviderD.keyD() ^ 0xb718d4cd), (char) (XorKeyProviderD.keyD() ^ 0xb718d4ab))) {
            // Removes sections starting at args[1]. Times defaults to 1 and comes from args[2]
            // when present, and args[3] is the layout only when exactly four are given. So (view,
            // 2.0, 3.0) removes with times 3 and a null layout.
            if ((args == null) || (args.length < 2)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa0868891), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b6)), 11001);
            }
            if (!(args[0] instanceof LuaCollectionView) || !(args[1] instanceof Double)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b09), (char) (XorKeyProviderD.keyD() ^ 0xb718d4a9)), 11001);
            }
            int times = 1;
            if (args.length >= 3) {
                if (!(args[2] instanceof Double)) {
                    throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderA.keyA() ^ 0xaad33be9), (char) (XorKeyProviderB.keyB() ^ 0xa0868832)), 11001);
                }
                times = ((Double) args[2]).intValue();
            }
            Object layout = (args.length == 4) ? args[3] : null;
            ((LuaCollectionView) args[0]).removeSectionAt(((Double) args[1]).intValue(), times, layout);
        } else if (command.intern() == StringDecoder.decodeA("", (char) (XorKeyProviderA.keyA() ^ 0xaad33b5d), (char) (0xa086883d ^ XorKeyProviderB.keyB()))) {
            // Same checks as the add-section branch; the table, index and optional layout go to
            // setSectionAt instead.
            if ((args == null) || (args.length < 3)) {
                throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderD.keyD() ^ 0xb718d4cb), (char) (XorKeyProviderA.keyA() ^ 0xaad33b3e), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2e)), 11001);
            }
            if ((!(args[0] instanceof LuaCollectionView)) || (!(args[1] instanceof LuaTable)) || (!(args[2] instanceof Double))) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderD.keyD() ^ 0xb718d4f6), (char) (XorKeyProviderB.keyB() ^ 0xa086883e)), 11001);
            }
            Object layout = (args.length == 4) ? args[3] : null;
            ((LuaCollectionView) args[0]).setSectionAt((LuaTable) args[1], ((Double) args[2]).intValue(), layout);
        } else if (command.intern() == StringDecoder.decodeB("", (char) (XorKeyProviderA.keyA() ^ 0xaad33bda), (char) (XorKeyProviderB.keyB() ^ 0xa08688e1), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b4))) {
            // Query branch: when args[0] is a collection view, the getter's value comes back
            // wrapped in a one-element array. Any other args[0] leads to the final return.
            if (args[0] instanceof LuaCollectionView) {
                return (new Object[] {
                ((LuaCollectionView) args[0]).getVisibleItems()
            });
            }
        } else if (command.intern() == StringDecoder.decodeA("", (char) (XorKeyProviderC.keyC() ^ 0x3fb23289), (char) (XorKeyProviderB.keyB() ^ 0xa086883e))) {
            // Same pattern as the branch above, returning the indices of the visible items as the
            // single result element.
            if (args[0] instanceof LuaCollectionView) {
                return (new Object[] {
                ((LuaCollectionView) args[0]).getIndicesForVisibleItems()
            });
            }
        } else if (command.intern() == StringDecoder.decodeA("", (char) (XorKeyProviderD.keyD() ^ 0xb718d44b), (char) (0xb718d4a8 ^ XorKeyProviderD.keyD()))) {
            // Requires the view, a table and two Double indices. No layout argument is read here,
            // and anything beyond four arguments is ignored.
            if ((args == null) || (args.length < 4)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderD.keyD() ^ 0xb718d48e), (char) (XorKeyProviderD.keyD() ^ 0xb718d4af)), 11001);
            }
            if (!(args[0] instanceof LuaCollectionView)) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderA.keyA() ^ 0xaad33bc2), (char) (XorKeyProviderD.keyD() ^ 0xb718d4aa)), 11001);
            }
            if ((!(args[1] instanceof LuaTable)) || (!(args[2] instanceof Double)) || (!(args[3] instanceof Double))) {
                throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa0868883), (char) (XorKeyProviderA.keyA() ^ 0xaad33b2d)), 11001);
            }
            ((LuaCollectionView) args[0]).appendLayoutDataAt((LuaTable) args[1], ((Double) args[2]).intValue(), ((Double) args[3]).intValue());
        } else if (command.intern() == StringDecoder.decodeA("", (char) (XorKeyProviderD.keyD() ^ 0xb718d481), (char) (XorKeyProviderB.keyB() ^ 0xa086883e))) {
            // Only args[1] is type-checked. The table is passed as is to scrollToItemAtIndex, with
            // args[0] cast to the view directly.
            if ((args == null) || (args.length < 2)) {
                throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderD.keyD() ^ 0xb718d499), (char) (XorKeyProviderB.keyB() ^ 0xa08688bd), (char) (XorKeyProviderB.keyB() ^ 0xa086883e)), 11001);
            }
            if ((!(args[1] instanceof LuaTable))) {
                throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderD.keyD() ^ 0xb718d4a3), (char) (XorKeyProviderA.keyA() ^ 0xaad33b36), (char) (XorKeyProviderC.keyC() ^ 0x3fb232b0)), 11001);
            }
            ((LuaCollectionView) args[0]).scrollToItemAtIndex((LuaTable) args[1]);
        }

        // Shared exit for every branch that returns no array of its own. It yields lastResult,
        // which is null until an off-thread call has stored something and afterwards holds the
        // array stored by the latest such call.
        return lastResult;
    }

    /**
     * Overrides JSLibrary's entry point. Commands act on LuaCollectionView objects, so each one is
     * run on the main thread and the caller gets its result array back.
     */
    @Override
    public Object[] execute(final String command, final Object[] args) {
        // Compares the calling thread with the main looper's thread; if they match, the command
        // runs directly. Posting to this looper and then waiting here would block the only thread
        // able to run the posted work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return (dispatchCommand(command, args));
        } else {
            // Run on the UI thread and block until the result is stored
            SyncRunnable runnable = new SyncRunnable(new Runnable() {
                static {
                    try {
                        Class.forName("");
                    } catch (NoClassDefFoundError | ClassNotFoundException ex) {
                    }
                }

                @Override // java.lang.Runnable
                public void run() {
                    // Stores the dispatch result in the shared field so the waiting thread can
                    // read it once the runnable completes.
                    lastResult = dispatchCommand(command, args);
                }
            });

            // Queues the runnable on the main looper; post returns at once, and the blocking is
            // done by waitForComplete on the next line.
            new Handler(Looper.getMainLooper()).post(runnable);
            runnable.waitForComplete();

            // Read only after the wait returns, so run has already assigned it. The conditional
            // yields the same value in both cases, null included.
            Object[] objArr = lastResult;
            return (objArr == null) ? null : objArr;
        }
    }

    /**
     * Namespace reported to JSLibrary; the string is decoded anew on each call rather than kept in
     * a field.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder.decodeA("", (char) (XorKeyProviderB.keyB() ^ 0xa0868820), (char) (0xb718d4a9 ^ XorKeyProviderD.keyD()));
    }
}
