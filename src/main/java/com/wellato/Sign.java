package com.wellato;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;

public class Sign implements ActivityResultListener {

    /**
     * Static, so each getSign call replaces the callback that any pending result will invoke.
     */
    static Function mCallbackFunction;

    /**
     * Used as the request code both to register the listener and to start the activity, and
     * checked again in onActivityResult.
     */
    public static int isSuccess = 100;
    public static String base64Image;

    /**
     * Starts the signature capture activity; the argument is the callback function from the Kony app.
     *
     * @param args
     */
    public static void getSign(Object args) {
        System.out.println("HELOOO Starting my Function");

        System.out.println("Starting the activity");
        // Started from the activity, in its own task: a new-task flag would cancel the result at once.
        final Intent intent = new Intent(KonyMain.getAppContext(), CaptureSignature.class);
        KonyMain.getActContext().registerActivityResultListener(isSuccess, new Sign((Function) args));
        KonyMain.getActContext().startActivityForResult(intent, isSuccess);
    }

    /**
     * this constructor stores the function object which comes from the kony app
     *
     * @param mCallback
     */
    public Sign(Function mCallback) {
        mCallbackFunction = mCallback;
    }

    public Sign() {

    }

    /**
     * Invokes the callback when the signature activity returns result code 1 with data.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Base 64 in the activity result >>>>>>>>>>>>>" + base64Image);
        // The callback fires only for request code isSuccess, result code 1 and non-null data;
        // every other result is ignored silently.
        if (requestCode == isSuccess) {
            if (resultCode == 1) {
                if (data != null) {

                    Bundle bundle = new Bundle();
                    bundle = data.getExtras();
                    Bundle resultData = bundle.getBundle("b");

                    String myFinalValue = bundle.getString("base64Image");
                    System.out.println("admin result is :: " + resultCode);
                    System.out.println("FInallllllllllllllllll  is :: " + myFinalValue);
                    try {
                        // The static base64Image field is passed, not the "base64Image" extra read
                        // above, so the callback receives whatever was last stored in that field.
                        mCallbackFunction.execute(new Object[]{base64Image});
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            }
        }
    }
}
