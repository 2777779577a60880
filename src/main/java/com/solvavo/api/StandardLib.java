/*
 * Implements a script-facing standard library: execute receives a function name and an argument
 * array from the script engine, matches the name against a fixed set and passes the arguments to
 * one handler, returning that handler's result array or null. Most handlers read a LuaTable
 * argument, reject bad input with LuaError codes, and then change static state held by KonyMain,
 * LuaForm, LuaWidget, SystemBarConfiguration and similar classes. applyAppConfig also copies each
 * value it accepts into the static applicationBehaviors table, which getApplicationBehavior reads
 * back. Asynchronous outcomes reach the script through executeCallback, which posts the callback
 * and a result table to KonyMain's Lua handler instead of calling it directly. The review
 * functions share reviewManager, reviewInfo and requestTimeMillis, so launchReviewFlow has to
 * succeed before requestAppReview can launch anything.
 */
package com.solvavo.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.solvavo.android.KonyAppInitializer;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.android.SystemBarConfiguration;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.KonyWidgetUtils;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.NativeContainer;
import com.solvavo.api.util.Base64;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.api.util.MediaUtil;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.js.api.JSFingerPrintLib;
import com.solvavo.js.api.JSMapUtilsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.wellato.library.KonyLibrary;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import xorkeys.StringDecoder;
import xorkeys.XorKeyBase;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;
import xorkeys.XorKeySeed;
import xorkeys.XorKeySource;
import xorkeys.XorKeyTable;

/**
 * Each instance keeps its own context and review state, while configuration, the behaviours table
 * and the headless callback are static and therefore shared by every instance and every caller in
 * the process.
 */
public class StandardLib extends JSLibrary
{
    private static final int ERROR_CODE_802 = 802;
    private static final int ERROR_CODE_801 = 801;
    /**
     * TAG, print, type and exit are assigned once, in the static initializer, from StringDecoder
     * output; the names print, type and exit match public methods of this class.
     */
    public static final String TAG;
    public static final String print;
    public static final String type;
    public static final String exit;
    private static final String stringFieldOne;
    private static final String stringFieldTwo;
    /**
     * These codes are plain statics assigned in the static initializer. 901 to 906, 1007 and 1008
     * go into the review result tables, and 791 to 794 go into the tables that
     * launchActivityIntent hands to its callback.
     */
    private static int ERROR_CODE_901;
    private static int ERROR_CODE_902;
    private static int ERROR_CODE_903;
    private static int ERROR_CODE_906;
    private static int ERROR_CODE_1007;
    private static int ERROR_CODE_904;
    private static int ERROR_CODE_1008;
    private static int ERROR_CODE_905;
    private static int ERROR_CODE_791;
    private static int ERROR_CODE_792;
    private static int ERROR_CODE_793;
    private static int ERROR_CODE_794;
    /**
     * Every value applyAppConfig accepts is written here under its own key, so a script can later
     * read a setting back through getApplicationBehavior. The table is created only in the static
     * initializer, so entries from earlier applyAppConfig calls stay until a later call overwrites
     * the same key.
     */
    private static LuaTable applicationBehaviors;
    /**
     * Holds the function given to setHeadlessModeCallback. It starts as null and is replaced only
     * by a later call that passes another function.
     */
    public static Function libraryHeadlessModeCallback;
    /**
     * Context kept from the constructor for exit, which uses it to reach the activity manager and
     * finish the app's tasks. When it is null, exit skips that cleanup.
     */
    private Context appContext;
    /**
     * Review token stored by a successful launchReviewFlow request and consumed by
     * requestAppReview, which clears it after a successful launch. A non-null value means the next
     * launchReviewFlow call without the force flag reuses it instead of asking again.
     */
    public ReviewInfo reviewInfo;
    /**
     * Assigned a new manager on each launchReviewFlow request; requestAppReview launches the flow
     * through it. It holds a value only after launchReviewFlow has run its request path at least
     * once.
     */
    public ReviewManager reviewManager;
    /**
     * Wall-clock time of the last successful review request in milliseconds. getPendingStatusCode
     * turns it into elapsed seconds; it stays 0 until the first success, so earlier readings count
     * from the epoch.
     */
    long requestTimeMillis;
    
    /**
     * Only the context is captured here; all other state is static or filled in later by the
     * review handlers.
     */
    public StandardLib(final Context appContext) {
        this.appContext = appContext;
    }
    
