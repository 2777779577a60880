/*
 * Runs segment (list) widget automation commands requested by script code. execute compares the
 * interned method name by reference against decoded names, checks that the single argument is a
 * non-nil LuaTable, and then does one of these: fetches a row item, clicks a row, scrolls to a
 * row, scrolls to the top or end, or fires a pull or push event. Row commands first locate the
 * segment widget in the widget path and act only when it is the path's last entry. That entry is
 * split into a widget list and a row table. Every call that does not throw then waits for the
 * default timeout, and every command except the item lookup also updates the last interaction
 * time.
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

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSAutomationSegmentLib extends JSLibrary {

    // Decoded when the class loads; not referenced elsewhere in this class.
    private static final String segmentLookupKeyA;
    private static final String segmentLookupKeyB;
    private static final String segmentLookupKeyC;
    private static final String segmentLookupKeyD;
    private static final String segmentLookupKeyE;
    private static final String segmentLookupKeyF;
    private static final String segmentLookupKeyG;
    private static final String segmentLookupKeyH;

    static {
        // The outcome of this class lookup is ignored.
        try {
            // Both NoClassDefFoundError and ClassNotFoundException are swallowed, so the static
            // initializer always goes on to set the fields below.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        // Each character argument is a key provider value XORed with a constant and narrowed to
        // char. decodeStringTriple takes three such characters and decodeString takes two, and
        // both run once, when the class loads.
        segmentLookupKeyA = StringDecoder.decodeStringTriple("", (char) (XorKeyProviderB.getKey() ^ 0xa0868831), (char) (XorKeyProviderC.getKey() ^ 0x3fb2325f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
        segmentLookupKeyB = StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b0a), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad));
        segmentLookupKeyC = StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa086880b), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3));
        segmentLookupKeyD = StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232af), (char) (0xb718d4ad ^ XorKeyProviderD.getKey()));
        segmentLookupKeyE = StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa08688f1), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa));
        segmentLookupKeyF = StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232af), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8));
        segmentLookupKeyG = StringDecoder.decodeStringTriple("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bc7), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f), (char) (XorKeyProviderB.getKey() ^ 0xa086883f));
        segmentLookupKeyH = StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868821), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21));
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        // Only the non-lookup branch sets this to true. It decides whether the interaction time is
        // updated after the wait.
        boolean interacted = false;
        Object[] item;
        // This is null when no arguments are passed. Each matched branch rejects that case before
        // the list is used, because it requires args.length to be exactly 1.
        String[] widgetList = args.length > 0 ? KonyAutomationUtil.convertWidgetListToStringArray(args[0]) : null;
        // Interning lets the name be compared with == below. Each comparison matches only when the
        // decoded name is the same String instance as this interned value.
        String name = methodName.intern();
        // This is the item lookup branch. It is the only branch that can return a non-null array,
        // and it never marks the call as an interaction.
        if (name == StringDecoder.decodeStringTriple("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e6), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a5), (char) (XorKeyProviderB.getKey() ^ 0xa086883e))) {
            // This validation is repeated in every command branch. It requires exactly one
            // argument that is not LuaNil.nil and is a LuaTable. Otherwise it logs at level 1 and
            // throws LuaError with code 202, so nothing is waited on or returned.
            if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23243), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)), StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868851), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
                throw new LuaError(202, StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b1e), (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)), StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa086886a), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)));
            }
            // The lookup goes ahead only when the segment widget is the final path entry. For
            // example, with a three-entry path the index must be 2, and any other index leaves
            // item null.
            int segmentWidgetIndexFromList = KonyAutomationUtil.getSegmentWidgetIndexFromList(widgetList);
            if (segmentWidgetIndexFromList == widgetList.length - 1) {
                // segmentInfo[0] is turned into the widget list used from here on, and
                // segmentInfo[1] is the row descriptor. Reassigning widgetList makes later calls
                // see the parsed list, not the raw path.
                Object[] segmentInfo = KonyAutomationUtil.parseSegmentInfo(widgetList, segmentWidgetIndexFromList);
                widgetList = KonyAutomationUtil.convertWidgetListToStringArray(segmentInfo[0]);
                // If the row descriptor is not a LuaTable, the lookup is skipped and null is
                // returned instead of an item.
                item = segmentInfo[1] instanceof LuaTable ? WidgetActions.getItemFromSegment(widgetList, (LuaTable) segmentInfo[1]) : null;
            } else {
                // If the segment is not last in the path, nothing is looked up and null is
                // returned after the usual wait.
                item = null;
            }
        } else {
            // This is the row click branch. It uses the same path check as the lookup, but it
            // produces no result and counts as an interaction.
            if (name == StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4ff), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8))) {
                if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeStringTriple("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b46), (char) (XorKeyProviderC.getKey() ^ 0x3fb232d8), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)), StringDecoder.decodeStringTriple("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e1), (char) (XorKeyProviderC.getKey() ^ 0x3fb232dc), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
                    throw new LuaError(202, StringDecoder.decodeStringTriple("", (char) (XorKeyProviderB.getKey() ^ 0xa08688fc), (char) (XorKeyProviderB.getKey() ^ 0xa0868891), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)), StringDecoder.decodeStringTriple("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232c5), (char) (XorKeyProviderC.getKey() ^ 0x3fb232f8), (char) (XorKeyProviderB.getKey() ^ 0xa0868838)));
                }
                // As in the lookup, the click happens only when the segment widget is the last
                // entry of the path.
                int segmentWidgetIndexFromList = KonyAutomationUtil.getSegmentWidgetIndexFromList(widgetList);
                if (segmentWidgetIndexFromList == widgetList.length - 1) {
                    Object[] segmentInfo = KonyAutomationUtil.parseSegmentInfo(widgetList, segmentWidgetIndexFromList);
                    widgetList = KonyAutomationUtil.convertWidgetListToStringArray(segmentInfo[0]);
                    if (segmentInfo[1] instanceof LuaTable) {
                        // The row descriptor from parseSegmentInfo picks the row to click. If the
                        // descriptor is not a table, the call only waits and records the
                        // interaction.
                        WidgetActions.clickOnRowSegment(widgetList, (LuaTable) segmentInfo[1]);
                    }
                }
            } else if (name == StringDecoder.decodeStringTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d49b), (char) (XorKeyProviderA.getKey() ^ 0xaad33bee), (char) (XorKeyProviderB.getKey() ^ 0xa0868839))) {
                // This is the scroll-to-row branch. Its argument check and path check are the same
                // as for the click branch.
                if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)), StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868853), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)));
                    throw new LuaError(202, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23242), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), StringDecoder.decodeStringTriple("", (char) (XorKeyProviderB.getKey() ^ 0xa086888a), (char) (XorKeyProviderD.getKey() ^ 0xb718d44c), (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)));
                }
                int segmentWidgetIndexFromList = KonyAutomationUtil.getSegmentWidgetIndexFromList(widgetList);
                if (segmentWidgetIndexFromList == widgetList.length - 1) {
                    Object[] segmentInfo = KonyAutomationUtil.parseSegmentInfo(widgetList, segmentWidgetIndexFromList);
                    widgetList = KonyAutomationUtil.convertWidgetListToStringArray(segmentInfo[0]);
                    if (segmentInfo[1] instanceof LuaTable) {
                        // This scrolls the parsed widget list to the row given by the descriptor
                        // table. If the segment is not last in the path, nothing scrolls.
                        WidgetActions.scrollToRowSegment(widgetList, (LuaTable) segmentInfo[1]);
                    }
                }
            } else if (name == StringDecoder.decodeStringTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d429), (char) (XorKeyProviderA.getKey() ^ 0xaad33b3e), (char) (XorKeyProviderB.getKey() ^ 0xa0868838))) {
                if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b35), (char) (XorKeyProviderB.getKey() ^ 0xa0868839)), StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23242), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)));
                    throw new LuaError(202, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bd9), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
                }
                // Unlike the row commands, this passes the full widget path directly, with no
                // segment index check or row parsing.
                WidgetActions.scrollToTopSegment(widgetList);
            } else if (name == StringDecoder.decodeStringTriple("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2327e), (char) (XorKeyProviderB.getKey() ^ 0xa0868873), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1))) {
                if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23239), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)), StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232af), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)));
                    throw new LuaError(202, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23206), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21)), StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d476), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)));
                }
                // This scrolls the unparsed widget path to its end, and it has the same
                // single-table precondition as the other branches.
                WidgetActions.scrollToEndSegment(widgetList);
            } else if (name == StringDecoder.decodeStringTriple("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bd1), (char) (XorKeyProviderA.getKey() ^ 0xaad33ba2), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8))) {
                if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b9b), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)), StringDecoder.decodeStringTriple("", (char) (XorKeyProviderB.getKey() ^ 0xa0868887), (char) (XorKeyProviderC.getKey() ^ 0x3fb23240), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)));
                    throw new LuaError(202, StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868822), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)), StringDecoder.decodeStringTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3), (char) (XorKeyProviderC.getKey() ^ 0x3fb23228), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
                }
                // This fires a pull event on the segment given by the raw widget path.
                WidgetActions.executePullEventOnSegment(widgetList);
            } else if (name == StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b0e), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2))) {
                if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232fe), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)), StringDecoder.decodeStringTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d470), (char) (XorKeyProviderA.getKey() ^ 0xaad33be8), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
                    throw new LuaError(202, StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bd3), (char) (XorKeyProviderB.getKey() ^ 0xa086883b)), StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232eb), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
                }
                // This fires a push event on the segment given by the raw widget path. It is the
                // last recognised command.
                WidgetActions.executePushEventOnSegment(widgetList);
            }
            // This is also reached when the name matches no command. In that case no argument
            // check or action happens, but the call still waits and updates the interaction time.
            interacted = true;
            item = null;
        }
        // This wait runs for every call that did not throw, including the item lookup, so each
        // command takes at least the default timeout to return.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        if (interacted) {
            // This runs only after a non-lookup branch, so item lookups leave the last interaction
            // time unchanged.
            KonyMain.updateLastInteractionTime();
        }
        // This is the fetched row item from the lookup branch and null in every other case,
        // including when the lookup found no usable segment or row table.
        return item;
    }

    @Override
    public String getNameSpace() {
        // The namespace string is decoded anew on each call from three XOR-derived characters, the
        // same way the static fields are built.
        return StringDecoder.decodeStringTriple("", (char) (XorKeyProviderB.getKey() ^ 0xa0868887), (char) (XorKeyProviderC.getKey() ^ 0x3fb23282), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad));
    }
}
