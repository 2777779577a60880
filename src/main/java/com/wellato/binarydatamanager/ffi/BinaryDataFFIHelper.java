package com.wellato.binarydatamanager.ffi;

import android.util.Log;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * This is helper class for {@link BinaryDataFFI} used to invoke callbacks
 */
class BinaryDataFFIHelper {

    /**
     * This method constructs Error context for the given Binary Data exception.
     *
     * @param ex Binary data exception instance
     * @return HashTable representing error details of the binary exception
     */
    public static Hashtable<String, Object> getErrorContextFromException(BinaryDataException ex) {
        // Every exception yields at least an errorCode entry. The code is stringified so the
        // callback always sees a string, even for a numeric code.
        Hashtable<String, Object> error = new Hashtable<>();
        error.put("errorCode", String.valueOf(ex.getErrorCode()));
        // The domain is exposed under the key errorMessage and is left out entirely when null, so
        // callers must treat errorMessage as optional.
        if (ex.getDomain() != null) {
            error.put("errorMessage", ex.getDomain());
        }
        if (ex.getCause() != null) {
            error.put("cause", ex.getCause().toString());
        }
        // Inner exceptions become flat keys innerError0, innerError1 and so on, in list order.
        // Three inner exceptions give innerError0..innerError2, and an empty list adds no keys.
        if (ex.getInnerExceptions().size() > 0) {
            int count = ex.getInnerExceptions().size();
            for (int i = 0; i < count; i++) {
                error.put("innerError" + i, ex.getInnerExceptions().get(i).toString());
            }
        }
        return error;
    }

