/*
 * Builds one batch of pending client changes for a sync object, posts it, and passes the parsed
 * server reply to later tasks through outputContext. execute reads SyncObject, uploadBatchParams
 * and syncOptions from inputContext and asks the object to build the request. It then trims or
 * checks the record list to set hasMoreRecords, and either calls sendUploadRequest or writes empty
 * results. The network callback times the call, parses the reply through parseUploadResponse,
 * clears or keeps the upload cache entry depending on how it failed, and then ends the task or
 * raises an error. A fresh uploadStats is created on each execute and is filled by every step.
 */
package sync.kony.com.syncv2library.upload.task;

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

import sync.kony.com.syncv2library.Android.Constants.DelegateCommand;
import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.session.UploadCacheEntry;
import sync.kony.com.syncv2library.session.UploadCacheManager;
import sync.kony.com.syncv2library.model.MetadataParser;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.core.contract.callback.NetworkCallback;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.config.ObjectServiceManager;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.stats.SyncStatsHolder;
import sync.kony.com.syncv2library.network.JsonArrayUtils;
import sync.kony.com.syncv2library.network.ProgressReporter;
import sync.kony.com.syncv2library.network.SyncNetworkUtils;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;
import sync.kony.com.syncv2library.network.SyncResponseUtils;
import sync.kony.com.syncv2library.network.SyncUtils;

public class ClientChangeUploaderTask extends Task {

    /**
     * Set in execute from inputContext and also used inside the network callback.
     */
    private SyncObject syncObject;
    /**
     * Per-batch counters, recreated at the start of each execute and handed out as the
     * "uploadStats" output.
     */
    private BatchStats uploadStats;
    /**
     * Batch paging state from inputContext; execute resets its totals and sets the previous-batch
     * row id, and it is written back as the "uploadBatchParams" output.
     */
    private SyncBatchContext uploadBatchParams;

    public ClientChangeUploaderTask() {
        super(ClientChangeUploaderTask.class.getSimpleName());
    }

    /**
     * Called only on the failure paths (callback errors and a later empty batch): it reports the
     * batch number and merges this batch's counters into the shared syncStats, if one is present
     * in inputContext.
     */
    private void allSubTasksCompleted() {

        ProgressReporter.reportTotalObjects(uploadStats, uploadBatchParams.getBatchNumber());

        SyncStatsHolder syncStats = (SyncStatsHolder) inputContext.get("syncStats");
        if (syncStats != null) {
            syncStats.getStats().addUploadStats(uploadStats);
        }
    }

    /**
     * Every error from the network callback goes through here to raiseError.
     */
    private void handleError(Throwable error) {
        raiseError(error);
    }

    /**
     * Moves the three parsed parts into outputContext and flags that changes were uploaded; a
     * ClassCastException from a wrong value type is turned into an OfflineObjectsException with
     * code 2473.
     */
    private void parseUploadResponse(Map<String, Object> parsedResponse, long startTime) throws OfflineObjectsException {
        List<?> dataObjects;
        List<?> uploadBatchErrors;
        MetadataParser uploadResponseMetadata;
        try {
            dataObjects = (List<?>) parsedResponse.get("dataObjects");
            uploadBatchErrors = (List<?>) parsedResponse.get("uploadBatchErrors");
            uploadResponseMetadata = (MetadataParser) parsedResponse.get("metadataObject");
        } catch (RuntimeException e) {
            SyncLogger.getInstance().logError(getName(), e.toString());
            String message = "Error while retreiving objects from parsed upload response " + e.getMessage();
            throw new OfflineObjectsException(
                    2473,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "Sync upload failed with an error",
                            message
                    ),
                    e
            );
        } finally {
            // Runs even when the casts fail, so parsing time is always logged and reported.
            long totalParsingTime = KNYPerformanceUtils.getElapsedTime(startTime);
            SyncLogger.getInstance().logInfo("ParsingUploadResponse", totalParsingTime + " ms");
            ProgressReporter.reportEnd(uploadStats, totalParsingTime);
        }

