/*
 * Builds one upload batch of a syncable object's local changes, sends it by POST and puts the
 * parsed reply into the task's output context for the tasks that follow. execute reads the object,
 * batch params and sync options from the input context and asks the object to build a request. It
 * then trims or checks the record list to set hasMoreRecords and records timing stats. Finally it
 * either posts the request or fills the output with empty results. The network reply arrives in a
 * callback that ends the task or raises an error; when the upload cache is enabled, the request is
 * persisted before sending and removed on most failures. The uploadStats, syncObject and
 * uploadBatchParams fields are set in execute and read later by the callback and helpers, so
 * execute must run before them.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.DelegateTaskCommand;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheObject;
import sync.kony.com.syncv2library.Android.Utils.BatchingUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Responsible for creating and issuing an upload request.
 *
 */
public class ClientChangeUploaderTask extends Task {

    /**
     * Timing and record-count stats for this batch; created anew on each execute and shared with
     * the network callback and the output context.
     */
    private SyncBatch uploadStats;
    private ISyncableObject syncObject;
    /**
     * Batch state carried between batches (size, batch number, last RSN values, hierarchy
     * context); it is handed back through the output context for the next batch.
     */
    private UploadBatchParams uploadBatchParams;

    public ClientChangeUploaderTask() {
        super("ClientChangeUploaderTask");
    }

