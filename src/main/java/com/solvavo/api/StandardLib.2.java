package com.solvavo.api;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;
import com.wellato.library.KonyLibrary;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary {

    // Result codes reported to the review callback
    private static int reviewSuccessCode;
    private static int reviewErrorCode;
    private static int reviewNotRequestedCode;
    private static int playCoreMissingCode;
    private static int playServicesMissingCode;
    private static int playServicesErrorCode;

    public ReviewManager reviewManager;
    public ReviewInfo reviewInfo;

    // Logs the exit request and, when running as a library, clears the forms stack and exits the library
    private void exit() {

        KonyLogger konyLogger = KonyApplication.getKonyLoggerInstance();
        konyLogger.log(0, StringDecoder.decode("", (char)(XorKeyProviderB.getKey() ^ 0xa08688b8), (char)(XorKeyProviderD.getKey() ^ 0xb718d426), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a9)), StringDecoder.decode("", (char)(XorKeyProviderB.getKey() ^ 0xa08688b5), (char)(XorKeyProviderD.getKey() ^ 0xb718d41d), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ac)) + KonyStartupInitializer.isLibrary);
        if (KonyStartupInitializer.isLibrary) {

            KonyMain.clearFormsStack();
            KonyLibrary.exitLibrary();
        }
    }

    /**
     * Launches the in-app review flow using the Play Core Review API.
     * @param args Optional LuaTable containing a callback function
     */
    private void requestAppReview(Object[] args) {
        if (!(args == null || args.length <= 0 || !(args[0] instanceof LuaTable))) {
            LuaTable objTable = (LuaTable) args[0];
            Boolean bDynamicLoad = false;

            Object objDynamicLoad = CommonUtil.getStrictBooleanValue(objTable.getTable(StringDecoder.decode("", (char)(XorKeyProviderD.getKey() ^ 0xb718d43b), (char)(XorKeyProviderA.getKey() ^ 0xaad33bc5), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ab))));
            if (objDynamicLoad != null) {
                bDynamicLoad = (Boolean) objDynamicLoad;
            }
            if (bDynamicLoad) {
                Object objCallback = objTable.getTable(StringDecoder.decode("", (char)(XorKeyProviderD.getKey() ^ 0xb718d48b), (char)(XorKeyProviderC.getKey() ^ 0x3fb23278), (char)(XorKeyProviderB.getKey() ^ 0xa086883f)));

                if (!(objCallback instanceof Function)) {
                    throw new LuaError(101, StringDecoder.decodePair("", (char)(XorKeyProviderA.getKey() ^ 0xaad33bba), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ab)), StringDecoder.decode("", (char)(XorKeyProviderD.getKey() ^ 0xb718d49f), (char)(XorKeyProviderA.getKey() ^ 0xaad33b85), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b4)));
                }

                final LuaTable objReviewResult = new LuaTable();
                
                // Check if Play Core Library is available in the app classpath
                if (!isClassPresent()) {
                    objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4a1), (char)(XorKeyProviderD.getKey() ^ 0xb718d4aa)), playCoreMissingCode);
                    executeCallback(objCallback, objReviewResult);
                    finishWithoutResult();
                    
                    return;
                }

                // Play Core Library is available - check Google Play Services
                int isPlayServicesAvailable = checkPlayServicesAvailability();
                if (isPlayServicesAvailable == playServicesMissingCode) {
                    objReviewResult.setTable(StringDecoder.decode("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b76), (char)(XorKeyProviderA.getKey() ^ 0xaad33b03), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2b)), isPlayServicesAvailable);
                    executeCallback(objCallback, objReviewResult);
                    finishWithoutResult();

                    return;
                }
                
                if (isPlayServicesAvailable != ConnectionResult.SUCCESS) {
                    objReviewResult.setTable(StringDecoder.decode("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b22), (char)(XorKeyProviderC.getKey() ^ 0x3fb23282), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2a)), playServicesErrorCode);
                    objReviewResult.setTable(StringDecoder.decode("", (char)(XorKeyProviderB.getKey() ^ 0xa08688d2), (char)(XorKeyProviderA.getKey() ^ 0xaad33b35), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b7)), isPlayServicesAvailable);
                    executeCallback(objCallback, objReviewResult);
                    finishWithoutResult();

                    return;
                }
                
                // Launch review flow if reviewInfo exists
                if (reviewInfo != null && KonyMain.getActivityContext() != null) {
                    Task<Void> launchFlowTask = reviewManager.launchReviewFlow(KonyMain.getActivityContext(), reviewInfo);

                    launchFlowTask.addOnCompleteListener(o -> {
                        if (o.isSuccessful()) {
                            objReviewResult.setTable(StringDecoder.decode("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4dc), (char)(XorKeyProviderC.getKey() ^ 0x3fb2324b), (char)(XorKeyProviderD.getKey() ^ 0xb718d4aa)), reviewSuccessCode);
                            executeCallback(objCallback, objReviewResult);
                            
                            // Reset the review info
                            reviewInfo = null;
                        }
                        else {
                            objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderC.getKey() ^ 0x3fb23256), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b5)), reviewErrorCode);

                            objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b2b), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ad)), getPendingStatusCode());
                            executeCallback(objCallback, objReviewResult);
                        }
                    });
                } else if (reviewInfo == null) {
                    // Handle error case: reviewInfo is null.
                    objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b18), (char)(XorKeyProviderB.getKey() ^ 0xa086883c)), reviewNotRequestedCode);
                    executeCallback(objCallback, objReviewResult);
                } else {
                    // Handle error case: context is null.
                    objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4d0), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a3)), reviewErrorCode);
                    objReviewResult.setTable(StringDecoder.decodePair("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b0f), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2e)), getPendingStatusCode());
                    executeCallback(objCallback, objReviewResult);
                }

                return;
            }
        }

        // If dynamic load or args are not present
        finishWithoutResult();
    }

    /**
     * Checks if Google Play Services are available and up-to-date.
     * Returns playServicesMissingCode if the Google Play Services classes are not found,
     * and -1 on any other error.
     */
    private int checkPlayServicesAvailability() {
        int isPlayServicesEnabled;
        try {
            // Check if Google Play Services are present and up-to-date
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            isPlayServicesEnabled = googleApiAvailability.isGooglePlayServicesAvailable(KonyMain.getAppContext());
        } catch (NoClassDefFoundError e) {
            // Google Play Services classes not found
            isPlayServicesEnabled = playServicesMissingCode;
        } catch (Exception e) {
            // Handle any other exceptions that might occur
            KonyLogger logger = KonyApplication.getKonyLoggerInstance();
            logger.log(0, StringDecoder.decodePair("", (char)(XorKeyProviderB.getKey() ^ 0xa08688e7), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2f)), e.getMessage());
            isPlayServicesEnabled = -1;
        }
        
        return isPlayServicesEnabled;
    }
}
