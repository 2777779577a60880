/*
 * Lets script code configure safe browsing in the web view through static LuaWeb methods.
 * Depending on the interned method name, `execute` registers an allowlist of domains with a
 * callback, returns the privacy-policy URL, or registers a callback for initialisation. Bad
 * arguments raise LuaError with code 11001, and other names return null.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.LuaWeb;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSBrowserSettingsLib extends JSLibrary {
    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public static final String TAG = StringDecoder.decodeWithTwoKeys("",(char)(0x3fb23252 ^ XorKeyProviderC.xorKey()),(char)(0xaad33b2d ^ XorKeyProviderA.xorKey()));

    @Override
    public final Object[] execute(String m, Object[] args) {
        // Interned so the branches below can compare by reference.
        m = m.intern();

        if (m == StringDecoder.decodeWithThreeKeys("",(char)(0xaad33b7a ^ XorKeyProviderA.xorKey()),(char)(0x3fb232c0 ^ XorKeyProviderC.xorKey()),(char)(0x3fb232b7 ^ XorKeyProviderC.xorKey()))) {
            // Requires exactly two arguments, a LuaTable followed by a Function. Null args, a
            // different count or wrong types all fail with code 11001.
            if ((args == null) || (args.length != 2) ||
                    !(args[0] instanceof LuaTable) ||
                    !(args[1] instanceof Function)) {
                throw new LuaError(StringDecoder.decodeWithTwoKeys("",(char)(0xa08688fc ^ XorKeyProviderB.xorKey()),(char)(0xb718d4a9 ^ XorKeyProviderD.xorKey())), 11001);
            }
            LuaTable domainTable = (LuaTable) args[0];
            // An empty list skips the call, so LuaWeb never receives the callback.
            if(domainTable.list.size()>0) {
                Function callback = (Function) args[1];
                LuaWeb.setSafeBrowsingWhitelist(domainTable.list, callback);
            }
        } else if (m == StringDecoder.decodeWithTwoKeys("",(char)(0xb718d400 ^ XorKeyProviderD.xorKey()),(char)(0x3fb232b2 ^ XorKeyProviderC.xorKey()))) {
            // The result is wrapped in a one-element array even when it is null.
            Object result = (LuaWeb.getSafeBrowsingPrivacyPolicyUrlFromWebView());
            return new Object[]{result};
        }
        else if (m == StringDecoder.decodeWithTwoKeys("",(char)(0xb718d4d7 ^ XorKeyProviderD.xorKey()),(char)(0xa086883a ^ XorKeyProviderB.xorKey()))) {
            // The first argument must be a Function, and any further arguments are ignored.
            if ((args == null) || (args.length <= 0) || !(args[0] instanceof Function)) {
                throw new LuaError(StringDecoder.decodeWithTwoKeys("",(char)(0xa08688b4 ^ XorKeyProviderB.xorKey()),(char)(0x3fb232ba ^ XorKeyProviderC.xorKey())), 11001);
            }
            Function callback = (Function) args[0];
            LuaWeb.setOnSafeBrowsingInitializedCallback(callback);
        }
        // Both registration branches and any unmatched name return null.
        return null;
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeWithThreeKeys("",(char)(0xb718d493 ^ XorKeyProviderD.xorKey()),(char)(0xaad33b41 ^ XorKeyProviderA.xorKey()),(char)(0x3fb232b3 ^ XorKeyProviderC.xorKey()));
    }
}
