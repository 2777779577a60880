/*
 * Turns gesture requests from script code into tap, swipe, pinch, long-press and pan actions
 * during UI automation. The public entry point, execute, takes a gesture name and a script
 * argument array. It checks that the first argument is a widget table and flattens it to a string
 * array. It then picks a branch by comparing the name by identity against fixed strings, reads the
 * required and optional fields from the second argument's table and passes them to GestureActions.
 * After any branch it waits for the default automation timeout and records an interaction time.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.automation.actions.GestureActions;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Script-callable library object whose behaviour comes entirely from the two overridden JSLibrary
 * methods, getNameSpace and execute; it keeps no per-call state, so each execute call is
 * independent of earlier ones.
 */
public class JSAutomationGestureLib extends JSLibrary {

    static {
        // A class lookup that always fails; the failure is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Each of these six label constants is computed once, during class initialization, by calling
     * StringDecoder with two or three character keys; they are not read anywhere in the methods
     * shown here.
     */
    private static final String gestureLabel1 = StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33be8), (char)(XorKeyProviderA.key() ^ 0xaad33b2d));

    private static final String gestureLabel2 = StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868817), (char)(XorKeyProviderA.key() ^ 0xaad33b2a));

    private static final String gestureLabel3 = StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb2322c), (char)(XorKeyProviderC.key() ^ 0x3fb232b1));

    private static final String gestureLabel4 = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa086887f), (char)(XorKeyProviderD.key() ^ 0xb718d4ae), (char)(XorKeyProviderC.key() ^ 0x3fb232b7));

    private static final String gestureLabel5 = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa0868896), (char)(XorKeyProviderC.key() ^ 0x3fb232d8), (char)(XorKeyProviderD.key() ^ 0xb718d4ad));

    private static final String gestureLabel6 = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d4ba), (char)(XorKeyProviderC.key() ^ 0x3fb23288), (char)(XorKeyProviderB.key() ^ 0xa086883c));

    @Override
    public String getNameSpace() {
        // The namespace string is rebuilt by StringDecoder on every call rather than cached in a
        // field, so each call pays the decoding cost again.
        return StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868862), (char)(XorKeyProviderB.key() ^ 0xa0868838));
    }

    /**
     * Returns null in every path that does not throw, so script callers get no value back. Bad or
     * missing arguments surface as LuaError with code 202, and an out-of-range tap type as code
     * 203. A name that matches no branch is not an error: no gesture runs, but the timeout wait
     * and interaction-time update at the end still happen.
     */
    @Override
    public Object[] execute(String gestureName, Object[] eventData) {
        // Logs the requested gesture name at level 1 before any validation, so even rejected calls
        // leave a trace in the log.
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb2325e), (char)(XorKeyProviderC.key() ^ 0x3fb232b1), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)),
                StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232bc), (char)(XorKeyProviderD.key() ^ 0xb718d4ac)) + gestureName);
        // The widget table must be the first argument for every gesture; anything else, including
        // nil, is logged together with the gesture name and rejected before any branch is chosen.
        // The array itself must have at least one element, because index 0 is read
        // unconditionally.
        if (eventData[0] == LuaNil.nil || !(eventData[0] instanceof LuaTable)) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d401), (char)(XorKeyProviderB.key() ^ 0xa08688db), (char)(XorKeyProviderD.key() ^ 0xb718d4aa)),
                    StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d47e), (char)(XorKeyProviderC.key() ^ 0x3fb2323b), (char)(XorKeyProviderA.key() ^ 0xaad33b2b)) + gestureName
                    + StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b03), (char)(XorKeyProviderA.key() ^ 0xaad33b28)));
            // Code 202 is the error code this method uses for any missing or wrongly typed
            // argument.
            throw new LuaError(202,
                    StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688e9), (char)(XorKeyProviderA.key() ^ 0xaad33b2f)),
                    StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33bcd), (char)(XorKeyProviderB.key() ^ 0xa086886e), (char)(XorKeyProviderB.key() ^ 0xa086883f)));
        }
        // The widget table is flattened once, up front, and the same array is handed to whichever
        // gesture action runs.
        String[] allWidgets = KonyAutomationUtil.convertWidgetListToStringArray(eventData[0]);
        // Gesture names are matched by identity against the interned argument.
        String internedName = gestureName.intern();
        // Tap branch: requires a point, a tap count and a tap type in the options table, all three
        // mandatory.
        if (internedName == StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d41c), (char)(XorKeyProviderA.key() ^ 0xaad33b6e), (char)(XorKeyProviderC.key() ^ 0x3fb232b5))) {
            // Every gesture branch accepts only exactly two arguments with a table second; a third
            // argument, or a missing second one, sends control to the else part, which logs and
            // throws 202.
            if (eventData.length == 2 && eventData[1] != LuaNil.nil && eventData[1] instanceof LuaTable) {
                LuaTable tableVal = (LuaTable) eventData[1];
                // Boxed Double slots are filled from the script table's numeric entries; they stay
                // null only if the code throws before assigning them.
                Double[] point = new Double[2];
                if (tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb2325a), (char)(XorKeyProviderD.key() ^ 0xb718d4a2))) != LuaNil.nil) {
                    LuaTable pointObj = (LuaTable) tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb23291), (char)(XorKeyProviderD.key() ^ 0xb718d442), (char)(XorKeyProviderB.key() ^ 0xa086883f)));
                    // The point is taken from the first two entries of the nested table's list
                    // part, as x then y; a point table holding non-Double values would fail this
                    // cast with a ClassCastException rather than a LuaError.
                    point[0] = (Double) pointObj.list.get(0);
                    point[1] = (Double) pointObj.list.get(1);
                } else {
                    // A missing point field throws 202 before the count or type is examined, so
                    // the first absent field is the one reported.
                    throw new LuaError(202,
                            StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bc4), (char)(XorKeyProviderB.key() ^ 0xa086883f)),
                            StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d47c), (char)(XorKeyProviderD.key() ^ 0xb718d441), (char)(XorKeyProviderA.key() ^ 0xaad33b2c)));
                }
                int tapCount;
                if (tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232b3), (char)(XorKeyProviderA.key() ^ 0xaad33b2b))) != LuaNil.nil) {
                    // Script numbers arrive as Double and intValue truncates toward zero, so a tap
                    // count of 2.9 becomes 2 and 0.5 becomes 0.
                    tapCount = ((Double) tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa0868860), (char)(XorKeyProviderB.key() ^ 0xa08688ae), (char)(XorKeyProviderB.key() ^ 0xa086883e)))).intValue();
                } else {
                    throw new LuaError(202,
                            StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868815), (char)(XorKeyProviderB.key() ^ 0xa086883d)),
                            StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa0868828), (char)(XorKeyProviderB.key() ^ 0xa08688fc), (char)(XorKeyProviderD.key() ^ 0xb718d4a9)));
                }
                int tapType;
                if (tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa086882b), (char)(XorKeyProviderA.key() ^ 0xaad33b2b))) != LuaNil.nil) {
                    tapType = ((Double) tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa08688e6), (char)(XorKeyProviderA.key() ^ 0xaad33bf8), (char)(XorKeyProviderD.key() ^ 0xb718d4ad)))).intValue();
                    // Only 1 and 2 pass; for example a script value of 3.0 truncates to 3, fails
                    // both comparisons and raises code 203. A value of 1.7 truncates to 1 and is
                    // accepted.
                    if (tapType != 1 && tapType != 2) {
                        throw new LuaError(203,
                                StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb23252), (char)(XorKeyProviderA.key() ^ 0xaad33ba5), (char)(XorKeyProviderD.key() ^ 0xb718d4ad)),
                                StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4e1), (char)(XorKeyProviderB.key() ^ 0xa086883d)));
                    }
                } else {
                    throw new LuaError(202,
                            StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868855), (char)(XorKeyProviderC.key() ^ 0x3fb232ba)),
                            StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d4a8), (char)(XorKeyProviderD.key() ^ 0xb718d4fb), (char)(XorKeyProviderD.key() ^ 0xb718d4ae)));
                }
                // Runs only after all three fields have been read and validated, so the action
                // never receives a partial set of parameters.
                GestureActions.applyTapGesture(allWidgets, point, tapCount, tapType);
            } else {
                // Logs the gesture name between two fixed fragments before throwing, matching the
                // logging done for a bad first argument.
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d46a), (char)(XorKeyProviderC.key() ^ 0x3fb232b1)),
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa086880b), (char)(XorKeyProviderB.key() ^ 0xa086881e), (char)(0x3fb232b1 ^ XorKeyProviderC.key())) + gestureName
                        + StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868854), (char)(XorKeyProviderD.key() ^ 0xb718d4a3)));
                throw new LuaError(202,
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33b79), (char)(XorKeyProviderA.key() ^ 0xaad33bc0), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)),
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d4ed), (char)(XorKeyProviderB.key() ^ 0xa08688c1), (char)(XorKeyProviderD.key() ^ 0xb718d4ae)));
            }
        } else if (internedName == StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bc3), (char)(XorKeyProviderB.key() ^ 0xa0868838))) {
            // Swipe branch: mirrors the tap branch field for field, with point, count and type all
            // required. Unlike the tap branch, the type is not range-checked, so any truncated
            // integer is passed through.
            if (eventData.length == 2 && eventData[1] != LuaNil.nil && eventData[1] instanceof LuaTable) {
                LuaTable tableVal = (LuaTable) eventData[1];
                Double[] point = new Double[2];
                if (tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33b6d), (char)(XorKeyProviderA.key() ^ 0xaad33be3), (char)(XorKeyProviderA.key() ^ 0xaad33b28))) != LuaNil.nil) {
                    LuaTable pointObj = (LuaTable) tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232f3), (char)(XorKeyProviderA.key() ^ 0xaad33b2d)));
                    // As in the tap branch, x and y come from list entries 0 and 1 of the nested
                    // point table.
                    point[0] = (Double) pointObj.list.get(0);
                    point[1] = (Double) pointObj.list.get(1);
                } else {
                    throw new LuaError(202,
                            StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb232d5), (char)(XorKeyProviderB.key() ^ 0xa08688c1), (char)(XorKeyProviderA.key() ^ 0xaad33b2d)),
                            StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bf1), (char)(XorKeyProviderD.key() ^ 0xb718d4a8)));
                }
                int tapCount;
                if (tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33baa), (char)(XorKeyProviderA.key() ^ 0xaad33b2c), (char)(XorKeyProviderC.key() ^ 0x3fb232b2))) != LuaNil.nil) {
                    tapCount = ((Double) tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb2325b), (char)(XorKeyProviderC.key() ^ 0x3fb232ba)))).intValue();
                } else {
                    throw new LuaError(202,
                            StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bad), (char)(XorKeyProviderA.key() ^ 0xaad33b20)),
                            StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb23253), (char)(XorKeyProviderC.key() ^ 0x3fb2322b), (char)(XorKeyProviderB.key() ^ 0xa086883d)));
                }
                int tapType;
                if (tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b63), (char)(XorKeyProviderC.key() ^ 0x3fb232b5))) != LuaNil.nil) {
                    // Truncated with intValue, so 2.6 becomes 2; there is no check that follows,
                    // and negative or large values reach applySwipeGesture unchanged.
                    tapType = ((Double) tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bdd), (char)(XorKeyProviderB.key() ^ 0xa086883e)))).intValue();
                } else {
                    throw new LuaError(202,
                            StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa08688c6), (char)(XorKeyProviderD.key() ^ 0xb718d45e), (char)(XorKeyProviderD.key() ^ 0xb718d4a9)),
                            StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa0868841), (char)(XorKeyProviderC.key() ^ 0x3fb2326d), (char)(XorKeyProviderA.key() ^ 0xaad33b28)));
                }
                // Receives the same widget array computed before the branch, plus the point, count
                // and type read above.
                GestureActions.applySwipeGesture(allWidgets, point, tapCount, tapType);
            } else {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d469), (char)(XorKeyProviderA.key() ^ 0xaad33b2a)),
                        StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d48e), (char)(XorKeyProviderA.key() ^ 0xaad33b20)) + gestureName
                        + StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d479), (char)(XorKeyProviderD.key() ^ 0xb718d4aa)));
                throw new LuaError(202,
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb2325b), (char)(XorKeyProviderC.key() ^ 0x3fb23210), (char)(XorKeyProviderB.key() ^ 0xa086883f)),
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d4a3), (char)(XorKeyProviderC.key() ^ 0x3fb23213), (char)(XorKeyProviderC.key() ^ 0x3fb232b4)));
            }
        } else if (internedName == StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d442), (char)(XorKeyProviderA.key() ^ 0xaad33b21))) {
            // Pinch branch: a length field is required, while the setup, events and completed
            // tables are optional and become null when absent.
            if (eventData.length == 2 && eventData[1] != LuaNil.nil && eventData[1] instanceof LuaTable) {
                LuaTable tableVal = (LuaTable) eventData[1];
                int length;
                if (tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb2326f), (char)(XorKeyProviderD.key() ^ 0xb718d4af))) != LuaNil.nil) {
                    // Truncates the script number, so a length of 1.9 becomes 1.
                    length = ((Double) tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d45e), (char)(XorKeyProviderD.key() ^ 0xb718d4af)))).intValue();
                } else {
                    throw new LuaError(202,
                            StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d4f7), (char)(XorKeyProviderB.key() ^ 0xa0868890), (char)(XorKeyProviderB.key() ^ 0xa0868838)),
                            StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d486), (char)(XorKeyProviderB.key() ^ 0xa08688a4), (char)(XorKeyProviderB.key() ^ 0xa0868839)));
                }
                // Each optional table starts as null and is replaced only when the lookup returns
                // something other than nil, so applyPinchGesture must accept null for any of the
                // three.
                LuaTable pinchSetupTable = null;
                Object value = tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa08688dc), (char)(XorKeyProviderB.key() ^ 0xa0868869), (char)(XorKeyProviderA.key() ^ 0xaad33b2a)));
                if (value != LuaNil.nil) {
                    // A present value that is not a table fails this cast with a
                    // ClassCastException instead of a LuaError.
                    pinchSetupTable = (LuaTable) value;
                }
                LuaTable pinchEventsTable = null;
                value = tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa086886f), (char)(XorKeyProviderA.key() ^ 0xaad33b97), (char)(XorKeyProviderB.key() ^ 0xa086883b)));
                if (value != LuaNil.nil) {
                    pinchEventsTable = (LuaTable) value;
                }
                LuaTable pinchCompletedTable = null;
                // The same lookup-then-cast pattern is used for the completed table, reusing the
                // value variable from the two lookups above.
                value = tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868828), (char)(XorKeyProviderB.key() ^ 0xa086883f)));
                if (value != LuaNil.nil) {
                    pinchCompletedTable = (LuaTable) value;
                }
                // Unlike tap and swipe, no point is read here; the pinch is described only by the
                // three tables and the length.
                GestureActions.applyPinchGesture(allWidgets, pinchSetupTable, pinchEventsTable, pinchCompletedTable, length);
            } else {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688fd), (char)(XorKeyProviderA.key() ^ 0xaad33b2e)),
                        StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23218), (char)(XorKeyProviderB.key() ^ 0xa086883b)) + gestureName
                        + StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23203), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)));
                throw new LuaError(202,
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa0868856), (char)(XorKeyProviderB.key() ^ 0xa0868867), (char)(XorKeyProviderA.key() ^ 0xaad33b29)),
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d407), (char)(XorKeyProviderA.key() ^ 0xaad33b55), (char)(XorKeyProviderB.key() ^ 0xa0868839)));
            }
        } else if (internedName == StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23294), (char)(XorKeyProviderA.key() ^ 0xaad33b20))) {
            // Long-press branch: needs a point and a length, with both fields mandatory.
            if (eventData.length == 2 && eventData[1] != LuaNil.nil && eventData[1] instanceof LuaTable) {
                LuaTable tableVal = (LuaTable) eventData[1];
                Double[] point = new Double[2];
                if (tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b53), (char)(XorKeyProviderA.key() ^ 0xaad33b2f))) != LuaNil.nil) {
                    LuaTable pointObj = (LuaTable) tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d409), (char)(XorKeyProviderD.key() ^ 0xb718d4ae)));
                    // Reads the point's x and y from list entries 0 and 1 of the nested table, as
                    // the tap and swipe branches do.
                    point[0] = (Double) pointObj.list.get(0);
                    point[1] = (Double) pointObj.list.get(1);
                } else {
                    throw new LuaError(202,
                            StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b90), (char)(XorKeyProviderB.key() ^ 0xa0868839)),
                            StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b16), (char)(XorKeyProviderB.key() ^ 0xa086883d)));
                }
                // The length presence check is a separate early throw rather than an if/else, so
                // length can be read unconditionally afterwards.
                if (tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa08688ed), (char)(XorKeyProviderA.key() ^ 0xaad33ba9), (char)(XorKeyProviderD.key() ^ 0xb718d4a9))) == LuaNil.nil) {
                    throw new LuaError(202,
                            StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868857), (char)(XorKeyProviderB.key() ^ 0xa086883b)),
                            StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232b0), (char)(XorKeyProviderD.key() ^ 0xb718d4ac)));
                }
                // Truncated toward zero, so a script value of 2.5 passes 2 to longPress.
                int length = ((Double) tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d465), (char)(XorKeyProviderC.key() ^ 0x3fb2323a), (char)(XorKeyProviderC.key() ^ 0x3fb232b6)))).intValue();
                // Receives the shared widget array, the point and the truncated length.
                GestureActions.longPress(allWidgets, point, length);
            } else {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.key() ^ 0xb718d42e), (char)(XorKeyProviderB.key() ^ 0xa08688a6), (char)(XorKeyProviderC.key() ^ 0x3fb232b4)),
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb2323b), (char)(XorKeyProviderD.key() ^ 0xb718d461), (char)(XorKeyProviderC.key() ^ 0x3fb232b0)) + gestureName
                        + StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb232d3), (char)(XorKeyProviderC.key() ^ 0x3fb2325d), (char)(XorKeyProviderD.key() ^ 0xb718d4aa)));
                throw new LuaError(202,
                        StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688be), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)),
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.key() ^ 0xaad33bd5), (char)(XorKeyProviderC.key() ^ 0x3fb232cb), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)));
            }
        } else if (internedName == StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.key() ^ 0xa0868872), (char)(XorKeyProviderD.key() ^ 0xb718d469), (char)(XorKeyProviderC.key() ^ 0x3fb232b2))) {
            // Pan branch: the pan type is required; the setup, events and completed tables are
            // optional, following the same null-when-absent rule as the pinch branch.
            if (eventData.length == 2 && eventData[1] != LuaNil.nil && eventData[1] instanceof LuaTable) {
                LuaTable tableVal = (LuaTable) eventData[1];
                int panType;
                if (tableVal.getTable(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb23264), (char)(XorKeyProviderA.key() ^ 0xaad33ba8), (char)(XorKeyProviderD.key() ^ 0xb718d4ad))) != LuaNil.nil) {
                    // The type is truncated like the other numeric fields and is not range-checked
                    // before use.
                    panType = ((Double) tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d442), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)))).intValue();
                } else {
                    throw new LuaError(202,
                            StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232ed), (char)(XorKeyProviderB.key() ^ 0xa0868833)),
                            StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d43b), (char)(XorKeyProviderB.key() ^ 0xa0868832)));
                }
                // Null when the script omits the field; a non-table value here also fails with a
                // ClassCastException rather than a LuaError.
                LuaTable panSetupTable = null;
                Object value = tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4d6), (char)(XorKeyProviderC.key() ^ 0x3fb232b2)));
                if (value != LuaNil.nil) {
                    panSetupTable = (LuaTable) value;
                }
                LuaTable panEventsTable = null;
                value = tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23227), (char)(XorKeyProviderC.key() ^ 0x3fb232b4)));
                if (value != LuaNil.nil) {
                    panEventsTable = (LuaTable) value;
                }
                LuaTable panCompletedTable = null;
                value = tableVal.getTable(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bf6), (char)(XorKeyProviderB.key() ^ 0xa0868833)));
                if (value != LuaNil.nil) {
                    panCompletedTable = (LuaTable) value;
                }
                // Takes the pan type as its last argument where applyPinchGesture takes the
                // length, with the optional tables in the same order.
                GestureActions.applyPanGesture(allWidgets, panSetupTable, panEventsTable, panCompletedTable, panType);
            } else {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.key() ^ 0x3fb232c7), (char)(XorKeyProviderC.key() ^ 0x3fb23262), (char)(XorKeyProviderB.key() ^ 0xa086883d)),
                        StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4f2), (char)(XorKeyProviderA.key() ^ 0xaad33b20)) + gestureName
                        + StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4fc), (char)(XorKeyProviderB.key() ^ 0xa086883f)));
                // Same 202 rejection path as the other branches when the second argument is not a
                // table or the argument count is not two.
                throw new LuaError(202,
                        StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb2326a), (char)(XorKeyProviderA.key() ^ 0xaad33b2f)),
                        StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688df), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)));
            }
        }
        // Reached after any successful branch and also when no gesture name matched; the call
        // pauses for the utility's default timeout so the UI can react before control returns to
        // the script.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        // Updates the interaction timestamp after the wait, so the recorded time falls after the
        // gesture and its settle period.
        KonyMain.updateLastInteractionTime();
        // Returning null gives the script nothing back; results of the gesture are not reported
        // through this method.
        return null;
    }
}