    /**
     * Checks only that SyncObject is present; a missing object fails with error code 2906 before
     * execute runs, while uploadBatchParams and syncOptions are not checked here.
     */
    @Override
    public void validateInput() throws InvalidTaskInputException {
        ISyncableObject syncObject = (ISyncableObject) inputContext.get("SyncObject");
        if (syncObject == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(),
                    2906, "OfflineObjectsError"));
        }
    }

    @Override
    public void execute() {
        try {
            long uploadRequestCreationStartTime = System.currentTimeMillis();
            SyncLogger.getSharedInstance().logPerformance("CreateUploadRequest", "Started");
            uploadStats = new SyncBatch();
            syncObject = (ISyncableObject) inputContext.get("SyncObject");
            uploadBatchParams = (UploadBatchParams) inputContext.get("uploadBatchParams");
            Map<String, Object> syncOptions = (Map<String, Object>) inputContext.get("syncOptions");
            // The cast assumes syncOptions holds an Integer under uploadBatchSize; a missing key
            // or other type throws a RuntimeException that the handler below reports as error
            // 2473.
            uploadBatchParams.setUploadBatchSize((int) syncOptions.get("uploadBatchSize"));
            boolean doesHierarchyExistInSyncableObject = MetadataUtils.doesHierarchyExistInSyncableObject(syncObject);
            // Hierarchical objects also reset the free-slot count to the full batch size before
            // the request is built.
            if (doesHierarchyExistInSyncableObject)
                uploadBatchParams.setNumberOfFreeSlotsInCurrentBatch((int) syncOptions.get("uploadBatchSize"));
            // The returned map is read below under the keys areThereChangesToUpload, requestBody
            // (a JSONObject holding a records array), requestHeader, queryParams and url.
            HashMap<String, Object> requestParams = syncObject.createUploadRequest(uploadStats, uploadBatchParams, inputContext);
            // Only a first batch with nothing to upload skips body handling; a later batch still
            // goes through the record checks. A missing areThereChangesToUpload key makes equals
            // throw, which ends as error 2473.
            if ((uploadBatchParams.getUploadBatchNumber() == Constants.DEFAULT_BATCH_NUMBER.intValue()) && requestParams.get("areThereChangesToUpload").equals(false)) {
                outputContext.put("hasMoreRecords", false);
            } else {
                JSONObject uploadParams = (JSONObject) requestParams.get("requestBody");
                JSONArray listOfRecords = (JSONArray) uploadParams.get("records");
                if (doesHierarchyExistInSyncableObject) {
                    // A hierarchy batch stops only when the hierarchy context shows zero passes
                    // and the list is empty or shorter than the batch size. Example: batch size
                    // 50, 20 records, pass count 0 gives false; the same with pass count 1 gives
                    // true.
                    if ((listOfRecords.length() == 0) && (uploadBatchParams.getHierarchyContext().getPassCount() == 0)) {
                        outputContext.put("hasMoreRecords", false);
                        // An empty list with no passes also marks nothing to upload, so the
                        // empty-result path below is taken instead of a network call.
                        requestParams.put("areThereChangesToUpload", false);
                    } else if ((listOfRecords.length() < uploadBatchParams.getUploadBatchSize()) && (uploadBatchParams.getHierarchyContext().getPassCount() == 0)) {
                        outputContext.put("hasMoreRecords", false);
                    } else
                        outputContext.put("hasMoreRecords", true);
                } else {
                    // Flat objects cut the record list to at most the batch size, and the chunk
                    // replaces records in the body that is sent.
                    JSONArray chunkedListOfRecords = BatchingUtils.chunkUploadPayloadToBatchSize(listOfRecords, (int) syncOptions.get("uploadBatchSize"));
                    uploadParams.put("records", chunkedListOfRecords);
                    // The last record's _metadata rowId becomes the last RSN of this batch; an
                    // empty chunk gives index -1 and throws, which is caught below as error 2473.
                    JSONObject lastRecordInChunkedPayload = (JSONObject) chunkedListOfRecords.get(chunkedListOfRecords.length() - 1);
                    JSONObject metadataForLastRecordInChunkedPayload = (JSONObject) lastRecordInChunkedPayload.get("_metadata");
                    uploadBatchParams.setLastRSNOfPreviousBatch((int) metadataForLastRecordInChunkedPayload.get("rowId"));
                    // More records remain only when the chunk is full and its last rowId differs
                    // from the payload's last RSN. Example: batch size 50 with 120 records ending
                    // at rowId 120 and a chunk ending at 50 gives true; exactly 50 records ending
                    // at rowId 50 gives false.
                    if ((chunkedListOfRecords.length() == (int) syncOptions.get("uploadBatchSize")) && (uploadBatchParams.getLastRSNOfPreviousBatch() != uploadBatchParams.getLastRSNOfUploadPayload()))
                        outputContext.put("hasMoreRecords", true);
                    else
                        outputContext.put("hasMoreRecords", false);
                }
                outputContext.put("uploadBatchParams", uploadBatchParams);
                // The count is read from the body after chunking, so the stats match what is
                // actually sent.
                StatsUtils.setNumberOfRecordsForGivenStats(uploadStats, ((JSONArray) uploadParams.get("records")).length());
                // The body is stored back as a string because the POST call below takes it as a
                // String.
                requestParams.put("requestBody", String.valueOf(uploadParams));
            }
            long uploadRequestCreationElapsedTime = KNYPerformanceUtils.getElapsedTime(uploadRequestCreationStartTime);
            SyncLogger.getSharedInstance().logPerformance("CreateUploadRequest", uploadRequestCreationElapsedTime + " ms");
            StatsUtils.setRequestCreationTime(uploadStats, uploadRequestCreationElapsedTime);
            StatsUtils.setBatchNumberForGivenBatch(uploadStats, uploadBatchParams.getUploadBatchNumber());
            // The start event is posted on both paths, after the timing and batch number are set
            // in the stats.
            SyncUtils.postUploadStartEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.Started, uploadStats);
            if ((Boolean) requestParams.get("areThereChangesToUpload")) {
                uploadDataForObject(syncObject, (HashMap<String, String>) requestParams.get("requestHeader"), (String) requestParams.get("requestBody"), (HashMap<String, String>) requestParams.get("queryParams"), (String) requestParams.get("url"));
            } else {
                // With nothing to upload, the output holds empty lists and a fresh metadata
                // object, so downstream tasks find the same keys as after a real upload.
                outputContext.put("DelegateTaskCommand", DelegateTaskCommand.DataUpload);
                outputContext.put("dataObjects", new ArrayList<SDKObject>(0));
                outputContext.put("uploadBatchErrors", new ArrayList<HashMap<String, Object>>(0));
                outputContext.put("uploadResponseMetadata", new UploadResponseMetadata());
                outputContext.put("uploadFailedObjects", new ArrayList<SDKObject>(0));
                outputContext.put("uploadStats", uploadStats);
                // Batch 1 with no changes ends normally; any later batch that reaches this path
                // adds its stats to the session stats and puts the task in the Errored state.
                if (uploadStats.getBatchNumber() == 1){
                    this.setState(TaskState.Ended);
                }
                else {
                    populateOutputContextWithStatsForFailedBatch();
                    this.setState(TaskState.Errored);
                }
            }
            SyncUtils.postUploadProgressEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.InProgress, uploadStats);
        } catch (OfflineObjectsException exp) {
            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:execute]", "Error while uploading object: " + syncObject.getFullyQualifiedName());
            raiseError(exp);
        } catch (JSONException | RuntimeException exp) {
            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:execute]", "Error while modifying requestParams: " + exp.getMessage());
            raiseError(new OfflineObjectsException(2473,
                    "OfflineObjectsError", String.format("%s: %s", "Sync upload failed with an error", exp.getMessage()), exp));
        }
    }

    /**
     * Sends the built request by POST and handles the reply in a callback; the options passed on
     * carry only the input context's context value.
     */
    private void uploadDataForObject(final ISyncableObject syncObject, HashMap<String, String> headers,
                                     String url_body, HashMap<String, String> queryParameters, String url) throws OfflineObjectsException {

        final long uploadNetworkDurationStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("UploadNetworkTime", "Started");
        Map<String, Object> options = new HashMap<String, Object>(2);
        options.put("context", this.inputContext.get("context"));

        // When the cache is enabled, a fresh UUID goes into the X-Kony-RequestCacheId header, and
        // the body, that id and a JSON copy of the headers and query params are persisted before
        // sending.
        final boolean isUploadCacheEnabled = SetupManager.getSharedInstance().isUploadCacheEnabledForSyncObject(syncObject);
        if (isUploadCacheEnabled) {
            String requestId = CommonUtils.generateUniqueUUIDString();
            headers.put("X-Kony-RequestCacheId", requestId);
            HashMap<String, Object> requestContextJson = new HashMap<String, Object>();
            requestContextJson.put("queryParams", queryParameters);
            requestContextJson.put("requestHeader", headers);
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new Gson();
            GsonBuilder builder = new GsonBuilder();
            // Nulls are serialized so that null header or query values stay present as JSON nulls
            // in the stored request context.
            gson = builder.serializeNulls().create();
            // A persist failure throws OfflineObjectsException up to execute's handler, so no
            // request is sent.
            UploadCacheManager.getSharedInstance().persist(new UploadCacheObject(syncObject, url_body, requestId, gson.toJson(requestContextJson, type)));
        }

        SyncNetworkUtils.POST(url, headers, queryParameters, url_body, new INetworkSyncCallback() {
            @Override
            public void onNetworkResponseReceived(String response, NetworkException networkException) {
                OfflineObjectsException offlineObjectsException = null;
                Map<String, Object> responseDictionary = null;
                try {
                    long uploadNetworkDurationElapsedTime = KNYPerformanceUtils.getElapsedTime(uploadNetworkDurationStartTime);
                    SyncLogger.getSharedInstance().logPerformance("UploadNetworkTime", uploadNetworkDurationElapsedTime + " ms");
                    StatsUtils.setNetworkDurationTime(uploadStats, uploadNetworkDurationElapsedTime);
                    // Error 2043 is raised at once, skipping the state and cache handling below,
                    // so any cached request stays stored.
                    if (networkException != null && networkException.getErrorCode() == 2043) {
                        raiseUploadError(networkException);
                        return;
                    }
                    long uploadRequestParsingStartTime = System.currentTimeMillis();
                    // Only a valid, non-empty response is parsed; otherwise responseDictionary
                    // stays null.
                    if (CommonUtils.isValidResponseReceived(networkException) &&
                            !CommonUtils.isNullOrEmptyString(response)) {

                        responseDictionary = RequestResponseUtils.getResponseDictionaryFormResponse(syncObject, response);
                        setOutputContextFromDictionary(responseDictionary, uploadRequestParsingStartTime);
                    }
                } catch (OfflineObjectsException exp) {
                    offlineObjectsException = exp;
                }
                // The task ends only when there is neither a network error nor a parse error.
                if (networkException == null && offlineObjectsException == null) {
                    setState(TaskState.Ended);
                } else {
                    // On failure, the stats go into the output and the session stats before the
                    // error is raised.
                    setOutputContextForUploadStats();
                    populateOutputContextWithStatsForFailedBatch();
                    // This branch takes every case without a network exception, plus parse errors
                    // that come with reported batch errors; the cache entry is removed before the
                    // stored exception is raised.
                    if (((responseDictionary != null) && (responseDictionary.get("uploadBatchErrors") != null) && (offlineObjectsException != null)) || (networkException == null)) {
                        try {
                            if (isUploadCacheEnabled) {
                                UploadCacheManager.getSharedInstance().remove(syncObject.getFullyQualifiedName());
                            }
                        } catch (OfflineObjectsException ex) {
                            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]", "Upload failed as there was an error while clearing upload cache: " + ex.toString());
                            // A failed cache removal raises that error in place of the upload
                            // error.
                            raiseUploadError(ex);
                            return;
                        }
                        raiseUploadError(offlineObjectsException);
                    } else {
                        // The cached request is kept for network errors 2031 and 2032
                        if (isUploadCacheEnabled && (networkException.getErrorCode() != 2031) && (networkException.getErrorCode() != 2032))
                            try {
                                UploadCacheManager.getSharedInstance().remove(syncObject.getFullyQualifiedName());
                            } catch (OfflineObjectsException e) {
                                SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]", "Upload failed as there was an error while clearing upload cache: " + e.toString());
                                raiseUploadError(e);
                                return;
                            }
                        // Other network errors are raised after any cache removal that the code
                        // above requires.
                        raiseUploadError(networkException);
                    }
                }
            }
        }, options);
    }

    /**
     * Stamps the batch number on the stats and adds them to the session stats; when syncStats is
     * absent, nothing is added.
     */
    private void populateOutputContextWithStatsForFailedBatch() {
        StatsUtils.setBatchNumberForGivenBatch(uploadStats, uploadBatchParams.getUploadBatchNumber());
        Stats stats = (Stats) this.inputContext.get("syncStats");
        if (stats != null) {
            stats.getSyncStats().addUploadBatchStats(uploadStats);
        }
    }

    /**
     * Copies the parsed data objects, batch errors and metadata into the output, and sets
     * areThereChangesToUpload to true for the next task; failed casts are rethrown as error 2473.
     */
    private void setOutputContextFromDictionary(Map<String, Object> responseDictionary, long uploadRequestParsingStartTime) throws OfflineObjectsException {
        List<SDKObject> uploadResponseObjects;
        List<HashMap<String, Object>> uploadResponseErrorList;
        UploadResponseMetadata responseMetadata;
        try {
            uploadResponseObjects = (List<SDKObject>) responseDictionary.get("dataObjects");
            uploadResponseErrorList = (List<HashMap<String, Object>>) responseDictionary.get("uploadBatchErrors");
            responseMetadata = (UploadResponseMetadata) responseDictionary.get("metadataObject");
        } catch (RuntimeException exp) {
            SyncLogger.getSharedInstance().logError(this.getName(), exp.toString());
            throw new OfflineObjectsException(2473,
                    "OfflineObjectsError", String.format("%s: %s", "Sync upload failed with an error",
                    "Error while retreiving objects from parsed upload response " + exp.getMessage()), exp);
        } finally {
            // Parsing time is recorded in finally, so it is set whether or not the casts succeed.
            long uploadRequestParsingElapsedTime = KNYPerformanceUtils.getElapsedTime(uploadRequestParsingStartTime);
            SyncLogger.getSharedInstance().logPerformance("ParsingUploadResponse", uploadRequestParsingElapsedTime + " ms");
            StatsUtils.setResponseParsingTimeForGivenBatch(uploadStats, uploadRequestParsingElapsedTime);
        }
        outputContext.put("uploadResponseMetadata", responseMetadata);
        outputContext.put("dataObjects", uploadResponseObjects);
        outputContext.put("uploadBatchErrors", uploadResponseErrorList);
        outputContext.put("DelegateTaskCommand", DelegateTaskCommand.DataUpload);
        outputContext.put("areThereChangesToUpload", true);
        outputContext.put("uploadStats", uploadStats);
    }

    private void raiseUploadError(Throwable exp) {
        this.raiseError(exp);
    }

    private void setOutputContextForUploadStats() {
        outputContext.put("uploadStats", uploadStats);
    }
}
