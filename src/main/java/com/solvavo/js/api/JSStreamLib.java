/*
 * Exposes a streaming library to JavaScript under a namespace, forwarding each call by numeric ID.
 * The first constructed instance creates one shared StreamingLib and a name-to-index map built
 * from it. execute translates a JS-side ID into a method name, looks up that name's index in the
 * map, and delegates with the caller's params unchanged.
 */
package com.solvavo.js.api;

import com.solvavo.api.StreamingLib;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import decoder.XorKeyA;
import decoder.XorKeyB;
import decoder.XorKeyC;
import decoder.XorKeyD;
import decoder.StringDecoder;

public class JSStreamLib implements Library {

    /**
     * Static, so every instance shares one backing library; null until the first constructor call.
     */
    private static Library libImpl = null;
    private static HashMap<String, Integer> mInfo = null;
    public static final String[] methods;

     static {
        try {
            Class.forName("");
        } catch (final Exception e) {

        }
        // Method names exposed to JS, kept encoded
        methods = new String[]{StringDecoder.decode("", (char)( XorKeyD.key() ^ 0x19408989 )    , (char)( XorKeyD.key() ^ 0x194089e5 )    , (char)( XorKeyB.key() ^ 0x93abfb1b )    ), StringDecoder.decode("", (char)( XorKeyA.key() ^ 0x3d32bc72 )    , (char)( XorKeyC.key() ^ 0x87572dc9 )    , (char)( XorKeyC.key() ^ 0x87572d3b )    ), StringDecoder.decode("", (char)( XorKeyD.key() ^ 0x19408933 )    , (char)( XorKeyD.key() ^ 0x19408949 )    , (char)( XorKeyC.key() ^ 0x87572d3c )    )};
    }

    /**
     * Instantiates a new JS stream lib instance.
     */
    public JSStreamLib() {
        // Only the first instance builds the library and map; later instances reuse them.
        if (libImpl == null) {
            libImpl = new StreamingLib();
            mInfo = CommonUtil.getMethodIndicesMap(libImpl);
        }
    }

    @Override
    public Object[] execute(final int methodID, final Object[] params) {
        // IDs other than 0, 1 and 2 yield null instead of an exception.
        switch (methodID) {
            case 0:
                // If the name is absent from mInfo, get returns null, and unboxing it to the int
                // parameter throws NullPointerException.
                return libImpl.execute(mInfo.get(StringDecoder.decode("", (char)( XorKeyA.key() ^ 0x3d32bc6d )    , (char)( XorKeyD.key() ^ 0x19408957 )    , (char)( XorKeyC.key() ^ 0x87572d39 )    )), params);
            case 1:
                return libImpl.execute(mInfo.get(StringDecoder.decodeShort("", (char)( XorKeyC.key() ^ 0x87572d29 )    , (char)( XorKeyA.key() ^ 0x3d32bc74 )    )), params);
            case 2:
                return libImpl.execute(mInfo.get(StringDecoder.decode("", (char)( XorKeyC.key() ^ 0x87572d84 )    , (char)( XorKeyB.key() ^ 0x93abfbac )    , (char)( XorKeyA.key() ^ 0x3d32bc77 )    )), params);
            default:
                return null;
        }
    }

    @Override
    public String[] getMethods() {
        // Returns the same static array on every call.
        return methods;
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeShort("", (char)( XorKeyB.key() ^ 0x93abfb30 )    , (char)( XorKeyA.key() ^ 0x3d32bc70 )    );
    }
}
