/*
 * Exposes web widget operations to the JS side as a library. execute matches the incoming method
 * name against ten names, renames each match to the corresponding name on a shared platform web
 * widget library, and forwards the same parameters to it. One further name is served here by
 * setting a safe browsing response on the widget passed as the first parameter. The shared library
 * lives in a static field that the first constructor call creates and later instances reuse, so
 * execute depends on an instance having been built. Names and the namespace are produced at run
 * time by StringDecoder from keys XORed with constants.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.api.ui.LuaWeb;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSWebWidgetLib extends JSLibrary {
    // Maps each JS method name to the platform web widget library's method name and forwards the call
    @Override
    public final Object[] execute(String methodName, Object[] params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        // Stays null unless one of the forwarding branches picks the shared library; the local
        // branch returns before this variable is ever used.
        Library websetting = null;
        // Receives the strict boolean conversion of the fourth parameter; a null result from that
        // conversion makes the call throw instead of continuing.
        Object isGA = null;
        // Each test interns the incoming name and compares it by identity with a decoded name.
        // Because the tests form an else-if chain, the first match wins, and its renamed value
        // replaces methodName before forwarding.
        if (methodName.intern() == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688ea), (char) (XorKeyProviderC.getKey() ^ 0x3fb232c4), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4))) {
            websetting = webWidgetLib;
            methodName = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232d3), (char) (XorKeyProviderC.getKey() ^ 0x3fb2327d), (char) (XorKeyProviderB.getKey() ^ 0xa086883b));
        } else if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232dc), (char) (XorKeyProviderB.getKey() ^ 0xa086883d))) {
            websetting = webWidgetLib;
            methodName = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688cf), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3));
        } else if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b6e), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5))) {
            websetting = webWidgetLib;
            methodName = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868871), (char) (0xb718d4ae ^ XorKeyProviderD.getKey()));
        } else if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868846), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba))) {
            websetting = webWidgetLib;
            methodName = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4a0), (char) (XorKeyProviderB.getKey() ^ 0xa086883d));
        } else if (methodName.intern() == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232ee), (char) (XorKeyProviderC.getKey() ^ 0x3fb23250), (char) (0xb718d4ae ^ XorKeyProviderD.getKey()))) {
            websetting = webWidgetLib;
            methodName = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688d5), (char) (XorKeyProviderB.getKey() ^ 0xa0868833));
        } else if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bbf), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4))) {
            websetting = webWidgetLib;
            methodName = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b64), (char) (0xa086883a ^ XorKeyProviderB.getKey()));
        } else if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d40a), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba))) {
            websetting = JSWebWidgetLib.webWidgetLib;
            methodName = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688dd), (char) (XorKeyProviderA.getKey() ^ 0xaad33bb6), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7));
        } else if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23241), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e))) {
            websetting = JSWebWidgetLib.webWidgetLib;
            methodName = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2324a), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d));
        } else if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d453), (char) (XorKeyProviderB.getKey() ^ 0xa0868832))) {
            websetting = JSWebWidgetLib.webWidgetLib;
            methodName = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d400), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac));
        } else if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232eb), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4))) {
            websetting = JSWebWidgetLib.webWidgetLib;
            methodName = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b75), (char) (XorKeyProviderA.getKey() ^ 0xaad33b52), (char) (0xa086883a ^ XorKeyProviderB.getKey()));
        } else {
            // Handled locally on the web widget; unknown names return null
            if (methodName.intern() == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b9a), (char) (XorKeyProviderC.getKey() ^ 0x3fb2328f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2))) {
                // The four checks run in order, and short-circuit evaluation means the conversion
                // in the last check runs only when the earlier ones pass. For example, a params
                // array of length 3 fails at once and throws without touching params[3]. The
                // Double is later truncated by intValue, so 2.9 becomes 2.
                if (params == null || params.length != 4 || !(params[1] instanceof String) || !(params[2] instanceof Double)
                        || (isGA = CommonUtil.getStrictBooleanValue(params[3])) == null) {
                    // Any malformed call raises a LuaError with code 11001 and never reaches the
                    // widget.
                    throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d41f), (char) (XorKeyProviderB.getKey() ^ 0xa0868838)), 11001);
                }
                ((LuaWeb)params[0]).setSafeBrowsingResponse((String)params[1], ((Double)params[2]).intValue(), (Boolean)isGA);
            }
            // Reached both after a successful local call and for any unmatched name, so the caller
            // receives null either way.
            return null;
        }
        // Passes the original parameter array unchanged, and the target library's result becomes
        // this call's result.
        return websetting.execute(methodName, params);
    }

    @Override
    public String getNameSpace() {
        // The namespace string is decoded anew on each call rather than cached.
        return StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868863), (char) (XorKeyProviderB.getKey() ^ 0xa0868801), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2));
    }

    /**
     * Only the first construction creates the shared library; later instances return early and
     * reuse it, so every instance forwards to the same object.
     */
    public JSWebWidgetLib() {
        if (webWidgetLib != null) {
            return;
        }
        webWidgetLib = WindowsLib.createWebWidgetLibInstance();
    }

    /**
     * Shared by all instances and null until the first constructor runs; every forwarding branch
     * of execute reads it.
     */
    private static Library webWidgetLib = null;
    public static final String TAG;

    static {
        try {
            // A ClassNotFoundException or NoClassDefFoundError from this lookup is caught and
            // ignored, so initialisation goes on to set TAG.
            Class.forName("");
        }
        catch (NoClassDefFoundError | ClassNotFoundException classNotFoundException) {
        }
        // TAG is final, so this is its single assignment during class initialisation.
        TAG = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bcf), (char) (XorKeyProviderB.getKey() ^ 0xa0868838));
    }
}
