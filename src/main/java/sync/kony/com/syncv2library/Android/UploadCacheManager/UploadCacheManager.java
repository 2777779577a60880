/*
 * Keeps at most one cached upload request per sync object in the konysyncUPLOADCACHE table and
 * replays it against the object's endpoint. persist writes the row through
 * UploadCacheSqlQueryGenerator. retryCachedRequests reads the object's row, bumps its attempt
 * count and timestamp, re-posts the stored body, and hands the parsed response to the object. It
 * then decides whether the row is deleted. All outcomes, including database errors, reach the
 * caller through the completion handler rather than being thrown, and one shared instance is
 * reached through getSharedInstance.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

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

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

public class UploadCacheManager {

    /**
     * Log tag for every message from this class; it is the runtime class name.
     */
    private String TAG = getClass().getName();

    /**
     * Holder-class idiom: INSTANCE is built when LazyLoader is first initialized, which the JVM
     * does once, so every caller receives the same object.
     */
    public static UploadCacheManager getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    private static class LazyLoader {
        private static final UploadCacheManager INSTANCE = new UploadCacheManager();
    }

    /**
     * The single insert-or-replace statement is wrapped in a list only because the helper runs a
     * list as one transaction.
     */
    public void persist(UploadCacheObject uploadCacheObject) throws OfflineObjectsException {

        ArrayList<KNYPreparedStatement> preparedStatementsToPersistUploadCache = new ArrayList<KNYPreparedStatement>();
        preparedStatementsToPersistUploadCache.add(UploadCacheSqlQueryGenerator.getPreparedStatementForCreate(uploadCacheObject.getUploadCacheObjectAsKeyValuePairs()));

        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatementsToPersistUploadCache);
    }

    /**
     * Handler contract: (null, error) when the cache row cannot be read or updated, (empty map,
     * null) when nothing is cached, otherwise whatever the retry callback reports.
     */
    public void retryCachedRequests(final ISyncableObject syncableObject, final ICompletionHandler completionHandler) {

        final UploadCacheObject cachedRequest;
        try {
            cachedRequest = get(syncableObject.getFullyQualifiedName());
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while getting cache entry for: " + syncableObject.getFullyQualifiedName() + " with error : " + e.getMessage());
            completionHandler.completion(null, e);
            return;
        }

        // An absent entry counts as success, so callers can move on without treating it as a
        // failure.
        if (cachedRequest == null) {
            SyncLogger.getSharedInstance().logInfo(TAG, "No cached requests found for object: " + syncableObject.getFullyQualifiedName());
            completionHandler.completion(new HashMap<String, Object>(), null);
        } else {

            try {
                // The attempt is recorded before the network call, so a request that later fails
                // or never answers still raises no_of_reattempts; the row is matched by request
                // id, not object name.
                updateDateAndReAttemptCountForCacheObject(cachedRequest);
            } catch (OfflineObjectsException e) {
                SyncLogger.getSharedInstance().logError(TAG, "Error while updating cache entry for: " + syncableObject.getFullyQualifiedName() + " with error : " + e.getMessage());
                completionHandler.completion(null, e);
                return;
            }

            retryUploadWithUploadCacheObject(syncableObject, cachedRequest, new ICacheProcessingCompletionHandler() {
                @Override
                public void completion(Object response, OfflineObjectsException error) {

                    // On success the row is deleted; if that delete throws, its exception replaces
                    // the null error, so the caller gets both the response and the failure.
                    if (error == null) {
                        SyncLogger.getSharedInstance().logError(TAG, "Cache processing successful for object: " + syncableObject.getFullyQualifiedName());
                        try {
                            remove(syncableObject.getFullyQualifiedName());
                        } catch (OfflineObjectsException e) {
                            SyncLogger.getSharedInstance().logError(TAG, "Cache processing failed as unable to clear cache for object: " + syncableObject.getFullyQualifiedName() + " with error : " + e.getMessage());
                            error = e;
                        }

                        completionHandler.completion(response, error);
                    } else {

                        // -1 means the status is unknown and so never matches 429 below.
                        int httpStatus = -1;
                        // userInfo comes from the NetworkException copied in
                        // retryUploadWithUploadCacheObject; only when it is empty is the response
                        // body searched instead.
                        Map<String, Object> userInfo = (Map<String, Object>) error.getUserInfo();
                        if (userInfo != null && userInfo.size() != 0) {
                            httpStatus = (Integer) userInfo.get("httpStatus");
                        } else if (response != null) {
                            Gson gson = new Gson();
                            Map<String, Object> responseObject = null;
                            try {
                                // Parsing into a raw HashMap makes Gson read numbers as Double, so
                                // a body like {"httpStatusCode":429} gives 429.0, which is why the
                                // value goes through convertObjectToPositiveInteger.
                                responseObject = gson.fromJson(response.toString(), HashMap.class);
                            } catch (JsonParseException jpe) {
                                SyncLogger.getSharedInstance().logError(TAG, jpe.getMessage());
                            }
                            if (responseObject != null && responseObject.size() != 0 && responseObject.containsKey("httpStatusCode")) {
                                try {
                                    httpStatus = CommonUtils.convertObjectToPositiveInteger(responseObject.get("httpStatusCode"));
                                } catch (NumberFormatException nfe) {
                                    SyncLogger.getSharedInstance().logError(TAG, nfe.getMessage());
                                }
                            }
                        }
                        // Permission errors and throttled requests keep the cache entry for a later retry
                        if (error.getErrorCode() != 2031 &&
                                error.getErrorCode() != 2032 &&
                                error.getErrorCode() != 2044 &&
                                httpStatus != 429) {
                            // Any other failure drops the row so it is not replayed; for example
                            // error 2476 with status 500 deletes it, while status 429 leaves it
                            // for the next retry.
                            try {
                                UploadCacheManager.getSharedInstance().remove(syncableObject.getFullyQualifiedName());
                            } catch (OfflineObjectsException e) {
                                // If the delete itself fails, the delete exception is reported in
                                // place of the upload error.
                                SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]", "Upload failed as there was an error while clearing upload cache: " + error.toString());
                                completionHandler.completion(response, e);
                                return;
                            }
                            completionHandler.completion(response, error);
                        } else {
                            completionHandler.completion(response, error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null for no rows and fails with 2913 for more than one. String.valueOf turns a null
     * column into the text "null" rather than a null field.
     */
    private UploadCacheObject get(String objectName) throws OfflineObjectsException {

        List<HashMap<String, Object>> result = KSSyncDatabaseHelper.executeSelectPreparedStatement(UploadCacheSqlQueryGenerator.getPreparedStatementForSelect(objectName));
        if (result.size() == 0) {
            SyncLogger.getSharedInstance().logDebug(TAG, "No cache entry for given object");
            return null;
        } else if (result.size() > 1) {
            SyncLogger.getSharedInstance().logError(TAG, "Duplicate entry for objectName: " + objectName + " in upload cache");
            throw new OfflineObjectsException(2913, "OfflineObjectsError", "Upload cache has duplicate cache entry for same sync object");
        }

        UploadCacheObject uploadCacheObject = new UploadCacheObject(
                String.valueOf(result.get(0).get("object_name")),
                String.valueOf(result.get(0).get("object_type")),
                String.valueOf(result.get(0).get("request_body")),
                String.valueOf(result.get(0).get("request_id")),
                String.valueOf(result.get(0).get("request_context"))
        );
        return uploadCacheObject;
    }

    /**
     * Deletes by object_name, so it removes the object's entry whatever its request id.
     */
    public void remove(String objectName) throws OfflineObjectsException {
        KNYPreparedStatement preparedStatementsToPersistUploadCache = UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(objectName);
        KSSyncDatabaseHelper.executePreparedStatement(preparedStatementsToPersistUploadCache);
        SyncLogger.getSharedInstance().logInfo(TAG, "Successfully cleared upload cache entry for the sync object: " + objectName);
    }

    /**
     * A null object name makes the generator skip the WHERE clause, so every cached request is
     * deleted.
     */
    public void clearAll() throws OfflineObjectsException {
        KNYPreparedStatement preparedStatementsToPersistUploadCache = UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(null);
        KSSyncDatabaseHelper.executePreparedStatement(preparedStatementsToPersistUploadCache);
    }

    /**
     * Runs a raw UPDATE string rather than a prepared statement; the generator doubles single
     * quotes in the id before embedding it.
     */
    public void updateDateAndReAttemptCountForCacheObject(UploadCacheObject uploadCacheObject) throws OfflineObjectsException {
        String sqlQueryForUpdatingLastAttemptDetails = UploadCacheSqlQueryGenerator.getQueryForUpdatingLastAttemptDetails(uploadCacheObject.getRequestCacheId());
        KSSyncDatabaseHelper.executeQuery(sqlQueryForUpdatingLastAttemptDetails);
        SyncLogger.getSharedInstance().logInfo(TAG, "Successfully cleared upload cache");
    }

    /**
     * Builds a POST from the cached row. The stored request id travels in X-Kony-RequestCacheId,
     * and X-Http-Method-Override marks the call as an upload.
     */
    private void retryUploadWithUploadCacheObject(final ISyncableObject syncableObject, UploadCacheObject uploadCacheObject, final ICacheProcessingCompletionHandler completionHandler) {

        String completeURL;
        HashMap<String, String> requestHeaders;

        try {

            completeURL = syncableObject.getEndPointURLString();
            requestHeaders = new HashMap(4);
            requestHeaders.put("X-Http-Method-Override", "UPLOAD");
            requestHeaders.put("X-Kony-RequestCacheId", uploadCacheObject.getRequestCacheId());
            String version = syncableObject.version();
            // The API version header is sent only when the object reports one.
            if (version != null) {
                requestHeaders.put("X-Kony-API-Version", version);
            }

            String requestPayloadString = uploadCacheObject.getRequestBody();
            String requestContext = uploadCacheObject.getRequestContext();
            // The application context reaches the network layer through this params map, not
            // through headers.
            Map<String, Object> params = new HashMap<>(2);
            params.put("context", KSApplicationObject.getInstance().getApplicationContext());

            final Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            final Gson gson = new Gson();
            // request_context was stored as JSON text; only its queryParams entry is used, cast to
            // a string map for the query string.
            HashMap<String, Object> contextHashMap = gson.fromJson(requestContext, type);
            Map<String, String> queryParams = (Map<String, String>) contextHashMap.get("queryParams");
            SyncNetworkUtils.POST(completeURL, requestHeaders, queryParams, requestPayloadString, new INetworkSyncCallback() {

                @Override
                public void onNetworkResponseReceived(String response, NetworkException error) {

                    try {
                        if (error == null) {
                            // A null or empty body is not accepted as success and becomes error
                            // 2476 with that response.
                            if (!CommonUtils.isNullOrEmptyString(response)) {
                                Map<String, Object> parsedResponse = RequestResponseUtils.getResponseDictionaryFormResponse(syncableObject, response);
                                // The response is applied to the object before completion is
                                // called, so local data is updated before the cache row is
                                // deleted.
                                processParsedUploadResponse(syncableObject, parsedResponse);

                                // uploadBatchErrors lists failures for individual records; it is
                                // passed through as cacheUploadErrors and may be null.
                                final List<HashMap<String, Object>> uploadResponseErrorList = (List<HashMap<String, Object>>) parsedResponse.get("uploadBatchErrors");

                                completionHandler.completion(new HashMap<String, Object>() {
                                    {
                                        put("cacheUploadErrors", uploadResponseErrorList);
                                    }
                                }, null);

                            } else {
                                SyncLogger.getSharedInstance().logError(TAG, "Upload cache response validation failed ");
                                OfflineObjectsException offlineObjectsError = new OfflineObjectsException(2476, "OfflineObjectsError", "Pending sync requests failed with an error");
                                completionHandler.completion(response, offlineObjectsError);
                            }

                        } else {
                            // The network error keeps its code, domain and message, and userInfo
                            // is copied so the caller can read httpStatus from it.
                            OfflineObjectsException offlineObjectsError = new OfflineObjectsException(error.getErrorCode(), error.getDomain(), error.getMessage(), error);
                            offlineObjectsError.setUserInfo(error.getUserInfo());
                            completionHandler.completion(response, offlineObjectsError);
                        }
                    } catch (OfflineObjectsException e) {
                        completionHandler.completion(response, e);
                    }
                }
            }, params);

        } catch (OfflineObjectsException e) {
            // Failures raised before the request is sent, such as reading the endpoint or version,
            // reach the handler with a null response.
            completionHandler.completion(null, e);
        }
    }

    /**
     * Casts the parsed entries, turning a wrong type into error 2473. It then checks the metadata
     * for errors before onObjectsUpload and persistUpdatesFromUploadResponse run, so an error
     * response never touches the object.
     */
    private void processParsedUploadResponse(ISyncableObject syncableObject, Map<String, Object> parsedResponse) throws OfflineObjectsException {

        List<SDKObject> dataObjects = null;

        UploadResponseMetadata metadataObject = null;
        try {
            dataObjects = (List<SDKObject>) parsedResponse.get("dataObjects");
            metadataObject = (UploadResponseMetadata) parsedResponse.get("metadataObject");
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG, e.toString());
            throw new OfflineObjectsException(
                    2473,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "Sync upload failed with an error",
                            "Error while retrieving objects from parsed upload response " + e.getMessage()
                    ),
                    e
            );

        }

        MetadataUtils.checkForErrorsInMetadata(metadataObject);

        syncableObject.onObjectsUpload(dataObjects, metadataObject);
        syncableObject.persistUpdatesFromUploadResponse();
    }

    /**
     * Internal callback that narrows the error type to OfflineObjectsException for the retry path.
     */
    private interface ICacheProcessingCompletionHandler {
        void completion(Object response, OfflineObjectsException error);
    }

}
