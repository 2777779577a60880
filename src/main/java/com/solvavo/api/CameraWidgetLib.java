/*
 * Exposes camera operations to scripts as a library whose execute method picks an action by index.
 * Most actions act on the LuaCamera passed as the first argument: they are wrapped in a Runnable
 * that captures the args and posted through KonyMain.runOnMainThread, so they run later on the
 * main thread. Index 4 reads the supported camera sources at once on the calling thread, and index
 * 2 forwards to a CameraLib created lazily and kept in static fields. Any other index raises a
 * LuaError with code 108.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaCamera;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.util.HashMap;

import strings.ConstantTableA;
import strings.ConstantTableB;
import strings.ConstantTableC;
import strings.ConstantTableD;
import strings.StringDecoder;

public class CameraWidgetLib implements Library {
    static {
        try {
            Class.forName("");
        } catch (Exception e) {}
    }

    /**
     * Created together on the first index-2 call and kept after that, so methodIndices is non-null
     * whenever cameraLib is.
     */
    private static Library cameraLib;
    private static HashMap<String, Integer> methodIndices;
    public static final String TAG = StringDecoder.decode("",
            (char) (ConstantTableB.seed() ^ 0x93abfbae),
            (char) (ConstantTableB.seed() ^ 0x93abfb1b));
    /**
     * Returned as is by getMethods; it holds four entries while execute handles indices 0 to 6.
     */
    public static final String methods[] = {
            StringDecoder.decode("",
                    (char) (ConstantTableC.seed() ^ 0x87572d16),
                    (char) (ConstantTableD.seed() ^ 0x1940898f),
                    (char) (ConstantTableC.seed() ^ 0x87572d38)),
            StringDecoder.decode("",
                    (char) (ConstantTableC.seed() ^ 0x87572d9e),
                    (char) (ConstantTableB.seed() ^ 0x93abfbf3),
                    (char) (ConstantTableB.seed() ^ 0x93abfb18)),
            StringDecoder.decode("",
                    (char) (ConstantTableA.seed() ^ 0x3d32bc11),
                    (char) (ConstantTableB.seed() ^ 0x93abfbee),
                    (char) (ConstantTableA.seed() ^ 0x3d32bc76)),
            StringDecoder.decode("",
                    (char) (ConstantTableC.seed() ^ 0x87572dea),
                    (char) (ConstantTableC.seed() ^ 0x87572d9c),
                    (char) (ConstantTableC.seed() ^ 0x87572d3c)) };

    @Override
    public Object[] execute(int methodIndex, final Object[] args) {
        // Stays null unless the index-2 checks pass, and in that case CameraLib is called with
        // null arguments.
        Object[] cameraLibArgs = null;
        Runnable runnable;
        // Indices 0, 1, 3, 5 and 6 set runnable and break to the shared post at the end, while 2
        // and 4 return on their own.
        switch (methodIndex) {
        case 0:
            if (args == null || !(args[0] instanceof LuaCamera)) {
                return null;
            }
            // args is final so the anonymous Runnable can capture it, and the cast and call happen
            // only when the main thread runs it.
            runnable = new Runnable() {
                @Override
                public void run() {
                    ((LuaCamera) args[0]).takePicture();
                }
            };
            break;
        case 1:
            if (args == null || !(args[0] instanceof LuaCamera)) {
                return null;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    ((LuaCamera) args[0]).closeCamera();
                }
            };
            break;
        case 2:
            // Only the second argument is forwarded: {camera, opts} becomes {opts}, while {camera}
            // alone leaves cameraLibArgs null.
            if (args != null && args.length > 1
                    && args[0] instanceof LuaCamera && args[1] != null) {
                cameraLibArgs = new Object[] { args[1] };
            }
            if (cameraLib == null) {
                cameraLib = new CameraLib(KonyMain.getAppContext());
                methodIndices = CommonUtil.getMethodIndicesMap(cameraLib);
            }
            // Finds the target index by name in the map built from cameraLib's methods, so this
            // class does not depend on CameraLib's method order.
            int index = methodIndices.get(StringDecoder.decode("",
                    (char) (ConstantTableB.seed() ^ 0x93abfbea),
                    (char) (ConstantTableB.seed() ^ 0x93abfb1d),
                    (char) (ConstantTableA.seed() ^ 0x3d32bc70))).intValue();

            // The result of the forwarded call is dropped, and the script always gets null here.
            cameraLib.execute(index, cameraLibArgs);

            return null;
        case 3:
            if (args == null || !(args[0] instanceof LuaCamera)) {
                return null;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    ((LuaCamera) args[0]).openCamera();
                }
            };
            break;
        case 4:
            if (args == null || !(args[0] instanceof LuaCamera)) {
                return null;
            }
            // Runs synchronously and wraps the sources in a one-element array as the script's
            // return value.
            return new Object[] { ((LuaCamera) args[0])
                    .getSupportedCameraSources() };
        case 5:
            // Here only null is checked; a first argument of the wrong type fails with
            // ClassCastException when the Runnable runs on the main thread, not in this call.
            if (args == null) {
                return null;
            }

            runnable = new Runnable() {
                @Override
                public void run() {
                    ((LuaCamera) args[0]).startVideoCapture();
                }
            };
            break;
        case 6:
            if (args == null) {
                return null;
            }

            runnable = new Runnable() {
                @Override
                public void run() {
                    ((LuaCamera) args[0]).stopVideoCapture();
                }
            };
            break;
        default:
            // Reached for any index outside 0 to 6.
            throw new LuaError(StringDecoder.decode("",
                    (char) (ConstantTableD.seed() ^ 0x1940892e),
                    (char) (ConstantTableB.seed() ^ 0x93abfb4a),
                    (char) (ConstantTableB.seed() ^ 0x93abfb1c)), 108);
        }
        // execute returns null before the camera action has run.
        KonyMain.runOnMainThread(runnable);
        return null;
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decode("",
                (char) (ConstantTableB.seed() ^ 0x93abfb47),
                (char) (ConstantTableC.seed() ^ 0x87572d31),
                (char) (ConstantTableB.seed() ^ 0x93abfb1b));
    }

}
