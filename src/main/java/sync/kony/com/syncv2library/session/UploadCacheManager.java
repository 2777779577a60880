package sync.kony.com.syncv2library.session;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.context.ContextManager;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.model.MetadataParser;
import sync.kony.com.syncv2library.network.SyncNetworkUtils;
import sync.kony.com.syncv2library.network.SyncResponseUtils;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.core.contract.callback.NetworkCallback;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;

/**
 * Manager class for managing upload cache
 */
public class UploadCacheManager {

    private String logTag = UploadCacheManager.class.getName();

    /**
     * Lazy holder idiom: the instance is created on the first call, and class initialisation makes
     * that creation thread-safe without locking.
     */
    public static UploadCacheManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the upload cache entry for given sync object name
     *
     * @param objectName sync object name
     * @return upload cache entry for given sync object
     * @throws OfflineObjectsException if there is more than one entry in the upload cache for given sync object name
     */
    private UploadCacheEntry getCacheEntry(String objectName) throws OfflineObjectsException {
        KNYPreparedStatement statement = UploadCacheStatements.buildSelectByObjectName(objectName);
        List<HashMap<String, Object>> results = KSSyncDatabaseHelper.executeSelectStatement(statement);
        if (results.size() == 0) {
            SyncLogger.getInstance().logDebug(logTag, "No cache entry for given object");
            return null;
        } else if (results.size() > 1) {
            SyncLogger.getInstance().logError(logTag, "Duplicate entry for objectName: " + objectName + " in upload cache");
            throw new OfflineObjectsException(2913, "OfflineObjectsError",
                    "Upload cache has duplicate cache entry for same sync object");
        } else {
            // At most one row per object name is expected here, so only row 0 is read.
            // String.valueOf turns a missing or SQL NULL column into the text "null" rather than a
            // Java null.
            return new UploadCacheEntry(String.valueOf(results.get(0).get("object_name")), String.valueOf(results.get(0).get("object_type")),
                    String.valueOf(results.get(0).get("request_body")), String.valueOf(results.get(0).get("request_id")),
                    String.valueOf(results.get(0).get("request_context")));
        }
    }

    /**
     * Carries either a result or an error to the caller. The result is the response map on
     * success, or the raw response string, or null, on failure.
     */
    private interface UploadRequestCallback {
        void onResult(Object result, OfflineObjectsException error);
    }

    /**
     * This method sends a HTTP request to the server to upload the cache
     *
     * @param syncObject sync object whose cache needs to be uploaded
     * @param cacheEntry upload cache entry containing the details about upload request
     * @param callback   callback which will receive the upstream data error if any
     */
    private void sendUploadRequest(final SyncObject syncObject, UploadCacheEntry cacheEntry, final UploadRequestCallback callback) {
        try {
            String url = syncObject.getEndPointURLString();
            HashMap<String, String> headers = new HashMap<>(4);
            headers.put("X-Http-Method-Override", "UPLOAD");
            // Sends the cached request id so the server can match this upload to the earlier
            // request it belongs to.
            headers.put("X-Kony-RequestCacheId", cacheEntry.getRequestId());
            String syncServerVersion = syncObject.version();
            if (syncServerVersion != null) {
                headers.put("X-Kony-API-Version", syncServerVersion);
            }
            String body = cacheEntry.getRequestBody();
            String requestContext = cacheEntry.getRequestContext();
            Map<String, Object> parameters = new HashMap<>(2);
            parameters.put("context", ContextManager.getInstance().getContext());

            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // The stored request context must be JSON with a "queryParams" object. If it is not,
            // Gson can throw JsonSyntaxException or return null, and neither is caught here.
            HashMap<String, Object> contextObject = gson.fromJson(requestContext, type);
            Map queryParams = (Map) contextObject.get("queryParams");
            // Only OfflineObjectsException is caught around this call. Every outcome, success or
            // failure, reaches the caller through exactly one callback.onResult call.
            SyncNetworkUtils.post(url, headers, queryParams, body, new NetworkCallback() {
                @Override
                public void onResponse(String response, NetworkException error) {
                    OfflineObjectsException err = null;
                    if (error == null) {
                        try {
                            if (!SyncUtils.isBlank(response)) {
                                // Success path from server: process the upload response for this sync object
                                Map<String, Object> responseDict = SyncResponseUtils.parseUploadResponseLogged(syncObject, response);
                                // Server changes are applied locally before the callback fires, so
                                // the cache entry is only cleared after those changes have been
                                // persisted.
                                processUploadResponse(syncObject, responseDict);
                                final List batchErrors = (List) responseDict.get("uploadBatchErrors");
                                // Per-record batch errors are not treated as a failure. They are
                                // passed back in the result map under "cacheUploadErrors".
                                callback.onResult(new HashMap<String, Object>() {{
                                    put("cacheUploadErrors", batchErrors);
                                }}, null);
                            } else {
                                SyncLogger.getInstance().logError(logTag, "Upload cache response validation failed ");
                                err = new OfflineObjectsException(2476, "OfflineObjectsError",
                                        "Pending sync requests failed with an error");
                                callback.onResult(response, err);
                            }
                        } catch (OfflineObjectsException offlineObjectsException) {
                            err = offlineObjectsException;
                            callback.onResult(response, err);
                        }
                    } else {
                        // A network failure keeps its code, domain and userInfo, so the retry
                        // decision in uploadObjectChanges can read "httpStatus" from it.
                        err = new OfflineObjectsException(error.getErrorCode(), error.getDomain(), error.getMessage(), error);
                        err.setUserInfo(error.getUserInfo());
                        callback.onResult(response, err);
                    }
                }
            }, parameters);
        } catch (OfflineObjectsException e) {
            callback.onResult(null, e);
        }
    }

