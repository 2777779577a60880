package com.HNB.misnap;

import android.util.Log;

import com.solvavo.vm.Function;

/**
 * Stand-in for the app's cheque capture module (not part of this source), which the MiSnapFFI
 * binding calls for the scripts. The capture SDK and its camera screen are not rebuilt: no capture
 * runs, and the callback is not called.
 */
public class InvokeMiSnap {
    public static void onJSClickActivity(String chequeSide, Boolean captureMode, Function callback) {
        Log.w("InvokeMiSnap", "cheque capture (" + chequeSide + ", " + captureMode + ") is not available in this build");
    }
}
