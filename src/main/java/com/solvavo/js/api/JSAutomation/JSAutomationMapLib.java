/*
 * Exposes map-widget automation actions to the scripting runtime: execute takes an action name and
 * Lua arguments, checks them, and passes numeric coordinates or a zoom level on to WidgetActions.
 * Each call first turns the widget path in args[0] into a string array. It then picks a branch by
 * comparing the interned action name with decoded strings, validates the second argument, and runs
 * the widget action. Finally it waits for the default automation timeout and records an
 * interaction time. Wrong argument shapes raise LuaError code 202; a coordinate table that lacks
 * its required entry or holds a forbidden one raises code 206.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.automation.actions.WidgetActions;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * The only instance methods are getNameSpace and the dispatching execute, and no instance fields
 * are declared, so calls do not depend on each other except through the widgets they act on.
 */
public class JSAutomationMapLib extends JSLibrary {

    static {
        try {
            Class.forName("");
        } catch (ClassNotFoundException e) {
        } catch (NoClassDefFoundError e) {}
    }
    /**
     * Computed once at class initialization from provider keys XOR-ed with constants, so every key
     * provider must be usable when this class loads or initialization fails.
     */
    private final static String mapActionPrefix = StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688a4), (char) (XorKeyProviderD.key() ^ 0xb718d4aa));
    private final static String clickOnMapKey = StringDecoder
            .decodeChars("", (char) (XorKeyProviderD.key() ^ 0xb718d454), (char) (XorKeyProviderB.key() ^ 0xa08688e7), (char) (XorKeyProviderB.key() ^ 0xa086883a));
    private final static String clickOnPinMapKey = StringDecoder
            .decodeChars("", (char) (XorKeyProviderD.key() ^ 0xb718d4dd), (char) (XorKeyProviderD.key() ^ 0xb718d4b4), (char) (XorKeyProviderD.key() ^ 0xb718d4ae));
    private final static String zoomLevelKey = StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232a8), (char) (XorKeyProviderC.key() ^ 0x3fb232b1));
    private final static String clickOnPinCalloutMapKey = StringDecoder
            .decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b38), (char) (XorKeyProviderC.key() ^ 0x3fb232b2));
    private final static String dismissCalloutMapKey = StringDecoder
            .decodeChars("", (char) (XorKeyProviderD.key() ^ 0xb718d4dd), (char) (XorKeyProviderD.key() ^ 0xb718d47a), (char) (XorKeyProviderD.key() ^ 0xb718d4ad));

    /**
     * Decodes the namespace string on every call instead of caching it, so its cost recurs each
     * time the runtime asks.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder
                .decodeChars("", (char) (XorKeyProviderB.key() ^ 0xa0868836), (char) (XorKeyProviderC.key() ^ 0x3fb23232), (char) (XorKeyProviderC.key() ^ 0x3fb232b2));
    }

    /**
     * Callers pass the action name as k and the Lua arguments as args; the method always returns
     * null, so scripts get no value back, and success is shown only by the absence of a LuaError.
     */
    @Override
    public Object[] execute(String k, Object[] args) {
        // Guards the conversion on the next line, which needs a table; an empty args array or a
        // non-table first argument fails here with code 202 before any branch runs.
        if (args.length < 1 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(202,
                    StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4d7), (char) (XorKeyProviderA.key() ^ 0xaad33b21)),
                    StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868892), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));
        }
        // Every branch acts on this array, so the widget path is resolved once, whatever the
        // action turns out to be.
        String[] widgetList = KonyAutomationUtil.convertWidgetListToStringArray(args[0]);
        // == compares references, so a branch is taken only when the decoded string is the very
        // instance returned by intern; an unmatched name runs no action but still reaches the wait
        // below.
        String mapAction = k.intern();
        if (mapAction == StringDecoder
               .decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23296), (char) (XorKeyProviderA.key() ^ 0xaad33b2a))) {
            // Logs at level 1 before validation, so a trace entry appears even when the arguments
            // are then rejected.
            KonyApplication.getKonyLoggerInstance().log(
                    1,
                    StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23276), (char) (XorKeyProviderB.key() ^ 0xa0868833)),
                    StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23201), (char) (XorKeyProviderB.key() ^ 0xa0868832)));
            // Stricter than the entry check: exactly two arguments are required, and the second
            // must also be a table; three arguments fail here even if the first two are valid.
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil
                    || !(args[1] instanceof LuaTable)) {
                KonyApplication
                        .getKonyLoggerInstance()
                        .log(1,
                                StringDecoder.decodeChars("", (char) (XorKeyProviderB.key() ^ 0xa0868832), (char) (XorKeyProviderB.key() ^ 0xa0868831),
                                        (char) (XorKeyProviderB.key() ^ 0xa086883b)),
                                StringDecoder.decodeChars("", (char) (XorKeyProviderD.key() ^ 0xb718d40e), (char) (XorKeyProviderC.key() ^ 0x3fb23231),
                                        (char) (0xa086883b ^ XorKeyProviderB.key())));
                // Thrown after the log call, so the failure is recorded both in the log and as a
                // script error with code 202.
                throw new LuaError(202,
                        StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688ee), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)),
                        StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4dc), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)));

            }
            // One key of the coordinate table must be present and another must be absent; either
            // failure raises code 206, which separates bad table contents from bad argument
            // shapes.
            if (((LuaTable) args[1]).getTable(
                    StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33b01), (char) (XorKeyProviderD.key() ^ 0xb718d4a5),
                            (char) (XorKeyProviderD.key() ^ 0xb718d4aa))) == LuaNil.nil
                    || ((LuaTable) args[1]).getTable(StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33bd5),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b54), (char) (XorKeyProviderD.key() ^ 0xb718d4a8))) != LuaNil.nil) {
                throw new LuaError(206, StringDecoder.decodeChars("", (char) (XorKeyProviderD.key() ^ 0xb718d443),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232bd), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33b8f), (char) (XorKeyProviderA.key() ^ 0xaad33b1b),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b28)));
            }
            // Each coordinate is read through toString and Double.parseDouble, then narrowed to
            // float; 37.7749295 becomes about 37.77493, since float keeps roughly seven
            // significant digits, and a non-numeric entry throws NumberFormatException instead of
            // a LuaError.
            WidgetActions
                    .clickOnMap(
                            widgetList,
                            (float) Double.parseDouble(
                                    ((LuaTable) args[1]).getTable(
                                            StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b34), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)))
                                            .toString()),
                            (float) Double.parseDouble(
                                    ((LuaTable) args[1]).getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b10),
                                            (char) (0xaad33b21 ^ XorKeyProviderA.key()))).toString()));
            // Runs only after clickOnMap returns, so this second log entry marks that the click
            // action finished without throwing.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33b1f),
                    (char) (XorKeyProviderB.key() ^ 0xa0868867), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)),
                    StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23273), (char) (XorKeyProviderD.key() ^ 0xb718d4ae)));
        } else if (mapAction == StringDecoder.decodeChars("", (char) (XorKeyProviderC.key() ^ 0x3fb2322f), (char) (XorKeyProviderB.key() ^ 0xa086886b),
                (char) (XorKeyProviderD.key() ^ 0xb718d4ab))) {
            // The zoom branch expects a plain number, not a table; Lua numbers arrive as Double
            // here, so a string such as "5" is rejected with code 202.
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof Double)) {
                throw new LuaError(202,
                        StringDecoder.decodeChars("", (char) (XorKeyProviderB.key() ^ 0xa086882d), (char) (XorKeyProviderB.key() ^ 0xa086886f),
                                (char) (0x3fb232b0 ^ XorKeyProviderC.key())), StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868825),
                                (char) (XorKeyProviderB.key() ^ 0xa086883d)));
            }
            // intValue truncates toward zero, so 12.7 becomes zoom 12 and -0.5 becomes 0; no range
            // check is applied before the level reaches WidgetActions.
            WidgetActions.setZoomLevelForMap(widgetList, ((Double) args[1]).intValue());
        } else if (mapAction == StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d497), (char) (XorKeyProviderC.key() ^ 0x3fb232b3))) {
            // Same shape rule as the first branch: two arguments, both tables, with a log entry
            // before the error.
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication
                        .getKonyLoggerInstance()
                        .log(1,
                                StringDecoder.decodeChars("", (char) (XorKeyProviderC.key() ^ 0x3fb23279),
                                        (char) (XorKeyProviderC.key() ^ 0x3fb2329c), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
                                StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232c3), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)));
                throw new LuaError(202, StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33bed), (char) (XorKeyProviderB.key() ^ 0xa086883d)),
                        StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d420), (char) (XorKeyProviderD.key() ^ 0xb718d4a2)));
            }
            // The pin branch uses its own pair of required and forbidden keys, so a table built
            // for one action is not checked against another action's keys.
            if (((LuaTable) args[1]).getTable(StringDecoder.decodeChars("", (char) (XorKeyProviderB.key() ^ 0xa086882c), (char) (XorKeyProviderB.key() ^ 0xa08688ae),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232b6))) == LuaNil.nil
                    || ((LuaTable) args[1]).getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2325c), (char) (XorKeyProviderD.key() ^ 0xb718d4ac))) != LuaNil.nil) {
                // Code 206 again marks a table whose contents, not its type, are wrong.
                throw new LuaError(206, StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b30), (char) (XorKeyProviderA.key() ^ 0xaad33b2f)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33bbc), (char) (XorKeyProviderB.key() ^ 0xa086887e), (char) (XorKeyProviderB.key() ^ 0xa0868838)));

            }
            // Parses and narrows both coordinates exactly as in the first branch, including the
            // NumberFormatException on a non-numeric entry and Infinity for values beyond float
            // range, such as 1e39.
            WidgetActions.clickOnPinMap(
                    widgetList,
                    (float) Double.parseDouble(((LuaTable) args[1]).getTable(
                            StringDecoder.decodeChars("", (char) (XorKeyProviderC.key() ^ 0x3fb23277), (char) (XorKeyProviderD.key() ^ 0xb718d464),
                                    (char) (XorKeyProviderC.key() ^ 0x3fb232b7))).toString()),
                    (float) Double.parseDouble(((LuaTable) args[1]).getTable(
                            StringDecoder.decodeChars("", (char) (XorKeyProviderD.key() ^ 0xb718d475), (char) (XorKeyProviderD.key() ^ 0xb718d410),
                                    (char) (XorKeyProviderC.key() ^ 0x3fb232b6))).toString()));

        } else if (mapAction == StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4ac), (char) (XorKeyProviderD.key() ^ 0xb718d4ad))) {
            // Callout taps share the two-table argument rule; unlike the zoom branch, a bare
            // number here fails with code 202.
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication
                        .getKonyLoggerInstance()
                        .log(1,
                                StringDecoder.decodeChars("", (char) (XorKeyProviderC.key() ^ 0x3fb23224), (char) (XorKeyProviderD.key() ^ 0xb718d494),
                                        (char) (0xaad33b2f ^ XorKeyProviderA.key())),
                                StringDecoder.decodeChars("", (char) (XorKeyProviderB.key() ^ 0xa0868813), (char) (XorKeyProviderC.key() ^ 0x3fb2321b),
                                        (char) (XorKeyProviderB.key() ^ 0xa0868838)));
                // Logged and thrown in the same order as the other table branches, so the log
                // always shows the rejection before the script sees it.
                throw new LuaError(202, StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868829), (char) (XorKeyProviderB.key() ^ 0xa0868839)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33b10),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232d4), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)));
            }
            // A table that has the required key but also carries the forbidden one is still
            // rejected, because the two conditions are joined by ||.
            if (((LuaTable) args[1]).getTable(StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33b1f), (char) (XorKeyProviderA.key() ^ 0xaad33b0a),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232b4))) == LuaNil.nil
                    || ((LuaTable) args[1]).getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b2c),
                            (char) (XorKeyProviderD.key() ^ 0xb718d4a9))) != LuaNil.nil) {
                throw new LuaError(206, StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d42a), (char) (XorKeyProviderD.key() ^ 0xb718d4a2)),
                        StringDecoder.decodeChars("", (char) (XorKeyProviderC.key() ^ 0x3fb232a1),
                        (char) (XorKeyProviderB.key() ^ 0xa08688f2), (char) (0xa086883d ^ XorKeyProviderB.key())));

            }
            // The two parsed values go to clickOnPinCalloutMap in the order they are read, so
            // swapping the keys in the table swaps the coordinates passed on.
            WidgetActions.clickOnPinCalloutMap(
                    widgetList,
                    (float) Double.parseDouble(((LuaTable) args[1]).getTable(
                            StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688bb), (char) (XorKeyProviderC.key() ^ 0x3fb232b7))).toString()),
                    (float) Double.parseDouble(((LuaTable) args[1]).getTable(
                            StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d422), (char) (XorKeyProviderC.key() ^ 0x3fb232b7))).toString()));

        } else if (mapAction == StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33ba5), (char) (XorKeyProviderC.key() ^ 0x3fb232b4))) {
            // This branch throws without logging first, unlike the other table branches, so a
            // rejected dismiss leaves only the LuaError as evidence.
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                throw new LuaError(202, StringDecoder.decodeChars("", (char) (XorKeyProviderB.key() ^ 0xa08688e0), (char) (XorKeyProviderA.key() ^ 0xaad33b37),
                        (char) (XorKeyProviderB.key() ^ 0xa086883e)), StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b4a), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
            }
            // Keys differ from the other branches, but the rule is the same: required key non-nil,
            // forbidden key nil.
            if (((LuaTable) args[1]).getTable(StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4d5), (char) (XorKeyProviderB.key() ^ 0xa0868833))) == LuaNil.nil
                    || ((LuaTable) args[1]).getTable(StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33bbc), (char) (XorKeyProviderD.key() ^ 0xb718d471),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b3))) != LuaNil.nil) {
                // Code 206 for bad table contents, matching the other coordinate branches.
                throw new LuaError(206, StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33be6), (char) (XorKeyProviderD.key() ^ 0xb718d46e),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b4)), StringDecoder.decodeChars("", (char) (XorKeyProviderD.key() ^ 0xb718d4f3),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4cc), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));

            }
            // Coordinates are narrowed to float before the call, as in the other branches.
            WidgetActions
                    .dissmissCalloutMap(
                            widgetList,
                            (float) Double.parseDouble(
                                    ((LuaTable) args[1]).getTable(
                                            StringDecoder.decodeChars("", (char) (XorKeyProviderC.key() ^ 0x3fb2322e), (char) (XorKeyProviderD.key() ^ 0xb718d4ab),
                                                    (char) (XorKeyProviderC.key() ^ 0x3fb232b0))).toString()),
                            (float) Double.parseDouble(
                                    ((LuaTable) args[1]).getTable(
                                            StringDecoder.decodeChars("", (char) (XorKeyProviderA.key() ^ 0xaad33b78), (char) (XorKeyProviderD.key() ^ 0xb718d4b7),
                                                    (char) (XorKeyProviderD.key() ^ 0xb718d4ac))).toString()));
        }
        // Runs after every branch, including a name that matched no action, so each execute call
        // blocks for at least the default timeout unless an exception was thrown earlier.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        // Updated only on the successful path; any LuaError or NumberFormatException above skips
        // both the wait and this timestamp.
        KonyMain.updateLastInteractionTime();
        // Returning null instead of an empty array leaves the runtime to treat the call as
        // producing no results.
        return null;
    }
}
