/*
 * Keeps a process-wide registry of download tasks for stored binary blobs, keyed by blob id, and
 * drives their lifecycle. The public calls resolve or look up a DownloadTask. They fill its input
 * context with database identifiers, the target file path and stored progress, then start, pause,
 * resume or stop it. createTask, getBinary, getBinaryDataFilePath and deleteBinaryObject do their
 * work on a new thread. The manager subscribes to every task it starts, and taskEventReceived
 * routes end, pause and cancel events to handlers. Those handlers update the binary record through
 * DownloadTaskUtil and hand the result to the callback registered for that blob id in one of three
 * maps. setContext must run before any call that builds a file path or touches the database.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.download.DownloadTask;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Exceptions.BaseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the listener for every task passed through executeDownloadTask, so all task events for
 * started downloads arrive in taskEventReceived.
 */
public class BinaryDataManager implements ITaskListener {

    /**
     * Null until setContext is called. getDirectoryPath and every DownloadTaskUtil call read it.
     */
    private Context context;
    /**
     * Single operations on this map are synchronized by the wrapper. The check-then-put sequences
     * in createTask and getBinary also lock on the manager, which is the same monitor
     * taskEventReceived holds.
     */
    private Map<String, DownloadTask> tasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());
    /**
     * Filled by startDownload and resumeDownload, and taken out again in postProcess when the task
     * reaches Ended or Errored. This is a plain HashMap used from caller threads and from the
     * event thread.
     */
    private HashMap<String, BinaryEventCallbacks> downloadCallbacks = new HashMap<String, BinaryEventCallbacks>();
    /**
     * Filled by pauseDownload and taken out in handlePauseEvent.
     */
    private HashMap<String, BinaryEventCallbacks> pauseCallbacks = new HashMap<String, BinaryEventCallbacks>();
    /**
     * Filled by stopDownload and taken out in handleCancelEvent, which runs either directly from
     * stopDownload or on a Cancelled event.
     */
    private HashMap<String, BinaryEventCallbacks> stopCallbacks = new HashMap<String, BinaryEventCallbacks>();

    /**
     * The JVM initializes this holder class on the first getInstance call. That makes creation of
     * the single instance lazy and thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        private static final BinaryDataManager instance = new BinaryDataManager();
    }

    public static BinaryDataManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private so getInstance is the only way in. The context stays null here and is supplied later
     * through setContext.
     */
    private BinaryDataManager() {
    }

    /**
     * This method is to return the file path for the specified blob which needs to be created for download
     *
     * @param blobId
     * @return
     * @throws BinaryDataException
     */
    private String getFilePath(String blobId) throws BinaryDataException {
        // A null id is rejected with 5005 instead of producing a path that ends in "null".
        if (blobId == null) {
            throw new BinaryDataException(5005, String.format("%s for startDownload", "Null value received for the binary operation "), null);
        }
        // No separator is added because getDirectoryPath ends with '/'. For package p and blob id
        // 42 the result is /data/data/p/blobs/42.
        String filePath = String.format("%s%s", getDirectoryPath(), blobId);
        BinaryLogger.logDebug("[BinaryDataManager - getFilePath] File Path for the data persistent task " + filePath);
        return filePath;
    }

    /**
     * Helper method to build the errorMap from the BaseException
     *
     * @param binaryDataException
     * @return
     */
    private HashMap<String, Object> buildErrorMap(BaseException binaryDataException) {
        // Produces only two keys. The "errorMessage" entry carries the exception's domain, not
        // getMessage(). toStringErrorMap, by contrast, writes domain and message under separate
        // keys.
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("errorCode", binaryDataException.getErrorCode());
        errorMap.put("errorMessage", binaryDataException.getDomain());
        return errorMap;
    }

    /**
     * Util method to clear the tasks map
     */
    private void clearTasks() {
        // clear() keeps the map object itself, so later puts keep working.
        if (tasks != null) {
            tasks.clear();
        }
    }

    /**
     * This method is for postprocessing all the download tasks which come back
     *
     * @param downloadTask
     * @param completed    Determines if dba operation is complete or not
     */
    private void postProcess(DownloadTask downloadTask, boolean completed) {
        // The blob id comes from the "BlobID" input key that populateInputContext sets. The
        // download callback is looked up under that key.
        String blobId = (String) downloadTask.getInputContext().get("BlobID");
        BinaryLogger.logDebug("[BinaryDataManager postProcess] task.. " + downloadTask + " with blobId " + blobId);
        // An Ended event maps to FILE_AVAILABLE and an Errored event maps to DOWNLOAD_ERRORED.
        int binaryStatus = completed ? BinaryDataManagerConstants.FILE_AVAILABLE : BinaryDataManagerConstants.DOWNLOAD_ERRORED;
        String fileDownloaded = (String) (downloadTask.getOutputContext().containsKey("FilePath") ? downloadTask.getOutputContext().get("FilePath") : null);
        Boolean fileDoesnotExist = false;

        // This check is made only for a completed download that reported a path. If the file is
        // not on disk, the caller gets a 6002 failure even though the task ended normally.
        if (binaryStatus == BinaryDataManagerConstants.FILE_AVAILABLE && fileDownloaded != null && !(new File(fileDownloaded).exists())) {
            fileDoesnotExist = true;
        }

        // The callback is taken out before anything can fail, so it fires at most once for this
        // end event. The registry entry is dropped as well, so the next createTask builds a new
        // task.
        BinaryEventCallbacks downloadCallback = downloadCallbacks.get(blobId);
        downloadCallbacks.remove(blobId);
        tasks.remove(blobId);

        // The record is updated before any callback. If the update throws, the callback gets the
        // two-key error map with an empty path, and the success and error branches below are
        // skipped.
        try {
            updateBinaryMetadata(downloadTask, binaryStatus);
        } catch (BinaryDataException exp) {
            HashMap<String, Object> errorMap = buildErrorMap(exp);
            if (downloadCallback != null) {
                downloadCallback.onEvent(blobId, false, "", errorMap);
            }
            return;
        }

        if (downloadCallback != null) {
            // The success branch is chosen when the list stored under "ErrorContext" in the task's
            // error context is empty. The code requires that key to hold an ArrayList.
            if (((ArrayList<BinaryDataException>) (downloadTask.getErrorContext().get("ErrorContext"))).size() == 0) {
                // With no output context there is only a warning, and the callback is not invoked
                // at all.
                if (downloadTask.getOutputContext() == null) {
                    BinaryLogger.logWarning("[BinaryDataManager postProcess] outputContext for download " + downloadTask.getName() + " is null");
                    return;
                }
                BinaryLogger.logDebug("[BinaryDataManager postProcess] outputContext for download " + downloadTask.getOutputContext());
                if (!fileDoesnotExist) {
                    // On success the callback receives the path reported in the output context.
                    downloadCallback.onEvent(blobId, true, fileDownloaded, null);
                    return;
                } else {
                    BinaryLogger.logDebug("[BinaryDataManager postProcess] fileDownloaded is empty triggering failureCallback");
                    HashMap<String, Object> output = new HashMap<>();
                    ArrayList<BaseException> errorContext = new ArrayList<>();
                    // This error data differs from the flat maps used elsewhere: it is a map whose
                    // "ErrorContext" key holds a one-element list with a 6002 exception.
                    errorContext.add(new BinaryDataException(6002, String.format("%s - %s", "Download operation of binary failed ", "Failed to download binary file, either the file does not exist or invalid"), null));
                    output.put("ErrorContext", errorContext);
                    downloadCallback.onEvent(blobId, false, (String) null, output);
                }

            } else {
                // A copy is flattened because toStringErrorMap removes each entry from the map it
                // is given. Passing the task's own error context would empty it.
                HashMap<String, Object> errorMap = new HashMap<>(downloadTask.getErrorContext());
                errorMap = toStringErrorMap(errorMap); //converting to stringMap
                downloadCallback.onEvent(blobId, false, (String) null, errorMap);
            }
        }
    }

    /**
     * Callbacks are optional here. createTask uses this wrapper for both its success and failure
     * results.
     */
    private void notifyCallback(BinaryEventCallbacks createCallback, String blobId, boolean status, HashMap<String, Object> callbackData) {
        if (createCallback != null) {
            createCallback.onEvent(blobId, status, callbackData);
        }
    }

    private void executeDownloadTask(String blobId, DownloadTask downloadTask) throws BinaryDataException {
        // Only NotStarted, Paused and Errored tasks may start. Any other state, Started included,
        // gives 5006.
        if (canStartTask(downloadTask) == false) {
            BinaryLogger.logDebug("[BinaryDataManager executeDownloadTask]Task State is " + downloadTask.getState() + " Returning!! for blobId " + blobId);
            throw new BinaryDataException(5006, "Download Task is already started! ", blobId);
        }
        // Runs for every startable state, so a Paused or Errored task goes through the same reset
        // as a new one. Subscribing before start() means events raised by start() already reach
        // taskEventReceived.
        downloadTask.resetState();
        BinaryLogger.logDebug("[BinaryDataManager executeDownloadTask] good state to start task " + downloadTask.getState() + " for blobId " + blobId);
        downloadTask.subscribeForTaskUpdates(this);
        downloadTask.start();
    }

    /**
     * This helper method adds the "TotalBytesDownloaded" length parameter to the inputParams hashmap which is needed for the download task
     *
     * @param sourceDBName
     * @param blobId
     * @param inputParams
     * @throws BinaryDataException
     */
    private void setMetadataForDownload(String sourceDBName, String blobId, Map<String, Object> inputParams) throws BinaryDataException {

        // Stored metadata values are strings, so they are parsed to ints below. A non-numeric
        // value throws NumberFormatException, which is not a BinaryDataException and is not
        // reported through the callbacks.
        HashMap<String, String> metadata = DownloadTaskUtil.getBinaryMetadata(BinaryDataManager.this.context, sourceDBName, blobId);  // getting the metadata populated for the data blob

        if (metadata.containsKey("TotalBytesDownloaded")) {
            // Copied whenever the key is present, a stored zero included.
            int totalBytesDownloaded = Integer.parseInt(metadata.get("TotalBytesDownloaded"));
            inputParams.put("TotalBytesDownloaded", totalBytesDownloaded);
            BinaryLogger.logDebug("[BinaryDataManager setMetadataForDownload] totalBytesDownloaded so far " + totalBytesDownloaded);
        }

        if (metadata.containsKey("FileSize")) {
            int totalFileSize = Integer.parseInt(metadata.get("FileSize"));
            // The size is copied only when it is positive. With a zero or negative stored size,
            // any TotalFileSize already in the input map is left as it was.
            if (totalFileSize > 0) {
                inputParams.put("TotalFileSize", totalFileSize);
                BinaryLogger.logDebug("[BinaryDataManager setMetadataForDownload] totalFileSize is " + totalFileSize);
            }
        }
    }

    private void populateInputContext(Map<String, Object> inputContext, String sourceDB, String tableName, String binaryColumn, HashMap<String, String> primaryKeys, String blobID) throws BinaryDataException {
        // Writes into the map the caller supplies (otherInfo or inputParams), and that map is then
        // merged into the task's input context. Null optional values are skipped, so their keys
        // are absent rather than null. BlobID and FilePath are always set, and building FilePath
        // can create the blobs directory.
        inputContext.put("BlobID", blobID);

        if (sourceDB != null)
            inputContext.put("SourceDB", sourceDB);

        if (tableName != null)
            inputContext.put("TableName", tableName);

        if (binaryColumn != null)
            inputContext.put("BinaryColumn", binaryColumn);

        if (primaryKeys != null)
            inputContext.put("PrimaryKeyTable", primaryKeys);

        inputContext.put("FilePath", getFilePath(blobID));

    }

    /**
     * Both Ended and Errored count as end states. taskEventReceived decides success by checking
     * for Ended.
     */
    private boolean isEndState(TaskEvent e) {
        return e.getCurrentTaskState() == TaskState.Ended || e.getCurrentTaskState() == TaskState.Errored;
    }

    /**
     * Shared by start and resume, which use it both to decide whether to register a callback and,
     * through executeDownloadTask, whether to start.
     */
    private boolean canStartTask(DownloadTask task) {
        return (task.getState() == TaskState.NotStarted ||
                task.getState() == TaskState.Paused ||
                task.getState() == TaskState.Errored);
    }

    /**
     * The status passed in can be overridden. When the output context names a FilePath whose file
     * does not exist, the record is written as DOWNLOAD_NOT_STARTED with an empty localPath. For
     * example, a completed download whose file is missing is stored as not started. Without a
     * FilePath in the output, the status is kept and localPath stays empty.
     */
    private boolean updateBinaryMetadata(DownloadTask downloadTask, int status) throws BinaryDataException {
        String blobId = (String) downloadTask.getInputContext().get("BlobID");
        BinaryLogger.logDebug("[BinaryDataManager updateBinaryMetadata] update for task " + downloadTask + " with state " + status);
        String localPath = "";
        if (downloadTask.getOutputContext().containsKey("FilePath")) {
            localPath = (String) downloadTask.getOutputContext().get("FilePath");
            // update the state to DOWNLOAD_NOT_STARTED in case file doesn't exist already
            if (localPath != null && !(new File(localPath)).exists()) {
                localPath = "";
                status = BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED;
            }

        }

        String sourceDBName = (String) downloadTask.getInputContext().get("SourceDB");
        HashMap<String, String> updateParams = new HashMap<String, String>();
        // The state is stored as its decimal string, for example "2" for a status value of 2.
        updateParams.put("state", String.valueOf(status));
        updateParams.put("localPath", localPath);
        // The result is only logged here. postProcess and handlePauseEvent ignore the returned
        // value.
        boolean retVal = DownloadTaskUtil.updateBinaryRecord(context, sourceDBName, blobId, updateParams);

        if (retVal) {
            BinaryLogger.logDebug("State of the task with blob id " + blobId + "updated to state " + BinaryDataManagerConstants.states.get(status));
        }
        return retVal;
    }

    private String getDirectoryPath() {
        // The directory is fixed under the app's package directory and ends with a slash so
        // getFilePath can append the blob id directly. A context must already be set.
        String path = String.format("/data/data/%s/blobs/", context.getPackageName());
        BinaryLogger.logDebug("[BinaryDataManager] Directory path for storing binaries " + path);
        File dirPath = new File(path);

        if (!dirPath.exists()) {
            BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            // The directory is created lazily on the first path request. The result of mkdirs() is
            // not checked.
            dirPath.mkdirs();
        }
        return path;
    }

    private void handlePauseEvent(DownloadTask downloadTask) {
        String blobId = (String) downloadTask.getInputContext().get("BlobID");
        BinaryLogger.logDebug("[BinaryDataManager handlePauseEvent] received pause event from task " + downloadTask + " for blobId " + blobId);
        // Taken out first, so a later pause of the same blob needs a new pauseDownload call to
        // register a callback.
        BinaryEventCallbacks pauseCallback = pauseCallbacks.get(blobId);
        pauseCallbacks.remove(blobId);

        try {
            // Records DOWNLOAD_PAUSED, unless updateBinaryMetadata overrides it to not started
            // because the reported file is missing.
            updateBinaryMetadata(downloadTask, BinaryDataManagerConstants.DOWNLOAD_PAUSED);
        } catch (BinaryDataException exp) {
            if (pauseCallback != null) {
                // Failures use the four-argument form with a null output map and the two-key error
                // map.
                pauseCallback.onEvent(blobId, false, (HashMap) null, buildErrorMap(exp));
            }
            return;
        }
        if (pauseCallback != null) {
            if (((ArrayList<BinaryDataException>) (downloadTask.getErrorContext().get("ErrorContext"))).size() == 0) {
                // The output context is copied into a new map, so the callback does not hold the
                // task's own map.
                HashMap outputContext = new HashMap(downloadTask.getOutputContext());
                BinaryLogger.logDebug("[BinaryDataManager handlePauseEvent] Output Context for blobId " + blobId + " is " + outputContext);
                pauseCallback.onEvent(blobId, true, outputContext, null);
            } else {
                // Copied before flattening because toStringErrorMap empties the map it receives.
                HashMap<String, Object> errorMap = new HashMap<String, Object>(downloadTask.getErrorContext());
                BinaryLogger.logError("[BinaryDataManager handlePauseEvent] Error Context for blobId " + blobId + " is " + errorMap);
                errorMap = toStringErrorMap(errorMap);
                pauseCallback.onEvent(blobId, false, (HashMap) null, errorMap);
            }
        }
    }

    private void handleCancelEvent(DownloadTask downloadTask) {
        // These identifiers locate the record whose blob reference is cleared below.
        String sourceDBName = (String) downloadTask.getInputContext().get("SourceDB");
        String tableName = (String) downloadTask.getInputContext().get("TableName");
        String binaryColumn = (String) downloadTask.getInputContext().get("BinaryColumn");
        String blobId = (String) downloadTask.getInputContext().get("BlobID");
        // The callback and the registry entry are removed before clearing, so a later createTask
        // for this blob starts from a new task.
        BinaryEventCallbacks stopCallback = stopCallbacks.get(blobId);
        stopCallbacks.remove(blobId);
        tasks.remove(blobId);

        try {
            // A failure to clear the reference is reported through onFailure with status false and
            // the two-key error map.
            DownloadTaskUtil.clearBlobReference(context, sourceDBName, tableName, binaryColumn, blobId);
        } catch (BinaryDataException exp) {
            if (stopCallback != null) {
                stopCallback.onFailure(blobId, false, buildErrorMap(exp));
            }
            return;
        }

        if (stopCallback != null) {
            // Success also goes through onFailure, with status true and no data. The status flag
            // alone tells the caller whether the stop worked.
            stopCallback.onFailure(blobId, true, null);
        }

    }

    /**
     * Just converting the values to string to avoid mismatch between the string values / or exceptions
     *
     * @param hashMap
     * @return
     */
    HashMap<String, Object> toStringErrorMap(HashMap<String, Object> hashMap) {
        // Flattens error data to string values. A BaseException value, or the first element of a
        // list when that element is a BaseException, becomes errorCode, errorDomain and
        // errorMessage. Any other value is kept under its own key as a string. For example,
        // {"ErrorContext": [code 6002 exception], "retry": 3} becomes errorCode "6002",
        // errorDomain, errorMessage and "retry" "3". When several exceptions are present, the last
        // one iterated overwrites the same three keys.
        HashMap<String, Object> resultMap = new HashMap<>(8);
        BaseException tempException;
        Iterator<Map.Entry<String, Object>> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            if (entry.getValue() instanceof BaseException) {
                tempException = (BinaryDataException) entry.getValue();
                resultMap.put("errorCode", String.valueOf(tempException.getErrorCode()));
                resultMap.put("errorDomain", String.valueOf(tempException.getDomain()));
                resultMap.put("errorMessage", String.valueOf(tempException.getMessage()));
            } else if (entry.getValue() instanceof ArrayList) {
                ArrayList valueList = (ArrayList) entry.getValue();
                // only the first entry of the list is looked at
                for (Object object : valueList) {
                    // When the first list element is not a BaseException, nothing is added for
                    // this entry.
                    if (object instanceof BaseException) {
                        tempException = (BaseException) object;
                        resultMap.put("errorCode", String.valueOf(tempException.getErrorCode()));
                        resultMap.put("errorDomain", String.valueOf(tempException.getDomain()));
                        resultMap.put("errorMessage", String.valueOf(tempException.getMessage()));
                    }
                    break;
                }
            } else {
                resultMap.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            // Removing through the iterator empties the argument, which is why both callers pass
            // copies.
            iterator.remove();
        }
        return resultMap;
    }

    /**
     * Only the registry is cleared. The three callback maps and task subscriptions stay, so events
     * from tasks already started still reach taskEventReceived.
     */
    public void clearBinaryDataManagerState() {
        BinaryLogger.logTrace("[BinaryDataManager clearBinaryDataManagerState] clearing tasks map ");
        clearTasks();
    }

    /**
     * Resolves the blob id for the record given by sourceDB, tableName, binaryColumn and primary keys and registers a download task for it
     *
     * @param sourceDB
     * @param tableName
     * @param binaryColumn
     * @param primaryKeys
     * @param otherInfo
     * @param bindingCallback
     */
    public void createTask(final String sourceDB, final String tableName, final String binaryColumn, final HashMap<String, String> primaryKeys, final HashMap<String, Object> otherInfo, BinaryEventCallbacks bindingCallback) {
        // Runs on a new thread and reports through the three-argument onEvent. Success passes the
        // resolved blob id, which startDownload expects later. Failure passes a null blob id with
        // the two-key error map.
        final BinaryEventCallbacks callback = bindingCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null id means no binary record matches the keys, and that becomes 5004.
                    String blobId = DownloadTaskUtil.checkAndCreateDownloadTask(context, sourceDB, tableName, binaryColumn, primaryKeys);
                    if (blobId == null) {
                        throw new BinaryDataException(5004, String.format("%s - %s", "Binary record doesn't exist for the given primary keys ", primaryKeys).concat(", table - " + tableName), null);
                    }

                    DownloadTask downloadTask;
                    // Locking on the manager makes the lookup, reuse or creation, and put atomic
                    // with respect to getBinary and taskEventReceived.
                    synchronized (BinaryDataManager.this) {
                    if (tasks.containsKey(blobId)) {
                        BinaryLogger.logDebug("Task for blobId " + blobId + " already exists..");
                        downloadTask = tasks.get(blobId);
                        // Only a Started task is rejected. A task in any other state is reused and
                        // its input context is topped up with the new values.
                        if (downloadTask.getState() == TaskState.Started) {
                            BinaryLogger.logDebug("[BinaryDataManager createTask] Task State is " + downloadTask.getState() + " Returning!! for blobId " + blobId);
                            throw new BinaryDataException(5006, "Download Task is already started! ", blobId);
                        }
                    } else {
                        BinaryLogger.logDebug("creating download task for blobid " + blobId);
                        downloadTask = new DownloadTask(blobId);
                    }

                    // otherInfo is modified here, gaining the identifiers and the file path. A
                    // null otherInfo fails with NullPointerException, which the catch does not
                    // handle, so no callback is sent.
                    populateInputContext(otherInfo, sourceDB, tableName, binaryColumn, primaryKeys, blobId);
                    Map<String, Object> inputContext = downloadTask.getInputContext();
                    inputContext.putAll(otherInfo);
                    // The task reads the Android context from its own input map under this key.
                    inputContext.put("applicationContext", BinaryDataManager.this.context);
                    tasks.put(blobId, downloadTask);
                    }
                    notifyCallback(callback, blobId, true, null);
                } catch (BinaryDataException exp) {
                    HashMap<String, Object> errorMap = buildErrorMap(exp);
                    notifyCallback(callback, null, false, errorMap);
                }
            }
        }).start();
    }

    /**
     * this method will return the filepath for blob data.
     *
     * @param sourceDB
     * @param tableName
     * @param columnName
     * @param primaryKeys
     * @param binaryEventCallback
     */
    public void getBinaryDataFilePath(final String sourceDB, final String tableName, final String columnName, final HashMap<String, String> primaryKeys, final BinaryEventCallbacks binaryEventCallback) {
        // The callback is invoked without a null check on both paths, so it is required.
        final BinaryEventCallbacks _binaryEventCallback = binaryEventCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BinaryLogger.logDebug(String.format("[BinaryDataManager getBinaryDataFilePath] - input received databaseName %s tableName %s  binaryColumn %s primary keys %s", sourceDB, tableName, columnName, primaryKeys));
                    // The lookup itself is delegated to DownloadTaskUtil. Its result is passed on
                    // unchanged, null included.
                    String filePath = DownloadTaskUtil.getFilePathForBinary(context, sourceDB, tableName, columnName, primaryKeys);
                    BinaryLogger.logDebug("[BinaryDataManager getBinaryDataFilePath] filePath from DownloadTaskUtil is: " + filePath + " for table:" + tableName + " and primaryKey:" + String.valueOf(primaryKeys));
                    _binaryEventCallback.onEvent(true, filePath, null);
                } catch (BinaryDataException exp) {
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] caught exception :" + exp);
                    HashMap<String, Object> errorMap = buildErrorMap(exp);
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] errorContext received: " + errorMap);
                    _binaryEventCallback.onEvent(false, (String) null, errorMap);
                }
            }
        }).start();
    }

    /**
     * this method will delete the binary object of the given record.
     *
     * @param sourceDB
     * @param tableName
     * @param columnName
     * @param primaryKeys
     * @param otherInfo
     * @param binaryEventCallback
     */
    public void deleteBinaryObject(final String sourceDB, final String tableName, final String columnName, final HashMap<String, String> primaryKeys, final HashMap<String, Object> otherInfo, final BinaryEventCallbacks binaryEventCallback) {
        final BinaryEventCallbacks _binaryEventCallback = binaryEventCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BinaryLogger.logDebug(String.format("[BinaryDataManager getBinaryDataFilePath] - input received databaseName %s tableName %s  binaryColumn %s primary keys %s", sourceDB, tableName, columnName, primaryKeys));
                    // The lookup and deletion both happen in DownloadTaskUtil. otherInfo is passed
                    // through untouched by this class.
                    HashMap<String, Object> output = DownloadTaskUtil.checkAndDeleteBinaryObject(context, sourceDB, tableName, columnName, primaryKeys, otherInfo);
                    // A null result produces no callback at all, so the caller gets neither
                    // success nor failure.
                    if (output != null) {
                        _binaryEventCallback.onEvent(true, output, null);
                    }
                } catch (BinaryDataException exp) {
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] caught exception :" + exp);
                    HashMap<String, Object> errorMap = buildErrorMap(exp);
                    BinaryLogger.logError("[BinaryDataManager getBinaryDataFilePath] errorContext received :" + errorMap);
                    _binaryEventCallback.onEvent(false, (HashMap) null, errorMap);
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread, unlike createTask. Every failure, including the 5006 from
     * executeDownloadTask, goes to this call's callback with an empty path.
     */
    public void startDownload(String blobId, BinaryEventCallbacks startCallback) {
        try {
            BinaryLogger.logDebug("[BinaryDataManager startDownload] starting download for blobId " + blobId);
            if (blobId == null) {
                throw new BinaryDataException(5005, String.format("%s for startDownload", "Null value received for the binary operation "), null);
            }

            // The task must already be registered by createTask or getBinary. Otherwise the call
            // fails with 5003.
            DownloadTask downloadTask = tasks.get(blobId);
            if (downloadTask == null) {
                throw new BinaryDataException(5003, String.format("%s for id %s", "Download task is not created!! ", blobId), blobId);
            }

            Map<String, Object> inputContext = downloadTask.getInputContext();
            String sourceDBName = (String) inputContext.get("SourceDB");

            // Stored progress is re-read on every start, so the task sees the latest
            // bytes-downloaded value recorded for this blob.
            setMetadataForDownload(sourceDBName, blobId, inputContext);
            // The callback is registered before the task starts, so an immediate end event can
            // still find it. It is not registered for a task that cannot start, so a running
            // download keeps its own callback.
            if (canStartTask(downloadTask)) {
                downloadCallbacks.put(blobId, startCallback);
            }
            executeDownloadTask(blobId, downloadTask);
        } catch (BinaryDataException exp) {
            BinaryLogger.logError("[BinaryDataManager startDownload] Caught BinaryDataException " + exp);
            HashMap<String, Object> errorMap = buildErrorMap(exp);
            if (startCallback != null) {
                startCallback.onEvent(blobId, false, "", errorMap);
            }
        }
    }

    /**
     * Pausing is allowed only for a Started task; any other state gives 5001. The callback is
     * registered before pauseDownload() so the Paused event can find it. The catch takes any
     * BaseException, not only BinaryDataException.
     */
    public void pauseDownload(String blobId, BinaryEventCallbacks pauseCallback) {
        try {
            if (blobId == null) {
                throw new BinaryDataException(5005, String.format("%s for pauseDownload", "Null value received for the binary operation "), null);
            }
            DownloadTask downloadTask = tasks.get(blobId);
            if (downloadTask == null) {
                throw new BinaryDataException(5003, String.format("%s for id %s", "Download task is not created!! ", blobId), blobId);
            }

            BinaryLogger.logDebug("[BinaryDataManager pauseDownload] taskState is " + downloadTask.getState() + " blobId " + blobId);
            if (downloadTask.getState() != TaskState.Started) {
                throw new BinaryDataException(5001, String.format("%s for pauseDownload %s ", "Binary record is in invalid state to perform the operation ", downloadTask.getState()), blobId);
            }
            pauseCallbacks.put(blobId, pauseCallback);
            downloadTask.pauseDownload();

        } catch (BaseException exp) {
            BinaryLogger.logError("[BinaryDataManager pauseDownload] - caught exception " + exp);
            HashMap<String, Object> errorMap = buildErrorMap(exp);
            if (pauseCallback != null) {
                pauseCallback.onEvent(blobId, false, (HashMap) null, errorMap);
            }

        }

    }

    /**
     * Follows the same steps as startDownload: an existing task, refreshed progress, and a
     * callback registered only if the task can start. A Paused or Errored task is restarted
     * through executeDownloadTask.
     */
    public void resumeDownload(String blobId, BinaryEventCallbacks resumeCallback) {
        try {
            if (blobId == null) {
                throw new BinaryDataException(5005, String.format("%s for resumeDownload", "Null value received for the binary operation "), null);
            }
            DownloadTask downloadTask = tasks.get(blobId);
            if (downloadTask == null) {
                throw new BinaryDataException(5003, String.format("%s for id %s", "Download task is not created!! ", blobId), blobId);
            }

            Map<String, Object> inputContext = downloadTask.getInputContext();
            String sourceDBName = (String) inputContext.get("SourceDB");

            setMetadataForDownload(sourceDBName, blobId, inputContext);
            // As in startDownload, a running download keeps its own callback.
            if (canStartTask(downloadTask)) {
                downloadCallbacks.put(blobId, resumeCallback);
            }
            executeDownloadTask(blobId, downloadTask);

        } catch (BinaryDataException exp) {
            HashMap<String, Object> errorMap = buildErrorMap(exp);
            if (resumeCallback != null) {
                resumeCallback.onEvent(blobId, false, "", errorMap);
            }
        }
    }

    /**
     * Must be called before any other operation that builds paths or reaches the database. The
     * same context is also placed into each task's input.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void stopDownload(String blobId, BinaryEventCallbacks stopCallback) {
        // There is no separate null check for the blob id. A null id simply finds no task and is
        // reported as 5003.
        DownloadTask downloadTask = tasks.get(blobId);
        try {
            if (downloadTask == null) {
                throw new BinaryDataException(5003, String.format("%s for id %s", "Download task is not created!! ", blobId), blobId);
            }

            // Registered before branching, so handleCancelEvent finds it whether it runs right
            // away below or later on a Cancelled event.
            stopCallbacks.put(blobId, stopCallback);

            // A task that was never started or is paused gets no Cancelled event, so it is cleaned
            // up here directly. A task in any other state than these three has its callback
            // registered and nothing else happens.
            if (downloadTask.getState() == TaskState.NotStarted) { //Only Unsubscribe in case of notstarted
                downloadTask.unsubscribeForTaskUpdates(this);
                handleCancelEvent(downloadTask);
            } else if (downloadTask.getState() == TaskState.Paused) {
                // The partial file goes too, as it does when a running download is stopped.
                new File((String) downloadTask.getInputContext().get("FilePath")).delete();
                handleCancelEvent(downloadTask);
            } else if (downloadTask.getState() == TaskState.Started) {
                // Only a Started task is stopped. The result then arrives through the Cancelled
                // event that handleCancelEvent picks up.
                downloadTask.stop(); //Sending cancel only in case of task start
            }

        } catch (BinaryDataException exp) {
            // This catch is reached only for the 5003 missing-task case. handleCancelEvent reports
            // its own failures.
            HashMap<String, Object> errorMap = buildErrorMap(exp);
            if (stopCallback != null) {
                stopCallback.onFailure(blobId, false, errorMap);
            }
            stopCallbacks.remove(blobId);
            tasks.remove(blobId);
        }

    }

    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        DownloadTask eventSourceTask = (DownloadTask) event.getEventSourceTask();
        if (isEndState(event)) {
            BinaryLogger.logDebug("[BinaryDataManager taskEventReceived] End state received from task.." + eventSourceTask + " state " + event.getCurrentTaskState());
            boolean completed = event.getCurrentTaskState() == TaskState.Ended;
            tasks.remove(eventSourceTask.getName());
            postProcess(eventSourceTask, completed);
        } else if (event.getCurrentTaskState() == TaskState.Paused) {
            handlePauseEvent(eventSourceTask);
        } else if (event.getCurrentTaskState() == TaskState.Cancelled) {
            handleCancelEvent(eventSourceTask);
        }
    }

    /**
     * this method starts a download task from the given url for the binary of the record described in inputParams.
     *
     * @param url
     * @param isStreaming
     * @param inputParams
     * @param callback
     */
    public void getBinary(final String url, final boolean isStreaming, final Map<String, Object> inputParams, final IBinaryDownloadCallbacks callback) {
        // Unlike createTask, this also requires a non-empty URL (6005), stores the streaming flag,
        // the URL, progress metadata and the download callbacks in the task input, and starts the
        // task straight away. Failures reach onDownloadFailure with the exception as the only
        // non-null argument.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sourceDB = (String) inputParams.get("SourceDB");
                String tableName = (String) inputParams.get("TableName");
                String binaryColumn = (String) inputParams.get("BinaryColumn");
                // These values are read before the try, so a missing or mistyped entry is not
                // reported through the callback.
                HashMap<String, String> pkTable = (HashMap<String, String>) inputParams.get("PrimaryKeyTable");
                try {
                    String blobID = DownloadTaskUtil.checkAndCreateDownloadTask(BinaryDataManager.this.context, sourceDB, tableName, binaryColumn, pkTable);
                    if (blobID == null) {
                        throw new BinaryDataException(5004, String.format("%s - %s", "Binary record doesn't exist for the given primary keys ", pkTable).concat(", table - " + tableName), null);
                    } else if (url == null || url.length() == 0) {
                        throw new BinaryDataException(6005, "Missing server url", blobID);
                    }

                    DownloadTask downloadTask;

                    synchronized (BinaryDataManager.this) {
                    if (tasks.containsKey(blobID)) {
                        BinaryLogger.logDebug("Task for blobId " + blobID + " already exists..");
                        downloadTask = tasks.get(blobID);
                        if (downloadTask.getState() == TaskState.Started) {
                            BinaryLogger.logDebug("[BinaryDataManager createTask] Task State is " + downloadTask.getState() + " Returning!! for blobId " + blobID);
                            throw new BinaryDataException(5006, "Download Task is already started! ", blobID);
                        }
                    } else {
                        BinaryLogger.logDebug("creating download task for blobid " + blobID);
                        downloadTask = new DownloadTask(blobID);
                    }

                    populateInputContext(inputParams, sourceDB, tableName, binaryColumn, pkTable, blobID);
                    Map<String, Object> inputContext = downloadTask.getInputContext();
                    inputContext.putAll(inputParams);
                    inputContext.put("Streaming", Boolean.valueOf(isStreaming));
                    inputContext.put("applicationContext", BinaryDataManager.this.context);
                    inputContext.put("URL", url);
                    setMetadataForDownload(sourceDB, blobID, inputContext);
                    // The callbacks object goes into the task's input, not into downloadCallbacks.
                    // postProcess therefore has no map callback for this blob unless startDownload
                    // or resumeDownload registered one.
                    inputContext.put("BinaryDownloadCallbacks", callback);
                    tasks.put(blobID, downloadTask);
                    }
                    // The task is started after the lock is released. A 5006 raised here goes to
                    // onDownloadFailure like the other errors.
                    executeDownloadTask(blobID, downloadTask);
                } catch (BinaryDataException exp) {
                    if (callback != null) {
                        callback.onDownloadFailure(null, exp, null);
                    }
                }
            }
        }).start();
    }
}