    /**
     * Returns a one-element array holding the Base64 text of the first argument. A byte[] is
     * encoded directly, a RawBytes is either encoded from memory or read fully from its stream,
     * and missing or unsupported input raises LuaError 101 or 100. Stream failures are logged and
     * give null instead of an error.
     */
    public static final Object[] convertToBase64(final Object[] array) {
        Object[] array2 = null;
        try {
            // A null or empty argument array is rejected with code 101 before any type is checked.
            if (array == null || array.length < 1) {
                final LuaError reportError = new LuaError(101, StringDecoder.decodeThreeChars("", (char)(XorKeyProviderC.getKeyC() ^ 0x3FB2324B), (char)(XorKeyProviderC.getKeyC() ^ 0x3FB23224), (char)(0xB718D4AD ^ XorKeyProviderD.getKeyD())), StringDecoder.decodeTwoChars("", (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B7A), (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B20)));
                throw reportError;
            }
            // A raw Java byte array needs none of the RawBytes handling and is encoded at once.
            if (array[0] instanceof byte[]) {
                return new Object[] { Base64.encodeBytes((byte[])array[0]) };
            }
            // Only byte[] and RawBytes are accepted; anything else, including a Lua nil, raises
            // code 100.
            if (!(array[0] instanceof RawBytes)) {
                final LuaError reportError2 = new LuaError(100, StringDecoder.decodeTwoChars("", (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B23), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4AA)), StringDecoder.decodeThreeChars("", (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4C3), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D478), (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B2D)));
                throw reportError2;
            }
            final RawBytes rawBytes = (RawBytes)array[0];
            // Content type 1005 keeps its bytes in memory as a byte[], so they are encoded as they
            // are; every other content type is read through the stream below.
            if (rawBytes.getContentType() == 1005) {
                final byte[] array3 = (byte[])rawBytes.getData();
                // empty data yields a one-element array holding null
                return new Object[] { (array3 != null && array3.length > 0) ? Base64.encodeBytes(array3) : null };
            }
            InputStream inputStream = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                // When the stream is null, array2 is never set, so the method returns null itself
                // rather than an array that holds null.
                inputStream = rawBytes.getInputStream();
                if (inputStream != null) {
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    // array5 collects everything read so far and array6 receives one chunk per
                    // read; both start at 1024 bytes.
                    byte[] array5 = new byte[1024];
                    final byte[] array6 = new byte[1024];
                    int total = 0;
                    while (true) {
                        final int read = bufferedInputStream.read(array6);
                        if (read == -1) {
                            break;
                        }
                        // The buffer grows only when the next chunk does not fit, and then with
                        // 5120 bytes of slack. Example: after one full read total is 1024; a
                        // second 1024-byte read needs 2048, so a 7168-byte array replaces it, and
                        // later chunks fit until total passes 7168.
                        if (array5.length < total + read) {
                            final byte[] array7 = new byte[total + read + 5120];
                            final int ignored = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
                            opaqueCheck();
                            System.arraycopy(array5, 0, array7, 0, total);
                            array5 = array7;
                        }
                        // The chunk is appended at offset total, which is why total is increased
                        // only after the copy.
                        System.arraycopy(array6, 0, array5, total, read);
                        total += read;
                    }
                    // array5 nearly always has spare room at the end, so only the first total
                    // bytes are copied out; encoding array5 itself would add trailing zero bytes
                    // to the output.
                    final byte[] array8 = new byte[total];
                    System.arraycopy(array5, 0, array8, 0, total);
                    array2 = new Object[] { Base64.encodeBytes(array8) };
                }
                return array2;
            }
            catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to get its own log tag; both cases give null instead of raising a LuaError.
                final KonyLogger konyLogger = KonyApplication.getKonyLoggerInstance();
                final int ignored = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
                opaqueCheck();
                konyLogger.log(0, StringDecoder.decodeThreeChars("", (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4F6), (char)(XorKeyProviderB.getKeyB() ^ 0xA08688B5), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4AC)), "" + ex.getMessage());
                return null;
            }
            catch (IOException ex2) {
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTwoChars("", (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B0E), (char)(0xB718D4AD ^ XorKeyProviderD.getKeyD())), "" + ex2.getMessage());
                return null;
            }
            finally {
                // Close failures are ignored here so that they cannot replace the value being
                // returned or the exception already in flight.
                try {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                catch (IOException ex3) {}
            }
        }
        catch (Throwable undeclared) {
            // Rethrows any Throwable unchanged through rethrow$, so checked exceptions leave the
            // method without a throws clause and are not wrapped.
            throw rethrow$(undeclared);
        }
    }
    
    /**
     * Looks up a value that applyAppConfig stored. Only a non-null String key reaches the table;
     * any other key, or a missing table, gives null.
     */
    public static Object getApplicationBehavior(final Object o) {
        final LuaTable table = StandardLib.applicationBehaviors;
        if (table != null && o != null && o instanceof String) {
            return table.getTable(o);
        }
        final int ignored = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
        opaqueCheck();
        return null;
    }
    
    /**
     * Ignores its arguments and always returns a zero-length result array; execute routes one
     * function name here.
     */
    private Object[] emptyResults(final Object[] array) {
        return new Object[0];
    }
    
    static {
        try {
            Class.forName("");
        }
        catch (NoClassDefFoundError noClassDefFoundError) {}
        catch (ClassNotFoundException ex) {}
        final char tagFirst = (char)(XorKeyProviderB.getKeyB() ^ 0xA0868801);
        final int keyC = XorKeyProviderC.getKeyC();
        final int ignored = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
        opaqueCheck();
        TAG = StringDecoder.decodeThreeChars("", tagFirst, (char)(keyC ^ 0x3FB2324F), (char)(XorKeyProviderC.getKeyC() ^ 0x3FB232B4));
        print = StringDecoder.decodeThreeChars("", (char)(XorKeyProviderB.getKeyB() ^ 0xA08688D9), (char)(XorKeyProviderB.getKeyB() ^ 0xA086887C), (char)(XorKeyProviderB.getKeyB() ^ 0xA0868839));
        type = StringDecoder.decodeTwoChars("", (char)(XorKeyProviderC.getKeyC() ^ 0x3FB2322F), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4AF));
        exit = StringDecoder.decodeThreeChars("", (char)(XorKeyProviderC.getKeyC() ^ 0x3FB232D3), (char)(XorKeyProviderB.getKeyB() ^ 0xA0868846), (char)(XorKeyProviderB.getKeyB() ^ 0xA086883F));
        stringFieldOne = StringDecoder.decodeTwoChars("", (char)(XorKeyProviderD.getKeyD() ^ 0xB718D426), (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B20));
        stringFieldTwo = StringDecoder.decodeTwoChars("", (char)(XorKeyProviderB.getKeyB() ^ 0xA0868812), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4A8));
        // The error codes are set here along with the names above, before any handler can read
        // them to fill a result table.
        StandardLib.ERROR_CODE_901 = 901;
        StandardLib.ERROR_CODE_902 = 902;
        StandardLib.ERROR_CODE_903 = 903;
        StandardLib.ERROR_CODE_904 = 904;
        StandardLib.ERROR_CODE_905 = 905;
        StandardLib.ERROR_CODE_906 = 906;
        StandardLib.ERROR_CODE_1007 = 1007;
        StandardLib.ERROR_CODE_1008 = 1008;
        StandardLib.ERROR_CODE_791 = 791;
        StandardLib.ERROR_CODE_792 = 792;
        StandardLib.ERROR_CODE_793 = 793;
        StandardLib.ERROR_CODE_794 = 794;
        // The behaviours table starts empty and the headless callback unset each time the class is
        // initialised.
        StandardLib.applicationBehaviors = new LuaTable();
        StandardLib.libraryHeadlessModeCallback = null;
    }

    // ---- from StandardLib.2



    // Logs the exit request and, when running as a library, clears the forms stack and exits the library
    private void exitAsLibrary() {

        // Reached only from exit, and only when the app runs as a library; the log entry includes
        // the isLibrary flag.
        KonyLogger konyLogger = KonyApplication.getKonyLoggerInstance();
        konyLogger.log(0, StringDecoder.decode("", (char)(XorKeyProviderB.getKey() ^ 0xa08688b8), (char)(XorKeyProviderD.getKey() ^ 0xb718d426), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a9)), StringDecoder.decode("", (char)(XorKeyProviderB.getKey() ^ 0xa08688b5), (char)(XorKeyProviderD.getKey() ^ 0xb718d41d), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ac)) + KonyStartupInitializer.isLibrary);
        if (KonyStartupInitializer.isLibrary) {

            // The forms stack is cleared before the library is told to exit, so no library form is
            // left on the stack for the host.
            KonyMain.clearFormsStack();
            KonyLibrary.exitLibrary();
        }
    }

    /**
     * Launches the in-app review flow using the Play Core Review API.
     * @param args Optional LuaTable containing a callback function
     */
    private void requestAppReview(Object[] args) {
        // When the arguments are missing or the first is not a table, the whole block is skipped
        // and the method ends in finishWithoutResult instead of using a callback.
        if (!(args == null || args.length <= 0 || !(args[0] instanceof LuaTable))) {
            LuaTable objTable = (LuaTable) args[0];
            Boolean bDynamicLoad = false;

            // The dynamic-load flag defaults to false; any value that getStrictBooleanValue cannot
            // turn into a Boolean leaves it false, which also leads to finishWithoutResult.
            Object objDynamicLoad = CommonUtil.getStrictBooleanValue(objTable.getTable(StringDecoder.decode("", (char)(XorKeyProviderD.getKey() ^ 0xb718d43b), (char)(XorKeyProviderA.getKey() ^ 0xaad33bc5), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ab))));
            if (objDynamicLoad != null) {
                bDynamicLoad = (Boolean) objDynamicLoad;
            }
            // Only in dynamic-load mode is the callback read and every outcome reported to it; the
            // method then returns without calling finishWithoutResult, except in the two early
            // failure cases below.
            if (bDynamicLoad) {
                Object objCallback = objTable.getTable(StringDecoder.decode("", (char)(XorKeyProviderD.getKey() ^ 0xb718d48b), (char)(XorKeyProviderC.getKey() ^ 0x3fb23278), (char)(XorKeyProviderB.getKey() ^ 0xa086883f)));

                // A callback is required in dynamic-load mode; anything that is not a Function
                // raises code 101 before any review work starts.
                if (!(objCallback instanceof Function)) {
                    throw new LuaError(101, StringDecoder.decodePair("", (char)(XorKeyProviderA.getKey() ^ 0xaad33bba), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ab)), StringDecoder.decode("", (char)(XorKeyProviderD.getKey() ^ 0xb718d49f), (char)(XorKeyProviderA.getKey() ^ 0xaad33b85), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b4)));
                }

                // One result table is built per call and handed to the callback; in the launch
                // case it is filled later, inside the completion listener.
                final LuaTable objReviewResult = new LuaTable();
                
                // Check if Play Core Library is available in the app classpath
                if (!isClassPresent()) {
                    // With the class missing the callback gets 1007, and finishWithoutResult still
                    // runs afterwards, so the fallback URI is opened as well.
                    objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4a1), (char)(XorKeyProviderD.getKey() ^ 0xb718d4aa)), ERROR_CODE_1007);
                    executeCallback(objCallback, objReviewResult);
                    finishWithoutResult();
                    
                    return;
                }

                // Play Core Library is available - check Google Play Services
                int isPlayServicesAvailable = checkPlayServicesAvailability();
                // 1008 is the value checkPlayServicesAvailability returns when the Google Play
                // Services classes are missing; it is checked first, because it is also not equal
                // to SUCCESS.
                if (isPlayServicesAvailable == ERROR_CODE_1008) {
                    objReviewResult.setTable(StringDecoder.decode("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b76), (char)(XorKeyProviderA.getKey() ^ 0xaad33b03), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2b)), isPlayServicesAvailable);
                    executeCallback(objCallback, objReviewResult);
                    // As with the missing-class case, the callback is posted first and the
                    // fallback then runs.
                    finishWithoutResult();

                    return;
                }
                
                // Any other non-zero code, including -1 from an unexpected exception, is reported
                // as 906 together with the raw code, and then the fallback runs.
                if (isPlayServicesAvailable != ConnectionResult.SUCCESS) {
                    objReviewResult.setTable(StringDecoder.decode("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b22), (char)(XorKeyProviderC.getKey() ^ 0x3fb23282), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2a)), ERROR_CODE_906);
                    objReviewResult.setTable(StringDecoder.decode("", (char)(XorKeyProviderB.getKey() ^ 0xa08688d2), (char)(XorKeyProviderA.getKey() ^ 0xaad33b35), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b7)), isPlayServicesAvailable);
                    executeCallback(objCallback, objReviewResult);
                    finishWithoutResult();

                    return;
                }
                
                // Launch review flow if reviewInfo exists
                if (reviewInfo != null && KonyMain.getActivityContext() != null) {
                    // reviewManager here is the one created by the latest launchReviewFlow
                    // request, the same place where reviewInfo was set, so a non-null reviewInfo
                    // means the manager is also set.
                    Task<Void> launchFlowTask = reviewManager.launchReviewFlow(KonyMain.getActivityContext(), reviewInfo);

                    // The listener runs when the launch task finishes, after this method has
                    // returned, so the callback for this path is posted asynchronously.
                    launchFlowTask.addOnCompleteListener(o -> {
                        if (o.isSuccessful()) {
                            // Success reports 903 and then clears reviewInfo, so a later call
                            // without a fresh launchReviewFlow falls into the 905 branch.
                            objReviewResult.setTable(StringDecoder.decode("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4dc), (char)(XorKeyProviderC.getKey() ^ 0x3fb2324b), (char)(XorKeyProviderD.getKey() ^ 0xb718d4aa)), ERROR_CODE_903);
                            executeCallback(objCallback, objReviewResult);
                            
                            // Reset the review info
                            reviewInfo = null;
                        }
                        else {
                            // A failed launch reports 904 plus the seconds since the request that
                            // produced reviewInfo, which is left in place for another attempt.
                            objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderC.getKey() ^ 0x3fb23256), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b5)), ERROR_CODE_904);

                            objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b2b), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ad)), getPendingStatusCode());
                            executeCallback(objCallback, objReviewResult);
                        }
                    });
                } else if (reviewInfo == null) {
                    // Handle error case: reviewInfo is null.
                    objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b18), (char)(XorKeyProviderB.getKey() ^ 0xa086883c)), ERROR_CODE_905);
                    // No cached review info means launchReviewFlow has not succeeded since the
                    // last successful launch; the callback gets 905.
                    executeCallback(objCallback, objReviewResult);
                } else {
                    // Handle error case: context is null.
                    objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4d0), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a3)), ERROR_CODE_904);
                    // When review info exists but no activity is showing, the code is 904 with the
                    // elapsed seconds, the same pair as a failed launch.
                    objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b0f), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2e)), getPendingStatusCode());
                    executeCallback(objCallback, objReviewResult);
                }

                // Returning here keeps the dynamic-load path from also reaching
                // finishWithoutResult at the end of the method.
                return;
            }
        }

        // If dynamic load or args are not present
        finishWithoutResult();
    }

    /**
     * Checks if Google Play Services are available and up-to-date.
     * Returns ERROR_CODE_1008 if the Google Play Services classes are not found,
     * and -1 on any other error.
     */
    private int checkPlayServicesAvailability() {
        // Returns the GoogleApiAvailability status code, where 0 is ConnectionResult.SUCCESS, or
        // one of two sentinels: 1008 when the classes cannot be loaded and -1 for any other
        // exception, which is logged first.
        int isPlayServicesEnabled;
        // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; without
        // it a missing library would escape this method instead of giving 1008.
        try {
            // Check if Google Play Services are present and up-to-date
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // The application context from KonyMain is used, so the check does not depend on an
            // activity being present.
            isPlayServicesEnabled = googleApiAvailability.isGooglePlayServicesAvailable(KonyMain.getAppContext());
        } catch (NoClassDefFoundError e) {
            // Google Play Services classes not found
            isPlayServicesEnabled = ERROR_CODE_1008;
        } catch (Exception e) {
            // Handle any other exceptions that might occur
            KonyLogger logger = KonyApplication.getKonyLoggerInstance();
            logger.log(0, StringDecoder.decodePair("", (char)(XorKeyProviderB.getKey() ^ 0xa08688e7), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2f)), e.getMessage());
            // -1 is not ConnectionResult.SUCCESS, so callers treat it like any other unavailable
            // state and report 906.
            isPlayServicesEnabled = -1;
        }
        
        // Both callers test for 1008 before comparing with SUCCESS, so that sentinel must stay
        // distinct from 0.
        return isPlayServicesEnabled;
    }

    // ---- from StandardLib.3


    private static void applyAppConfig(Object[] paramTable) {
        // Entry check: ‘params’ table exists and the first entry holds a configuration object.
        if (paramTable == null ||
            paramTable.length < 1 ||
            paramTable[0] == LuaNil.nil)
        {
            // A null, empty or nil argument list returns quietly and leaves every flag unchanged.
            return;
        }
        
        // Past the entry check, each setting is read from the first argument table in a fixed
        // order and, when present, written to applicationBehaviors and usually applied to a static
        // flag. A key counts as missing when getTable yields LuaNil.nil. An exception on one key
        // stops every key after it.
        KonyLogger klogger = KonyApplication.getKonyLoggerInstance();
        // The params array is appended as an Object, so the log shows the array's identity string
        // rather than its contents.
        klogger.log(0, StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868822), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)), 
                new StringBuilder().append(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868813), (char) (XorKeyProviderD.key() ^ 0xb718d4ae))).append(paramTable).toString());

        // The first argument must be a LuaTable; anything else fails this cast with
        // ClassCastException before any setting is applied.
        LuaTable paramsTable = (LuaTable) paramTable[0];
        
        // 1) Hide or show the default loading indicator.
        Object SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb232e4), (char) (XorKeyProviderC.key() ^ 0x3fb23296), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)));

        if (SimpleIndicator == LuaNil.nil) {
            // Opaque arithmetic; the results are not used.
            int w, magic;
			w = (opaqueBase() + opaqueIncrement()) * opaqueBase();
            magic = w % opaqueModulus();
            opaqueStep();
            SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33b79), (char) (XorKeyProviderC.key() ^ 0x3fb2327c), (char) (XorKeyProviderD.key() ^ 0xb718d4ae)));

			w = (opaqueBase() + opaqueIncrement()) * opaqueBase();
            magic = w % opaqueModulus();
            opaqueStep();
        }

        // The value is recorded before the Boolean cast, so a non-Boolean value is stored and then
        // raises ClassCastException, stopping the remaining keys.
        if (SimpleIndicator != LuaNil.nil) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688db), (char) (XorKeyProviderB.key() ^ 0xa086883b)),
                    SimpleIndicator);
            // Setting the KonyMain flag directly means the change takes effect for whatever reads
            // it next, not for screens already shown.
            KonyMain.hideDefaultLoadingIndicator = (Boolean) SimpleIndicator;
        }

        // 2) Toggle logging framework.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa0868812), (char) (XorKeyProviderD.key() ^ 0xb718d4e8), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));

        // Any present value is recorded; only the toString text decides the logger state, so a
        // value that does not match the keyword below disables the framework.
        if (SimpleIndicator != LuaNil.nil) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa0868802), (char) (XorKeyProviderB.key() ^ 0xa08688b0), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)),
                    SimpleIndicator);
            // The comparison ignores case, so the keyword in any capitalisation enables the logger
            // framework.
            if (StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33b8e), (char) (XorKeyProviderC.key() ^ 0x3fb232a4), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)).equalsIgnoreCase(SimpleIndicator.toString())) {
                KonyApplication.getKonyLoggerInstance().enableLoggerFramework(true);
            } else {
                KonyApplication.getKonyLoggerInstance().enableLoggerFramework(false);
            }
        }

        // 3) Set the application-level loading indicator colour.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2327e), (char) (XorKeyProviderD.key() ^ 0xb718d4af)));

        // A second key is tried only when the first is missing, so the first key wins when both
        // are present.
        if (SimpleIndicator == LuaNil.nil) {
            SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderD.key() ^ 0xb718d48d), (char) (XorKeyProviderC.key() ^ 0x3fb232e9), (char) (XorKeyProviderB.key() ^ 0xa086883d)));
        }

        // The raw value is recorded even when it later fails the pattern, so
        // getApplicationBehavior can return a colour that was never applied.
        if (SimpleIndicator != LuaNil.nil) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa086887c), (char) (XorKeyProviderB.key() ^ 0xa0868891), (char) (XorKeyProviderA.key() ^ 0xaad33b2e)),
                    SimpleIndicator);

            // Two preset keywords; otherwise a value matching the pattern is converted from RGBA.
            if (SimpleIndicator.toString().equalsIgnoreCase(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b85), (char) (XorKeyProviderD.key() ^ 0xb718d4ae)))) {
                // Each keyword both sets the colour and marks it as set; LuaForm reads the flag to
                // decide whether its own colour is used.
                LuaForm.bAppLevelIndicatorColorSet = true;
                LuaForm.appLevelIndicatorColor = Color.GRAY;
            } else if (SimpleIndicator.toString()
                    .equalsIgnoreCase(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232de), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)))) {
                LuaForm.bAppLevelIndicatorColorSet = true;
                LuaForm.appLevelIndicatorColor = Color.WHITE;
            } else {
                try {
                    Pattern colorCheckPattern = Pattern.compile(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb23282), (char) (XorKeyProviderB.key() ^ 0xa086888d), (char) (XorKeyProviderB.key() ^ 0xa086883d)));

                    // A value that does not match leaves both the colour and the flag at their
                    // previous values, so an earlier valid colour stays in effect.
                    if (colorCheckPattern.matcher(SimpleIndicator.toString()).matches()) {
                        // Only a matching string is converted, and the flag is set after the
                        // colour so it is never marked as set with a stale value.
                        LuaForm.appLevelIndicatorColor = LuaSkin.convertRGBAtoARGB(SimpleIndicator);
                        LuaForm.bAppLevelIndicatorColorSet = true;
                    }
                } catch (PatternSyntaxException pse) {
                    // A pattern compile error is logged at level 2 and otherwise ignored; the
                    // other settings continue.
                    KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33bfd), (char) (XorKeyProviderB.key() ^ 0xa0868838)), Log.getStackTraceString(pse));
                }
            }
        }

        // 4) Strict boolean setting, only recorded in the behaviours table.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688f3), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)));

        // The converted Boolean replaces the raw value, so this key stores a Boolean, unlike steps
        // 14 to 16 which store the raw value.
        if (SimpleIndicator != null && SimpleIndicator != LuaNil.nil) {
            SimpleIndicator = CommonUtil.getStrictBooleanValue(SimpleIndicator);
            if (SimpleIndicator != null) {
                applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33b01), (char) (XorKeyProviderB.key() ^ 0xa086882e), (char) (XorKeyProviderD.key() ^ 0xb718d4aa)), SimpleIndicator);
            }
        }

        // 5) Retain space on hide.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2329f), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)));

        // Any present value is recorded, but only a Boolean changes the widget setting, as 1 for
        // true and 0 for false.
        if (SimpleIndicator != null &&
            SimpleIndicator != LuaNil.nil)
        {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b8a), (char) (XorKeyProviderA.key() ^ 0xaad33b2f)),
                    SimpleIndicator);

            if (SimpleIndicator instanceof Boolean) {
                LuaWidget.setRetainSpaceOnHide(((Boolean) SimpleIndicator) ? 1 : 0);
            }
        }

        // 6) Container‑weight behaviour.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b1e), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)));

        // Non-Boolean values are neither recorded nor applied for this key and the ones that
        // follow with the same test.
        if (SimpleIndicator != LuaNil.nil &&
            SimpleIndicator instanceof Boolean)
        {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33bee), (char) (XorKeyProviderB.key() ^ 0xa08688e8), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)),
                    SimpleIndicator);
            KonyWidgetUtils.marginsIncludedInWidgetContainerWeight = (Boolean) SimpleIndicator;
        }

        // 7) Solvavo API level.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b02), (char) (XorKeyProviderB.key() ^ 0xa0868833)));

        // The value is converted first and then cast to Double, so the conversion must give a
        // Double; intValue truncates, for example 9.7 becomes API level 9.
        SimpleIndicator = CommonUtil.getConvertedParamValue(SimpleIndicator, 1);

        // A null from the conversion skips the key; no LuaNil check is made here because the
        // conversion decides what counts as missing.
        if (SimpleIndicator != null) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb232bf), (char) (XorKeyProviderC.key() ^ 0x3fb23233), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)),
                    SimpleIndicator);
            KonyMain.konyAPILevel = ((Double) SimpleIndicator).intValue();
        }

        // 8) Flex auto‑refresh toggle.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b8b), (char) (XorKeyProviderC.key() ^ 0x3fb232bb)));

        if (SimpleIndicator != LuaNil.nil &&
            SimpleIndicator instanceof Boolean)
        {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23234), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)),
                    SimpleIndicator);
            // The flag set here is the same one undoFlexAutoRefreshProperty later flips by
            // negation.
            KonyMain.isFlexAutoRefreshEnabled = (Boolean) SimpleIndicator;
        }

        // 9) I18N layout config.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b98), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)));

        if (SimpleIndicator != LuaNil.nil &&
            SimpleIndicator instanceof Boolean)
        {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868885), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)),
                    SimpleIndicator);
            KonyMain.isI18nLayoutConfigEnabled = (Boolean) SimpleIndicator;
        }

        // 10) Separate child‑app data.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2327d), (char) (XorKeyProviderA.key() ^ 0xaad33b28)));

        if (SimpleIndicator != LuaNil.nil && SimpleIndicator instanceof Boolean) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa0868889), (char) (XorKeyProviderA.key() ^ 0xaad33b92), (char) (XorKeyProviderB.key() ^ 0xa086883a)),
                    SimpleIndicator);
            // Like the other Boolean keys, the field is assigned from the value itself, so true
            // and false both take effect.
            KonyMain.separateChildAppData = (Boolean) SimpleIndicator;
        }

        // 11) Map pin search routes.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb232c7), (char) (XorKeyProviderA.key() ^ 0xaad33bce), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)));

        if (SimpleIndicator != LuaNil.nil && SimpleIndicator instanceof Boolean) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d48a), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
                    SimpleIndicator);
            // This flag belongs to the map library, not KonyMain, so map routing reads it from
            // JSMapUtilsLib.
            JSMapUtilsLib.respectPinningForMapSearchRoutes = (Boolean) SimpleIndicator;
        }

        // 12) Boolean setting, only recorded in the behaviours table.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232f5), (char) (XorKeyProviderB.key() ^ 0xa086883a)));

        if (SimpleIndicator != LuaNil.nil &&
            SimpleIndicator instanceof Boolean)
        {
            // This key and the next are stored only in the behaviours table; nothing else in this
            // method reads them.
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d432), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)),
                    SimpleIndicator);
        }

        // 13) Boolean setting, only recorded in the behaviours table.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb2321e), (char) (XorKeyProviderD.key() ^ 0xb718d46a), (char) (XorKeyProviderC.key() ^ 0x3fb232b1)));

        if (SimpleIndicator != LuaNil.nil && SimpleIndicator instanceof Boolean) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa086887e), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)),
                    SimpleIndicator);
        }

        // 14) System‑gesture behaviour.
        String tmp = StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa08688fd), (char) (XorKeyProviderA.key() ^ 0xaad33bc8), (char) (XorKeyProviderB.key() ^ 0xa086883c));
        // From here on the lookup has no LuaNil check; getStrictBooleanValue alone decides whether
        // the value is usable.
        SimpleIndicator = paramsTable.getTable(tmp);
        Object enable = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        if (enable != null) {
            // The raw value, not the converted Boolean, is recorded, so getApplicationBehavior
            // returns whatever the script passed.
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb2321e), (char) (XorKeyProviderA.key() ^ 0xaad33b60), (char) (XorKeyProviderA.key() ^ 0xaad33b28)),
                    SimpleIndicator);
            KonyMain.enableSystemGesture = (Boolean) enable;
        }

        // 15) Close keyboard on UI thread.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232df), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
        Object closeKeyboard = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        // A null result from getStrictBooleanValue leaves the previous setting, as with the other
        // strict-boolean keys.
        if (closeKeyboard != null) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33b2a), (char) (XorKeyProviderC.key() ^ 0x3fb232a0), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)),
                    SimpleIndicator);
            KonyMain.bCloseKeyBoardInUIthread = (Boolean) closeKeyboard;
        }

        // 16) Skip keyboard close if a WebView is focused.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa0868830), (char) (XorKeyProviderA.key() ^ 0xaad33b81), (char) (XorKeyProviderA.key() ^ 0xaad33b29)));
        Object bSkipCloseKeyBoardIfWebViewInFocus = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        if (bSkipCloseKeyBoardIfWebViewInFocus != null) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232a8), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)),
                    SimpleIndicator);
            // Both keyboard settings are independent KonyMain flags; setting one does not change
            // the other.
            KonyMain.bSkipCloseKeyBoardIfWebViewInFocus = (Boolean) bSkipCloseKeyBoardIfWebViewInFocus;
        }

        // 17) Filter touches while the window is obscured.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23297), (char) (XorKeyProviderA.key() ^ 0xaad33b20)));
        Object filterTouches = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        if (filterTouches != null) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232b0), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)),
                    SimpleIndicator);
            // Without a current activity the value is only recorded and no view is changed.
            KonyMain actContext = KonyMain.getActContext();
            if (actContext != null) {
                // The setting is applied to the root of the current window's decor view, so it
                // covers the whole window of that activity only.
                View rootView = ((Activity) actContext).getWindow().getDecorView().getRootView();
                rootView.setFilterTouchesWhenObscured((Boolean) filterTouches);
                if (!rootView.getFilterTouchesWhenObscured()) {
                    rootView.setFilterTouchesWhenObscured(false);
                }
            }
        }

        //Enable experimental Biometric Identification
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33bde), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
        // Unlike the other settings, this one is not recorded in applicationBehaviors, so
        // getApplicationBehavior cannot report it.
        Object bEnableExperimentalBiometric = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        if(bEnableExperimentalBiometric != null) {
            // The value goes to the fingerprint library's companion object, which keeps it for the
            // biometric API.
            JSFingerPrintLib.Companion.setEnableExperimentalBiometricAPI((Boolean) bEnableExperimentalBiometric);
        }

    }


    // ---- from StandardLib.4


    private void setIdleTimeout(Object[] args) {
        // args[0] is cast to Double and truncated to whole minutes, so 2.9 becomes 2. A null array
        // or non-Double first argument fails with an exception here.
        long minutes = (long) ((Double) args[0]).intValue();
        int ninetyFour = getConstantNinetyFour();
        // Result is never used
        int unused = ninetyFour * (getConstantOne() + ninetyFour) % getConstantTwo();
        // Zero or negative minutes return before anything is registered, and an existing timeout
        // is left as it is.
        if (minutes <= 0L) {
            return;
        } else {
            // The second argument must be a Function; a different type fails this cast.
            final Function callback = (Function) args[1];
            // 60000L keeps the product in long arithmetic; 5 minutes gives 300000 milliseconds.
            KonyMain.registerIdleTimeout(60000L * minutes, new Runnable() {
                @Override
                public void run() {
                    // The runnable does not call the callback itself: it posts a message with what
                    // 7, the callback and the current form to the Lua handler, the same message
                    // shape executeCallback uses.
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = callback;
                    Bundle bundle = new Bundle(1);
                    // The form is looked up when the timeout fires, not when it is registered, so
                    // it is the form showing at that moment.
                    bundle.putSerializable("", LuaForm.getLuaForm(KonyMain.currentformID));
                    message.setData(bundle);
                    KonyMain.getLuaHandler().sendMessage(message);
                }
            });
        }
    }

    /**
     * Returns false only when Class.forName throws ClassNotFoundException for the decoded name;
     * other exceptions are rethrown, and Errors such as NoClassDefFoundError are not caught at
     * all.
     */
    private boolean isClassPresent() {
        try {
            Class.forName(StringDecoder.decodePair("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d447),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868838)));
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception e) {
            throw e;
        }

        // Result is never used
        int unused = (getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour() % getConstantTwo();
        getConstantZero();
        return true;
    }

    /**
     * Passes the raw map inside the first table to KonyAppInitializer. Missing or null arguments
     * are ignored, and a non-table first argument fails the cast with ClassCastException.
     */
    private void setAppInitEvents(Object[] args) {
        try {
            if (args != null && args.length > 0 && args[0] != null) {
                Hashtable map = ((LuaTable) args[0]).map;
                int ninetyFour = getConstantNinetyFour();
                // Result is never used
                int unused = ninetyFour * (getConstantOne() + ninetyFour) % getConstantTwo();
                KonyAppInitializer.setAppInitializationEvents(map);
            }
        } catch (Exception e) {
            // The exception is rethrown unchanged, so callers see the same exception type as if
            // there were no catch.
            throw e;
        }
    }

    /**
     * Adds application callbacks from a table. A non-table first argument raises LuaError with
     * code 302; no arguments at all is silently ignored.
     */
    private void addAppCallbacks(Object[] args) {
        if (args != null && args.length >= 1) {
            if (!(args[0] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232c6),
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868807),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883f)), 302);
            }

            KonyMain.addApplicationCallbacks((LuaTable) args[0]);
            int ninetyFour = getConstantNinetyFour();
            // Result is never used
            int unused = ninetyFour * (getConstantOne() + ninetyFour) % getConstantTwo();
        }

    }

    /**
     * Opens a URI built by openUriForPackage from a decoded prefix and the app's package name. No
     * handling activity gives LuaError 801 and any other exception gives 802, each message ending
     * with the exception's message.
     */
    private void runLibraryCall() {
        try {
            char first = (char) (XorKeyProviderD.getKey() ^ 0xb718d462);
            int key = XorKeyProviderA.getKey();
            char second = (char) (key ^ 0xaad33bcd);
            // Result is never used
            int unused = (getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour() % getConstantTwo();
            getConstantZero();
            // openUriForPackage returns silently when no activity is showing, so this call can
            // finish without starting anything or raising an error.
            this.openUriForPackage(StringDecoder.decodeTriple("",
                    first, second, (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)));
        } catch (ActivityNotFoundException e) {
            throw new LuaError(801,
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d465),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)),
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232f7),
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868838)) + e.getMessage());
        } catch (Exception e) {
            throw new LuaError(802,
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa08688ca),
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868839)),
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b9d),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)) + e.getMessage());
        }
    }

    private Object[] getSetting(Object[] args) {
        // Whatever KonyMain returns is wrapped in a one-element array, so the script always
        // receives exactly one value.
        return new Object[]{KonyMain.getSettingValue(args)};
    }

    // ---- from StandardLib.5




    // Requests the in-app review info and reports the outcome to the script callback.
    private void launchReviewFlow(Object[] inputs)
    {
        // forceRequest defaults to false; it becomes true only when the options table holds a
        // strict boolean true under the decoded key.
        Boolean forceRequest= Boolean.valueOf(false);
        // Unlike requestAppReview, this function insists on an options table and raises code 101
        // without one.
        if (inputs==null||inputs.length<=0||!(inputs[0] instanceof LuaTable))
        {
            throw new LuaError(101, StringDecoder.decodeTwo("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d45a),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2a)),StringDecoder.decodeThree("",(char) (XorKeyProviderB.getKeyB() ^ 0xa08688ea),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868877),(char) (0x3fb232b1 ^ XorKeyProviderC.getKeyC())));
        }
        LuaTable customOptions = (LuaTable) inputs[0];
        Object _forceRequest = CommonUtil.getStrictBooleanValue(customOptions.getTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb23296),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2f))));
        if (_forceRequest!= null) {
            forceRequest = (Boolean) _forceRequest;
        }
        Object callback = customOptions.getTable(StringDecoder.decodeThree("",(char) (XorKeyProviderB.getKeyB() ^ 0xa0868830),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868825),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4a9)));
        // The callback is mandatory; every result below, success or failure, is delivered only
        // through it.
        if (!(callback instanceof Function))
        {
            throw new LuaError(101,StringDecoder.decodeThree("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb232e0),(char) (XorKeyProviderB.getKeyB() ^ 0xa086888d),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b29)), StringDecoder.decodeThree("",(char) (XorKeyProviderB.getKeyB() ^ 0xa0868883),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d43a),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4af)));
        }

        LuaTable resultTable = new LuaTable();
        // The class check comes before the Play Services check, so a missing class always reports
        // 1007 even when Play Services is also absent.
        if (!isClassPresent()) {
            resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b98),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4a9)), ERROR_CODE_1007);
            executeCallback(callback, resultTable);
            return;
        }
        int isGMSAvailable = checkPlayServicesAvailability();

        // A 1008 result skips the whole block and is reported at the end under its own key.
        if(isGMSAvailable != ERROR_CODE_1008) {

            // 0 is ConnectionResult.SUCCESS; any other status goes to the 906 branch with the raw
            // code.
            if(isGMSAvailable == 0) {
                // A cached reviewInfo is reused unless the caller forces a new request. Example:
                // info cached 90 seconds ago and no force flag gives 901 right away with 90 as the
                // elapsed value.
                if (forceRequest || reviewInfo == null) {
                    // A fresh manager replaces the field on every request, and requestAppReview
                    // later uses this latest one.
                    reviewManager = ReviewManagerFactory.create(KonyMain.getAppContext());

                    // The request completes asynchronously; the callback is posted from the
                    // listener, after this method has already returned.
                    reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            reviewInfo = task.getResult();
                            // The timestamp is set just before getPendingStatusCode runs, so the
                            // elapsed value reported on success is normally 0.
                            requestTimeMillis = System.currentTimeMillis();
                            resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb2325d),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868832)), ERROR_CODE_901);
                            // value is never used
                            int base = getConstantNinetyFour();
                            int opaqueValue = base * (getConstantOne() + base) % getConstantTwo();
                            resultTable.setTable(StringDecoder.decodeThree("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d42d),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33be0),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2b)), getPendingStatusCode());
                            executeCallback(callback, resultTable);
                        } else {
                            // A failed request reports 902 and leaves any earlier reviewInfo and
                            // timestamp as they were.
                            resultTable.setTable(StringDecoder.decodeThree("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d492),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4cf),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2d)), ERROR_CODE_902);
                            executeCallback(callback, resultTable);

                        }
                    });

                } else {
                    // value is never used
                    int base = getConstantNinetyFour();
                    int opaqueValue = base * (getConstantOne() + base) % getConstantTwo();
                    resultTable.setTable(StringDecoder.decodeThree("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b13),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868868),(char) (0x3fb232b1 ^ XorKeyProviderC.getKeyC())), ERROR_CODE_901);
                    resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d40a),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ac)), getPendingStatusCode());
                    executeCallback(callback, resultTable);
                }
            } else {
                resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b55),(char) (XorKeyProviderB.getKeyB() ^ 0xa086883c)), ERROR_CODE_906);
                // The raw Play Services status is passed along with 906 so the script can tell the
                // reasons apart.
                resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderB.getKeyB() ^ 0xa08688ab),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ab)), isGMSAvailable);
                executeCallback(callback, resultTable);

            }
            return;
        }

        // Only the 1008 case reaches this point; the status is stored under its own key without a
        // 906 code.
        resultTable.setTable(StringDecoder.decodeThree("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d485),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d400),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ae)), isGMSAvailable);
        executeCallback(callback, resultTable);
    }

    // ---- from StandardLib.6

	
	
	private Object[] decodeBase64Object(Object[] param) {
		
		// Missing input raises code 101 and a non-String raises 100; decoding errors do not raise
		// but give a single nil.
		if(param== null || param.length<1){
			throw new LuaError(101, StringDecoder.buildMessage("", (char) (XorKeyProviderB.key() ^ 0xa0868881), (char) (XorKeyProviderA.key() ^ 0xaad33b20)), StringDecoder.buildText("", (char) (XorKeyProviderB.key() ^ 0xa0868830), (char) (XorKeyProviderD.key() ^ 0xb718d426), (char) (XorKeyProviderB.key() ^ 0xa0868838)));
		}
		
		Object input=param[0];
		if(!(input instanceof String)){
			throw new LuaError(100, StringDecoder.buildMessage("", (char) (XorKeyProviderD.key() ^ 0xb718d43f), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)), StringDecoder.buildMessage("", (char) (XorKeyProviderB.key() ^ 0xa0868898), (char) (XorKeyProviderB.key() ^ 0xa086883e)));
		}
		String toDecode=(String)input;
		try{
		// The decoded bytes are wrapped in a script object created by the JS VM, so the script
		// gets a native object rather than a Java array.
		byte[] result=Base64.decode(toDecode);
		return new Object[]{KonyJSVM.createJSObject(StringDecoder.buildText("", (char) (XorKeyProviderC.key() ^ 0x3fb23272), (char) (XorKeyProviderA.key() ^ 0xaad33b2e), (char) (XorKeyProviderD.key() ^ 0xb718d4a8)), new Object[]{result})};
		}catch (Exception e){
			// Any failure, including malformed Base64, is logged at level 2 and the method falls
			// through to return nil.
			KonyLogger konyLoggerInstance = KonyApplication.getKonyLoggerInstance();
			char first = (char) (XorKeyProviderB.key() ^ 0xa08688ad);
			int i = (opaqueFactor() + opaqueAddend()) * opaqueFactor() % opaqueModulus();
			opaqueStep();
			konyLoggerInstance.log(2, StringDecoder.buildText("", first, (char) (XorKeyProviderC.key() ^ 0x3fb232d5), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)), StringDecoder.buildMessage("", (char) (XorKeyProviderC.key() ^ 0x3fb232cf), (char) (0x3fb232b2 ^ XorKeyProviderC.key())) + e);
		}
		return new Object[]{LuaNil.nil};
		
	}
	


	/*
	 * setHeadlessModeCallback(callback) - Takes
	 * one optional argument.
	 * If the argument is a function, it is stored
	 * as the headless mode callback. An argument of nil leaves
	 * the stored callback unchanged; any other argument raises an error.
	 */
	private void setHeadlessModeCallback(Object[] params) {
		// The call is logged before validation, so even rejected calls appear in the log.
		KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.buildText("", (char) (XorKeyProviderA.key() ^ 0xaad33b13), (char) (XorKeyProviderB.key() ^ 0xa0868825), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)), StringDecoder.buildText("", (char) (XorKeyProviderA.key() ^ 0xaad33ba5), (char) (XorKeyProviderC.key() ^ 0x3fb23205), (char) (XorKeyProviderD.key() ^ 0xb718d4aa)));
		if(params == null || params.length == 0)
		{
			// An empty call is only logged at level 2 and returns, unlike a non-function argument,
			// which throws code 101.
			KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.buildMessage("", (char) (XorKeyProviderC.key() ^ 0x3fb2321e), (char) (XorKeyProviderC.key() ^ 0x3fb232b1)), StringDecoder.buildText("", (char) (XorKeyProviderA.key() ^ 0xaad33b0d), (char) (XorKeyProviderA.key() ^ 0xaad33b7e), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
			return;
		}
		
		if(params[0] ==(LuaNil.nil) || params[0] == null)
		{
			return;
		}
		
		if(!(params[0] instanceof com.solvavo.vm.Function))
		{
			LuaError error = new LuaError(101, StringDecoder.buildText("", (char) (XorKeyProviderB.key() ^ 0xa086886e), (char) (XorKeyProviderC.key() ^ 0x3fb23209), (char) (XorKeyProviderB.key() ^ 0xa086883f)), StringDecoder.buildText("", (char) (XorKeyProviderC.key() ^ 0x3fb232cc), (char) (XorKeyProviderA.key() ^ 0xaad33b8b), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)));
			int i = (opaqueFactor() + opaqueAddend()) * opaqueFactor() % opaqueModulus();
			opaqueStep();
			throw error;
		}
		// The callback is stored in a static field, so the most recent call wins for the whole
		// process.
		libraryHeadlessModeCallback = (com.solvavo.vm.Function)params[0];
		
	}

    // ---- from StandardLib.7


    private static final int IMAGE_MAX_COMPRESSION_LEVEL = 100;
	/**
	 * Decodes an image from a RawBytes, re-encodes it into a private file at the requested format
	 * and quality, reads the file back and returns its bytes as a script object. Any argument
	 * count other than five, a bad image or a write failure gives null. args[2] picks the format,
	 * args[3] the compression and args[4] the scale.
	 */
	private Object[] compressImage(final Object[] args) {
		Bitmap bitmap = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		int bloblength;
		byte[] blob;
		int offset = 0, numOfBytesRead = 0, imageFormat = 3;
		boolean isCompressed;
		Bitmap.CompressFormat convertFormat = Bitmap.CompressFormat.JPEG;

		Object[] imageBinaryArray = new Object[1];
		// Exactly five arguments are required and the first must be present; otherwise null is
		// returned without logging.
		if (args == null || args.length != 5 || args[0] == LuaNil.nil || args[0] == null) {
			return null;
		}

        if ( args[2] != LuaNil.nil && args[2] != null) {
            // 1 selects PNG and 2 JPEG; any other number keeps the JPEG default.
            imageFormat = ((Double) args[2]).intValue();
            if (imageFormat == 2){
                convertFormat = Bitmap.CompressFormat.JPEG;
            } else if (imageFormat == 1) {
                convertFormat = Bitmap.CompressFormat.PNG;
            }
        }
        // compressionLevel specifies compression level of the Image
        int compressionLevel = IMAGE_MAX_COMPRESSION_LEVEL;
        if (args[3] != LuaNil.nil && args[3] != null) {
            // The script passes a compression amount, which is turned into a quality value.
            // Example: 30 gives quality 70, and no value keeps quality 100.
            compressionLevel = IMAGE_MAX_COMPRESSION_LEVEL - ((Double) args[3]).intValue();
        }

        // scaleQuality specifies the scale level for the Image
        int scaleQualiity = 100;
        if (args[4] != LuaNil.nil && args[4] != null) {
            // The scale is clamped to 1 through 100, so 0 or less becomes 1 and 150 becomes 100,
            // which also keeps the division below from hitting zero.
            scaleQualiity = ((Double) args[4]).intValue();
            if (scaleQualiity <= 0) {
                scaleQualiity = 1;
            } else if (scaleQualiity > 100) {
                scaleQualiity = 100;
            }
        }

        // options object sets the scale level of the Image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Integer division turns the scale into a sample size: 100 gives 1, 30 gives 3, and 1
        // gives 100.
        options.inSampleSize = (100 / scaleQualiity);

        //checks for the Image type.
        RawBytes rawBytes = (RawBytes) args[0];
        // Only content types 1003, a Uri, and 1005, a byte array, are decoded; any other type
        // leaves bitmap null and the method returns null.
        switch (rawBytes.getContentType()) {

            case 1003: {

                Uri data = (Uri) rawBytes.getData();
                InputStream imageInput = null;
                bitmap = null;
                // selects the message logged if closing the stream fails, by how reading ended
                int closeFailureCase = 0;
                try {
                    // The Uri is opened through the app's content resolver, so content and file
                    // URIs both go through the same path.
                    imageInput =KonyMain.getAppContext().getContentResolver().openInputStream(data);
                    bitmap = BitmapFactory.decodeStream(imageInput, null, options);
                    // A null bitmap is logged and left null, which later makes the method return
                    // null after the stream is closed.
                    if (null == bitmap) {
                        KonyApplication.getKonyLoggerInstance().log(0,
                                StringDecoder.decodeWithThreeKeys("",
                                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b22),
                                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23253),
                                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)),
                                StringDecoder.decodeWithThreeKeys("",
                                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4d0),
                                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae),
                                        (char) (XorKeyProviderB.getKey() ^ 0xa086883b)));
                        closeFailureCase = 1;
                    } else {
                        // The decoded bitmap is replaced by a rotated copy read from the Uri's
                        // image data.
                        bitmap = MediaUtil.rotateImageBitmap(data, bitmap);
                        closeFailureCase = 2;
                    }
                } catch (FileNotFoundException e) {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeWithTwoKeys("",
                                    (char) (XorKeyProviderB.getKey() ^ 0xa0868850),
                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                            "" + e.getMessage());
                    closeFailureCase = 3;
                } catch (IOException e) {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeWithTwoKeys("",
                                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b06),
                                    (char) (XorKeyProviderB.getKey() ^ 0xa0868839)),
                            "" + e.getMessage());
                    closeFailureCase = 4;
                } finally {
                    // closeFailureCase records how reading ended, so a close failure is logged
                    // under a tag that tells which path preceded it.
                    if(imageInput != null) {
                        try {
                            imageInput.close();
                        } catch (IOException e) {
                            String closeFailureTag;
                            switch (closeFailureCase) {
                                case 1:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232cc),
                                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b28));
                                    break;
                                case 2:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderC.getKey() ^ 0x3fb2327f),
                                            (char) (0xa086883d ^ XorKeyProviderB.getKey()));
                                    break;
                                case 3:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderD.getKey() ^ 0xb718d419),
                                            (char) (0xa086883d ^ XorKeyProviderB.getKey()));
                                    break;
                                case 4:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b82),
                                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8));
                                    break;
                                default:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderB.getKey() ^ 0xa08688cb),
                                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0));
                                    break;
                            }
                            KonyApplication.getKonyLoggerInstance().log(0, closeFailureTag, "" + e.getMessage());
                        }
                    }
                }
                break;
            }

            case 1005: {
                byte[] data = (byte[]) rawBytes.getData();
                bitmap = null;
                // Null or empty data leaves bitmap null, so the method returns null without
                // logging.
                if (data != null) {
                    if (data.length > 0) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        if (bitmap == null ) {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decodeWithThreeKeys("",
                                            (char) (XorKeyProviderA.getKey() ^ 0xaad33ba0),
                                            (char) (XorKeyProviderC.getKey() ^ 0x3fb23213),
                                            (char) (XorKeyProviderB.getKey() ^ 0xa0868838)),
                                    StringDecoder.decodeWithThreeKeys("",
                                            (char) (XorKeyProviderD.getKey() ^ 0xb718d41e),
                                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b3b),
                                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)));
                            // A byte array that cannot be decoded returns null at once instead of
                            // breaking out of the switch.
                            return null;
                        } else {
                            bitmap = MediaUtil.rotateImageBitmap(data, bitmap);
                        }
                    }
                }
                break;
            }
        }
        if (bitmap != null) {
            try {
                String compressedFileName = StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868839),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d48d),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b));
                // The output file is private to the app and overwritten on every call, since
                // MODE_PRIVATE without the append flag truncates it.
                fos = KonyMain.getAppContext().openFileOutput(compressedFileName, Context.MODE_PRIVATE);
                isCompressed = bitmap.compress(convertFormat, compressionLevel, fos);
                // The bitmap is recycled straight after compressing, so it must not be used after
                // this line.
                bitmap.recycle();
                // When compress returns false, the try block ends without a return and the method
                // falls through to null.
                if(isCompressed) {
                    System.gc();
                    File fl = KonyMain.getAppContext().getFilesDir();
                    File file = new File(fl, compressedFileName);
                    // The file length is cast to int, which assumes the compressed file is smaller
                    // than 2 GB.
                    bloblength = (int) file.length();
                    blob = new byte[bloblength];
                    fis = new FileInputStream(file);
                    // Each read asks for the bytes still missing. Once offset reaches bloblength
                    // the next read asks for zero bytes and returns 0, not -1, so the offset check
                    // is what ends the loop.
                    while ((numOfBytesRead = fis.read(blob, offset,(bloblength - offset))) != -1) {
                        if( offset == bloblength) {
                            break;
                        } else {
                            offset+=numOfBytesRead;
                        }
                    }
                    imageBinaryArray[0]=KonyJSVM.createJSObject(StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33bc9),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b4e),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)), new Object[]{blob});
                    return imageBinaryArray;
                }
            } catch (FileNotFoundException e) {
                KonyApplication.getKonyLoggerInstance().log(0,
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa086880f),
                                (char) (XorKeyProviderB.getKey() ^ 0xa08688db),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)),
                        "" + e.getMessage());
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(0,
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b59),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b77),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                        "" + e.getMessage());
            } finally {
                // Both streams are closed here on every path; fos stays open until this point
                // because it is not closed after compress.
                CommonUtil.safeCloseStream(fos);
                CommonUtil.safeCloseStream(fis);
            }
        }
        return null;
    }

    // ---- from StandardLib.8


    private void finishWithoutResult() {
        // Logs, then opens a URI built from a decoded prefix and the app's package name. When no
        // activity can handle it, runLibraryCall tries a second prefix; any other exception raises
        // LuaError 802.
        KonyLogger konyL = KonyApplication.getKonyLoggerInstance();
        konyL.log(0, StringDecoder.decodeThree("", (char)(XorKeyTable.value() ^ 0xa08688eb), (char)(XorKeySource.value() ^ 0xaad33b7f), (char)(XorKeyTable.value() ^ 0xa0868839)), StringDecoder.decodeThree("", (char)(XorKeySource.value() ^ 0xaad33b80), (char)(XorKeySeed.value() ^ 0x3fb2322c), (char)(XorKeyBase.value() ^ 0xb718d4a8)));

        String target = StringDecoder.decodeThree("", (char)(XorKeySource.value() ^ 0xaad33be6), (char)(XorKeyTable.value() ^ 0xa086888c), (char)(XorKeyTable.value() ^ 0xa086883e));

        int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
        getOpaqueCheck();

        try {
        		openUriForPackage(target);
        } catch (ActivityNotFoundException ex) {
            // The fallback raises its own 801 or 802 if it fails too, so a failure here reaches
            // the script as a LuaError.
            runLibraryCall();
        } catch (Exception ex) {
            throw new LuaError(802, StringDecoder.decodeTwo("", (char)(XorKeyTable.value() ^ 0xa086886b), (char)(XorKeySeed.value() ^ 0x3fb232b5)), StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b49), (char)(XorKeyTable.value() ^ 0xa086883c)) + ex.getMessage());
        }
    }

    // Seconds elapsed since requestTimeMillis.
    private int getPendingStatusCode() {
        long nowTime = System.currentTimeMillis();
        int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
        getOpaqueCheck();
        // Elapsed milliseconds are scaled by 0.001 and truncated: 2500 ms gives 2 and 999 ms gives
        // 0.
        int duration = (int) ((nowTime - requestTimeMillis) * 0.001);
        return duration;
    }

    /**
     * Sends a table back to the native host app, only when running as a library. A nil or null
     * first value is ignored silently; a non-table or an unconvertible table raises code 101.
     */
    private void sendResultToNative(Object[] result) {
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeThree("", (char)(XorKeyBase.value() ^ 0xb718d42f), (char)(XorKeySeed.value() ^ 0x3fb2321d), (char)(XorKeyBase.value() ^ 0xb718d4a9)), StringDecoder.decodeThree("", (char)(XorKeyBase.value() ^ 0xb718d42d), (char)(XorKeyTable.value() ^ 0xa0868871), (char)(XorKeySource.value() ^ 0xaad33b2b)));

        if (KonyStartupInitializer.isLibrary && result != null && result.length != 0) {
            if (result[0] != LuaNil.nil && result[0] != null) {
            		if (result[0] instanceof LuaTable) {
                    // The LuaTable is converted to a Hashtable because the native side receives a
                    // Java map, not a script table.
                    Hashtable outputmap = CommonUtil.convertLuaTableMapToHashtable((LuaTable) result[0]);
                    if (outputmap != null) {
                        KonyLibrary.sendLibraryResultToNativeApp(outputmap);
                    } else {
                        throw new LuaError(101, StringDecoder.decodeThree("", (char)(XorKeySource.value() ^ 0xaad33b5a), (char)(XorKeyBase.value() ^ 0xb718d43e), (char)(XorKeyTable.value() ^ 0xa086883a)), StringDecoder.decodeTwo("", (char)(0xa0868823 ^ XorKeyTable.value()), (char)(0xaad33b2e ^ XorKeySource.value())));
                    }
                } else {
                    throw new LuaError(101, StringDecoder.decodeThree("", (char)(XorKeyBase.value() ^ 0xb718d454), (char)(XorKeySource.value() ^ 0xaad33b31), (char)(XorKeySource.value() ^ 0xaad33b2c)), StringDecoder.decodeTwo("", (char)(XorKeySeed.value() ^ 0x3fb23269), (char)(0xaad33b2e ^ XorKeySource.value())));
                }
            }
        } else {
            // Outside library mode, or with no result, nothing is sent; the call is logged at
            // level 3 with the isLibrary flag and the array's identity string.
            KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodeTwo("", (char)(0xa0868823 ^ XorKeyTable.value()), (char)(XorKeySeed.value() ^ 0x3fb232bb)), StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b58), (char)(XorKeyTable.value() ^ 0xa0868838)) + KonyStartupInitializer.isLibrary + StringDecoder.decodeTwo("", (char)(XorKeySeed.value() ^ 0x3fb23265), (char)(XorKeyTable.value() ^ 0xa086883c)) + result);
            int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
            getOpaqueCheck();
        }
    }

    private void registerSettingsCallback(Object[] params) {
        // The parameters are passed through unchanged; KonyMain does all checking.
        KonyMain.registerOnSettingsChangeCallback(params);
        int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
        getOpaqueCheck();
    }

    private Object[] getMultiWindowState() {
        boolean isInMultiWindowMode = false;
        // Without a current activity the method reports false instead of failing.
        if(KonyMain.getActivityContext() != null) {
            isInMultiWindowMode = KonyMain.getActivityContext().isInMultiWindowMode();
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char)(XorKeyTable.value() ^ 0xa0868885), (char)(XorKeySource.value() ^ 0xaad33bb0), (char)(XorKeyBase.value() ^ 0xb718d4ac)), StringDecoder.decodeTwo("", (char)(XorKeySeed.value() ^ 0x3fb232b7), (char)(XorKeySource.value() ^ 0xaad33b2c)));
        // The Boolean is autoboxed into the one-element result array.
        return new Object[] { isInMultiWindowMode };
    }

    private void setAppCallbacks(Object[] params) {
        // A missing or non-table argument is ignored silently, unlike addAppCallbacks and
        // removeAppCallbacks, which raise 302.
        if (params != null && params.length >= 1 && params[0] instanceof LuaTable) {
            LuaTable callbacks = (LuaTable) params[0];
            Object callBack = callbacks.getTable(StringDecoder.decodeTwo("", (char)(XorKeyTable.value() ^ 0xa08688b6), (char)(XorKeyTable.value() ^ 0xa086883d)));
            Function firstCallback = null;
            // Each of the four keys gives its Function or null, so a missing or wrong-typed entry
            // is passed as null.
            if (callBack instanceof Function) {
                firstCallback = (Function) callBack;
            }

            callBack = callbacks.getTable(StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b59), (char)(XorKeyBase.value() ^ 0xb718d4a2)));
            Function secondCallback = null;
            if (callBack instanceof Function) {
                secondCallback = (Function) callBack;
            }

            callBack = callbacks.getTable(StringDecoder.decodeThree("", (char)(XorKeySeed.value() ^ 0x3fb232df), (char)(XorKeySource.value() ^ 0xaad33b5e), (char)(XorKeySource.value() ^ 0xaad33b2d)));
            Function thirdCallback = null;
            if (callBack instanceof Function) {
                thirdCallback = (Function) callBack;

                int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
                getOpaqueCheck();
            }

            callBack = callbacks.getTable(StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b66), (char)(XorKeyTable.value() ^ 0xa086883a)));
            Function fourthCallback = null;
            if (callBack instanceof Function) {
                fourthCallback = (Function) callBack;
            }

            // The four callbacks are passed by position, so their order must match
            // setApplicationCallbacks' parameters.
            KonyMain.setApplicationCallbacks(firstCallback, secondCallback, thirdCallback, fourthCallback);
        }

    }

    private void removeAppCallbacks(Object[] params) {
        if (params != null && params.length >= 1) {
            // A non-table first argument raises LuaError 302; no arguments at all is ignored.
            if (params[0] instanceof LuaTable) {
                KonyMain.removeApplicationCallbacks((LuaTable) params[0]);
                int factor = getOpaqueFactor();
                int diff = factor * (getOpaqueAddend() + factor) % getOpaqueModulus();
            } else {
                throw new LuaError(StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b8d), (char)(XorKeyTable.value() ^ 0xa086883a)), 302);
            }

        }
    }


    // ---- from StandardLib.9


   private Object[] getInstallerInfo() {
      // Finds a no-argument method by decoded class and method names through reflection, calls it
      // on the app context and casts the result to PackageManager; that method's own exception is
      // unwrapped from InvocationTargetException and rethrown.
      try {
         Context appContext = KonyMain.getAppContext();
         Method method = Class.forName(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b89), (char)(XorKeyProviderC.getKey() ^ 0x3fb232c0), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ae)))
               .getMethod(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey() ^ 0xa08688d1), (char)(XorKeyProviderB.getKey() ^ 0xa0868838)));

         Object[] noArgs = new Object[0];
         Object androidPackageManager;
         try {
            androidPackageManager = method.invoke(appContext, noArgs);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }

         PackageManager packageManager = (PackageManager)androidPackageManager;
         LuaTable returnData = new LuaTable();
         String installerPackage = "";
         String resultKey;
         // On API 30 and above InstallSourceInfo gives originating, initiating and installing
         // package names; older versions only have the installer package name.
         if (Build.VERSION.SDK_INT >= 30) {
            String originatingPackage = "";
            String initiatingPackage = "";
            try {
               InstallSourceInfo info = packageManager.getInstallSourceInfo(KonyMain.getAppContext().getPackageName());
               originatingPackage = info.getOriginatingPackageName();
               // Null names from InstallSourceInfo become empty strings, so the result table never
               // holds null for these fields.
               if (originatingPackage == null) {
                  originatingPackage = "";
               }

               initiatingPackage = info.getInitiatingPackageName();
               if (initiatingPackage == null) {
                  initiatingPackage = "";
               } else {
                  // opaque arithmetic, result unused
                  int unused = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
                  opaqueTick();
               }

               String installingPackageVal = info.getInstallingPackageName();
               if (installingPackageVal != null) {
                  installerPackage = installingPackageVal;
               }
            } catch (Exception e) {
               KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.getKey() ^ 0x3fb232ce), (char)(XorKeyProviderB.getKey() ^ 0xa08688be), (char)(XorKeyProviderA.getKey() ^ 0xaad33b28)), e.getMessage());
            }

            returnData.setTable(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderC.getKey() ^ 0x3fb23231), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2e)), originatingPackage);
            returnData.setTable(StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey() ^ 0xb718d45f), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b3)), initiatingPackage);
            // The key for the installer entry differs between the two branches, so callers read it
            // under the key for the running API level.
            resultKey = StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderD.getKey() ^ 0xb718d461), (char)(XorKeyProviderA.getKey() ^ 0xaad33b85), (char)(0xaad33b28 ^ XorKeyProviderA.getKey()));
         } else {
            try {
               String installerPackageName = packageManager.getInstallerPackageName(KonyMain.getAppContext().getPackageName());
               if (installerPackageName != null) {
                  installerPackage = installerPackageName;
               }
            } catch (Exception e) {
               KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderB.getKey() ^ 0xa08688e0), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ab)), e.getMessage());
            }

            resultKey = StringDecoder.decodeWithTwoKeys("", (char)(XorKeyProviderD.getKey() ^ 0xb718d46a), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b7));
         }

         // The installer name is stored last, under the key chosen by the branch above; it is
         // empty when it could not be found.
         returnData.setTable(resultKey, installerPackage);
         return new Object[]{returnData};
      } catch (Throwable undeclared) {
         throw rethrow$(undeclared);
      }
   }

   private void openUriForPackage(String findPackageName) {
      Intent intent = null;

      try {
         // The package name is appended to the given prefix, and the URI is parsed before the
         // activity check.
         Uri uri = Uri.parse(findPackageName + KonyMain.getAppContext().getPackageName());
         // With no current activity the method returns silently, so callers cannot tell this case
         // from a successful start.
         if (KonyMain.getActivityContext() == null) {
            return;
         }

         // opaque arithmetic, result unused
         int base = opaqueBase();
         int unused = base * (opaqueOffset() + base) % opaqueModulus();

         intent = new Intent(StringDecoder.decodeWithThreeKeys("", (char)(XorKeyProviderC.getKey() ^ 0x3fb232ac), (char)(XorKeyProviderA.getKey() ^ 0xaad33b4e), (char)(XorKeyProviderB.getKey() ^ 0xa086883c)), uri);
         // An ActivityNotFoundException from here reaches the caller unchanged, which is what
         // finishWithoutResult and runLibraryCall catch to pick their fallback.
         KonyMain.getActivityContext().startActivity(intent);
      } catch (Exception e) {
         throw e;
      }
   }

   private void clearIdleTimeout() {
      // opaque arithmetic, result unused
      int unused = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
      opaqueTick();
      // Only the timeout registered by setIdleTimeout is removed; calling this with none
      // registered depends on KonyMain.
      KonyMain.unregisterIdleTimeout();
   }


    // ---- from StandardLib.10



    private void launchActivityIntent(Object[] params) {
        // Validates an options table with an action String and a callback Function, starts an
        // activity chosen by the action and reports through the callback. A null params array
        // fails on params.length, and the exception is rethrown unchanged.
        try {
            final KonyMain activity;
            final LuaTable result;
            if (params.length <= 0 || !(params[0] instanceof LuaTable)) {
                throw new LuaError(101,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868809),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33bcc),
                                (char) (0x3fb232b6 ^ XorKeyProviderC.getKey())),
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d405),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
            }
            final LuaTable args = (LuaTable) params[0];
            final Object actionObject = args.getTable(
                    StringDecoder.decode("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa08688d2),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b46),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1))
            );
            final Object callbackObject = args.getTable(
                    StringDecoder.decode("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d44d),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb2326a),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))
            );
            final String action;
            // Both the action and the callback are required; either missing or of the wrong type
            // raises code 101.
            if (callbackObject instanceof Function && actionObject instanceof String) {
                action = (String) actionObject;
            } else {
                throw new LuaError(101,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d427),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086888e),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)),
                        StringDecoder.decode("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b07),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb23247),
                                (char) (0xa086883d ^ XorKeyProviderB.getKey())));
            }
            result = new LuaTable();
            try {
                activity = KonyMain.getActivityContext();
                // No current activity is reported to the callback as 794 instead of being thrown.
                if (activity == null) {
                    result.setTable(
                            StringDecoder.decodePair("",
                                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bd2),
                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2)),
                            ERROR_CODE_794
                    );
                    CommonUtil.raiseCallback(result, (Function) callbackObject);
                    return;
                }
                Intent intent;
                // Reports back to the script once the launched activity returns a result
                ActivityResultListener listener = new ActivityResultListener() {
                    @Override
                    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                        // The listener unregisters itself by setting null for its request code, so
                        // one result triggers exactly one 793 callback.
                        if (activity != null) {
                            activity.registerActivityResultListener(requestCode, null);
                        }
                        result.setTable("", ERROR_CODE_793);
                        CommonUtil.raiseCallback(result, (Function) callbackObject);
                    }
                };
                if (action.equalsIgnoreCase(StringDecoder.decode("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b98),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232ce),
                        (char) (0xaad33b2c ^ XorKeyProviderA.getKey())))) {
                    // The listener is registered before the activity starts, so it is in place
                    // when the result comes back.
                    activity.registerActivityResultListener(8111, listener);
                    intent = new Intent(StringDecoder.decode("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b77),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b55),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
                    activity.startActivityForResult(intent, 8111);
                } else if (action.equalsIgnoreCase(StringDecoder.decodePair("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4bd),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883a)))) {
                    // This action and the next start an activity for a URI built from the package
                    // name without waiting for a result, so their callback gets only the 791
                    // report.
                    intent = new Intent(
                            StringDecoder.decodePair("",
                                    (char) (XorKeyProviderB.getKey() ^ 0xa0868866),
                                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)),
                            Uri.parse(StringDecoder.decodePair("",
                                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b5a),
                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4af))
                                    + KonyMain.getAppContext().getPackageName())
                    );
                    activity.startActivity(intent);
                } else if (action.equalsIgnoreCase(StringDecoder.decode("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232bf),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bc4),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)))) {
                    intent = new Intent(
                            StringDecoder.decodePair("",
                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d415),
                                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)),
                            Uri.parse(StringDecoder.decodePair("",
                                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23254),
                                    (char) (XorKeyProviderB.getKey() ^ 0xa086883a))
                                    + KonyMain.getAppContext().getPackageName())
                    );
                    activity.startActivity(intent);
                } else if (action.equalsIgnoreCase(StringDecoder.decode("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232c8),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bb6),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)))) {
                    activity.registerActivityResultListener(8112, listener);
                    intent = new Intent(StringDecoder.decode("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4f1),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4df),
                            (char) (0xa086883d ^ XorKeyProviderB.getKey())));
                    activity.startActivityForResult(intent, 8112);
                } else {
                    // An unknown action does not raise an error; it uses the same request code
                    // 8111 as the first action, with a default intent.
                    activity.registerActivityResultListener(8111, listener);
                    intent = new Intent(StringDecoder.decodePair("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868856),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
                    activity.startActivityForResult(intent, 8111);
                }
                result.setTable(
                        StringDecoder.decode("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d450),
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868849),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)),
                        ERROR_CODE_791
                );
                // The 791 callback is raised right after the launch, so actions waiting for a
                // result call the same callback again with 793, using the same table instance.
                CommonUtil.raiseCallback(result, (Function) callbackObject);
            } catch (Exception e) {
                result.setTable(
                        StringDecoder.decode("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4d5),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b8),
                                (char) (0xa086883a ^ XorKeyProviderB.getKey())),
                        ERROR_CODE_792
                );
                // The exception is reported to the callback with 792 before it is logged; it is
                // not rethrown.
                CommonUtil.raiseCallback(result, (Function) callbackObject);
                KonyApplication.getKonyLoggerInstance().log(
                        2,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa086887a),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb2323b),
                                (char) (0x3fb232b6 ^ XorKeyProviderC.getKey())),
                        e.getMessage()
                );
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public static int getConstantNinetyFour() {
        return 94;
    }

    public static int getConstantTwo() {
        return 2;
    }

    public static int getConstantZero() {
        return 0;
    }

    public static int getConstantOne() {
        return 1;
    }

    private static int opaqueBase() { return getConstantNinetyFour(); }
    private static int opaqueFactor() { return getConstantNinetyFour(); }
    private static int getOpaqueFactor() { return getConstantNinetyFour(); }
    private static int opaqueOffset() { return getConstantOne(); }
    private static int opaqueIncrement() { return getConstantOne(); }
    private static int opaqueAddend() { return getConstantOne(); }
    private static int getOpaqueAddend() { return getConstantOne(); }
    private static int opaqueModulus() { return getConstantTwo(); }
    private static int getOpaqueModulus() { return getConstantTwo(); }
    private static int opaqueCheck() { return getConstantZero(); }
    private static int opaqueStep() { return getConstantZero(); }
    private static int opaqueTick() { return getConstantZero(); }
    private static int getOpaqueCheck() { return getConstantZero(); }

    // ---- from StandardLib.11


    @Override
    public final Object[] execute(String name, Object[] params) {
        // Maps each function name to one handler; handlers that return nothing give null, and each
        // such branch logs at level 1 after its handler returns. An unknown name raises LuaError
        // 108, and any Throwable is rethrown unchanged through rethrow$.
        try {
            // Function names are matched by identity against interned, decoded names
            String command = name.intern();
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23210),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b0))) {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d441),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086889d),
                                (char) (0xa086883a ^ XorKeyProviderB.nextKey())),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b26),
                                (char) (0xaad33b2d ^ XorKeyProviderA.nextKey())));
                // Resets all forms and returns nothing; the log lines on either side mark the
                // start and end of the reset.
                LuaForm.resetForms();
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4d3),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b1)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d475),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23232),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b28)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d411),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb2321a),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2e))) {
                setAppCallbacks(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868813),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33bac),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b6)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232ee),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2328c),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883f)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b80),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d48c),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b2))) {
                clearIdleTimeout();
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232ab),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b02),
                                (char) (0xa086883d ^ XorKeyProviderB.nextKey())),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d429),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232bb)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868809),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883d))) {
                setIdleTimeout(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868814),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868833)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d462),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b28)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33beb),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232ba))) {
                applyAppConfig(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23239),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a2)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d40e),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a3)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33bd1),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4df),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b1))) {
                // exit decides for itself between library exit and full app exit.
                exit();
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33bb0),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868838)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d490),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2f)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d496),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2d))) {
                setAppInitEvents(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33be1),
                                (char) (0xa086883b ^ XorKeyProviderB.nextKey())),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23294),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d454),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ab)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086885d),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb2328d),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883b))) {
                setApplicationProperties(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086885c),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a9)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868861),
                                (char) (0xa086885c ^ XorKeyProviderB.nextKey()),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b2)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086886a),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b20))) {
                undoFlexAutoRefreshProperty(params);
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                String tag = StringDecoder.decodeChars("",
                        (char) (XorKeyProviderC.nextKey() ^ 0x3fb232f8),
                        (char) (XorKeyProviderB.nextKey() ^ 0xa0868839));
                char first = (char) (XorKeyProviderC.nextKey() ^ 0x3fb232fa);
                char second = (char) (XorKeyProviderB.nextKey() ^ 0xa0868842);
                char third = (char) (XorKeyProviderB.nextKey() ^ 0xa086883e);
                int base = getConstantNinetyFour();
                int opaque = base * (getConstantOne() + base) % getConstantTwo();
                logger.log(1, tag, StringDecoder.decodeTriple("", first, second, third));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b27),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d48b),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ab))) {
                setDefaultListboxPadding(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa08688dc),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33beb),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ae)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b60),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b29)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086881b),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ad))) {
                addAppCallbacks(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33bf6),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2a)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23252),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23270),
                                (char) (0xa086883b ^ XorKeyProviderB.nextKey())));
                return null;
            }
            // This branch and the next compare with equals, so they match without relying on
            // identity of the decoded strings.
            if (command.equals(StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23207),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d405),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868839)))) {
                removeAppCallbacks(params);
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                String tag = StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderB.nextKey() ^ 0xa0868888),
                        (char) (XorKeyProviderD.nextKey() ^ 0xb718d470),
                        (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ae));
                int first = XorKeyProviderC.nextKey() ^ 0x3fb23246;
                int base = getConstantNinetyFour();
                int opaque = base * (getConstantOne() + base) % getConstantTwo();
                logger.log(1, tag, StringDecoder.decodeChars("",
                        (char) first,
                        (char) (XorKeyProviderA.nextKey() ^ 0xaad33b21)));
                return null;
            }
            if (command.equals(StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868818),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2c)))) {
                registerSettingsCallback(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2326a),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b5)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868806),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868839)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23214),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa08688c2),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883d))) {
                // Returns the multi-window state directly, without the logging the other branches
                // do.
                return getMultiWindowState();
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4d5),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232eb),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2b))) {
                Object[] results = getSetting(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868899),
                                (char) (0xa086883b ^ XorKeyProviderB.nextKey())),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa08688bc),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d485),
                                (char) (0x3fb232b0 ^ XorKeyProviderC.nextKey())));
                return results;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868870),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33bf1),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b28))) {
                sendResultToNative(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868885),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883f)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2323a),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b2)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23268),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b4))) {
                Object[] results = decodeBase64Object(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23208),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa08688d3),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868838)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2322c),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4c2),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b6)));
                int opaque = (getConstantNinetyFour() + getConstantOne())
                        * getConstantNinetyFour()
                        % getConstantTwo();
                getConstantZero();
                return results;
            }
            int opaque = (getConstantNinetyFour() + getConstantOne())
                    * getConstantNinetyFour()
                    % getConstantTwo();
            getConstantZero();
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23277),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b49),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2a))) {
                setHeadlessModeCallback(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868898),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ae)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232ee),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b7)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086884d),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868847),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868838))) {
                runLibraryCall();
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b9f),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883f)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868822),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883a)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b1a),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2a))) {
                launchActivityIntent(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d49a),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2324c),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4aa)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b6c),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868805),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a9)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d446),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33bf4),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2c))) {
                requestAppReview(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b36),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23229),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2f)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d43a),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a2)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868854),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ae))) {
                // Needs at least one argument; without one, the call is logged at level 3 with the
                // params array and null is returned.
                if (params != null && params.length != 0) {
                    Object[] result = new Object[1];
                    result[0] = getApplicationBehavior(params[0]);
                    KonyApplication.getKonyLoggerInstance().log(1,
                            StringDecoder.decodeChars("",
                                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232e4),
                                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b28)),
                            StringDecoder.decodeChars("",
                                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33bec),
                                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883a)));
                    return result;
                }
                KonyApplication.getKonyLoggerInstance().log(3,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868886),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b1),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883c)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a0),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ac)) + params
                                + StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa08688ec),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b72),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ad)));
                return null;
            }
            // Two different names both lead to launchReviewFlow.
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086881d),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2f)) || command
                    == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232dc),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2f))) {
                launchReviewFlow(params);
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b01),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb2320d),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883f))) {
                // The remaining branches return their handler's array directly and log nothing
                // here.
                return convertToBase64(params);
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868833),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23269),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b7))) {
                return compressImage(params);
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086880d),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b4))) {
                return getInstallerInfo();
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23216),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883f))) {
                return print(params);
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868802),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b5))) {
                return type(params);
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b12),
                    (char) (0xa086883d ^ XorKeyProviderB.nextKey()))) {
                return emptyResults(params);
            }
            // Reached when no name matched; code 108 tells the script the function is unknown.
            throw new LuaError(StringDecoder.decodeChars("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b49),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b3)), 108);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    // ---- from StandardLib.12



    public void executeCallback(Object closure, LuaTable param) {
        // A null closure is ignored. Otherwise the callback runs later on the Lua handler's
        // thread, after this method has returned, with the table stored in the message's bundle.
        if (closure != null) {
            KonyApplication.getKonyLoggerInstance().log(0,
                    (StringDecoder.decode("",
                            (char) (XorKeyProviderA.getKeyA() ^ 0xaad33bb4),
                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232bb))),
                    (StringDecoder.decode("",
                            (char) (XorKeyProviderD.getKeyD() ^ 0xb718d433),
                            (char) (XorKeyProviderB.getKeyB() ^ 0xa086883a))));
            // Hand the callback over to the Lua handler
            Message msg = Message.obtain();
            // what 7 is the same message code setIdleTimeout uses, so the Lua handler treats both
            // as callback calls.
            msg.what = 7;
            msg.obj = closure;
            Bundle data = new Bundle();
            // The table is stored with putSerializable, so it must be serializable to be carried
            // in the Bundle.
            data.putSerializable((StringDecoder.decode("",
                    (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b52),
                    (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2e))),
                    param);
            msg.setData(data);

            Handler luaHandler = KonyMain.getLuaHandler();
            int base = getConstantNinetyFour();
            int dm = base * (getConstantOne() + base) % getConstantTwo();
            luaHandler.sendMessage(msg);
        }
    }

    // A library leaves its host app running: only the library exits.
    public void exit() {
        // A library delegates to exitAsLibrary and returns; the rest of the method runs only for a
        // standalone app.
        if (KonyStartupInitializer.isLibrary) {
            exitAsLibrary();
            return;
        }
        KonyApplication.getKonyLoggerInstance().log(0,
                (StringDecoder.decodeChars("",
                        (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2324f),
                        (char) (XorKeyProviderC.getKeyC() ^ 0x3fb23219),
                        (char) (XorKeyProviderB.getKeyB() ^ 0xa086883d))),
                (StringDecoder.decodeChars("",
                        (char) (XorKeyProviderD.getKeyD() ^ 0xb718d472),
                        (char) (XorKeyProviderB.getKeyB() ^ 0xa086883f),
                        (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4af))));

        // The shutdown runs on the main thread through KonyMain.runOnMainThread, so exit returns
        // before the app has actually stopped.
        Runnable exitApp = new Runnable() {
            @Override
            public void run() {
                try {
                    // KonyMain.exit runs first; the task cleanup below then runs on API 21 and
                    // above when a context is present.
                    KonyMain.exit();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appContext != null) {
                        Context context = appContext;
                        Method m = Class.forName(StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232a1),
                                (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4f3),
                                (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b7)))
                                .getMethod(StringDecoder.decode("",
                                        (char) (XorKeyProviderB.getKeyB() ^ 0xa086887d),
                                        (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b0)), new Class[0]);
                        Object result;
                        try {
                            result = m.invoke(context, new Object[0]);
                        } catch (InvocationTargetException invocationTargetException) {
                            throw invocationTargetException.getCause();
                        }
                        PackageManager packageManager = (PackageManager) result;
                        ActivityManager activityManager = (ActivityManager) appContext.getSystemService("");
                        // Every task of the app is finished and removed, which takes the app out
                        // of the recent tasks list as well.
                        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
                            task.finishAndRemoveTask();
                        }
                    }
                } catch (Throwable throwable) {
                    // Errors are rethrown on the main thread, where nothing in this method can
                    // catch them.
                    throw rethrow(throwable);
                }
            }

            // Rethrows any throwable without declaring it
            private <T extends Throwable> RuntimeException rethrow(
                    Throwable thrown) throws T {
                throw (T) thrown;
            }
        };
        int dm = (getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour() % getConstantTwo();
        getConstantZero();
        KonyMain.runOnMainThread(exitApp);
    }

    @Override
    public String getNameSpace() {
        int base = getConstantNinetyFour();
        int dm = base * (getConstantOne() + base) % getConstantTwo();
        return null;
    }

    /**
     * Logs each argument through jsLogPrint and always returns a single nil. Doubles with whole
     * values print without a fraction, widgets and tables print themselves, and null or nil is
     * logged with fixed text.
     */
    public final Object[] print(Object[] param) {

        Object[] retObj = new Object[]{LuaNil.nil};

        // A call with no arguments still logs a line instead of printing nothing.
        if (param == null || param.length <= 0) {
            // Log when print is called without parameters
            KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                    (StringDecoder.decode("",
                            (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b9a),
                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b1))),
                    (StringDecoder.decode("",
                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2320e),
                            (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b20))));
        } else {
            for (int i = 0; i < param.length; i++) {
                if (param[i] != null && param[i] != LuaNil.nil) {
                    if (param[i] instanceof Double) {
                        Double d = ((Double) param[i]);
                        // A double is printed as a long only when casting to long and back keeps
                        // its value. Example: 3.0 prints as 3, 2.5 keeps its fraction, and 1e20
                        // overflows the cast, fails the test and prints as a double.
                        if ((long) (double)d == d) {
                            KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                                    (StringDecoder.decodeChars("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2327b),
                                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232d4), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b3))),
                                    (d.longValue() + StringDecoder.decode("",
                                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b8),
                                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b4))));
                        } else {
                            KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                                    (StringDecoder.decodeChars("",
                                            (char) (XorKeyProviderB.getKeyB() ^ 0xa08688b1),
                                            (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b37),
                                            (char) (XorKeyProviderB.getKeyB() ^ 0xa086883c))),
                                    (d.doubleValue()+ StringDecoder.decode("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b14),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868839))));

                        }
                    } else if (param[i] instanceof LuaWidget) {
                        LuaWidget widget = (LuaWidget) param[i];
                        widget.print(StringDecoder.decode("",(char) (XorKeyProviderB.getKeyB() ^ 0xa08688cf),(char) (0xa086883e ^ XorKeyProviderB.getKeyB())));
                    } else if (param[i] instanceof LuaTable) {
                        LuaTable table = (LuaTable) param[i];
                        table.print(StringDecoder.decodeChars("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb23233),(char) (XorKeyProviderC.getKeyC() ^ 0x3fb2323a),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2b)));
                    } else {
                        KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                                (StringDecoder.decode("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ac),(char) (0xa086883e ^ XorKeyProviderB.getKeyB()))),
                                (param[i].toString()+(StringDecoder.decode("",(char) (XorKeyProviderB.getKeyB() ^ 0xa0868896),(char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b5)))));

                    }
                } else {
                    // Null and nil arguments are logged with fixed text, so the logged values stay
                    // in step with the argument positions.
                    int base = getConstantNinetyFour();
                    int dm = base * (getConstantOne() + base) % getConstantTwo();
                    KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                            (StringDecoder.decodeChars("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb2322b),(char) (XorKeyProviderC.getKeyC() ^ 0x3fb23230),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2d))),
                            (StringDecoder.decode("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b23),(char) (XorKeyProviderB.getKeyB() ^ 0xa086883a))));
                }

            }
        }
        return retObj;
    }

    public void setApplicationProperties(Object[] param) {
        if (param != null && param.length != 0) {
            // The first argument must be a LuaTable; other types fail this cast.
            LuaTable appProps = (LuaTable) param[0];
            Object sbc = appProps.getTable(LuaForm.ATTR_FORM_STATUS_BAR_COLOR);
            // A missing status bar colour unsets the app-level colour instead of keeping an
            // earlier one, so each call replaces the whole configuration.
            if (sbc != LuaNil.nil) {
                SystemBarConfiguration.setAppStatusBarColor(LuaSkin.convertRGBAtoARGB(sbc));
            } else {
                SystemBarConfiguration.unSetAppStatusBarColor();
            }
            Object nbc = appProps.getTable(LuaForm.ATTR_FORM_NAVIGATION_BAR_COLOR);

            boolean btemp = false;
            try {
                btemp = (Pattern.compile(StringDecoder.decodeChars("",
                        (char) (XorKeyProviderA.getKeyA() ^ 0xaad33bb1),
                        (char) (XorKeyProviderD.getKeyD() ^ 0xb718d421),
                        (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ad)))
                        .matcher(nbc.toString())
                        .matches());
            } catch (PatternSyntaxException pe) {
                KonyApplication.getKonyLoggerInstance().log(2,
                        (StringDecoder.decodeChars("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ed),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d478),(char) (XorKeyProviderB.getKeyB() ^ 0xa086883c))),
                        (Log.getStackTraceString(pe)));
            }

            // The navigation bar colour is applied only when the value matches the pattern; a
            // value that does not match unsets it.
            if (nbc != null && btemp == true) {
                int nbc_col = (LuaSkin.convertRGBAtoARGB(nbc));
                int gh = (getConstantNinetyFour() + getConstantOne())*getConstantNinetyFour()%getConstantTwo();
                getConstantZero();
                SystemBarConfiguration.setAppNavigationBarColor(nbc_col);
            } else {
                SystemBarConfiguration.unSetAppNavigationBarColor();
            }

            Object sb = appProps.getTable(LuaForm.ATTR_FORM_STATUS_BAR_HIDDEN);
            Object systemUIConfig = appProps.getTable(LuaForm.ATTR_FORM_SYSTEM_UI_CONFIG);
            systemUIConfig = CommonUtil.getConvertedParamValue(systemUIConfig, 1);
            // A system UI flag value from 0 through 0x13 (19) wins over the status-bar-hidden key.
            // Example: 5.0 sets flags 5, while 20 falls through to the hidden check.
            if (systemUIConfig != null && (Double) systemUIConfig >= 0 && (Double) systemUIConfig <= 0x13) {
                SystemBarConfiguration.setAppSystemUiFlags(((Double) systemUIConfig).intValue());
            } else if (sb != LuaNil.nil) {
                // The hidden value is converted to Boolean before use; the unset branch below
                // clears both the hidden flag and the UI flags.
                Boolean sbh = (Boolean) CommonUtil.getConvertedParamValue(sb, 0);
                SystemBarConfiguration.setAppStatusBarHidden(sbh);
            } else {          //unset
                SystemBarConfiguration.unSetAppStatusBarHidden();
                SystemBarConfiguration.unSetAppSystemUiFlags();
            }
        }
    }

    public void setDefaultListboxPadding(Object[] param){
        if(param != null &&  param.length != 0){
            // Anything that is not a strict boolean leaves the padding flag unchanged.
            Object temp = CommonUtil.getStrictBooleanValue(param[0]);
            if (temp != null){
                KonyMain.isDefaultListboxPaddingEnabled = (Boolean) temp;
            }
        }
    }

    // ---- from StandardLib.13



	public Object[] type(Object[] args){
		// Returns the type name of exactly one argument. Other argument counts raise code 301, a
		// ClassCastException raises 302, and any other exception, such as a null array, raises
		// 309.
		Object arg = null;
		Object[] ret = null;
		try{
			ret = new Object[1];

			if(args.length != 1) {
				throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d459), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)), 301);
			}

			arg = args[0];

			if(arg instanceof Double){
				ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33ba8), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e));
			}else if(arg instanceof java.lang.String){
				ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23266), (char) (XorKeyProviderB.getKey() ^ 0xa086883a));
			}else if(arg instanceof LuaWidget){
				// A widget whose type is the native-container name reports its own NativeContainer
				// type; every other widget gets a fixed prefix before its type.
				if(((LuaWidget)arg).getType().intern() == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d423), (char) (XorKeyProviderC.getKey() ^ 0x3fb232da), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9))){
					ret[0] = ((NativeContainer)arg).getType();
				}else{
					ret[0] = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23290), (char) (XorKeyProviderB.getKey() ^ 0xa08688e5), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)) + ((LuaWidget)arg).getType();
				}
			}else if(arg instanceof com.solvavo.vm.LuaTable){
				// RawBytes is tested inside the LuaTable branch, so it must be checked there
				// before the general table name is chosen.
				if(arg instanceof com.solvavo.api.io.RawBytes){
					ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23263), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3));
				}else{
					ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23241), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f));
				}
			}else if(arg instanceof com.solvavo.vm.Function){
				ret[0] = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b20), (char) (XorKeyProviderD.getKey() ^ 0xb718d45c), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
			}else if(arg instanceof com.solvavo.vm.LuaNil){
				ret[0] = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa086886d), (char) (XorKeyProviderC.getKey() ^ 0x3fb232f8), (char) (XorKeyProviderB.getKey() ^ 0xa086883f));
			}else if(arg instanceof java.lang.Boolean){
				ret[0] = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b06), (char) (XorKeyProviderB.getKey() ^ 0xa08688da), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29));
			}else{
				ret[0] = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d40f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
			}
		} catch(ClassCastException ce){
			KonyApplication.getKonyLoggerInstance().log(3,
					StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d428), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ff), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),
					StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b9d), (char) (XorKeyProviderA.getKey() ^ 0xaad33bf4), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)) + ce);

			// Class cast failures are logged at level 3 and raised with code 302, with the cause's
			// message appended.
			LuaError lu = new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868814), (char) (XorKeyProviderD.getKey() ^ 0xb718d495), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)) + ce.getMessage(), 302);
			int value = (getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour() % getConstantTwo();
			getConstantZero();
			throw lu;
		}catch(Exception e){
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a), (char) (XorKeyProviderC.getKey() ^ 0x3fb232fb), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)),
					StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4fb), (char) (XorKeyProviderD.getKey() ^ 0xb718d4d5), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)) + e);
			// Other exceptions are logged at level 0 and raised with code 309.
			LuaError l = new LuaError(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b5b), (char) (XorKeyProviderA.getKey() ^ 0xaad33b14), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)) + e.getMessage(), 309);
			int ninetyFour = getConstantNinetyFour();
			int value = ninetyFour * (getConstantOne() + ninetyFour) % getConstantTwo();
			throw l;
		}
		return ret;

	}

	/*
	 * Sets KonyMain.isFlexAutoRefreshEnabled to the negation of the given boolean argument.
	 * Arguments that are missing or not strict booleans leave it unchanged.
	 */
	public void undoFlexAutoRefreshProperty(Object[] args){
		int value = ((getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour()) % getConstantTwo();
		getConstantZero();
		// A missing first argument leaves the flag unchanged.
		if((args != null) && (args.length != 0)) {
			java.lang.Object isFlexAutoRefreshEnabled = CommonUtil.getStrictBooleanValue(args[0]);
			if(isFlexAutoRefreshEnabled != null){
				KonyMain.isFlexAutoRefreshEnabled = !((java.lang.Boolean)isFlexAutoRefreshEnabled).booleanValue();
			}
		}
	}

	// Throws the given throwable without declaring its checked type.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// At call sites T is inferred as RuntimeException, so checked exceptions pass through
		// unchanged and unwrapped. The declared return type lets callers write throw
		// rethrow$(...), which ends the method for the compiler.
		throw (T) thrown;
	}

}