    /**
     * This method clears all the records in the UPLOAD CACHE TABLE
     *
     * @throws OfflineObjectsException if failed to execute the delete statement
     */
    public void clearAllEntries() throws OfflineObjectsException {
        // A null object name builds a delete with no where clause, which removes every row in the
        // upload cache table.
        KNYPreparedStatement statement = UploadCacheStatements.buildDeleteByObjectName(null);
        KSSyncDatabaseHelper.executeStatement(statement);
    }

    /**
     * Cleans up upload cache for given sync object
     *
     * @param objectName sync object name for which upload cache needs to be cleared
     * @throws OfflineObjectsException if unable to execute delete statement for given object name
     */
    public void clearEntry(String objectName) throws OfflineObjectsException {
        KNYPreparedStatement statement = UploadCacheStatements.buildDeleteByObjectName(objectName);
        KSSyncDatabaseHelper.executeStatement(statement);
        SyncLogger.getInstance().logInfo(logTag, "Successfully cleared upload cache entry for the sync object: " + objectName);
    }

    /**
     * Runs processing of upload cache for given sync object
     *
     * @param syncObject sync object whose upload cache needs be processed
     * @param callback   callback handler that gets called after processing is complete
     */
    public void uploadObjectChanges(final SyncObject syncObject, final SyncCompletionCallback callback) {
        // Fetch the upload cache for given sync object
        UploadCacheEntry cacheEntry = null;
        try {
            cacheEntry = getCacheEntry(syncObject.getFullyQualifiedName());
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError(logTag, "Error while getting cache entry for: " + syncObject.getFullyQualifiedName() +
                    " with error : " + e.getMessage());
            callback.onComplete(null, e);
            return;
        }

        // No cached request for this object, so there is nothing to upload
        if (cacheEntry == null) {
            SyncLogger.getInstance().logInfo(logTag, "No cached requests found for object: " + syncObject.getFullyQualifiedName());
            // An empty map with no error tells the caller there was nothing to upload.
            callback.onComplete(new HashMap<String, Object>(), null);
            return;
        }

        // Update upload cache entry before sending the request
        try {
            // The attempt counter and timestamp are bumped before sending, so an attempt is
            // recorded even if the app dies mid-request.
            updateCacheEntry(cacheEntry);
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError(logTag, "Error while updating cache entry for: " + syncObject.getFullyQualifiedName() +
                    " with error : " + e.getMessage());
            callback.onComplete(null, e);
            return;
        }
        // upload changes
        sendUploadRequest(syncObject, cacheEntry, new UploadRequestCallback() {
            @Override
            public void onResult(Object result, OfflineObjectsException error) {
                if (error == null) {
                    SyncLogger.getInstance().logError(logTag, "Cache processing successful for object: " + syncObject.getFullyQualifiedName());
                    try {
                        clearEntry(syncObject.getFullyQualifiedName());
                    } catch (OfflineObjectsException e) {
                        SyncLogger.getInstance().logError(logTag, "Cache processing failed as unable to clear cache for object: "
                                + syncObject.getFullyQualifiedName() + " with error : " + e.getMessage());
                        error = e;
                    }
                    // If clearing the entry fails, that clear error is reported even though the
                    // upload itself succeeded.
                    callback.onComplete(result, error);
                } else {
                    int cacheClearanceErrorCode = -1;
                    Map<String, Object> userInfo = (Map<String, Object>) error.getUserInfo();
                    if (userInfo != null && userInfo.size() != 0) {
                        // The HTTP status is taken from the error's userInfo first. Only when
                        // userInfo is empty does the code fall back to parsing the response body
                        // as JSON.
                        cacheClearanceErrorCode = (Integer) userInfo.get("httpStatus");
                    } else if (result != null) {
                        Map<String, Object> errorContent = null;
                        try {
                            errorContent = (new Gson()).fromJson(result.toString(), HashMap.class);
                        } catch (JsonParseException e) {
                            SyncLogger.getInstance().logError(logTag, e.getMessage());
                        }
                        if (errorContent != null && errorContent.size() != 0 && errorContent.containsKey("httpStatusCode")) {
                            try {
                                cacheClearanceErrorCode = SyncUtils.toPositiveInteger(errorContent.get("httpStatusCode"));
                            } catch (NumberFormatException e) {
                                SyncLogger.getInstance().logError(logTag, e.getMessage());
                            }
                        }
                    }

                    // The entry is kept for these error codes or for HTTP 429, so a later sync can
                    // retry the same request. Any other failure discards the cached request.
                    if (error.getErrorCode() == 2031 ||
                            error.getErrorCode() == 2032 ||
                            error.getErrorCode() == 2044 ||
                            cacheClearanceErrorCode == 429) {
                        callback.onComplete(result, error);
                    } else {
                        try {
                            getInstance().clearEntry(syncObject.getFullyQualifiedName());
                        } catch (OfflineObjectsException ex) {
                            SyncLogger.getInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]",
                                    "Upload failed as there was an error while clearing upload cache: " + error.toString());
                            callback.onComplete(result, ex);
                            return;
                        }
                        // The upload error is reported once the entry is cleared. If clearing
                        // fails, the clear error is reported instead.
                        callback.onComplete(result, error);
                    }
                }
            }
        });
    }

    /**
     * Method that process upload response from server
     *
     * @throws OfflineObjectsException if the objects cannot be read from the parsed response
     */
    private void processUploadResponse(final SyncObject syncObject, Map<String, Object> responseDict) throws OfflineObjectsException {
        List dataObjects = null;
        MetadataParser metadataObject = null;
        try {
            // A response that holds the wrong types raises ClassCastException here. That is
            // wrapped as error 2473 so the callback receives it as an upload failure.
            dataObjects = (List) responseDict.get("dataObjects");
            metadataObject = (MetadataParser) responseDict.get("metadataObject");
        } catch (RuntimeException e) {
            SyncLogger.getInstance().logError(logTag, e.toString());
            throw new OfflineObjectsException(2473, "OfflineObjectsError",
                    String.format("%s: %s", "Sync upload failed with an error",
                            "Error while retrieving objects from parsed upload response "
                                    + e.getMessage()), e);
        }
        // The metadata is registered before the objects are applied, because onObjectsUpload
        // receives objects that depend on it.
        ObjectSetupHelper.validateParams(metadataObject);
        syncObject.onObjectsUpload(dataObjects, metadataObject);
        syncObject.persistUpdatesFromUploadResponse();
    }

    /**
     * Saves upload cache entry for given sync object details
     *
     * @param cacheEntry upload cache entry details that needs to be stored in upload cache
     * @throws OfflineObjectsException if unable to execute insert statement
     */
    public void saveEntry(UploadCacheEntry cacheEntry) throws OfflineObjectsException {
        ArrayList<KNYPreparedStatement> uploadCacheStatements = new ArrayList<>();
        Map<String, Object> cacheValuesMap = cacheEntry.toMap();
        KNYPreparedStatement uploadCacheStatement = UploadCacheStatements.buildInsertStatement(cacheValuesMap);
        uploadCacheStatements.add(uploadCacheStatement);
        // Runs as a single-statement transaction. The insert-or-replace statement overwrites any
        // existing row that conflicts with this entry.
        KSSyncDatabaseHelper.executeStatementsAsTransaction(uploadCacheStatements);
    }

    /**
     * Updates the last_attempted and no_of_reattempts column before processing the cache
     *
     * @param cacheEntry Cache entry that needs be updated
     */
    public void updateCacheEntry(UploadCacheEntry cacheEntry) throws OfflineObjectsException {
        final String query = UploadCacheStatements.buildIncrementReattemptsQuery(cacheEntry.getRequestId());
        KSSyncDatabaseHelper.executeQuery2(query);
        // This log message says "cleared", but the method only increments the reattempt count.
        SyncLogger.getInstance().logInfo(logTag, "Successfully cleared upload cache");
    }

    private static class SingletonHolder {
        private static final UploadCacheManager instance = new UploadCacheManager();
    }
}
