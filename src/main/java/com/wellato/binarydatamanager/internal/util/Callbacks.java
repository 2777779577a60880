package com.wellato.binarydatamanager.internal.util;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.IFailureCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.ISuccessCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to perform various callback related activities
 */
public class Callbacks {
    /**
     * Creates callback object of type BinaryCallback to send to binary data api method
     *
     * @param successCallback - success callback provided by caller application. If callback is null, it will display the success response in log
     * @param failureCallback - failure callback provided by caller application. If callback is null, it will display the failure response in log
     * @return object of BinaryCallback made up of the success and failure callback
     */
    public static BinaryCallback createCallback(ISuccessCallback successCallback, IFailureCallback failureCallback) {
        BinaryCallback binaryCallback = new BinaryCallback();
        // A null success callback is replaced by one that only logs, so callers may pass null and
        // execute never sees a missing callback.
        binaryCallback.setSuccessCallback(successCallback == null ? new ISuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                BinaryLogger.logTrace("Success callback invoked : Result = ");
                if (response instanceof Map) {
                    // Map responses are logged key by key; any other response is logged through
                    // toString, so a null non-map response throws here.
                    logResult((Map) response, false);
                } else {
                    BinaryLogger.logDebug(response.toString());
                }
            }
        } : successCallback);

        // Failure mirrors the success case: a null callback becomes one that logs the error
        // response instead of dropping it.
        if (failureCallback == null) {
            binaryCallback.setFailureCallback(new IFailureCallback() {
                @Override
                public void onFailure(Object errorResponse) {
                    BinaryLogger.logError("Failure callback invoked : Result = ");
                    if (errorResponse instanceof Map) {
                        logResult((Map) errorResponse, true);
                    } else {
                        BinaryLogger.logError(errorResponse.toString());
                    }
                }
            });
        } else {
            binaryCallback.setFailureCallback(failureCallback);
        }
        return binaryCallback;
    }

    /**
     * Reports progress to the callback with the operation state and, if given, the progress data.
     * If null is provided as callback, a warning is logged instead.
     *
     * @param callback - callback to report progress to
     * @param opState  - operation state
     * @param data     - progress data, may be null
     */
    public static void reportProgress(BinaryCallback callback, OperationState opState, Map<String, Object> data) {
        if (callback != null) {
            Map<String, Object> callbackData = new HashMap<>();
            // The state is always sent; the "progressData" key is present only when data is
            // non-null, so receivers must check for it.
            callbackData.put("state", opState);
            if (data != null) {
                callbackData.put("progressData", data);
            }
            callback.execute(CallbackType.Progress, callbackData);
        } else {
            BinaryLogger.logWarning("Progress callback is not defined");
        }
    }

    /**
     * This is used to report an exception to the callback provided by caller application.
     * If null is provided as callback, the error will be logged instead
     *
     * @param callback  - Callback to report the error to.
     * @param exception - Exception
     * @param tag       - Custom log tag
     */
    public static void reportException(BinaryCallback callback, Exception exception, String tag) {
        if (callback != null) {
            Map<String, Object> callbackData = new HashMap<>();
            // Only the exception text is sent under "Error"; the stack trace and cause are not
            // passed to the callback.
            callbackData.put("Error", exception.toString());
            callback.execute(CallbackType.Failure, callbackData);
        } else {
            BinaryLogger.logError(tag + " : " + exception.toString());
        }
    }

    /**
     * This is used to report the failure reported by the service to the callback.
     *
     * @param callback      - callback to report to
     * @param failureResult - the response which signifies failure
     * @param tag           - a tag to use for error logging
     */
    public static void reportFailure(BinaryCallback callback, Map<String, Object> failureResult, String tag) {
        if (callback != null) {
            // The service response map is passed on unchanged, so the callback sees exactly the
            // keys the service returned.
            callback.execute(CallbackType.Failure, failureResult);
        } else {
            // With no callback only the tag is logged, and the contents of failureResult are not
            // written anywhere.
            BinaryLogger.logError(tag);
        }
    }

    /**
     * Keys are logged at error level for failures and at debug level otherwise, so success output
     * shows only when debug logging is on.
     */
    private static void logResult(Map<String, Object> result, boolean isError) {
        if (result != null) {
            Set<String> keys = result.keySet();
            for (String key : keys) {
                if (isError) {
                    BinaryLogger.logError(key + " = " + result.get(key));
                } else {
                    BinaryLogger.logDebug(key + " = " + result.get(key));
                }
            }
        } else {
            if (isError) {
                BinaryLogger.logError("Null");
            } else {
                BinaryLogger.logDebug("Null");
            }
        }
    }
}
