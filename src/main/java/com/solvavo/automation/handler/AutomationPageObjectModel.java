/*
 * Loads a page-object JSON model, either from a file under the app data directory or from an HTTP
 * address, and answers Lua lookups against it. getPOMFromFile and getPOMFromHttp each return a
 * parsed JSONObject or null, and neither stores it. POMData must therefore be assigned from a
 * loader result before getPageObjects runs, because that method reads only POMData. getPageObjects
 * walks a Lua table of filter entries, looks each one up by page, then platform, then control, and
 * returns the matching element objects converted to Lua tables. Public static phase fields are
 * shared by class initialisation and all three methods, which test them and may rewrite them.
 */
package com.solvavo.automation.handler;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.hybrid.HybridJSONUtils;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class AutomationPageObjectModel  {

    /**
     * Decoded once in the static initialiser from three provider keys; being final, it is assigned
     * only there.
     */
    private static final String configKey;
    /**
     * Model that getPageObjects searches, keyed by page name at the top level; it starts null and
     * must be set from a loader result before any lookup.
     */
    public static JSONObject POMData = null;
    public static int phaseOffset = 1;
    public static int phaseModulus = 2;
    /**
     * Starts at getPhaseBase() + 5 = 6. Every check below computes n*(n+phaseOffset) mod
     * phaseModulus. With offset 1 and modulus 2 that is a product of two consecutive integers,
     * which is even, so 6*7 = 42 gives 0.
     */
    public static int phaseCounter = getPhaseBase() + 5;
    /**
     * Value the static check expects the remainder to equal.
     */
    public static int phaseResult = 0;

    /**
     * Fixed value written into the phase fields by the reset branches.
     */
    public static int getPhaseStep() {
        return 28;
    }

    /**
     * Fixed base used to seed phaseCounter, and used in place of phaseOffset in the check inside
     * getPageObjects.
     */
    public static int getPhaseBase() {
        return 1;
    }

    static {
        // Only the two class-lookup failures are swallowed, so initialisation continues past them;
        // any other throwable from the lookup escapes and fails class initialisation.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        configKey = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.getKey()^0xa08688b4), (char)(XorKeyProviderA.getKey()^0xaad33b68), (char)(XorKeyProviderA.getKey()^0xaad33b29));
        // Self-check on the phase counters; resets them when the invariant does not hold
        if ((phaseOffset + phaseCounter) * phaseCounter % phaseModulus != phaseResult) {
            // With the starting values (1 + 6) * 6 = 42, and 42 % 2 = 0 matches phaseResult, so
            // these resets are skipped.
            phaseCounter = getPhaseStep();
            phaseResult = getPhaseStep();
        }
    }

    /**
     * Reads the model from a fixed path under the app data directory. Returns null when the file
     * content comes back null or when reading or parsing throws, so callers must check for null.
     */
    public static JSONObject getPOMFromFile()  {
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey()^0x3fb232b7), (char)(XorKeyProviderA.getKey()^0xaad33b28)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d45e), (char)(XorKeyProviderB.getKey()^0xa08688c2), (char)(XorKeyProviderC.getKey()^0x3fb232b6)));
        JSONObject pomData = null;

        // Getting POM data from local file
        try {
            String appDataPath = KonyFileSystem.APP_DATA_DIR_PATH;
            // Same parity test as in the static block; with phaseCounter 6 and phaseOffset 1 it
            // yields 0 and the fields are left alone.
            if (phaseCounter * (phaseOffset + phaseCounter) % phaseModulus != 0) {
                phaseCounter = 99;
                phaseOffset = 13;
            }
            // The path is the data directory plus a decoded suffix appended directly, with no
            // separator added here.
            String configFilePath = appDataPath + StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d42e), (char)(XorKeyProviderB.getKey()^0xa0868832));
            String pomDataString = KonyAutomationUtil.getContentFromFile(configFilePath);
            // A null read leaves pomData null without logging; only a thrown exception reaches the
            // catch.
            if (pomDataString != null)
                pomData = new JSONObject(pomDataString);
        } catch (Exception ex) {
            // Any exception, including a JSONException from malformed content, is logged at level
            // 2 and not rethrown; the second log call carries its message.
            KonyLogger logger = KonyApplication.getKonyLoggerInstance();
            String tag = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.getKey()^0xa08688e9), (char)(XorKeyProviderD.getKey()^0xb718d4e9), (char)(XorKeyProviderD.getKey()^0xb718d4a8));
            logger.log(2, tag, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa0868814), (char)(XorKeyProviderB.getKey()^0xa0868838)));
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa08688b8), (char)(XorKeyProviderA.getKey()^0xaad33b2f)), ex.getMessage());
        }
        // The closing log runs on success and failure alike.
        KonyLogger logger = KonyApplication.getKonyLoggerInstance();
        String tag = StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa0868829), (char)(XorKeyProviderB.getKey()^0xa086883e));
        logger.log(0, tag, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.getKey()^0xa086880a), (char)(XorKeyProviderD.getKey()^0xb718d489), (char)(XorKeyProviderD.getKey()^0xb718d4af)));

        return pomData;
    }

    /**
     * Fetches the model over HTTP from url followed by the channel name and a decoded suffix.
     * Returns null for a null url, a null response, or any exception during fetch or parse.
     */
    public static JSONObject getPOMFromHttp(String url) {
        KonyLogger logger = KonyApplication.getKonyLoggerInstance();
        String tag = StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa08688a5), (char)(XorKeyProviderC.getKey()^0x3fb232b1));
        // The three decoding keys are computed into locals before the phase check, then passed to
        // the same three-key decoder used elsewhere.
        char first = (char)(XorKeyProviderB.getKey()^0xa086880f);
        char second = (char)(XorKeyProviderD.getKey()^0xb718d460);
        int third = XorKeyProviderA.getKey()^0xaad33b2e;
        if (phaseCounter * (phaseOffset + phaseCounter) % phaseModulus != 0) {
            phaseCounter = getPhaseStep();
            phaseOffset = 41;
        }
        logger.log(0, tag, StringDecoder.decodeWithThreeKeys("", first, second, (char) third));

        JSONObject pomData = null;
        // A null url is rejected before concatenation, which would otherwise put the text null
        // into the address.
        if (url == null) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.getKey()^0x3fb232cf), (char)(XorKeyProviderC.getKey()^0x3fb2328d), (char)(XorKeyProviderB.getKey()^0xa086883c)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa08688b4), (char)(XorKeyProviderD.getKey()^0xb718d4a9)));
            return null;
        }

        // The channel name sits between url and suffix with nothing added between them, so url
        // must already end where the channel segment should begin.
        String configFilePath = url+ KonyAutomationUtil.getChannelName()+ StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.getKey()^0xa08688ce), (char)(XorKeyProviderA.getKey()^0xaad33b8d), (char)(XorKeyProviderD.getKey()^0xb718d4ab));

        try {
            String pomDataString = KonyAutomationUtil.getContentFromHttp(configFilePath);
            if (pomDataString != null)
                pomData = new JSONObject(pomDataString);
        } catch (Exception ex) {
            // Failures are logged twice at level 2, the second time with the exception message,
            // and then swallowed.
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d4df), (char)(XorKeyProviderD.getKey()^0xb718d406), (char)(XorKeyProviderB.getKey()^0xa086883e)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey()^0x3fb23268), (char)(XorKeyProviderC.getKey()^0x3fb232b5)));
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d4a4), (char)(XorKeyProviderC.getKey()^0x3fb232ba)), ex.getMessage());
        }

        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey()^0x3fb23251), (char)(XorKeyProviderA.getKey()^0xaad33b2a)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey()^0x3fb232de), (char)(XorKeyProviderD.getKey()^0xb718d4ad)));

        return pomData;
    }

    /**
     * Answers a Lua call with a table of element definitions, making one add per entry in the list
     * part of inputTable, in iteration order.
     */
    public static Object[] getPageObjects(LuaTable inputTable) {
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey()^0x3fb2329b), (char)(XorKeyProviderA.getKey()^0xaad33b2b)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d416), (char)(XorKeyProviderC.getKey()^0x3fb2327c), (char)(XorKeyProviderC.getKey()^0x3fb232b0)));

        // A null table is logged at level 0 and rejected with LuaError code 203, the code every
        // failure in this method uses.
        if (inputTable == null) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.getKey()^0x3fb2325f), (char)(XorKeyProviderB.getKey()^0xa08688ec), (char)(0xaad33b2f ^ XorKeyProviderA.getKey())), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d419), (char)(XorKeyProviderC.getKey()^0x3fb232c1), (char)(XorKeyProviderB.getKey()^0xa086883d)));
            throw new LuaError(203, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.getKey()^0x3fb232c6), (char)(XorKeyProviderD.getKey()^0xb718d44b), (char)(XorKeyProviderD.getKey()^0xb718d4aa)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey()^0x3fb2322b), (char)(XorKeyProviderA.getKey()^0xaad33b2a)));
        }

        LuaTable outputTable = new LuaTable();
        try {
            Iterator itr = inputTable.list.iterator();
        while (itr.hasNext())
        {
            // Each list item must itself be a LuaTable; any other type throws ClassCastException,
            // which the outer catch turns into a LuaError.
            LuaTable filterTable = (LuaTable) itr.next();
            Hashtable jsonMap = filterTable.map;

            Object rawPageName = jsonMap.get(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderB.getKey()^0xa08688f7), (char)(XorKeyProviderA.getKey()^0xaad33b4d), (char)(XorKeyProviderA.getKey()^0xaad33b2e)));
            // instanceof is false for null, so a missing page name and a non-String one are
            // rejected alike.
            if (!(rawPageName instanceof String)) {
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d49e), (char)(XorKeyProviderD.getKey()^0xb718d423), (char)(XorKeyProviderA.getKey()^0xaad33b2c)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.getKey()^0x3fb23223), (char)(XorKeyProviderB.getKey()^0xa08688de), (char)(XorKeyProviderB.getKey()^0xa086883f)));
                throw new LuaError(203, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d41d), (char)(XorKeyProviderC.getKey()^0x3fb232bb)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey()^0x3fb2322a), (char)(XorKeyProviderA.getKey()^0xaad33b28)));
            }
            Object rawControlName = jsonMap.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d427), (char)(XorKeyProviderA.getKey()^0xaad33b20)));
            // Same rule for the control name. Both names are checked before any lookup, so one bad
            // entry fails the whole call even if earlier entries matched.
            if (!(rawControlName instanceof String)) {
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d439), (char)(XorKeyProviderA.getKey()^0xaad33b2e)), StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.getKey()^0x3fb232d4), (char)(XorKeyProviderB.getKey()^0xa086883e), (char)(0xa086883e ^ XorKeyProviderB.getKey())));
                throw new LuaError(203, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa0868891), (char)(XorKeyProviderB.getKey()^0xa0868839)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d436), (char)(0xaad33b2f ^ XorKeyProviderA.getKey())));
            }

            String pageName = (String) rawPageName;

            // A null POMData throws NullPointerException here, which the outer catch reports as
            // LuaError 203.
            if (POMData.has(pageName)) {
                JSONObject pageObj = POMData.getJSONObject(pageName);
                // The platform key defaults to a decoded value. When the entry carries a non-null
                // value under the checked key, the value read on the next line replaces it, and a
                // non-String value there throws ClassCastException.
                String platformName = StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey()^0x3fb23220), (char)(XorKeyProviderC.getKey()^0x3fb232b1));
                if (jsonMap.get(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.getKey()^0xaad33bf0), (char)(XorKeyProviderA.getKey()^0xaad33be7), (char)(XorKeyProviderD.getKey()^0xb718d4ad)))!=null){
                    platformName = (String) jsonMap.get(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa08688d5), (char)(0x3fb232bb ^ XorKeyProviderC.getKey())));
                }
                // Lookup goes page, then platform, then control; a miss at any level adds null for
                // this entry instead of failing.
                if (pageObj.has(platformName)) {
                    JSONObject element = pageObj.getJSONObject(platformName);
                    String controlName = (String) rawControlName;
                    if (element.has(controlName)) {
                        JSONObject elementObject = element.getJSONObject(controlName);
                        // Only the control's own object is converted, so the Lua result holds the
                        // element definition without the page or platform levels around it.
                        outputTable.add(HybridJSONUtils.convertJSONToLuaTable(elementObject, 1));
                    } else
                        outputTable.add(null);
                } else {
                    outputTable.add(null);
                    // This check uses getPhaseBase() rather than phaseOffset, so with phaseCounter
                    // 6 it is 6 * 7 % 2 = 0 whatever phaseOffset holds.
                    if (phaseCounter * (getPhaseBase() + phaseCounter) % phaseModulus != 0) {
                        phaseCounter = getPhaseStep();
                        phaseOffset = getPhaseStep();
                    }
                }
            } else
                outputTable.add(null);

        }
    } catch (Exception ex) {
        // Every exception from the loop, including ClassCastException, NullPointerException and
        // JSONException, is logged with its message appended and rethrown as LuaError 203 carrying
        // that message; no partial table is returned.
        KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey()^0x3fb2327f), (char)(XorKeyProviderC.getKey()^0x3fb232b7)), StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d485), (char)(XorKeyProviderC.getKey()^0x3fb232ba)) + ex.getMessage());
        throw new LuaError(203, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d473), (char)(XorKeyProviderA.getKey()^0xaad33b8b), (char)(XorKeyProviderB.getKey()^0xa086883c)), ex.getMessage());
    }
    KonyLogger logger = KonyApplication.getKonyLoggerInstance();
    String tag = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.getKey()^0xaad33b58), (char)(XorKeyProviderB.getKey()^0xa086884e), (char)(XorKeyProviderD.getKey()^0xb718d4ac));
    if (phaseCounter * (phaseOffset + phaseCounter) % phaseModulus != 0) {
        phaseCounter = getPhaseStep();
        phaseOffset = 43;
    }
    logger.log(0, tag, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa08688bd), (char)(XorKeyProviderC.getKey()^0x3fb232b6)));
    // The output table is wrapped as the single element of the returned array.
    return new Object[]{outputTable};

}

}
