/*
 * Packages upload session events into Hashtables and hands each one to a script-side Function
 * callback as its only argument. Each invoke method builds a table with SessionID and Context plus
 * event-specific keys, then calls execute. A null callback means the event is only logged as a
 * warning. Exceptions thrown by a callback are caught and logged, so they never reach the caller.
 * validateDownloadCallbacks instead throws a BinaryDataException when the callback needed for the
 * chosen download mode is missing.
 */
package com.wellato.binarydatamanager.ffi;

import android.util.Log;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

class BinaryFfiCallbacks {
    /**
     * Flattens the exception into string values. errorCode is always present, so code 9501 becomes
     * "9501". The message and cause keys are added only when their source is non-null, because
     * Hashtable rejects null values with a NullPointerException.
     */
    public static Hashtable<String, Object> buildErrorTable(BinaryDataException error) {
        Hashtable<String, Object> table = new Hashtable<>();
        table.put("errorCode", String.valueOf(error.getErrorCode()));
        if (error.getDomain() != null) {
            table.put("errorMessage", error.getDomain());
        }
        if (error.getCause() != null) {
            table.put("cause", error.getCause().toString());
        }

        // Each inner exception gets its own numbered key, in list order. Three inner exceptions
        // yield innerError0, innerError1 and innerError2, each holding that exception's toString.
        if (error.getInnerExceptions().size() > 0) {
            int size = error.getInnerExceptions().size();
            for (int i = 0; i < size; i++) {
                table.put("innerError" + i,
                        error.getInnerExceptions().get(i).toString());
            }
        }
        return table;
    }

    /**
     * The table gets an Error key only when error is non-null, and a details key only when
     * response is non-null. The callback has to tolerate either key being absent.
     */
    public static void invokeUploadFailureCallback(Function onFileUploadFailureCallback,
                                                   String sessionId, BinaryDataException error,
                                                   KNYHttpResponse response, HashMap<String, Object> context) {
        if (onFileUploadFailureCallback != null) {
            Hashtable<String, Object> inputTable = new Hashtable<>();
            BinaryLogger.logDebug(
                    "[BinaryDataFFI - onFileUploadFailureCallback]" +
                            " ERROR in upload for session ID :  "
                            + sessionId);
            inputTable.put("SessionID", sessionId);
            inputTable.put("Context", context);

            // The error is nested as its own table from buildErrorTable rather than passed as the
            // exception object.
            if (null != error) {
                inputTable.put("Error", buildErrorTable(error));
            }
            // The body starts as an empty string, so a response with a null or zero-length body
            // still produces details "". Non-empty bodies are decoded with the platform default
            // charset.
            String responseBody = "";
            if (response != null && response.getBody() != null && response.getBody().length > 0) {
                responseBody = new String(response.getBody()); //HttpResposeString
            }

            if (response != null) {
                inputTable.put("details",
                        responseBody);
            }

            // The whole table goes in a one-element array, so the callback receives one map rather
            // than positional arguments.
            Object[] execArgs = {inputTable};
            // Catching Exception keeps a failing script callback from propagating into the upload
            // code that reported the event. The failure is only written to the log.
            try {
                onFileUploadFailureCallback.execute(execArgs);
            } catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadFailureCallback] Error in invoking callback " + Log.getStackTraceString(e));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadFailureCallback] Callback not defined !");
        }
    }

    /**
     * ChunkID carries the caller's JSON string unchanged, without parsing it.
     */
    public static void invokeChunkUploadCompletedCallback(Function onFileChunkUploadCompletedCallback,
                                                          String sessionId, String jsonAsString,
                                                          HashMap<String, Object> context) {
        if (onFileChunkUploadCompletedCallback != null) {
            Hashtable<String, Object> inputTable = new Hashtable<>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileChunkUploadCompletedCallback] Completed chunk upload for session ID :  " + sessionId);
            inputTable.put("SessionID", sessionId);
            inputTable.put("ChunkID", jsonAsString);
            inputTable.put("Context", context);

            Object[] execArgs = {inputTable};
            try {
                onFileChunkUploadCompletedCallback.execute(execArgs);
            } catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileChunkUploadCompletedCallback] Error in invoking callback " + Log.getStackTraceString(e));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileChunkUploadCompletedCallback] Callback not defined !");
        }
    }

    /**
     * The started event carries only SessionID and Context, with no file or error data.
     */
    public static void invokeUploadStartedCallback(Function onFileUploadStartedCallback, String sessionId,
                                                   HashMap<String, Object> context) {
        if (onFileUploadStartedCallback != null) {
            Hashtable<String, Object> inputTable = new Hashtable<>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadStartedCallback] Started upload for session ID :  " + sessionId);
            inputTable.put("SessionID", sessionId);
            inputTable.put("Context", context);

            Object[] execArgs = {inputTable};
            try {
                onFileUploadStartedCallback.execute(execArgs);
            } catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadStartedCallback] Error in invoking callback " + Log.getStackTraceString(e));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadStartedCallback] Callback not defined !");
        }
    }

    /**
     * Only one callback is checked, chosen by isChunkDownload, and config is never read. A chunk
     * download with a null chunk callback throws 9501, and a whole-file download with a null file
     * callback throws 9502. The callback for the other mode may stay null in either case.
     */
    public static void validateDownloadCallbacks(Hashtable<String, Object> config, boolean isChunkDownload, Function onChunkDownloadCompletedCallback, Function onFileDownloadCompletedCallback) throws BinaryDataException {
        if (isChunkDownload) {
            if (null == onChunkDownloadCompletedCallback) {
                throw new BinaryDataException(9501,
                        "onChunkDownloadCompletedCallback is null or undefined",
                        new NullPointerException("onChunkDownloadCompletedCallback"),
                        null);
            }
        } else {
            if (null == onFileDownloadCompletedCallback) {
                throw new BinaryDataException(9502,
                        "onFileDownloadCompletedCallback is null or undefined",
                        new NullPointerException("onFileDownloadCompletedCallback"),
                        null);
            }
        }
    }

    /**
     * FileDetails is passed through as the given string. Like the other invoke methods, a missing
     * callback only logs a warning and nothing is thrown.
     */
    public static void invokeUploadCompletedCallback(Function onFileUploadCompletedCallback,
                                                     String sessionID,
                                                     String fileDetails,
                                                     HashMap<String, Object> context) {
        if (onFileUploadCompletedCallback != null) {
            Hashtable<String, Object> inputTable = new Hashtable<>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadCompletedCallback] Completed file upload for session ID :  " + sessionID);
            inputTable.put("SessionID", sessionID);
            inputTable.put("FileDetails", fileDetails);
            inputTable.put("Context", context);

            Object[] execArgs = {inputTable};
            try {
                onFileUploadCompletedCallback.execute(execArgs);
            } catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadCompletedCallback] Error in invoking callback " + Log.getStackTraceString(e));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadCompletedCallback] Callback not defined !");
        }
    }
}