    /**
     * This is helper method to invoke onFileUploadStarted callback defined for the file that is currently being uploaded
     *
     * @param onFileUploadStartedCallback callback function to be invoked for the uploaded file
     * @param uploadSessionId             Unique session id for the file upload, used to identify the file
     * @param context                     Key-value pairs defined for the file which is currently under upload
     */
    public static void executeFileUploadStartedCallback(Function onFileUploadStartedCallback, String uploadSessionId, HashMap<String, Object> context) {
        // A missing callback is not an error here. It only logs a warning, so an upload proceeds
        // without notifying script code.
        if (onFileUploadStartedCallback != null) {
            Hashtable returnTable = new Hashtable();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadStartedCallback] Started upload for session ID :  " + uploadSessionId);
            returnTable.put("SessionID", uploadSessionId);
            returnTable.put("Context", context);
            // The callback takes its arguments as an array. The single table is passed as the
            // first and only argument.
            Object[] resultObject = new Object[1];
            resultObject[0] = returnTable;
            // Exceptions thrown by the script callback are logged and swallowed, so a failing
            // callback never aborts the upload flow that called this helper.
            try {
                onFileUploadStartedCallback.execute(resultObject);
            }catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadStartedCallback] Error in invoking callback " + Log.getStackTraceString(e));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadStartedCallback] Callback not defined !");
        }
    }

    /**
     * This is helper method to invoke onFileChunkUploadCompleted callback defined for the chunk that has completed the upload
     *
     * @param onFileChunkUploadCompletedCallback callback function to be invoked for the uploaded chunk
     * @param uploadSessionId                    Unique session id for the file upload, used to identify the file
     * @param context                            Key-value pairs defined for the file which is currently under upload
     */
    public static void executeFileUploadChunkCompletedCallback(Function onFileChunkUploadCompletedCallback, String uploadSessionId, String uploadedChunkId, HashMap<String, Object> context) {
        // Same contract as the upload-started helper. A null callback only logs a warning, and the
        // table also carries ChunkID to identify the finished chunk.
        if (onFileChunkUploadCompletedCallback != null) {
            Hashtable returnTable = new Hashtable();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileChunkUploadCompletedCallback] Completed chunk upload for session ID :  " + uploadSessionId);
            returnTable.put("SessionID", uploadSessionId);
            returnTable.put("ChunkID", uploadedChunkId);
            returnTable.put("Context", context);
            Object[] resultObject = new Object[1];
            resultObject[0] = returnTable;
            // Errors from the callback are logged, not rethrown, so a bad handler cannot stop the
            // remaining chunks.
            try {
                onFileChunkUploadCompletedCallback.execute(resultObject);
            }catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileChunkUploadCompletedCallback] Error in invoking callback " + Log.getStackTraceString(e));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileChunkUploadCompletedCallback] Callback not defined !");
        }
    }

    /**
     * This is helper method to invoke onFileUploadCompleted callback defined for the file that has completed the upload
     *
     * @param onFileUploadCompletedCallback callback function to be invoked for the uploaded file
     * @param uploadSessionId               Unique session id for the file upload, used to identify the file
     * @param context                       Key-value pairs defined for the file which is currently under upload
     */
    public static void executeFileUploadCompletedCallback(Function onFileUploadCompletedCallback, String uploadSessionId, String fileDetails, HashMap<String, Object> context) {
        // The completed callback adds FileDetails to SessionID and Context. A null callback only
        // logs a warning.
        if (onFileUploadCompletedCallback != null) {
            Hashtable returnTable = new Hashtable();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadCompletedCallback] Completed file upload for session ID :  " + uploadSessionId);
            returnTable.put("SessionID", uploadSessionId);
            returnTable.put("FileDetails", fileDetails);
            returnTable.put("Context", context);
            Object[] resultObject = new Object[1];
            resultObject[0] = returnTable;
            try {
                onFileUploadCompletedCallback.execute(resultObject);
            }catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadCompletedCallback] Error in invoking callback " + Log.getStackTraceString(e));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadCompletedCallback] Callback not defined !");
        }
    }

    /**
     * This is helper method to invoke onFileUploadFailure callback defined for the file
     *
     * @param onFileUploadFailureCallback callback function to be invoked for the uploaded file
     * @param uploadSessionId             Unique session id for the file upload, used to identify the file
     * @param exception                   Binary exception instance with the failure details
     * @param httpResponse                HTTP response received from the server in case if any
     * @param context                     Key-value pairs defined for the file which is currently under upload
     */
    public static void executeFileUploadErrorCallback(Function onFileUploadFailureCallback,
                                                      String uploadSessionId,
                                                      BinaryDataException exception, KNYHttpResponse httpResponse, HashMap<String, Object> context) {
        if (onFileUploadFailureCallback != null) {
            Hashtable returnTable = new Hashtable();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadFailureCallback] ERROR in upload for session ID :  " + uploadSessionId);
            returnTable.put("SessionID", uploadSessionId);
            returnTable.put("Context", context);
            // The Error entry is present only when an exception was supplied, so the callback can
            // fail with no error details at all.
            if (exception != null) {
                returnTable.put("Error", getErrorContextFromException(exception));
            }
            // The body is decoded with the platform default charset, and an empty or null body
            // leaves the string empty.
            String responseString = "";
            if ((httpResponse != null) && (httpResponse.getBody() != null) && httpResponse.getBody().length > 0) {
                responseString = new String(httpResponse.getBody());
            }
            // details is added whenever a response object exists, even with an empty body, in
            // which case it holds an empty string. It is absent only when httpResponse is null.
            if (httpResponse != null) {
                returnTable.put("details", responseString);
            }
            Object[] resultObject = new Object[1];
            resultObject[0] = returnTable;
            // As with the other callbacks, a throwing failure handler is logged and swallowed.
            try {
                onFileUploadFailureCallback.execute(resultObject);
            }catch (Exception e) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadFailureCallback] Error in invoking callback " + Log.getStackTraceString(e));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadFailureCallback] Callback not defined !");
        }
    }

    /**
     * This method does basic validation on the input parameters for file download request
     *
     * @param downloadParams                    Hashtable instance defining download details
     * @param streaming                         Boolean indicating whether the download is chunk downloader or file downloader
     * @param onChunkDownloadCompletedCallback  Callback to be invoked for successful chunk download
     * @param onFileDownloadCompletedCallback   Callback to be invoked when file download is completed. This is not invoked for chunk download
     * @throws BinaryDataException if any of the inputs is not valid
     */
    public static void validateInputsForFileDownload(Hashtable<String, Object> downloadParams, boolean streaming, Function onChunkDownloadCompletedCallback, Function onFileDownloadCompletedCallback) throws BinaryDataException {
        // Only the callback relevant to the mode is required. Streaming needs the chunk callback
        // and ignores the file callback, and the reverse holds otherwise. downloadParams is not
        // inspected here.
        if (streaming) {
            if (onChunkDownloadCompletedCallback == null) {
                throw new BinaryDataException(9501,
                        "onChunkDownloadCompletedCallback is null or undefined",
                        new NullPointerException("onChunkDownloadCompletedCallback"), null);
            }
        } else {
            if (onFileDownloadCompletedCallback == null) {
                throw new BinaryDataException(9502,
                        "onFileDownloadCompletedCallback is null or undefined",
                        new NullPointerException("onFileDownloadCompletedCallback"), null);
            }
        }
    }

}
