/*
 * Downloads one batch of delta changes for a sync object and hands the parsed result on through
 * the output context. execute takes the SyncObject from the input context, has it build the
 * request, posts the request through SyncNetworkUtils and, in the network callback, parses the
 * response and then either ends the task or raises an error. A BatchStats is created on each
 * execute and shared by every step, which feed it timings in order: request building, network
 * time, then parsing. validateInput requires both the SyncObject and an Android context, and the
 * context is passed on to the network call.
 */
package sync.kony.com.syncv2library.download.task;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.Constants.DelegateCommand;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.contract.callback.NetworkCallback;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.model.SyncResponse;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.network.ProgressReporter;
import sync.kony.com.syncv2library.network.SyncNetworkUtils;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;
import sync.kony.com.syncv2library.network.SyncResponseUtils;
import sync.kony.com.syncv2library.network.SyncUtils;

public class DeltaChangesDownloaderTask extends Task {
    private final String className = DeltaChangesDownloaderTask.class.getName();
    /**
     * Per-run stats, created in execute; it is written to the output on success and on most
     * failure paths.
     */
    private BatchStats downloadStats;

    public DeltaChangesDownloaderTask() {
        super("DeltaChangesDownloaderTask");
    }

    @Override
    public void execute() {
        try {
            SyncObject object = (SyncObject) inputContext.get("SyncObject");
            // A fresh BatchStats on each run, so timings from an earlier run of this task do not
            // carry over.
            downloadStats = new BatchStats();
            startDownload(object);
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError(className + " : execute", "Error in executing DeltaChangesDownloader task.");
            failTask(e);
        } catch (RuntimeException e) {
            SyncLogger.getInstance().logError(className + " : execute", "Error in executing DeltaChangesDownloader task. " + e.getMessage());
            failTask(e);
        }
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Both checks throw code 2906 and differ only in message text.
        if (((SyncObject) inputContext.get("SyncObject")) == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(),
                    2906, String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Sync Task Domain")));
        }
        
        Context context = (Context) inputContext.get("context");
        if (context == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(),
                    2906, String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Null Context has been passed.")));
        }
    }

