/*
 * Runs each upload as two chained framework tasks under one blob id: an UploadTask built from a
 * validated config, then a multipart or raw-put backend handler chosen from the upload mode in its
 * output. createAndStartOnlineUploadTask generates the id, validates the config, fills the
 * UploadTask's input context, registers and starts it, and returns the id; validation failures go
 * to onUploadFailure instead. taskEventReceived reports errors, replaces the registry entry with
 * the handler when the upload task ends, and drops finished tasks, so cancelUploadTask reaches
 * whichever stage is current. All map access is guarded by this instance's monitor, either through
 * synchronized blocks or the synchronized listener.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;
import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.download.UploadTask;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.uploadHandlers.AbstractBackendUploadHandlerTask;
import com.wellato.binarydatamanager.uploadHandlers.MultipartUploadHandler;
import com.wellato.binarydatamanager.uploadHandlers.RawPutUploadHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.UnknownFormatConversionException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBinaryUploadManager implements ITaskListener {

    /**
     * Application context from setContext, passed to both the upload task and the backend handler
     * under "applicationContext".
     */
    private Context context;
    /**
     * Holder-class singleton: the instance is created on the first getInstance call, once, under
     * the JVM's class-initialisation locking.
     */
    private static class InstanceHolder {
        private static final OnlineBinaryUploadManager instance = new OnlineBinaryUploadManager();
    }

    /**
     * Holds both upload tasks and the backend handler tasks that follow them, keyed by the blob id
     * that createAndStartOnlineUploadTask returns.
     */
    private HashMap<String, Task> tasks = new HashMap<String, Task>();

    private OnlineBinaryUploadManager() {

    }

    /**
     * Chooses the second-stage task from the upload task's output. Only "multipart" and "binary"
     * are accepted, anything else raises 5012, and the whole output context becomes the handler's
     * input.
     */
    private AbstractBackendUploadHandlerTask generateBackendUploaderTask(String blobID, Map<String, Object> outputContext) throws BinaryDataException {

        String uploadMode;
        try {
            // A missing redirectionTemplate turns into the text "null", which JSONObject rejects,
            // so it fails as 5009 like any unparsable template or missing uploadMode.
            uploadMode = String.valueOf(new JSONObject(String.valueOf(outputContext.get("redirectionTemplate"))).get("uploadMode"));
        } catch (JSONException jsonConversionError) {
            BinaryLogger.logError("[OnlineBinaryUploadManager generateBackendUploaderTask] caught exception while parsing the template to JSONObject"+ jsonConversionError.getMessage());
            throw new BinaryDataException(5009, "Unable to covert to JSON Object", jsonConversionError,blobID);
        }
        AbstractBackendUploadHandlerTask uploaderTask;
        if (uploadMode.equals("multipart")) {
            uploaderTask = new MultipartUploadHandler(blobID);
        } else if (uploadMode.equals("binary")) {
            uploaderTask = new RawPutUploadHandler(blobID);
        } else {
            BinaryLogger.logError("[OnlineBinaryUploadManager generateBackendUploaderTask] Unexpected upload mode received");
            throw new BinaryDataException(5012, "Unexpected upload mode received", null,blobID);
        }
        uploaderTask.getInputContext().putAll(outputContext);
        return uploaderTask;
    }

    /**
     * Produces the blob id as a timestamp followed by a random UUID. The pattern uses a 12-hour
     * "hh", so morning and evening times can format the same, and uniqueness rests on the UUID
     * part.
     */
    private String generateUploadId() {
        UUID uuid = UUID.randomUUID();
        String randomUUIDString = uuid.toString();
        String format = "yyyy_MM_dd_hh_mm_ss.SSS";
        DateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date()) + "_" + randomUUIDString ;
    }

	/**
	 * Stops listening and drops the task's entry, if the map still holds it; used for both stages.
	 */
	private void removeUploadTask(TaskEvent task) {
		Task completedUploadTask = task.getEventSourceTask();
		completedUploadTask.unsubscribeForTaskUpdates(this);
		// Removes the first entry whose value is this task. After a handoff the key already maps
		// to the handler, so nothing is removed for the upload task.
		tasks.values().remove(completedUploadTask);
	}

    /**
     * Checks run in a fixed order and stop at the first problem: 6010 for a missing parameter,
     * 6011 for a wrong type and 6012 for a bad value. Keys are case-sensitive, e.g. {"URL": ""}
     * fails with 6012.
     */
    private void validateUploadInputs(String blobID, HashMap<String, Object> uploadConfig) throws BinaryDataException {
        
        BinaryLogger.logInfo("Validating inputs for upload");

        //[API Contract] General API sequence check 
        if ((uploadConfig == null) || (uploadConfig.size() == 0)) {
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter", new NullPointerException("Null or empty uploadConfig"), blobID);
        }

        //[API Contract] check for parameter presence and type of URL 
        BinaryLogger.logInfo("Validating URL");
        // URL must be present and must be a non-empty String; a non-String value is 6011 even if
        // its text would be a usable address.
        if (!uploadConfig.containsKey("URL")) {
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter", new InvalidParameterException("Could not find URL"), blobID);
        }

        Object url = uploadConfig.get("URL");
        if (!(url instanceof String)) {
            throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter", new UnknownFormatConversionException("Invalid data type found for URL"), blobID);
        }

        //[API Contract] validate empty url
        if (url.toString().length() == 0) {
            throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value", new NullPointerException("Empty string value found for URL"), blobID);
        }
        BinaryLogger.logInfo("Completed validation of URL");

        //[API Contract] check for mutually exclusive nature of file path and rawBytes 
        boolean hasFilePath = uploadConfig.containsKey("FilePath");
        boolean hasrawBytes = uploadConfig.containsKey("rawBytes");

        //[API Contract] basic check for parameter presence
        if (!(hasFilePath || hasrawBytes)) {
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter", new InvalidParameterException("Either FilePath or rawBytes needs to be specified"), blobID);
        }

        //[API Contract] validate mutually exclusive nature of filepath and rawBytes parameters
        if (hasFilePath && hasrawBytes) {
            throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value", new InvalidParameterException("FilePath and rawBytes - both CANNOT be specified"), blobID);
        }

        if (hasFilePath) {
            //[API Contract] check for filepath to be of type String
            BinaryLogger.logInfo("Validating FilePath");
            Object filePathObj = uploadConfig.get("FilePath");
            if (!(filePathObj instanceof String)) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter", new UnknownFormatConversionException("The value of FilePath is not a String"), blobID);
            }
            //[API Contract] check for file exists and has data
            String filePath = filePathObj.toString();
            File localFile = new File(filePath);
            // The file must exist and be non-empty at validation time; a zero-byte file is
            // rejected with 6012.
            if (!localFile.exists()) {
                throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value", new FileNotFoundException("Could not find " + filePath), blobID);
            } else if (localFile.length() == 0) {
                throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value", new IOException("No data in " + filePath), blobID);
            }
            BinaryLogger.logInfo("Completed validation of FilePath");
        } else if (hasrawBytes) {
            //[API Contract] check for rawbytes to be of type byte[]
            BinaryLogger.logInfo("Validating rawBytes");
            Object rawBytesObj = uploadConfig.get("rawBytes");
            // rawBytes must be a byte array; any other type is 6011.
            if (!(rawBytesObj instanceof byte[])) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter", new UnknownFormatConversionException("The value of FilePath is not a byte[] array"), blobID);
            }
            if (rawBytesObj == null) {
                throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value", new IllegalArgumentException("Null value found for rawBytes"), blobID);
            }
            BinaryLogger.logInfo("Completed validation of rawBytes");
        }

        //[API Contract] headers, if specified, must be in a Map
        BinaryLogger.logInfo("Validating headers");
        // Optional keys are type-checked only when present: headers and uploadParams must be Maps,
        // BinaryUploadCallbacks must implement IBinaryUploadCallbacks.
        if (uploadConfig.containsKey("headers")) {
            Object headers = uploadConfig.get("headers");
            if (!(headers instanceof Map)) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter", new UnknownFormatConversionException("The value of headers is not a Map"), blobID);
            }
            BinaryLogger.logInfo("Completed validation of headers");
        } else {
            BinaryLogger.logInfo("Did not find headers");
        }

        //[API Contract] uploadParams, if specified, must be in a Map
        BinaryLogger.logInfo("Validating uploadParams");
        if (uploadConfig.containsKey("uploadParams")) {
            Object uploadParams = uploadConfig.get("uploadParams");
            if (!(uploadParams instanceof Map)) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter", new UnknownFormatConversionException("The value of uploadParams is not a Map"), blobID);
            }
            BinaryLogger.logInfo("Completed validation of uploadParams");
        } else {
            BinaryLogger.logInfo("Did not find uploadParams");
        }
        //[API Contract] binaryUploadCallback needs to be of appropriate type
        BinaryLogger.logInfo("Validating BinaryUploadCallbacks");
        if (uploadConfig.containsKey("BinaryUploadCallbacks")) {
            Object binaryUploadCallback = uploadConfig.get("BinaryUploadCallbacks");
            if (!(binaryUploadCallback instanceof IBinaryUploadCallbacks)) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter", new UnknownFormatConversionException("The value of BinaryUploadCallbacks is not IBinaryUploadCallback"), blobID);
            }
            BinaryLogger.logInfo("Completed validation of BinaryUploadCallbacks");
        } else {
            BinaryLogger.logInfo("Did not find BinaryUploadCallbacks");
        }
        BinaryLogger.logInfo("Completed validation of inputs for upload");
    }

    public static OnlineBinaryUploadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Looks up the task under the monitor but cancels outside it, so a cancel call never blocks
     * event handling. Cancellation reaches the upload task or its backend handler, whichever is
     * registered now.
     */
    public void cancelUploadTask(String blobId) throws BinaryDataException {
        Task binaryLoadTask;
        synchronized (this) {
            binaryLoadTask = tasks.get(blobId);
        }
        if (null == binaryLoadTask) {
            // An id with no entry, including one whose handler already ended or failed, gives
            // 5011.
            throw new BinaryDataException(5011, "Task cannot be cancelled", new NullPointerException("No such running upload task found"), blobId);
        }
        try {
            binaryLoadTask.cancel();
        } catch (TaskCannotCancelException | TaskCancellationInProgressException ex) {
            throw new BinaryDataException(5011, "Task cannot be cancelled", ex, blobId);
        }
    }

    /**
     * Returns the generated id whether or not the start succeeded; on failure the id has already
     * been passed to onUploadFailure.
     */
    @SuppressWarnings("unchecked")
    public String createAndStartOnlineUploadTask(HashMap<String, Object> uploadConfig, IBinaryUploadCallbacks callbacks, HashMap<String, Object> options) {
        //generate unique ID
        String blobId = null;
        try {
            // The id is generated before validation, so even validation errors carry it.
            blobId = generateUploadId();
            validateUploadInputs(blobId, uploadConfig);
            Task uploadTask = new UploadTask(blobId);
            // The config is stored whole under "Context" for callbacks and also flattened, so the
            // task reads URL, FilePath and the other keys directly.
            uploadTask.getInputContext().put("Context", uploadConfig);
            uploadTask.getInputContext().putAll(uploadConfig);
            // Set after the flattening, so the callbacks argument overrides any
            // BinaryUploadCallbacks entry in the config.
            uploadTask.getInputContext().put("BinaryUploadCallbacks", callbacks);
            uploadTask.getInputContext().put("applicationContext",context);

            // The caller's headers are copied into a new map, so the Content-Type set next does
            // not write into the caller's map.
            HashMap<String, String> headers = new HashMap<String, String>();
            if (uploadTask.getInputContext().containsKey("headers"))
                headers.putAll((Map<String, String>) uploadTask.getInputContext().get("headers"));
            // Put after the copy, so it replaces any Content-Type the caller supplied.
            headers.put("Content-Type", "application/json");
            uploadTask.getInputContext().put("headers", headers);
            if (null != options) {
                uploadTask.getInputContext().put("options", options);
            }

            // Subscribe, then register, then start: the task is in the map before it can emit a
            // terminal event.
            uploadTask.subscribeForTaskUpdates(this);

            synchronized (this) {
                tasks.put(blobId, uploadTask);
            }
            uploadTask.start();
        } catch (BinaryDataException bDE) {
            if (null != callbacks) {
                BinaryLogger.logInfo("Invoking onUploadFailure");
                callbacks.onUploadFailure(blobId, bDE, null, uploadConfig);
            } else {
                BinaryLogger.logError("No binaryUploadCallback found " + Log.getStackTraceString(bDE));
            }
        }
        return blobId;
    }

    /**
     * Must be called before uploads start, because both stages read the context from here when
     * their input is built.
     */
    public void setContext(Context applicationContext) {
            this.context = applicationContext;
    }

    /**
     * Synchronized on the instance, which serialises it with registration and lookup done under
     * synchronized(this) elsewhere.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized void taskEventReceived(TaskEvent task) {
        IBinaryUploadCallbacks binaryUploadCallback;

        // The callback is read from whichever task raised the event; for a handler it comes from
        // the handler's own input context.
        binaryUploadCallback = (IBinaryUploadCallbacks) task.getInputContext()
                .get("BinaryUploadCallbacks");

        // Only Errored and Ended are handled; other states, including Cancelled, leave the entry
        // and subscription unchanged.
        if (task.getCurrentTaskState() == TaskState.Errored) {
            if (task.getInputContext().containsKey("BinaryUploadCallbacks")
                    && null != binaryUploadCallback) {
                // The task name is used as the blob id, with every throwable from the ErrorContext
                // list attached to error 6006.
                BinaryDataException ex = new BinaryDataException(6006, "Upload error", task.getEventSourceTask().getName());
                List<Throwable> errorContext = (List<Throwable>) task.getErrorContext().get("ErrorContext");

                for (Throwable throwable : errorContext) {
                    ex.addInnerException(throwable);
                }
                // A throwing callback is logged, not propagated, so removeUploadTask below still
                // runs.
                try {
                    binaryUploadCallback.onUploadFailure(task.getEventSourceTask().getName(), ex, null,
                            (HashMap<String, Object>) task.getInputContext().get("Context"));
                } catch (Throwable unexpectedError) {
                    BinaryLogger.logError("Unexpected error when invoking onUploadFailure : " + Log.getStackTraceString(unexpectedError));
                }
            }
            removeUploadTask(task);
        } else if (task.getCurrentTaskState() == TaskState.Ended) {
            // A finished upload task hands over to the backend uploader chosen by its upload mode
            if (task.getEventSourceTask() instanceof UploadTask) {
                AbstractBackendUploadHandlerTask backendUploaderTask ;
                try {
                    // Failure to pick a handler is reported through onUploadFailure, and the
                    // method returns before the handoff.
                    backendUploaderTask = generateBackendUploaderTask(task.getEventSourceTask().getName(), task.getOutputContext());
                } catch (BinaryDataException binaryDataException){
                    BinaryLogger.logError("[OnlineBinaryUploadManager taskEventReceived] caught exception  " + binaryDataException);
                    if (null != binaryUploadCallback) {
                        binaryUploadCallback.onUploadFailure(task.getEventSourceTask().getName(), binaryDataException, null,
                                (HashMap<String, Object>) task.getInputContext().get("Context"));
                    }
                    return;
                }
                // The handler gets the caller's original config as Context, so its callbacks see
                // the same context as the upload stage.
                backendUploaderTask.getInputContext().put("applicationContext",context);
                backendUploaderTask.getInputContext().put("Context", task.getInputContext().get("Context"));
                // options are forwarded only if the caller supplied them.
                if (task.getInputContext().get("options") != null) {
                    backendUploaderTask.getInputContext().put("options", task.getInputContext().get("options"));
                }
                backendUploaderTask.subscribeForTaskUpdates(this);
                // The handler is registered under the original blob id, so cancelUploadTask
                // still finds it once the upload task is removed below.
                tasks.put(task.getEventSourceTask().getName(), backendUploaderTask);
                backendUploaderTask.start();
            }
            // For an UploadTask this runs after the handler replaced its entry, so only the
            // subscription is dropped; for a handler task that ended, its entry is removed here.
            removeUploadTask(task);
        }
    }

}
