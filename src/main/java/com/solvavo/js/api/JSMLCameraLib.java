/*
 * Exposes a small script-callable library that attaches an image classifier to a camera widget and
 * starts or stops its camera. execute picks an action by comparing the given method name with
 * decoded constants, and each action casts the first argument to MLCameraWidget. getMethods and
 * getNameSpace report the method list and namespace name.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import app.bridge.ImageClassifier;
import app.bridge.MLCameraWidget;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSMLCameraLib extends JSLibrary {


    private String decodedText = StringDecoder.decodeB("", (char) (XorKeyProviderB.getKey() ^ 0xa0868889), (char) (0xa0868820 ^ XorKeyProviderB.getKey()), (char) (XorKeyProviderB.getKey() ^ 0xa086883d));
    private String[] methods = {
            StringDecoder.decodeC("", (char) (XorKeyProviderB.getKey() ^ 0xa086888a), (char) (XorKeyProviderB.getKey() ^ 0xa0868838)),
            StringDecoder.decodeB("", (char) (XorKeyProviderB.getKey() ^ 0xa08688f8), (char) (XorKeyProviderB.getKey() ^ 0xa086889f), (char) (XorKeyProviderB.getKey() ^ 0xa086883b)),
            StringDecoder.decodeB("", (char) (XorKeyProviderB.getKey() ^ 0xa08688ff), (char) (XorKeyProviderB.getKey() ^ 0xa086887d), (char) (0x3fb232b5 ^ (XorKeyProviderC.getKey()))),
    };

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {

        }
    }

    private static final String lookupKeyOne = StringDecoder.decodeC("", (char) ((XorKeyProviderC.getKey()) ^ 0x3fb23253), (char) (0xa0868833 ^ XorKeyProviderB.getKey()));
    private static final String lookupKeyTwo = StringDecoder.decodeC("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b88), (char) ((XorKeyProviderC.getKey()) ^ 0x3fb232b2));
    private static final String lookupKeyThree = StringDecoder.decodeC("", (char) ((XorKeyProviderC.getKey()) ^ 0x3fb23220), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d));

    @Override
    public Object[] execute(String keyString, Object[] parameters) {
        // Interning lets the branches below compare with ==, so a branch matches only when its
        // decoded constant is that same canonical instance.
        String methodName = keyString.intern();

        if (methodName == (StringDecoder.decodeC("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b0e), (char) ((XorKeyProviderC.getKey()) ^ 0x3fb232bb)))) {
            // Needs at least two arguments with the second an ImageClassifier, otherwise LuaError
            // 101 is raised; parameters[0] is cast unchecked, so a non-widget there throws
            // ClassCastException instead.
            if (parameters.length > 1 && parameters[1] instanceof ImageClassifier) {
                ((MLCameraWidget) parameters[0]).setImageClassifier((ImageClassifier) parameters[1]);
            } else {
                throw new LuaError(101, StringDecoder.decodeC("", (char) (0xa08688c3 ^ XorKeyProviderB.getKey()), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21)), StringDecoder.decodeC("", (char) (0xa08688ae ^ XorKeyProviderB.getKey()), (char) (0xaad33b2a ^ XorKeyProviderA.getKey())));
            }
        } else if (methodName == (StringDecoder.decodeC("", (char) (0xa08688e7 ^ XorKeyProviderB.getKey()), (char) (0xaad33b2a ^ XorKeyProviderA.getKey())))) {
            ((MLCameraWidget) parameters[0]).startCamera();
        } else if (methodName == (StringDecoder.decodeC("", (char) ((XorKeyProviderC.getKey()) ^ 0x3fb23297), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)))) {
            ((MLCameraWidget) parameters[0]).stopCamera();
        } else {
            // Any name not matched above ends here with error code 108, so an unknown name is
            // never ignored silently.
            throw new LuaError(StringDecoder.decodeC("", (char) (0xb718d459 ^ (XorKeyProviderD.getKey())), (char) (0xb718d4ad ^ (XorKeyProviderD.getKey()))), 108);
        }
        // Every successful action returns null, so the caller gets no result values.
        return null;
    }

    @Override
    public String[] getMethods() {
        // The same array instance is returned on each call, so a caller that changes its elements
        // changes what later calls see.
        return this.methods;
    }

    @Override
    public String getNameSpace() {
        // The namespace string is decoded again on every call rather than cached.
        return StringDecoder.decodeC("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b52), (char) ((XorKeyProviderC.getKey()) ^ 0x3fb232b6));
    }
}