    private void startDownload(SyncObject object) throws OfflineObjectsException {
        try {
            // The value goes through toString, so an Integer 3 and a String "3" both give 3; a
            // missing key (NullPointerException) or a non-numeric value (NumberFormatException) is
            // caught below and rewrapped as error 2460.
            int batchNumber = Integer.parseInt(inputContext.get("downloadBatchNumber").toString());

            // The batch number goes into the stats before the Started notification, so that
            // notification carries it.
            ProgressReporter.reportTotalObjects(downloadStats, batchNumber);
            SyncProgressNotifier.notifyBatchNumber(object, SyncAction.Download, SyncProgressInfo.Started, downloadStats);

            long startTime = System.currentTimeMillis();
            SyncLogger.getInstance().logInfo("CreateDownloadRequest", "Started");
            // Timed separately so that request building is reported through reportStart, apart
            // from network and parse time.
            HashMap<String, Object> downloadData = object.createDownloadRequest(this.inputContext);
            long elapsedTime = KNYPerformanceUtils.getElapsedTime(startTime);
            SyncLogger.getInstance().logInfo("CreateDownloadRequest", elapsedTime + " ms");
            ProgressReporter.reportStart(downloadStats, elapsedTime);

            // "url" and "requestBody" must be present or toString throws; the query params and
            // header are only cast, so a null passes through to the post.
            String url = downloadData.get("url").toString();
            String requestPayload = downloadData.get("requestBody").toString();
            HashMap<String, String> queryParams = (HashMap<String, String>) downloadData.get("queryParams");
            HashMap<String, String> requestHeader = (HashMap<String, String>) downloadData.get("requestHeader");
            downloadData(url, requestPayload, queryParams, requestHeader, object);
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError(className + " : getDataForObject", "Error while building download request : " + object.getFullyQualifiedName());
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getInstance().logError(className + " : getDataForObject", "Error while building download request :" + object.getFullyQualifiedName());
            throw new OfflineObjectsException(2460,
                    "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error while building download request :" + object.getFullyQualifiedName()), e);
        }
        // Runs only after the post call returns without throwing.
        SyncLogger.getInstance().logDebug(className + " : getDataForObject", "Delta Downloader task executing for object " + object.getFullyQualifiedName());
    }

    private void downloadData(String url, String requestPayload, HashMap<String, String> queryParams, HashMap<String, String> requestHeader, final SyncObject object) throws OfflineObjectsException {
        // InProgress is announced before the request is sent.
        SyncProgressNotifier.notifyDownloadBatch(object, SyncAction.Download, SyncProgressInfo.InProgress, downloadStats);

        // Final so the callback can read it; the elapsed time taken in the callback therefore
        // spans the whole request until the response arrives.
        final long startTime = System.currentTimeMillis();
        SyncLogger.getInstance().logInfo("DownloadNetworkTime", "Started");

        Map<String, Object> parameters = new HashMap<>(2);
        parameters.put("context", inputContext.get("context"));

        SyncNetworkUtils.post(url, requestHeader, queryParams, requestPayload, new NetworkCallback() {
            @Override
            public void onResponse(String downloadResponse, NetworkException error) {
                // Holds a parse failure so that the state decision after the try still runs.
                OfflineObjectsException offlineObjectsException = null;
                try {
                    long elapsedTime = KNYPerformanceUtils.getElapsedTime(startTime);
                    SyncLogger.getInstance().logInfo("DownloadNetworkTime", elapsedTime + " ms");
                    ProgressReporter.reportBytes(downloadStats, elapsedTime);

                    // This error code fails the task without passing on an error
                    if (error != null && error.getErrorCode() == 2043) {
                        failTask(null);
                        // Returning here skips allSubTasksCompleted, so downloadStats is not put
                        // in the output on this path.
                        return;
                    }

                    // The body is parsed only when SyncUtils.isRetryableError accepts the error,
                    // which may be null, and the body is not blank.
                    if (SyncUtils.isRetryableError(error) && !SyncUtils.isBlank(downloadResponse)) {
                        handleDownloadResponse(downloadResponse, object);
                    }
                } catch (OfflineObjectsException err) {
                    offlineObjectsException = err;
                }
                // Success needs no network error and no parse error; a response that was skipped
                // with no error also ends here, with none of the parsed keys in the output.
                if (error == null && offlineObjectsException == null) {
                    setState(TaskState.Ended);
                    return;
                }
                // On failure the stats still reach the output.
                allSubTasksCompleted();
                // When there is both a network error and a parse error, the network error is the
                // one raised.
                if (error == null) {
                    failTask(offlineObjectsException);
                    return;
                }
                failTask(error);
                return;
            }
        }, parameters);
    }

    /**
     * Parses the body with the shared stats and publishes what the committer task reads back: the
     * response metadata, the stats, batch_context and the batch number.
     */
    private void handleDownloadResponse(String downloadResponse, SyncObject object) throws OfflineObjectsException {
        long startTime = System.currentTimeMillis();
        SyncLogger.getInstance().logInfo("ParsingDownloadResponse", "Started");
        HashMap<String, Object> downloadProcessData = object.parseDownloadResponse(downloadResponse, downloadStats);
        List dataObjects = (List) downloadProcessData.get("dataObjects");
        SyncResponse recordMetaDataObject = (SyncResponse) downloadProcessData.get("metadataObject");
        List downloadBatchErrors = (List) downloadProcessData.get("downloadBatchErrors");
        long elapsedTime = KNYPerformanceUtils.getElapsedTime(startTime);
        SyncLogger.getInstance().logInfo("ParsingDownloadResponse", elapsedTime + " ms");
        // Parsing time is reported through reportEnd, which closes the start, bytes and end
        // sequence on the stats.
        ProgressReporter.reportEnd(downloadStats, elapsedTime);

        this.outputContext.put("dataObjects", dataObjects);
        this.outputContext.put("downloadBatchErrors", downloadBatchErrors);
        this.outputContext.put("downloadResponseMetadata", recordMetaDataObject);
        this.outputContext.put("DelegateTaskCommand", DelegateCommand.DataDownload);
        this.outputContext.put("downloadStats", downloadStats);
        // The batch context is derived from the parsed metadata instead of being copied from the
        // input.
        this.outputContext.put("batch_context", SyncResponseUtils.toDeltaContextJson(recordMetaDataObject));
        // Forwarded unchanged from the input, so the next task sees the same batch number.
        this.outputContext.put("downloadBatchNumber", this.inputContext.get("downloadBatchNumber"));
    }

    private void allSubTasksCompleted() {
        this.outputContext.put("downloadStats", downloadStats);
    }

    /**
     * error is null on the 2043 path, so raiseError can receive null.
     */
    private void failTask(Throwable error) {
        raiseError(error);
    }
}