        // Reached only after all three casts succeed, so the outputs are never partly written.
        outputContext.put("uploadResponseMetadata", uploadResponseMetadata);
        outputContext.put("dataObjects", dataObjects);
        outputContext.put("uploadBatchErrors", uploadBatchErrors);
        outputContext.put("DelegateTaskCommand", DelegateCommand.DataUpload);
        // The same key is read by UploadChangesCommitterTask, which persists the reply only when
        // it is true.
        outputContext.put("areThereChangesToUpload", true);
        outputContext.put("uploadStats", uploadStats);
    }

    /**
     * Posts the built request; when object service is on for this object, it first saves a cache
     * entry so the request can be found by its cache id. The result arrives asynchronously in the
     * callback, which alone sets the final task state.
     */
    private void sendUploadRequest(final SyncObject syncObject, HashMap<String, String> requestHeader, String requestBody, HashMap<String, String> tempQueryParams, String effectiveURL) throws OfflineObjectsException {
        final long startTime = System.currentTimeMillis();
        SyncLogger.getInstance().logInfo("UploadNetworkTime", "Started");

        HashMap<String, Object> networkContext = new HashMap<String, Object>(2);
        // Only the platform context is passed to the network layer.
        networkContext.put("context", inputContext.get("context"));

        boolean isObjectServiceEnabled = ObjectServiceManager.getInstance().isObjectServiceEnabled(syncObject);
        if (isObjectServiceEnabled) {
            String objectServiceId = SyncUtils.generateUuid();
            // The same generated id goes into the request header and into the cache entry, which
            // ties the stored request to the one sent.
            requestHeader.put("X-Kony-RequestCacheId", objectServiceId);
            HashMap requestDetailObject = new HashMap();
            requestDetailObject.put("queryParams", tempQueryParams);
            requestDetailObject.put("requestHeader", requestHeader);

            Type mapStringType = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new Gson();
            // serializeNulls keeps null header or query values as explicit JSON nulls in the
            // stored details.
            gson = new GsonBuilder()
                    .serializeNulls()
                    .create();

            // Saved before the post, so the entry already exists while the request is in flight.
            UploadCacheManager.getInstance().saveEntry(
                    new UploadCacheEntry(syncObject, requestBody, objectServiceId, gson.toJson(requestDetailObject, mapStringType))
            );

        }

        SyncNetworkUtils.post(effectiveURL,
                requestHeader,
                tempQueryParams,
                requestBody,
                new NetworkCallback() {
                    @Override
                    public void onResponse(String response, NetworkException error) {

                        Map<String, Object> parsedResponse = null;
                        OfflineObjectsException parsingError = null;
                        try {
                            // Network time is measured from before the cache step, so it includes
                            // it.
                            long totalNetworkTime = KNYPerformanceUtils.getElapsedTime(startTime);
                            SyncLogger.getInstance().logInfo("UploadNetworkTime", totalNetworkTime + " ms");
                            ProgressReporter.reportBytes(uploadStats, totalNetworkTime);

                            // Error code 2043 is raised at once: no parsing, no stats merge and no
                            // cache change.
                            if (error != null && error.getErrorCode() == 2043) {
                                handleError(error);
                                return;
                            }

                            long responseReceivedTime = System.currentTimeMillis();
                            // The reply is parsed only when SyncUtils.isRetryableError accepts the
                            // error value and the body is not blank; otherwise parsedResponse
                            // stays null.
                            if (SyncUtils.isRetryableError(error) && !SyncUtils.isBlank(response)) {
                                parsedResponse = SyncResponseUtils.parseUploadResponseLogged(syncObject, response);
                                parseUploadResponse(parsedResponse, responseReceivedTime);
                            }
                        } catch (OfflineObjectsException e) {
                            parsingError = e;
                        }
                        // With no error and a clean parse, control falls through to
                        // setState(Ended).
                        if ((error != null || parsingError != null)) {
                            isIdle();
                            allSubTasksCompleted();
                            // The first branch runs when there is no network error (so
                            // parsingError caused the failure) or when a parse error came with a
                            // reply that holds uploadBatchErrors; the cache entry is cleared and
                            // parsingError is raised.
                            if ((parsedResponse != null && parsedResponse.get("uploadBatchErrors") != null && parsingError != null) || (error == null)) {
                                try {
                                    if (isObjectServiceEnabled)
                                        UploadCacheManager.getInstance().clearEntry(syncObject.getFullyQualifiedName());
                                } catch (OfflineObjectsException e) {
                                    SyncLogger.getInstance().logError("[" + ClientChangeUploaderTask.class.getSimpleName() +
                                            ":uploadDataForObject]", "Upload failed as there was an error while clearing upload cache: " + e.toString());
                                    handleError(e);
                                    return;
                                }
                                handleError(parsingError);
                                return;
                            } else {
                                // In this branch error is never null, since a null error always
                                // takes the branch above, so getErrorCode is safe; codes 2031 and
                                // 2032 keep the cached request when object service is on.
                                if (isObjectServiceEnabled && (error.getErrorCode() == 2031 || error.getErrorCode() == 2032)) {
                                    // The cached request is kept for these error codes
                                } else {
                                    try {
                                        if (isObjectServiceEnabled)
                                            UploadCacheManager.getInstance().clearEntry(syncObject.getFullyQualifiedName());
                                    } catch (OfflineObjectsException e) {
                                        SyncLogger.getInstance().logError("[" + ClientChangeUploaderTask.class.getSimpleName() +
                                                ":uploadDataForObject]", "Upload failed as there was an error while clearing upload cache: " + e.toString());
                                        handleError(e);
                                        return;
                                    }

                                }
                            }
                            // The network error is raised after any cache clearing has succeeded;
                            // a failed clear raises that failure instead.
                            handleError(error);
                            return;
                        }
                        // Success path only; stats are not merged here, as
                        // UploadChangesCommitterTask reads "uploadStats" and merges them after
                        // persisting.
                        setState(TaskState.Ended);
                    }
                }, networkContext);

    }

    /**
     * Publishes the counters on failure paths so later tasks see them even without a parsed reply.
     */
    private void isIdle() {
        outputContext.put("uploadStats", uploadStats);
    }

    @Override
    public void execute() {

        try {
            long createUploadRequestStartTime = System.currentTimeMillis();
            SyncLogger.getInstance().logInfo("CreateUploadRequest", "Started");

            // A new BatchStats per run keeps counters from leaking between batches.
            uploadStats = new BatchStats();

            syncObject = (SyncObject) inputContext.get("SyncObject");
            uploadBatchParams = (SyncBatchContext) inputContext.get("uploadBatchParams");

            // A missing or non-int uploadBatchSize throws a RuntimeException, which the catch
            // below wraps as error 2473.
            Map<String, Object> syncOptions = (Map<String, Object>) inputContext.get("syncOptions");
            // Each batch starts with the configured batch size as its total and as its room.
            uploadBatchParams.setTotalRecords((int) syncOptions.get("uploadBatchSize"));
            uploadBatchParams.setBatchSize((int) syncOptions.get("uploadBatchSize"));

            boolean hierarchical = ObjectSetupHelper.hasHierarchy(syncObject);
            // The returned map must hold "areThereChangesToUpload"; when it is true it must also
            // hold requestBody (a JSONObject with "records"), requestHeader, queryParams and url.
            HashMap<String, Object> uploadRequest = syncObject.createUploadRequest(uploadStats, uploadBatchParams, inputContext);

            if (uploadRequest.get("areThereChangesToUpload").equals(false)) {
                outputContext.put("hasMoreRecords", false);
            } else {
                JSONObject requestBody = (JSONObject) uploadRequest.get("requestBody");
                JSONArray finalRecords = (JSONArray) requestBody.get("records");
                // Example with a batch size of 50: 50 records give hasMoreRecords true; 30 records
                // with no pending objects give false but are still sent.
                if (hierarchical) {
                    // For a hierarchical payload, an empty record list with nothing
                    // pending ends the paging and turns off the send. Otherwise paging continues
                    // while a full batch was built or records are still pending.
                    if (finalRecords.length() == 0 && uploadBatchParams.getState().getObjects().size() == 0) {
                        outputContext.put("hasMoreRecords", false);
                        uploadRequest.put("areThereChangesToUpload", false);
                    } else
                        outputContext.put("hasMoreRecords", finalRecords.length() >= uploadBatchParams.getTotalRecords() || uploadBatchParams.getState().getObjects().size() != 0);
                } else {
                    // A flat payload is cut to the configured batch size.
                    // For example, 120 records with a size of 50 send only the first 50.
                    JSONArray limitedRecords = JsonArrayUtils.copyFirstElements(finalRecords, (int) syncOptions.get("uploadBatchSize"));
                    requestBody.put("records", limitedRecords);

                    // The last kept record's _metadata rowId marks where this batch stopped; an
                    // empty list makes get(-1) throw JSONException, handled by the catch below.
                    JSONObject metadata = (JSONObject) ((JSONObject) limitedRecords.get(limitedRecords.length() - 1)).get("_metadata");
                    //set the rsn of previous batch
                    uploadBatchParams.setRsnOfPreviousBatch((int) metadata.get("rowId"));
                    // Example with size 50: 50 records whose last rowId differs from
                    // getObjectServiceId give true; 49 records give false.
                    outputContext.put("hasMoreRecords", limitedRecords.length() == (int) syncOptions.get("uploadBatchSize") &&
                            uploadBatchParams.getRsnOfPreviousBatch() != uploadBatchParams.getObjectServiceId());
                }

                outputContext.put("uploadBatchParams", uploadBatchParams);
                ProgressReporter.reportRecordCount(uploadStats, ((JSONArray) requestBody.get("records")).length());
                // The body is turned into its JSON string here because sendUploadRequest reads it
                // as a String.
                uploadRequest.put("requestBody", String.valueOf(requestBody));
            }

            long totalCreateUploadRequestTime = KNYPerformanceUtils.getElapsedTime(createUploadRequestStartTime);
            SyncLogger.getInstance().logInfo("CreateUploadRequest", totalCreateUploadRequestTime + " ms");
            // Timing and the Started notification are sent on both the send path and the
            // no-changes path.
            ProgressReporter.reportStart(uploadStats, totalCreateUploadRequestTime);

            ProgressReporter.reportTotalObjects(uploadStats, uploadBatchParams.getBatchNumber());
            SyncProgressNotifier.notifyBatch(syncObject, SyncAction.Upload, SyncProgressInfo.Started, uploadStats);

            // This may have been set to false above for an empty hierarchical payload.
            if ((boolean) uploadRequest.get("areThereChangesToUpload")) {
                sendUploadRequest(syncObject,
                        (HashMap<String, String>) uploadRequest.get("requestHeader"),
                        (String) uploadRequest.get("requestBody"),
                        (HashMap<String, String>) uploadRequest.get("queryParams"),
                        (String) uploadRequest.get("url"));
            } else {
                // With nothing to send, empty results are written so later tasks get the same keys
                // as after a real upload.
                outputContext.put("DelegateTaskCommand", DelegateCommand.DataUpload);
                outputContext.put("dataObjects", new ArrayList<>(0));
                outputContext.put("uploadBatchErrors", new ArrayList<>(0));
                outputContext.put("uploadResponseMetadata", new MetadataParser());
                outputContext.put("uploadFailedObjects", new ArrayList<>(0));
                outputContext.put("uploadStats", uploadStats);
                // An empty first batch ends the task; an empty later batch merges stats and sets
                // the state to Errored.
                if (uploadStats.getBatchNumber() == 1) {
                    setState(TaskState.Ended);
                } else {
                    allSubTasksCompleted();
                    setState(TaskState.Errored);
                }
            }

            // Sent right after the post is started, usually before the callback has run.
            SyncProgressNotifier.notifyUploadBatch(syncObject, SyncAction.Upload, SyncProgressInfo.InProgress, uploadStats);
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError("[" + ClientChangeUploaderTask.class.getSimpleName() +
                    ":execute]", "Error while uploading object: " + syncObject.getFullyQualifiedName());

            // Errors thrown by the object's request building pass through unchanged.
            raiseError(e);
        } catch (JSONException | RuntimeException e) {
            SyncLogger.getInstance().logError("[" + ClientChangeUploaderTask.class.getSimpleName() +
                    ":execute]", "Error while modifying requestParams: " + e.getMessage());

            // JSON and runtime failures, such as a bad cast or a missing value, become error 2473
            // with the original message.
            raiseError(
                    new OfflineObjectsException(
                            2473,
                            "OfflineObjectsError",
                            String.format("%s: %s",
                                    "Sync upload failed with an error",
                                    e.getMessage()
                            ),
                            e
                    )
            );
        }

    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Only the sync object is checked; a missing one fails with code 2906 before execute runs.
        SyncObject syncObject = (SyncObject) inputContext.get("SyncObject");
        if (syncObject == null)
            throw new InvalidTaskInputException(
                    new TaskException(
                            getName(),
                            getID(),
                            2906,
                            "OfflineObjectsError"
                    )
            );
    }

}
