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

/**
 * JSAutomationCameraLib lib is implementation of {@link JSLibrary} to provide
 * support for library functions for Camera APIs of Automation
 */
public class JSAutomationCameraLib extends JSLibrary {
    // Decoded when the class loads; not read anywhere in this class
    private static final String PRELOADED_FIRST;
    private static final String PRELOADED_SECOND;
    private static final String PRELOADED_THIRD;
    private static final String PRELOADED_FOURTH;

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        PRELOADED_FIRST = StringDecoder.decodePair("",
                (char) (XorKeyProviderB.getKey() ^ 0xa086883c),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d));
        PRELOADED_SECOND = StringDecoder.decodeTriple("",
                (char) (XorKeyProviderB.getKey() ^ 0xa0868886),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d46f),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868839));
        PRELOADED_THIRD = StringDecoder.decodePair("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2328a),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba));
        PRELOADED_FOURTH = StringDecoder.decodePair("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23261),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2));
    }

    @Override
    public Object[] execute(String methodName, Object[] params) {
        // Converted before any checks, so a call with no arguments gets null paths here, though
        // each branch below rejects it before the paths are used.
        String[] widgetPaths =
        	params.length > 0 ? KonyAutomationUtil.convertWidgetListToStringArray(params[0]) : null;
        // Interning yields the canonical String instance, so the == tests below compare
        // references; a branch is taken only when the decoded name is that same instance.
        String funcName = methodName.intern();
        if (funcName == StringDecoder.decodePair("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d481),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0))) {
            // The argument rule: exactly one parameter, and it must be a LuaTable (a nil or any
            // other type is refused).
            if (params.length != 1 || params[0] == LuaNil.nil
                || !(params[0] instanceof LuaTable)) {
                // Error code 202 is raised before any widget action, so bad input leaves the
                // camera untouched.
                throw new LuaError(202,
                    StringDecoder.decodePair("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d420),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)),
                    StringDecoder.decodePair("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232d0),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
            }

            // The single table argument, already turned into widget path strings, selects the
            // camera widget to open.
            WidgetActions.launchCamera(widgetPaths);
        } else if (funcName == StringDecoder.decodePair("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b42),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa))) {
            // This branch logs at level 1 on entry, before validation, so the call is recorded
            // even when it then fails.
            KonyApplication
                .getKonyLoggerInstance()
                .log(
                    1,
                    StringDecoder.decodePair("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868875),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)),
                    StringDecoder.decodePair("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868882),
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868832)));
            if (params.length != 1 || params[0] == LuaNil.nil
                || !(params[0] instanceof LuaTable)) {
                // A failed check is logged first and then thrown, unlike the other two branches,
                // which throw without logging.
                KonyApplication
                    .getKonyLoggerInstance()
                    .log(
                        1,
                        StringDecoder.decodeTriple("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa086888f),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232a2),
                            (char) (XorKeyProviderB.getKey() ^ 0xa086883a)),
                        StringDecoder.decodeTriple("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d439),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b75),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)));
                throw new LuaError(202,
                    StringDecoder.decodePair("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)),
                    StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bcd),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b4b),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)));
            }
            // The camera is launched on the same widget paths before the capture, so one call both
            // opens and captures.
            WidgetActions.launchCamera(widgetPaths);
            // Capture runs only after launchCamera has returned, on the identical widget paths.
            WidgetActions.captureImage(widgetPaths);
        } else if (funcName == StringDecoder.decodeTriple("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bfb),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868895),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883c))) {
            // Same one-table rule as the other branches, checked before the retake.
            if (params.length != 1 || params[0] == LuaNil.nil
                || !(params[0] instanceof LuaTable)) {
                throw new LuaError(202,
                    StringDecoder.decodePair("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b97),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)),
                    StringDecoder.decodePair("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33be7),
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868839)));
            }
            // No launch step is done here, unlike the capture branch.
            WidgetActions.retakeImage(widgetPaths);
        }
        // Runs after every call, including a method name that matched no branch, so unknown names
        // still wait the default timeout and do nothing else.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        // Also reached for every handled or unmatched name, after the wait.
        KonyMain.updateLastInteractionTime();
        // All three camera actions give no values back to the script side.
        return null;
    }
    
    @Override
	public String getNameSpace() {
		// The namespace string is decoded on each call rather than cached in a field.
		return StringDecoder.decodeTriple("",
                (char) (XorKeyProviderB.getKey() ^ 0xa086883e),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d427),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e));
	}
}
