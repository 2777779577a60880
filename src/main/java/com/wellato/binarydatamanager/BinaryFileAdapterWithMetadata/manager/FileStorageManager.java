package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.internal.pipeline.BinaryTaskChain;
import com.wellato.binarydatamanager.internal.pipeline.DeleteFileTask;
import com.wellato.binarydatamanager.internal.pipeline.FileLookupChain;
import com.wellato.binarydatamanager.internal.pipeline.ListFilesTask;
import com.wellato.binarydatamanager.internal.pipeline.UpdateFileTask;
import com.wellato.binarydatamanager.internal.util.Callbacks;
import com.wellato.binarydatamanager.internal.util.ParamValidator;
import com.wellato.binarydatamanager.internal.util.QueryUtils;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileStorageManager implements ITaskListener {
    /**
     * The holder class creates the single instance lazily and thread-safely on first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static final FileStorageManager INSTANCE = new FileStorageManager();
    }

    private FileStorageManager() {
    }

    public static FileStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Context applicationContext = null;
    /**
     * Maps a file_id to its running download chain; only accessed from synchronized methods.
     */
    private Map<String, Task> inProgressDownloads = new HashMap<String, Task>();


    /**
     * Extracts error context and converts it into hashmap
     *
     * @param te TaskEvent object that had the error
     * @return hashmap mapping containing the converted error objects
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, Object> extractErrorContext(TaskEvent te) {
        // Assumes the error context always carries a list of Throwables under "ErrorContext"; a
        // missing list makes the loop throw.
        List<Throwable> originalErrorContext = (List<Throwable>) te.getErrorContext().get("ErrorContext");
        List<String> convertedErrorContext = new ArrayList<String>();

        for (Throwable error : originalErrorContext) {
            // Throwables are turned into strings so callers get plain values in the callback map.
            convertedErrorContext.add(error.toString());
        }

        HashMap<String, Object> callbackMap = new HashMap<String, Object>();
        callbackMap.put("ErrorContext", convertedErrorContext);

        return callbackMap;
    }

    /**
     * Creates a HashMap a map of various request params that are needed for operations related to a network request.
     *
     * @param url     URL end point to target
     * @param cb      callback object.{@link }
     * @param options optional parameter that allows consumer to specify some fine tuning
     * @return {@link HashMap}
     */
    private HashMap<String, Object> createRequestContext(String url, BinaryCallback cb, Map<String, Object> options) {
        // Builds the common context every task reads: url, callback, options and Android context.
        // Missing optional parts are logged, not rejected.
        HashMap<String, Object> paramsMapAsModelKeys = new HashMap<String, Object>();
        paramsMapAsModelKeys.put(Constants.URL, url);

        if (cb != null)
            paramsMapAsModelKeys.put(Constants.CALLBACK, cb);
        else
            BinaryLogger.logWarning("Callback is not defined");

        if (options != null)
            paramsMapAsModelKeys.put("options", options);
        else
            BinaryLogger.logWarning("Options is not defined");

        // adding context into auth params
        if (this.applicationContext != null)
            paramsMapAsModelKeys.put("applicationContext", applicationContext);
        else
            BinaryLogger.logWarning("context is null - operation may fail");

        return paramsMapAsModelKeys;
    }

    /**
     * These are some cases where the key in various places can be handled here, this is to ensure
     * the consumers of the API is not having to handle changes.
     *
     * @param map output context of a task
     * @return the normalized map
     */
    private Map<String, Object> normalizeRequestParams(Map<String, Object> map) {
        // The records key is dropped from the returned context, and the download query params are
        // renamed to the request context key, so callers see one key name for every operation.
        map.remove(Constants.RECORDS);

        //rename to a consistent name
        if (map.containsKey(Constants.QUERY_PARAMS_FOR_DOWNLOAD)) {
            // This changes the task's own output map in place; the same map is then returned.
            Map<?, ?> obj = (Map<?, ?>) map.get(Constants.QUERY_PARAMS_FOR_DOWNLOAD);
            map.remove(Constants.QUERY_PARAMS_FOR_DOWNLOAD);
            map.put(Constants.REQUEST_CONTEXT, obj);
        }

        return map;
    }

    /**
     * Returns null when the task input holds no callback, and callers then only log a warning.
     */
    private BinaryCallback getCallback(TaskEvent taskEvent) {
        BinaryCallback cb = null;
        if (taskEvent.getInputContext().containsKey(Constants.CALLBACK)) {
            cb = (BinaryCallback) taskEvent.getInputContext().get(Constants.CALLBACK);
        }

        return cb;
    }

    /**
     * Both single delete and bulk removal go through this method; only the request context
     * differs.
     */
    private void startRequestTask(String url, Map<String, Object> requestContext, Map<String, String> headers,
                                  BinaryCallback callback, Map<String, Object> options) throws Exception {
        // add in the required params for task pipeline
        HashMap<String, Object> contextParams = createRequestContext(url, callback, options);
        // The request context holds the deletion criteria, such as file_id or other metadata
        // attributes.
        contextParams.put(Constants.REQUEST_CONTEXT, requestContext);

        if (headers != null) {
            contextParams.put("headers", headers);
        } else
            BinaryLogger.logWarning("Headers are not defined");

        Task deleteTask = new DeleteFileTask();
        deleteTask.setInputContext(contextParams);
        deleteTask.start();
    }

    private void handleFailure(TaskEvent taskEvent) {
        // The in-progress entry is keyed by fileId in downloadFile, so removal here only works if
        // the task's name equals that fileId.
        inProgressDownloads.remove(taskEvent.getEventSourceTask().getName());
        BinaryCallback callback = getCallback(taskEvent);
        Map<String, Object> contextToBeReturned = new HashMap<String, Object>();
        // Failure callbacks receive the task's output context plus the error list; keys from the
        // error context overwrite any same-named output key because they are added second.
        contextToBeReturned.putAll(normalizeRequestParams(taskEvent.getOutputContext()));
        contextToBeReturned.putAll(extractErrorContext(taskEvent));

        Callbacks.reportFailure(callback, contextToBeReturned, "Failure callback not defined");
    }

    private void handleSuccess(TaskEvent taskEvent) {
        // Removing the entry first lets a new download of the same file start even if the success
        // callback below throws.
        inProgressDownloads.remove(taskEvent.getEventSourceTask().getName());
        BinaryCallback callback = getCallback(taskEvent);

        if (callback != null)
            callback.execute(CallbackType.Success, normalizeRequestParams(taskEvent.getOutputContext()));
        else
            BinaryLogger.logWarning("Success callback not defined");
    }


    /**
     * Sets an Android context that will be used to work with file operations
     *
     * @param applicationContext any valid Android Context
     */
    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Upload a file to a remote server
     *
     * @param url             url end point
     * @param uploadInputType Indicates which type of input will be used to upload the file.
     * @param inputContext    dependending on the type of upload, specify the data.<br>
     *                        Custom meta data keys are defined under the metadata key
     * @param callback        callback object.{@link }
     * @param options         optional parameter that allows consumer to specify some fine tuning
     */
    public void uploadFile(final String url, final UploadInputType uploadInputType, final Map<String, Object> inputContext, BinaryCallback callback, Map<String, Object> options) {
        try {
            ParamValidator.validateUrl(url);
            Map<String, Object> contextToBeProcessed = ParamValidator.validateUploadParams(inputContext, uploadInputType);
            // Options are replaced by a copy or default that carries a chunk size, so the map
            // passed to the task may differ from the caller's.
            options = ParamValidator.applyChunkSizeDefault(options);
            // An upload whose metadata already holds a file_id is treated as an update of that
            // file rather than a new file; this assumes validateUploadParams always returns a
            // metadata map.
            boolean isUpdateRequest = ((Map<String, Object>) contextToBeProcessed.get(Constants.METADATA)).containsKey(Constants.FILE_ID);
            // Upload, list, delete and update tasks are not subscribed to this listener; their
            // results reach the callback only through the tasks themselves.
            Task uploadTask = new BinaryTaskChain(isUpdateRequest);

            // add in the required params for task pipeline
            HashMap<String, Object> contextParams = createRequestContext(url, callback, options);
            contextParams.put(Constants.UPLOAD_PARAMS, contextToBeProcessed);
            uploadTask.setInputContext(contextParams);

            // start chain
            uploadTask.start();
        } catch (BinaryDataException binaryDataException) {
            // Validation failures are reported through the callback as they are; other exceptions
            // are wrapped with an operation-specific error code, so callers never see a thrown
            // exception.
            Callbacks.reportException(callback, binaryDataException, "Unexpected exception");
        } catch (Exception e) {
            BinaryDataException exce = new BinaryDataException(6006, "Upload error", e, null);
            Callbacks.reportException(callback, exce, "Unexpected exception");
        }
    }

    /**
     * Retrieves information about files on the remote server based on the url and filter. This API provides details about the list of files based on the filter provided on a specific end-point.
     *
     * @param url      end point supports listing feature
     * @param filter   filter query
     * @param headers  any additional headers that should be added to the http request
     * @param callback callback object.{@link }
     * @param options  optional parameter that allows consumer to specify some fine tuning
     */
    public void listFiles(String url, String filter, Map<String, String> headers, BinaryCallback callback, Map<String, Object> options) {
        try {
            ParamValidator.validateUrl(url);
            Task listFileTask = new ListFilesTask(true);

            // add in the required params for task pipeline
            HashMap<String, Object> contextParams = createRequestContext(url, callback, options);

            // set filter, if any
            if (filter != null && filter.trim().length() > 0) {
                contextParams.put(Constants.FILTER, filter);
            } else {
                BinaryLogger.logWarning("No filter is defined");
            }

            if (headers != null) {
                contextParams.put("headers", headers);
            } else
                BinaryLogger.logWarning("Headers are not defined");

            listFileTask.setInputContext(contextParams);
            listFileTask.start();
        } catch (BinaryDataException binaryDataException) {
            Callbacks.reportException(callback, binaryDataException, "Unexpected exception");
        } catch (Exception e) {
            BinaryDataException exce = new BinaryDataException(6003, "Network operation failed ", e, null);
            Callbacks.reportException(callback, exce, "Unexpected exception");
        }
    }

    /**
     * Deletes a single file based on matching the 'file_id' metadata key
     *
     * @param url        end point that supports deletion
     * @param deleteId   - would be matched on metadata attribute "file_id"
     * @param refAttribs - more attributes on the files metadata which can be used for finer grain deletion criteria
     * @param headers    any additional headers that should be added to the request
     * @param callback   callback object.{@link }
     * @param options    optional parameter that allows consumer to specify some fine tuning
     */
    public void deleteFile(String url, final String deleteId, Map<String, Object> refAttribs, Map<String, String> headers, BinaryCallback callback, Map<String, Object> options) {
        try {
            ParamValidator.validateUrl(url);
            ParamValidator.validateDeleteId(deleteId);
            // When refAttribs is given, file_id is written into the caller's map, so the caller
            // sees that entry afterwards.
            Map<String, Object> delParams = refAttribs == null ? new HashMap<>() : refAttribs;
            delParams.put(Constants.FILE_ID, deleteId);
            startRequestTask(url, delParams, headers, callback, options);
        } catch (BinaryDataException binaryDataException) {
            Callbacks.reportException(callback, binaryDataException, "Unexpected exception");
        } catch (Exception e) {
            BinaryDataException exce = new BinaryDataException(6024, "Unable to perform Delete", e, null);
            Callbacks.reportException(callback, exce, "Unexpected exception");
        }
    }

    /**
     * Download API
     *
     * @param url          service endpoint url
     * @param downloadSpec preconfigured map to download the file
     * @param callback     user callback
     * @param options      optional parameter that allows consumer to specify some fine tuning
     */
    @SuppressWarnings("unchecked")
    public synchronized void downloadFile(final String url, Map<String, Object> downloadSpec, BinaryCallback callback, Map<String, Object> options) {
        try {
            ParamValidator.validateUrl(url);
            ParamValidator.validateDownloadParams(downloadSpec);
            Map<String, Object> fileMetadata = (Map<String, Object>) downloadSpec.get(Constants.METADATA);
            Map<String, Object> headers = (Map<String, Object>) downloadSpec.get("headers");
            // Assumes the validator ensured file_id is present; the value is turned into a string
            // to key the in-progress map.
            String fileId = fileMetadata.get(Constants.FILE_ID).toString();

            // Only one download per file_id may run at a time; a second request for the same id
            // gets error 10002 through its own callback and starts no task.
            if (inProgressDownloads.containsKey(fileId)) {
                BinaryDataException exce = new BinaryDataException(10002, "File download already in progress", fileId);
                Callbacks.reportException(callback, exce, "Another download is in progress for " + fileId);
            } else {
                Task downloadTask = new FileLookupChain(fileId);

                // add in the required params for task pipeline
                HashMap<String, Object> contextParams = createRequestContext(url, callback, options);
                // Headers come from the download spec, not from a separate argument, and are added
                // even when null.
                contextParams.put("headers", headers);
                // The metadata map serves twice: as a filter expression for the lookup and as
                // query params later renamed to the request context for the callback.
                contextParams.put(Constants.FILTER, QueryUtils.buildFilterExpression(fileMetadata));
                contextParams.put(Constants.QUERY_PARAMS_FOR_DOWNLOAD, fileMetadata);
                downloadTask.setInputContext(contextParams);
                downloadTask.subscribeForTaskUpdates(this);
                // The entry is added before start() so that a synchronous completion event finds
                // and removes it; this relies on FileLookupChain reporting its name as fileId,
                // since the handlers remove by task name.
                inProgressDownloads.put(fileId, downloadTask);
                downloadTask.start();
            }


        } catch (BinaryDataException binaryDataException) {
            Callbacks.reportException(callback, binaryDataException, "Unexpected exception");
        } catch (Exception e) {
            BinaryDataException exce = new BinaryDataException(6006, "Upload error", e, null);
            Callbacks.reportException(callback, exce, "Unexpected exception");
        }
    }

    /**
     * This API supports bulk deletion of various resources based on metadata properties.This operation is performed based on the metadata filter.
     *
     * @param url       end point that supports deletion
     * @param delParams metadata criteria for the deletion
     * @param headers   any additional headers that should be added to the request
     * @param callback  callback object.{@link }
     * @param options   optional parameter that allows consumer to specify some fine tuning
     */
    public void removeFiles(String url, Map<String, Object> delParams, Map<String, String> headers, BinaryCallback callback, Map<String, Object> options) {
        try {
            ParamValidator.validateUrl(url);
            ParamValidator.validateDeleteParams(delParams);
            startRequestTask(url, delParams, headers, callback, options);
        } catch (BinaryDataException binaryDataException) {
            Callbacks.reportException(callback, binaryDataException, "Unexpected exception");
        } catch (Exception e) {
            BinaryDataException exce = new BinaryDataException(6024, "Unable to perform Delete", e, null);
            Callbacks.reportException(callback, exce, "Unexpected exception");
        }
    }

    /**
     * used for updating the metadata of a file
     *
     * @param url      service endpoint url
     * @param params   options object, used for updating meta data
     * @param callback user callback
     * @param options  optional parameter that allows consumer to specify some fine tuning
     */
    public void updateMetadata(String url, Map<String, Object> params, BinaryCallback callback, Map<String, Object> options) {
        try {
            ParamValidator.validateUrl(url);
            ParamValidator.validateUpdateParams(params);
            Task updateTask = new UpdateFileTask();

            HashMap<String, Object> contextParams = createRequestContext(url, callback, options);
            // Headers and metadata are copied from params even when absent; null values are stored
            // as they are.
            contextParams.put("headers", params.get("headers"));
            contextParams.put(Constants.METADATA, params.get(Constants.METADATA));

            updateTask.setInputContext(contextParams);
            updateTask.start();
        } catch (BinaryDataException binaryDataException) {
            Callbacks.reportException(callback, binaryDataException, "Unexpected exception");
        } catch (Exception e) {
            BinaryDataException exce = new BinaryDataException(6020, "Update operation failed", e, null);
            Callbacks.reportException(callback, exce, "Unexpected exception");
        }
    }


    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        if (taskEvent.getEventSourceTask() instanceof FileLookupChain) {
            if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
                handleSuccess(taskEvent);
            } else if (taskEvent.getCurrentTaskState() == TaskState.Errored || taskEvent.getCurrentTaskState() == TaskState.Cancelled) {
                handleFailure(taskEvent);
            }
        }
    }
}
