/*
 * Exposes widget automation actions to the scripting runtime. execute receives a method name and
 * Lua-side arguments, checks the argument shapes that name requires, and hands the work to
 * DataHandler for property reads, TouchActions for touches, and ScrollActions for scrolls and
 * scroll checks. Every method name, log text and error text is built at run time by StringDecoder
 * from key-provider values. Bad arguments end in LuaError code 202, in most branches after a
 * level-1 log entry. Each call that returns normally first waits the default automation timeout,
 * and calls that act on the UI also refresh the last-interaction time.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.automation.actions.ScrollActions;
import com.solvavo.automation.actions.TouchActions;
import com.solvavo.automation.handler.DataHandler;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * A JSLibrary whose one entry point, execute, dispatches on the method name; getNameSpace supplies
 * the name the library is registered under.
 */
public class JSAutomationWidgetLib extends JSLibrary {
    /**
     * The five lookup strings are built once, in the static initializer, and read nowhere in this
     * class.
     */
    private static final String lookupKeyA;
    private static final String lookupKeyB;
    private static final String lookupKeyC;
    private static final String lookupKeyD;
    private static final String lookupKeyE;
    static {
        // Only NoClassDefFoundError and ClassNotFoundException are caught, so either of those
        // failing here does not abort class initialization or the string setup below.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError err) {
        } catch (ClassNotFoundException err2) {
        }
        // Each value comes from StringDecoder combining characters derived from a key provider's
        // value XOR a constant; the result depends on the providers, not only on these literals.
        lookupKeyA = StringDecoder.decodeTriple("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4f0),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232ff),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae));
        lookupKeyB = StringDecoder.decodeTriple("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b35),
                (char) (XorKeyProviderB.getKey() ^ 0xa086885f),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad));
        lookupKeyC = StringDecoder.decodeTriple("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b60),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d41f),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7));
        lookupKeyD = StringDecoder.decodePair("",
                (char) (XorKeyProviderB.getKey() ^ 0xa08688a1),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b29));
        lookupKeyE = StringDecoder.decodeTriple("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b73),
                (char) (XorKeyProviderB.getKey() ^ 0xa086889f),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883e));
    }
    public JSAutomationWidgetLib() {
        super();
    }

    /**
     * Returns the value produced by the selected action, or null for touch, scroll and
     * unrecognized names; argument problems surface as LuaError instead of a return value.
     */
    @Override
    public Object[] execute(String _method, Object[] _inputs) {
        // Set for actions that count as a user interaction
        boolean updateInteractionTime = false;
        // Converted up front for the touch and scroll branches; with no inputs it stays null.
        String[] widgets = _inputs.length > 0 ? KonyAutomationUtil.convertWidgetListToStringArray(_inputs[0]) : null;
        // Interned so each branch below can compare it by reference against a name built by
        // StringDecoder.
        String method = _method.intern();
        String propertyMethod = StringDecoder.decodeTriple("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bbe),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868876),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883c));
        // Stays null unless a property read or a scroll check assigns it.
        Object[] returnObj = null;
        if (method == propertyMethod) {
            // The property read needs exactly two inputs: a widget-path table and a property name
            // string.
            if (_inputs.length != 2 ||
                _inputs[0] == LuaNil.nil || !(_inputs[0] instanceof LuaTable) ||
                _inputs[1] == LuaNil.nil || !(_inputs[1] instanceof String)) {
                // Logs at level 1 before throwing, so a failed call leaves a trace even if the
                // script catches the error.
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b77),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)),
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa08688a9),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)));
                // Code 202 is the argument-error code used by every validation failure in this
                // method.
                throw new LuaError(202,
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868843),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b1c),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086883c),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)));
            }
            // The widget list is converted again from the validated first input rather than
            // reusing widgets; both come from the same argument.
            returnObj = DataHandler.getProperty(KonyAutomationUtil.convertWidgetListToStringArray(_inputs[0]),
                    (String) _inputs[1]);
        } else if (method == StringDecoder.decodeTriple("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4d7),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d405),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1))) {
            // Same two-argument contract as the property read above, but the value is fetched
            // through DataHandler.getPropertyFromJS.
            if (_inputs.length != 2 ||
                _inputs[0] == LuaNil.nil || !(_inputs[0] instanceof LuaTable) ||
                _inputs[1] == LuaNil.nil || !(_inputs[1] instanceof String)) {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4d3),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868823),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)));
                throw new LuaError(202,
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa086886a),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4b2),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b42),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
            }
            returnObj = DataHandler.getPropertyFromJS(KonyAutomationUtil.convertWidgetListToStringArray(_inputs[0]),
                    (String) _inputs[1]);
        } else if (method == StringDecoder.decodeTriple("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b56),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23293),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4))) {
            // Touch requires four inputs with a widget table first; inputs 1 to 3 are optional and
            // may be non-tables.
            if (_inputs.length != 4 || _inputs[0] == LuaNil.nil || !(_inputs[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232bf),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086883b)),
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33bb9),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
                throw new LuaError(202,
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb23231),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086883a)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868860),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232d6),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)));
            }
            float[] firstCoordinates;
            // A coordinate table must hold at least two Double entries; a shorter list or a
            // non-Double entry throws from get or the cast, not LuaError.
            if (_inputs[1] != null && _inputs[1] instanceof LuaTable) {
                Vector list = ((LuaTable) _inputs[1]).list;
                firstCoordinates = new float[2];
                for (int index = 0; index < 2; index++) {
                    // For example a Lua table {10, 20} arrives as Doubles 10.0 and 20.0 and
                    // becomes the float pair [10.0f, 20.0f]; any extra entries are ignored.
                    firstCoordinates[index] = ((Double) list.get(index)).floatValue();
                }
            } else {
                firstCoordinates = null;
            }
            // The steps list is passed through unchanged, or as null when the third input is not a
            // table.
            Vector steps = _inputs[2] != null && _inputs[2] instanceof LuaTable ? ((LuaTable) _inputs[2]).list : null;
            float[] secondCoordinates;
            // The second coordinate pair is parsed the same way as the first; a non-table gives
            // null so TouchActions gets only what was supplied.
            if (_inputs[3] != null && _inputs[3] instanceof LuaTable) {
                Vector list = ((LuaTable) _inputs[3]).list;
                secondCoordinates = new float[2];
                for (int index = 0; index < 2; index++) {
                    secondCoordinates[index] = ((Double) list.get(index)).floatValue();
                }
            } else {
                secondCoordinates = null;
            }
            // Marks the call as a user interaction only after the touch returns; an exception from
            // touch skips the flag.
            TouchActions.touch(widgets, firstCoordinates, steps, secondCoordinates);
            updateInteractionTime = true;
        } else if (method == StringDecoder.decodePair("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232ea),
                (char) (0x3fb232bb ^ XorKeyProviderC.getKey()))) {
            // Scroll has two forms: four tables (widget, start point, steps, end point) drive a
            // gesture scroll, and otherwise the call must be a widget table plus a number.
            if (_inputs.length == 4 && _inputs[0] != LuaNil.nil && _inputs[0] instanceof LuaTable
                    && _inputs[1] != LuaNil.nil && _inputs[1] instanceof LuaTable
                    && _inputs[2] != LuaNil.nil && _inputs[2] instanceof LuaTable
                    && _inputs[3] != LuaNil.nil && _inputs[3] instanceof LuaTable) {
                Vector startList = ((LuaTable) _inputs[1]).list;
                Vector steps = ((LuaTable) _inputs[2]).list;
                Vector endList = ((LuaTable) _inputs[3]).list;
                float[] start = new float[2];
                float[] end = new float[2];
                // Only the first two entries of the start and end lists are read, with the same
                // Double requirement as the touch coordinates.
                for (int index = 0; index < 2; index++) {
                    start[index] = ((Double) startList.get(index)).floatValue();
                    end[index] = ((Double) endList.get(index)).floatValue();
                }
                ScrollActions.scroll(widgets, start, steps, end);
            } else {
                // This failure path throws without logging, unlike the other branches.
                if (_inputs.length != 2 || _inputs[0] == LuaNil.nil || !(_inputs[0] instanceof LuaTable)
                        || _inputs[1] == LuaNil.nil || !(_inputs[1] instanceof Double)) {
                    throw new LuaError(202,
                            StringDecoder.decodePair("",
                                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23217),
                                    (char) (XorKeyProviderB.getKey() ^ 0xa086883d)),
                            StringDecoder.decodePair("",
                                    (char) (XorKeyProviderB.getKey() ^ 0xa086883e),
                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)));
                }
                // The number is truncated toward zero, so a script value of 3.7 scrolls with 3 and
                // -2.5 with -2.
                ScrollActions.scroll(widgets, ((Double) _inputs[1]).intValue());
            }
            // Set for both scroll forms, after the scroll returns.
            updateInteractionTime = true;
        } else if (method == StringDecoder.decodePair("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bf3),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae))) {
            // The scroll check takes a widget table and a numeric argument, and validates them
            // like the numeric scroll form but also logs first.
            if (_inputs.length != 2 || _inputs[0] == LuaNil.nil || !(_inputs[0] instanceof LuaTable)
                    || _inputs[1] == LuaNil.nil || !(_inputs[1] instanceof Double)) {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b0a),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b15),
                                (char) (XorKeyProviderB.getKey() ^ 0xa08688c5),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
                throw new LuaError(202,
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868807),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)),
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868891),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
            }
            // The check's result becomes the return value; because it only queries,
            // updateInteractionTime stays false.
            returnObj = ScrollActions.canWidgetScroll(widgets, ((Double) _inputs[1]).intValue());
        } else {
            // A name matching no branch still counts as an interaction and returns null without
            // running any action.
            updateInteractionTime = true;
        }
        // Runs after every branch that did not throw, including pure property reads and unmatched
        // names, so each call costs at least the default timeout.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        // Refreshed after the wait, so the recorded time follows the pause rather than the action
        // itself.
        if (updateInteractionTime) {
            KonyMain.updateLastInteractionTime();
        }
        return returnObj;
    }

    @Override
    public String getNameSpace() {
        // Built by StringDecoder on every call rather than cached in a field.
        return StringDecoder.decodeTriple("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2322f),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b02),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e));
    }
}
