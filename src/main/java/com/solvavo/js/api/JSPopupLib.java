/*
 * Adapts a platform popup library to the Library interface by exposing a fixed table of method
 * names and a namespace. Each caller-facing method index from 0 to 14 is mapped to the platform
 * library's own index, which is looked up by name in a map built once. The first constructor call
 * creates the shared platform instance and its name-to-index map, and later instances reuse both,
 * so execute depends on a constructor having run first. All names are computed with StringDecoder
 * from characters derived from the four key classes.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import stringcodec.XorKeyA;
import stringcodec.XorKeyB;
import stringcodec.XorKeyC;
import stringcodec.XorKeyD;
import stringcodec.StringDecoder;

public class JSPopupLib implements Library {
    /**
     * Shared by every instance and null until the first constructor call, so its null state also
     * serves as the "not yet initialized" check.
     */
    private static Library popUpLib = null;
    /**
     * Maps a platform method name to the index the platform library's execute expects; it is
     * filled in the same constructor step as popUpLib and stays null before that.
     */
    private static HashMap<String, Integer> methodIndices;
    public static final String TAG;
    /**
     * Holds 15 names, the same count as the cases handled in execute, and is built once when the
     * class loads.
     */
    public static final String[] methods;

    static {
        try {
            Class.forName("");
        } catch (Exception e) {
        }

        // Each char argument is a key value XORed with a constant, and the cast to char keeps only
        // the low 16 bits of that int result.
        TAG = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyA.key() ^ 0x194089b0), (char) (XorKeyC.key() ^ 0x87572d28), (char) (XorKeyB.key() ^ 0x93abfb1b));
        methods = new String[]{StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x19408976), (char) (XorKeyB.key() ^ 0x93abfb18)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyD.key() ^ 0x3d32bc86), (char) (XorKeyA.key() ^ 0x194089b3)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x194089ef), (char) (XorKeyD.key() ^ 0x3d32bc72)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyB.key() ^ 0x93abfb3d), (char) (XorKeyD.key() ^ 0x3d32bca9), (char) (XorKeyB.key() ^ 0x93abfb1b)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572d8f), (char) (XorKeyB.key() ^ 0x93abfb1d)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyD.key() ^ 0x3d32bc68), (char) (XorKeyA.key() ^ 0x194089b3)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x19408967), (char) (XorKeyD.key() ^ 0x3d32bc70)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572dc9), (char) (XorKeyB.key() ^ 0x93abfb1b)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyC.key() ^ 0x87572d7a), (char) (XorKeyC.key() ^ 0x87572d3c), (char) (0x93abfb1b ^ XorKeyB.key())), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyB.key() ^ 0x93abfb62), (char) (XorKeyD.key() ^ 0x3d32bc0e), (char) (0x194089b0 ^ XorKeyA.key())), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyD.key() ^ 0x3d32bc17), (char) (XorKeyB.key() ^ 0x93abfb19)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x194089a1), (char) (XorKeyA.key() ^ 0x194089b6)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyA.key() ^ 0x19408930), (char) (XorKeyB.key() ^ 0x93abfbf6), (char) (XorKeyA.key() ^ 0x194089b2)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x194089a7), (char) (XorKeyC.key() ^ 0x87572d3a)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyB.key() ^ 0x93abfb68), (char) (XorKeyA.key() ^ 0x1940891b), (char) (XorKeyD.key() ^ 0x3d32bc71))};
    }
    
    /**
     * Only the first construction does any work: once popUpLib is set, every later constructor
     * returns immediately and reuses the existing instance and map.
     */
    public JSPopupLib() {
        if (popUpLib != null) {
            return;
        }
        popUpLib = WindowsLib.createPopUpLibInstance();
        // Must follow the instance creation, because the name-to-index map is read from the
        // platform library object that was just built.
        methodIndices = CommonUtil.getMethodIndicesMap(popUpLib);
    }

    // Forwards each call to the platform popup library, looking up its method index by name.
    @Override
    public Object[] execute(int methodIndex, Object[] param) {

        // If the looked-up name is not a key in the map, index stays null, and unboxing it for the
        // int parameter of popUpLib.execute throws a NullPointerException.
        Integer index = null;
        // Each case computes a name, resolves its platform index and returns the platform result
        // directly, so no case falls through to the next one.
        switch (methodIndex) {
            case 0:
                // The param array is passed on unchanged, so its layout must match what the
                // platform method at the resolved index expects.
                index = methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyD.key() ^ 0x3d32bc8f), (char) (XorKeyB.key() ^ 0x93abfb77), (char) (XorKeyA.key() ^ 0x194089b0)));
                return popUpLib.execute(index, param);
            case 1:
                index = methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyC.key() ^ 0x87572db5), (char) (XorKeyA.key() ^ 0x19408995), (char) (XorKeyB.key() ^ 0x93abfb19)));
                return popUpLib.execute(index, param);
            case 2:
                index = methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x19408930), (char) (XorKeyB.key() ^ 0x93abfb1d)));
                return popUpLib.execute(index, param);
            case 3:
                index = methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyD.key() ^ 0x3d32bc39), (char) (XorKeyD.key() ^ 0x3d32bc0d), (char) (XorKeyD.key() ^ 0x3d32bc77)));
                return popUpLib.execute(index, param);
            case 4:
                index = methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572d14), (char) (XorKeyC.key() ^ 0x87572d33)));
                return popUpLib.execute(index, param);
            case 5:
                index = methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572dfa), (char) (XorKeyB.key() ^ 0x93abfb1b)));
                return popUpLib.execute(index, param);
            case 6:
                index = methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572de2), (char) (XorKeyB.key() ^ 0x93abfb1c)));
                return popUpLib.execute(index, param);
            case 7:
                index = methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyA.key() ^ 0x19408945), (char) (XorKeyA.key() ^ 0x19408941), (char) (XorKeyD.key() ^ 0x3d32bc72)));
                return popUpLib.execute(index, param);
            case 8:
                index = methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyC.key() ^ 0x87572dbb), (char) (XorKeyA.key() ^ 0x194089b7)));
                return popUpLib.execute(index, param);
            case 9:
                index = methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyA.key() ^ 0x1940893f), (char) (XorKeyD.key() ^ 0x3d32bc8b), (char) (XorKeyC.key() ^ 0x87572d39)));
                return popUpLib.execute(index, param);
            case 10:
                index = methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyC.key() ^ 0x87572d62), (char) (XorKeyB.key() ^ 0x93abfbf8), (char) (0x87572d3c ^ XorKeyC.key())));
                return popUpLib.execute(index, param);
            case 11:
                index = methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyB.key() ^ 0x93abfbd4), (char) (0x87572d3c ^ XorKeyC.key())));
                return popUpLib.execute(index, param);
            case 12:
                index = methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyD.key() ^ 0x3d32bc7a), (char) (XorKeyD.key() ^ 0x3d32bcca), (char) (XorKeyB.key() ^ 0x93abfb1a)));
                return popUpLib.execute(index, param);
            case 13:
                index = methodIndices.get(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyB.key() ^ 0x93abfb6d), (char) (XorKeyC.key() ^ 0x87572d58), (char) (XorKeyC.key() ^ 0x87572d3d)));
                return popUpLib.execute(index, param);
            case 14:
                index = methodIndices.get(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyD.key() ^ 0x3d32bc27), (char) (0x87572d3c ^ XorKeyC.key())));
                return popUpLib.execute(index, param);
        }
        // Any methodIndex outside 0 to 14, including negative values, reaches this line and yields
        // null without touching the platform library.
        return null;
    }

    @Override
    public String[] getMethods() {
        // Returns the shared static array itself rather than a copy, so any change a caller makes
        // to it is seen by every instance.
        return methods;
    }

    @Override
    public String getNameSpace() {
        // The namespace is decoded again on every call instead of being cached like TAG and
        // methods.
        return (StringDecoder.decodeWithTwoKeys("", (char) (XorKeyA.key() ^ 0x194089fb), (char) (XorKeyC.key() ^ 0x87572d33)));
    }

}
