/*
 * Keeps a process-wide registry of in-flight downloads keyed by blob id and drives each download
 * through the task framework. createAndStartOnlineDownloadTask builds a DownloadTask from the
 * caller's context and server config: HMAC-signed headers or fallback endpoint headers, a
 * templated URL, and a timestamped file path. It then registers the task, subscribes this manager
 * and starts it. When the task reaches Ended, Errored or Cancelled, taskEventReceived drops it
 * from the registry, unsubscribes and reports success or failure to the callbacks stored in the
 * task's input context. setContext must run before the first download, because the file path is
 * built from the package name.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.download.DownloadTask;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.HmacRequestSigner;
import com.wellato.binarydatamanager.util.TemplateProcessor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBinaryDownloadManager implements ITaskListener {

    /**
     * Application context set through setContext; it is read for the package name when building
     * paths and is handed to every task under "applicationContext".
     */
    private Context context;

    /**
     * Download tasks that are created or running, keyed by blob id.
     */
    private Map<String, DownloadTask> tasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());

    /**
     * Holder-class singleton: the JVM creates the instance on the first getInstance call, and
     * class initialisation makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final OnlineBinaryDownloadManager instance = new OnlineBinaryDownloadManager();
    }

    private OnlineBinaryDownloadManager() {

    }

    /**
     * Builds a unique target path inside the app's private downloads directory and creates the
     * directory on first use. The millisecond prefix keeps repeated downloads of the same id from
     * colliding, e.g. filename "42" at 1700 ms gives ".../downloads/1700_42".
     */
    private String createDownloadPath(String filename) {

        String directoryPath = String.format("/data/data/%s/downloads/", context.getPackageName());
        File directoryFile = new File(directoryPath);

        if (!directoryFile.exists()) {
            BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            directoryFile.mkdirs();
        }

        return String.format("%s%s_%s", directoryPath, System.currentTimeMillis(), filename);
    }

     /**
      * Builds and registers a DownloadTask but does not start it; any failure throws before the
      * task is put in the map, so a failed build leaves no entry behind.
      */
     private String checkAndCreateDownloadTask(HashMap<String, Object> binaryLoadContext, boolean isServer,
            HashMap<String, Object> serverConfig,HashMap<String, Object> authParams) throws BinaryDataException {

        String blobId;

        // A caller-supplied fileId becomes the blob id, so two downloads of the same file are
        // detected as duplicates; without one, a "_"-prefixed timestamp is used.
        if (binaryLoadContext.containsKey("fileId"))
            blobId = String.valueOf(binaryLoadContext.get("fileId"));
        else
            blobId = "_" + System.currentTimeMillis();

        // Check if the task for this blobid already exists
        String tempPath = createDownloadPath(blobId);
        // An id still in the map means a previous download has not yet reached a terminal state,
        // because notifyCallbacks removes entries only then.
        if (tasks.containsKey(blobId)) {
            throw new BinaryDataException(10002, "File download already in progress", blobId);
        } else {
            // Create a Task
            DownloadTask task = new DownloadTask(blobId);
            // The server config is copied first, so the fixed keys written below override any
            // config entries with the same names.
            task.getInputContext().putAll(serverConfig);

            // for hmac auth : calculating headers for auth before processing URL
            if(serverConfig.containsKey("Auth") && "HMACDigest".equals(serverConfig.get("Auth"))){
                HashMap<String, Object> contextAsHashmap =  binaryLoadContext;
                // The whole server config is serialised to JSON and templated against the load
                // context, so placeholders inside AuthParameters are filled before signing.
                String downloadRequestBody = String.valueOf(new JSONObject(serverConfig));
                String processedTemplate = String.valueOf(TemplateProcessor.processTemplate(downloadRequestBody,contextAsHashmap).get("processedTemplate"));

                //converting processed tempalte to json object
                JSONObject authParameters;
                try {
                    JSONObject processedTemplate_JSONObject = new JSONObject(String.valueOf(processedTemplate));
                    // AuthParameters is read from the substituted text; a parse failure becomes
                    // error 5009 carrying the blob id.
                    authParameters = (JSONObject) processedTemplate_JSONObject.get("AuthParameters");
                } catch (JSONException jsonConversionError) {
                    BinaryLogger.logError("[OnlineBinaryDownloadManager checkAndCreateDownloadTask] caught exception while parsing the template to JSONObject"+ jsonConversionError.getMessage());
                    throw new BinaryDataException(5009, "Unable to covert to JSON Object", jsonConversionError,blobId);
                }

                HashMap<String, Object> authParamsAsHashMap = CommonUtils.getHashMapFromJSONObject(authParameters);

                // The signer gets the templated config and the auth parameters in DOWNLOAD mode;
                // its headers are stored under the lowercase "headers" key that the fallback
                // branch below also reads.
                HmacRequestSigner hmacRequestSigner = new HmacRequestSigner(authParamsAsHashMap,
                        processedTemplate,
                        "".getBytes(),
                        HmacRequestSigner.SigningMode.DOWNLOAD);

                // inject the signed headers into the request
                task.getInputContext().put("Headers".toLowerCase(), hmacRequestSigner.getRequestHeaders());

            }

            task.getInputContext().put("Context", binaryLoadContext);
            task.getInputContext().put("BlobID", blobId);
            task.getInputContext().put("FilePath", tempPath);
            // Streaming mirrors the isServer flag, so the download task can tell server-side
            // streaming from a normal download.
            task.getInputContext().put("Streaming", isServer);
            task.getInputContext().put("OnlineDownloadTask", true);
            task.getInputContext().put("applicationContext",context);

            String urlTemplate;

            // A direct URL in the config wins; otherwise the endpoint and headers are derived from
            // the config and authParams.
            if (serverConfig.containsKey("URL")) {
                //The download url is given directly in the server config
                urlTemplate = serverConfig.get("URL").toString();
            }

            else {
                //This is a fallback mechanism
                urlTemplate = CommonUtils.getEndPointURL(serverConfig,authParams);

                // If no headers were stored before, an empty map is used instead.
                Map storedHeaders = (Map) task.getInputContext().get("Headers".toLowerCase());
                // A copy of any headers stored by the HMAC branch, or an empty map, is passed with
                // authParams, and the result replaces the stored headers.
                HashMap<String,String> konyAuthHeaders = CommonUtils.injectKonyAuthorization(storedHeaders == null ? new HashMap<String,String>() : new HashMap<String,String>(storedHeaders), authParams);
                task.getInputContext().put("Headers".toLowerCase(),konyAuthHeaders);
            }

            // Only the fallback path can leave this null; a null URL is reported as error 6005.
            if(null == urlTemplate) {
                throw new BinaryDataException(6005, "Missing server url", blobId);
            }

            // The URL itself is a template, resolved against the caller's load context before it
            // is stored.
            Object urlObject = TemplateProcessor.processTemplate(urlTemplate,binaryLoadContext).get("processedTemplate");
            String url = urlObject.toString();
            task.getInputContext().put("URL", url);
            // Registration happens last, after every check that can throw has passed.
            tasks.put(blobId, task);

            return blobId;
        }
    }

    /**
     * Reports one terminal event to the callbacks stored by startDownloadTask; success comes from
     * the caller and is true only for Ended.
     */
    private void notifyCallbacks(TaskEvent event, boolean success) {

        if (event.getEventSourceTask() instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) event.getEventSourceTask();
            String blobId = (String) downloadTask.getInputContext().get("BlobID");

            IBinaryDownloadCallbacks binaryDownloadCallbacks = (IBinaryDownloadCallbacks) downloadTask
                    .getInputContext().get("BinaryDownloadCallbacks");

            // The entry is removed before the callbacks run, so a callback may start a new
            // download for the same file id without getting error 10002.
            tasks.remove(blobId);

            if (null != binaryDownloadCallbacks) {
                if (success) {
                    // The downloaded path is taken from the task's output context, or null if the
                    // task did not set FilePath.
                    binaryDownloadCallbacks.onFileDownloadCompleted(blobId, downloadTask.getOutputContext()
                            .containsKey("FilePath") ? (String) downloadTask.getOutputContext().get(
                            "FilePath") : null,
                            (HashMap<String, Object>) event.getInputContext().get("Context"));
                } else {
                    // Every failure, including a cancel, is reported as 6002, with each throwable
                    // in the event's ErrorContext list attached as an inner exception.
                    BinaryDataException ex = new BinaryDataException(6002, "Download operation of binary failed ",
                            blobId);

                    @SuppressWarnings("unchecked")
                    List<Throwable> errorContext = (List<Throwable>) event.getErrorContext().get("ErrorContext");

                    for (Throwable throwable : errorContext) {
                        ex.addInnerException(throwable);
                    }
                    binaryDownloadCallbacks.onDownloadFailure(blobId, ex,
                            (HashMap<String, Object>) event.getInputContext().get("Context"));
                }
            }
        }
    }

    /**
     * Expects an id returned by checkAndCreateDownloadTask; an unknown id raises 5005.
     */
    private void startDownloadTask(String blobID, IBinaryDownloadCallbacks binaryDownloadCallback)
            throws BinaryDataException {
        if (!tasks.containsKey(blobID)) {
            throw new BinaryDataException(5005, "Null value received for the binary operation ", blobID);
        }
        DownloadTask downloadTask = tasks.get(blobID);
        // The callback travels in the task's own input context, because notifyCallbacks finds it
        // there and not in any field of this manager.
        downloadTask.getInputContext().put("BinaryDownloadCallbacks", binaryDownloadCallback);
        // Subscription happens before start, so a task that finishes at once still delivers its
        // terminal event.
        downloadTask.subscribeForTaskUpdates(this);
        if (null != binaryDownloadCallback) {
            // onFileDownloadStarted is called before start, so the started callback comes before
            // any completion or failure callback.
            binaryDownloadCallback.onFileDownloadStarted(blobID,
                    (HashMap<String, Object>) downloadTask.getInputContext().get("Context"));
        }
        downloadTask.start();
    }

    /**
     * Ended, Errored and Cancelled are the only states that end tracking; other states are ignored
     * by taskEventReceived.
     */
    private boolean isTerminalState(TaskEvent event) {
        return (event.getCurrentTaskState() == TaskState.Ended)
                || event.getCurrentTaskState() == TaskState.Errored
                || event.getCurrentTaskState() == TaskState.Cancelled;
    }

    public static OnlineBinaryDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns whatever the task's cancel reports; an unknown id and both cancellation exceptions
     * all become error 5011.
     */
    public boolean cancelDownloadTask(String blobId) throws BinaryDataException {
        DownloadTask downloadTask = tasks.get(blobId);

        if (null == downloadTask) {
            throw new BinaryDataException(5011, "Task cannot be cancelled", new NullPointerException(
                    "No such running download task found"), blobId);
        }
        try {
            return downloadTask.cancel();
        } catch (TaskCannotCancelException | TaskCancellationInProgressException ex) {
            throw new BinaryDataException(5011, "Task cannot be cancelled", ex, blobId);
        }

    }

    /**
     * Reports failures only through the callback, using the id carried by the exception and the
     * caller's context; without a callback they are just logged.
     */
    @SuppressWarnings("unchecked") public void createAndStartOnlineDownloadTask(HashMap<String, Object> context,
            boolean isServer, HashMap<String, Object> serverConfig, IBinaryDownloadCallbacks binaryDownloadCallback
                                                                               ,HashMap<String, Object> authParams) {
        try {
            String ID = checkAndCreateDownloadTask(context, isServer, serverConfig,authParams);
            startDownloadTask(ID, binaryDownloadCallback);
        } catch (BinaryDataException e) {
            if (null != binaryDownloadCallback) {
                binaryDownloadCallback.onDownloadFailure(e.getBlobId(), e, context);
            } else {
                BinaryLogger.logWarning("No binaryDownloadCallback found " + e.toString());
            }
        }
    }

    /**
     * Must be called before any download; see createDownloadPath.
     */
    public void setContext(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * Synchronized, so terminal events from several tasks are handled one at a time.
     */
    @SuppressWarnings("unchecked") @Override public synchronized void taskEventReceived(TaskEvent task) {
        // On an end, error or cancel state of a download task, notify the consumer and stop listening to it
        if (task.getEventSourceTask() instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) task.getEventSourceTask();
            if (isTerminalState(task)) {
                BinaryLogger.logDebug("[BinaryDataManager taskEventReceived] End state received from task.."
                        + downloadTask + " state " + task.getCurrentTaskState());
                // Unsubscribing after notification means no further events from this task reach
                // the manager.
                notifyCallbacks(task, task.getCurrentTaskState() == TaskState.Ended ? true : false);
                downloadTask.unsubscribeForTaskUpdates(this);
            }
        }
    }

}
