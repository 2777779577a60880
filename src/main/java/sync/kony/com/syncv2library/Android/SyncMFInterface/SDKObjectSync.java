/*
 * Wraps a single SDKObject and exposes its record, sync, rollback, binary-download and
 * pending-upload operations through callback-style methods. Each method calls one SDKObject
 * operation inside a try block. A thrown OfflineObjectsException, or a RuntimeException wrapped
 * under a numeric code, is reported through SyncSessionUtils or directly to the callback, and
 * success payloads travel the same way. The only shared state is the sdkObject built in the
 * constructor, and every method after construction reads it. startSync and getBinary do not report
 * results themselves: they hand SDKObject an adapter callback that turns its events into calls on
 * the caller's SyncCallback or BinaryDownloadCallback.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.ToggleState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncSessionUtils;
import sync.kony.com.syncv2library.stats.SyncStatsHolder;

/*
 * Interface for Sync Layer APIs which will be used by the application
 * Serves as an interface to simplify interaction with sync layer and consolidates
 * all the possible APIs at one place.
 */
public class SDKObjectSync {

    /*
     * This denotes a class name for logging
     */
    private final String logTag = SDKObjectSync.class.getSimpleName();

    /*
     * Instance of SDKObject backing this object
     */
    private SDKObject sdkObject;

    /*
     * SDKObject constructor
     * As syncConfiguration is not passed, default Synchronization Configuration
     * will be used for this object
     */
    public SDKObjectSync(String name) throws OfflineObjectsException {
        // Passes an empty configuration name, which the two-argument constructor forwards
        // unchanged to SDKObject.
        this(name, "");
    }

    /*
     * SDKObject constructor
     * Creates an SDKObjectSync Object with provided sync configuration.
     */
    public SDKObjectSync(String name, String syncConfigurationName) throws OfflineObjectsException {
        // Names that SyncUtils.isBlank rejects fail with code 2400 before any SDKObject is built,
        // so no wrapper ever exists without a backing object.
        if (SyncUtils.isBlank(name)) {
            SyncLogger.getInstance().logError(logTag, "Cannot create Offline Object with name as null or empty string");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "Cannot create Offline Object with name as null or empty string");
        }

        try {
            // Arguments go in the order configuration name, object name, empty string, true. A
            // checked failure is logged and rethrown unchanged, so the caller sees SDKObject's own
            // error code rather than a wrapped one.
            sdkObject = new SDKObject(syncConfigurationName, name, "", true);
            SyncLogger.getInstance().logDebug(logTag, "Object Created : " + name);
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError(logTag, "SDKObject creation failed - " + e.getMessage());
            throw e;
        }
    }

    /*
     * Cancelling Sync on the object
     */
    public void cancelSync(SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag, "Object Cancel Sync Called.");
        try {
            // The boolean from SDKObject.cancelSync is reported in a map under 'status'. True goes
            // to notifySuccess and false to notifyFailure, with the same map in both cases, so the
            // failure path here can carry a map instead of an exception.
            boolean status = sdkObject.cancelSync();
            HashMap<String, Object> result = new HashMap<>();
            result.put("status", status);
            if(status) {
                SyncLogger.getInstance().logInfo(logTag, "Object Cancellation successful");
                SyncSessionUtils.notifySuccess(callback, result, logTag, "Object Cancellation successful");
            } else {
                SyncLogger.getInstance().logError(logTag, "Object Cancellation failed");
                SyncSessionUtils.notifyFailure(callback, result, logTag, "Object Cancellation failed");
            }
        } catch (OfflineObjectsException e) {
            // The thrown exception is forwarded as it is, without the object error info that the
            // record methods attach.
            SyncLogger.getInstance().logError(logTag, "Object Cancellation failed with exception : "+e);
           SyncSessionUtils.notifyFailure(callback, e, logTag, "Object Cancellation failed");
        }
    }


    /*
     * Clears offline data for the object using the provided options.
     */
    public void clearData(final Map<String, Object> options, final SyncCallback callback) {

        // Unlike the other methods, clearData calls the callback directly instead of going through
        // SyncSessionUtils. With a null callback, each outcome only writes a debug message.
        SyncLogger.getInstance().logTrace(logTag, "clear data on syncObject : " + sdkObject.getName() + " Start.");

        try {
            sdkObject.clearData(options);
            if(callback!=null)
            {
                SyncLogger.getInstance().logInfo(logTag, "ClearData of syncObject " + sdkObject.getName() + " is successful.");
                // clearData on SDKObject returns nothing, so success always reports the literal
                // true.
                callback.onSuccess(true);
            }
            else
            {
                SyncUtils.logDebugMessage(logTag, "Callback is not provided. Status of clearData on Object " + sdkObject.getName() + " is: " + true);
            }
        } catch (OfflineObjectsException offlineObjectException) {
            SyncLogger.getInstance().logError(logTag, "ClearData of Object " + sdkObject.getName() + " failed with error: " + offlineObjectException.getMessage());

            if(callback!=null)
            {
                callback.onFailure(offlineObjectException);
            }
            else
            {
                SyncUtils.logDebugMessage(logTag, "Callback is not provided. Status of clearData on Object " + sdkObject.getName() + " is: " + false);
            }
        } catch (RuntimeException e) {
            SyncLogger.getInstance().logError(logTag, "ClearData of syncObject " + sdkObject.getName() + " failed with error " + e.getMessage());

            if (callback != null) {
                //Wrapping the runtime exception in an offline object exception to take this error forward.
                OfflineObjectsException exception = new OfflineObjectsException(2485, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to clear offline data on object", e.getMessage()), e);
                // Code 2485 marks runtime failures of clearData, separate from the 2300 used by
                // the record methods. The original exception is kept as the cause, and its message
                // follows a fixed prefix.
                callback.onFailure(exception);
            } else {
                SyncUtils.logDebugMessage(logTag, "Callback is not provided. Status of clearData on syncObject " + sdkObject.getName() + " is: " + false);
            }
        }
    }

    /*
     * Create new records on this object.
     */
    public void create(HashMap<String, Object> keysAndValues, Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag, "Create record operation Called.");
        HashMap<String,Object> result;
        try {
            // The caller's key-value map becomes a DataRecord tagged ActionType.create before
            // createRecordsInDatabase sees it. Errors thrown while building the record land in the
            // same catch blocks as database errors.
            DataRecord dataRecord = new DataRecord(keysAndValues, sdkObject);
            dataRecord.setOperation(ActionType.create);
            // The returned map is the success payload. Its size() is the count quoted in the
            // fallback message; for example, a 3-entry map gives 'Number of records created: 3'.
            result = sdkObject.createRecordsInDatabase(dataRecord, options);
            SyncLogger.getInstance().logDebug(logTag+":create", "Completed create record operation.");
        } catch (OfflineObjectsException e) {
            // Object-level error info is set on the same exception instance SDKObject threw, so
            // the callback receives that instance, now enriched.
            e.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, e));
            String message = "Record Creation failed with error " +e.getMessage();
            SyncLogger.getInstance().logError(logTag+":create", message);
            SyncSessionUtils.notifyFailure(callback, e, logTag, "Callbacks are not provided." + message);
            // This return is required: without it, control would fall through to notifySuccess
            // with result never assigned, which the compiler rejects.
            return;
        } catch (RuntimeException e) {
            //Wrapping the RuntimeException in an offline object exception to take this error forward.
            OfflineObjectsException exception = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);

            // The object error info goes on the wrapper, not on the RuntimeException. The same
            // 2300 wrapping is used by the runtime branches of create, delete, deleteByPK, get,
            // update, updateByPK, getUploadDeferredRecordKeys and markForUpload.
            exception.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, exception));
            String message = "Record Creation failed with error " +e.getMessage();
            SyncLogger.getInstance().logError(logTag+":create", message);
            SyncSessionUtils.notifyFailure(callback, exception, logTag, "Callbacks are not provided." + message);
            return;
        }
        SyncSessionUtils.notifySuccess(callback, result, logTag, "Callbacks are not provided. Number of records created: " + result.size());
    }

    /*
     * delete records from object using the provided options.
     */
    public void delete(Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag+":delete", "delete record operation Called.");
        boolean result;
        try {
            // The caller's options are copied into a fresh map, so adding the delete flag never
            // changes the caller's map. A null options map yields a map holding only the flag.
            Map<String, Object> modifiedOptions = new HashMap<String, Object>(4);
            if(options != null)
                modifiedOptions.putAll(options);
            // The flag is written after putAll, so any isDeleteByPK the caller supplied is always
            // overridden with false.
            modifiedOptions.put("isDeleteByPK", false);

            // delete and deleteByPK call the same SDKObject method and differ only in this flag.
            // The returned boolean is the success payload even when it is false; only an exception
            // leads to notifyFailure.
            result = sdkObject.deleteRecordsInDatabase(modifiedOptions);
            SyncLogger.getInstance().logDebug(logTag + ":delete", "Completed Delete record operation");
        } catch (OfflineObjectsException e) {
            e.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, e));
            String message = "Record Deletion failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag+":delete", message);
            SyncSessionUtils.notifyFailure(callback, e, logTag, "Callbacks are not provided." + message);
            return;
        } catch (RuntimeException e) {
            //Wrapping the RuntimeException in an offline object exception to take this error forward.
            OfflineObjectsException exception = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
            exception.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, exception));

            String message = "Record Deletion failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag + ":delete", message);
            SyncSessionUtils.notifyFailure(callback, exception, logTag, "Callbacks are not provided." + message);
            return;
        }
        SyncSessionUtils.notifySuccess(callback, result, logTag, "Callbacks are not provided. Status of Delete operation: " + result);
    }

    /*
     * delete records from object by primary key using the provided options.
     */
    public void deleteByPK(Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag+":deleteByPK", "delete record operation Called.");
        boolean result;
        try {
            Map<String, Object> modifiedOptions = new HashMap<String, Object>(4);
            if(options != null)
                modifiedOptions.putAll(options);
            // Same flow as delete, except the flag is forced to true, again after the caller's
            // options so it always wins.
            modifiedOptions.put("isDeleteByPK", true);

            // Completion is logged at info level here, while delete logs it at debug level.
            result = sdkObject.deleteRecordsInDatabase(modifiedOptions);
            SyncLogger.getInstance().logInfo(logTag + ":deleteByPK", "Completed Delete record operation");
        } catch (OfflineObjectsException e) {
            e.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, e));
            String message = "Record Deletion failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag + ":deleteByPK", message);
            SyncSessionUtils.notifyFailure(callback, e, logTag, "Callbacks are not provided." + message);
            return;
        } catch (RuntimeException e) {
            //Wrapping the RuntimeException in an offline object exception to take this error forward.
            OfflineObjectsException exception = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
            exception.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, exception));

            String message = "Record Deletion failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag + ":deleteByPK", message);
            SyncSessionUtils.notifyFailure(callback, exception, logTag, "Callbacks are not provided." + message);
            return;
        }
        SyncSessionUtils.notifySuccess(callback, result, logTag, "Callbacks are not provided. Status of Delete operation: " + result);
    }

    /*
     * Retrieve records using the options provided.
     */
    public void get(Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag+":get", "Get records operation Called.");
        List<HashMap<String,Object>> result;
        try {
            // Options go to SDKObject unchanged, including null. The returned list of row maps is
            // the success payload, and its size appears in the fallback text; for example, 5 rows
            // gives 'Number of records read: 5'.
            result = sdkObject.readRecordsFromDatabaseWithOptions(options);
            SyncLogger.getInstance().logDebug(logTag+":get", "Completed Get records operation");
        } catch (OfflineObjectsException e) {
            e.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, e));
            String message = "Records fetch failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag+":get", message);
            SyncSessionUtils.notifyFailure(callback, e, logTag, "Callbacks are not provided." + message);
            return;
        } catch (RuntimeException e) {
            //Wrapping the RuntimeException in an offline object exception to take this error forward.
            OfflineObjectsException exception = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
            exception.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, exception));
            String message = "Records fetch failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag + ":get", message);
            SyncSessionUtils.notifyFailure(callback, exception, logTag, "Callbacks are not provided." + message);
            return;
        }
        SyncSessionUtils.notifySuccess(callback, result, logTag, "Callbacks are not provided. Number of records read: " + result.size());
    }

    /*
    * API implementation to return List of primary keys of records that need to be synced
    */
    public void getPendingRecordsForUpload(Map<String,Object> options, SyncCallback callback) {

        // One map carries both outcomes. On success it holds the list under 'pendingSyncRecords'.
        // On failure it holds the exception's localized message under 'status', so the failure
        // callback gets this map rather than the exception.
        HashMap<String, Object> result = new HashMap<>();

        try {

            // Only OfflineObjectsException is caught in this method. A RuntimeException from
            // SDKObject passes straight through to whoever called getPendingRecordsForUpload.
            List<HashMap<String,Object>> primaryKeys = sdkObject.getPendingRecordsForUpload(options);
            result.put("pendingSyncRecords",primaryKeys);
        } catch (OfflineObjectsException e) {
            //Fetching the Primary Keys of Pending Sync Records Failed
            result.put("status", e.getLocalizedMessage());
            SyncSessionUtils.notifyFailure(callback, result, logTag, "Callbacks are not provided. Fetching of Pending Sync Records Failed : " + e.getMessage());
            return ;
        }
        //Pending Sync Records fetched successfully
        SyncSessionUtils.notifySuccess(callback, result, logTag, "Callbacks are not provided. The Pending Sync Records are fetched successfully.");
    }

    /*
     * Binary methods implementation
     */
    public void getBinary(final Map<String, Object> options, final BinaryDownloadCallback binaryCallback) {

        // The log prefix is built once and captured by the anonymous callback below, which is why
        // it must be final. A null options map prints 'null' for both the column and the keys, and
        // a missing key prints 'null' through string concatenation.
        final String errtxt = "Download Binary on: " + sdkObject.getName() + " for columnName: "
                + (options == null ? "null" : options.get("columnName")) + " with primary keys: "
                + (options == null ? "null" : String.valueOf(options.get("primaryKeys")));

        SyncLogger.getInstance().logTrace(logTag, errtxt + ": Start");

        try {
            // The adapter forwards three library events to the caller's BinaryDownloadCallback:
            // file started, file completed and download failure. Per-chunk and stream-completion
            // events are dropped.
            sdkObject.getBinary(options, new IBinaryDownloadCallbacks()
            {
                @Override
                public void onChunkDownloadCompleted(String fileId, int chunkNumber, int chunkSize, HashMap<String, Object> data) {
                    // Chunk progress is not passed to the caller; only whole-file events are.
                    return;
                }

                @Override
                public void onDownloadFailure(String s, BinaryDataException e, HashMap<String, Object> hashMap) {
                    SyncLogger.getInstance().logError(logTag, errtxt + " failed with error: " + e.getMessage());
                    if (binaryCallback != null) {
                        // The library's BinaryDataException is wrapped under code 2560. This is
                        // the same code used when the getBinary call itself throws, so the caller
                        // sees one code for every download failure in this method.
                        OfflineObjectsException exception = new OfflineObjectsException(2560, "OfflineObjectsError", e.getMessage(), e);
                        binaryCallback.onDownloadFailure(exception);
                    }
                    else
                    {
                        SyncUtils.logDebugMessage(logTag, "Binary download callback is not available." + errtxt + " : Failed");
                    }
                }

                @Override
                public void onFileDownloadCompleted(String fileId, String filePath, HashMap<String, Object> context)
                {
                    SyncLogger.getInstance().logInfo(logTag, errtxt + " : Completed. blobId: " + fileId + ", filePath: " + filePath);

                    if(binaryCallback!=null) {
                        // The completion payload uses the keys fileId, context and filePath. The
                        // started event further down sends the same keys except filePath.
                        HashMap<String, Object> object = new HashMap<>();
                        object.put("fileId", fileId);
                        object.put("context", context);
                        object.put("filePath", filePath);
                        binaryCallback.onFileDownloadCompleted(object);
                    }

                else
                    {
                        SyncUtils.logDebugMessage(logTag, "Binary download callback is not available." + errtxt + " : Completed. blobId: " + fileId + ", filePath: " + filePath);
                    }
                }

                @Override
                public void onFileDownloadStarted(String fileId, HashMap<String, Object> context)
                {
                    SyncLogger.getInstance().logInfo(logTag, errtxt + " : Started , File Blob id: " + fileId);

                    if(binaryCallback!=null) {
                        HashMap<String, Object> object = new HashMap<>();
                        object.put("fileId", fileId);
                        object.put("context", context);
                        // The started payload has no filePath, because the file is not yet written
                        // at this point in the event sequence.
                        binaryCallback.onFileDownloadStarted(object);
                    }

                    else
                    {
                        SyncUtils.logDebugMessage(logTag, "Binary download callback is not available. " + errtxt + " : Started , File Blob id: " + fileId);
                    }

                }

                // Stream completion is ignored just like chunk completion, so a caller gets no
                // notification for it.
                public void onStreamDownloadCompleted(String s, Chunk chunk, HashMap<String, Object> hashMap) {
                    return;
                }
            });
        }
        catch(OfflineObjectsException | RuntimeException e) {
            // Handles errors thrown by the SDKObject.getBinary call itself, as opposed to those
            // the library delivers to the adapter. Both kinds reach onDownloadFailure in the same
            // wrapped form.
            SyncLogger.getInstance().logError(logTag, errtxt + " failed with error: " + e.getMessage());
            if (binaryCallback != null) {
                OfflineObjectsException exception = new OfflineObjectsException(2560, "OfflineObjectsError", e.getMessage(), e);
                binaryCallback.onDownloadFailure(exception);
            }

            else
            {
                SyncUtils.logDebugMessage(logTag, "Binary download callback is not available." + errtxt + " : Failed with error: " + e.getMessage());
            }
        }
    }


    /*
     * Returns the download status of binary data for the given options.
     */
    public void getBinaryStatus(Map<String, Object> options, SyncCallback callback)
    {
        // Only the column name goes into this prefix. String.valueOf turns an absent column into
        // the text 'null'.
        String errtxt = String.format("getBinaryStatus  on: %s for columnName: %s", sdkObject.getName(),
                options == null ? "null" : String.valueOf(options.get("columnName")));

        SyncLogger.getInstance().logTrace(logTag, errtxt + ": Start");
        HashMap<String, Object> returnObj;
        try
        {
            returnObj = sdkObject.getBinaryStatus(options);
        }
        catch(OfflineObjectsException | RuntimeException e)
        {
            SyncLogger.getInstance().logError(logTag, errtxt + " failed with error: " + e.getMessage());
            // Both checked and runtime failures are rewrapped under 2560. Even an
            // OfflineObjectsException from SDKObject therefore reaches the callback with this
            // code, with the original as the cause and no object error info attached.
            OfflineObjectsException exception = new OfflineObjectsException(2560, "OfflineObjectsError", e.getMessage(), e);
            SyncSessionUtils.notifyFailure(callback, exception, logTag, "Callbacks for getBinaryStatus is not provided" + errtxt + " : Failed with error: " + e.getMessage());
            return;
        }
        // The status map from SDKObject is passed on as the success payload without changes.
        SyncSessionUtils.notifySuccess(callback, returnObj, logTag, "Success callback is not provided for getBinaryStatus");
    }

    /*
     * API implementation to return differed record keys from database
     */
    public void getUploadDeferredRecordKeys(SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag+":markForUpload", "mark for upload operation Called.");
        List<HashMap<String,Object>> result;
        try {
            // Takes no options. The list of key maps read from the database is the success
            // payload, and failures are forwarded without the object error info that create or get
            // attach.
            result = sdkObject.getDifferedRecordsFromDatabase();
            SyncLogger.getInstance().logInfo(logTag+":getDifferedKeys", "differed primary keys fetched operation");
        } catch (OfflineObjectsException e) {

            String message = "fetching differed primary keys failed with error " +e.getMessage();
            SyncLogger.getInstance().logError(logTag+":getDifferedKeys", message);
            SyncSessionUtils.notifyFailure(callback, e, logTag, "Callbacks are not provided. " + message);
            return ;
        } catch (RuntimeException e) {

            String message = "fetching differed primary keys failed with error " +e.getMessage();
            SyncLogger.getInstance().logError(logTag+":getDifferedKeys", message);
            // Runtime failures are wrapped under 2300 inline, with the same prefix text the record
            // methods use.
            SyncSessionUtils.notifyFailure(callback, new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e), logTag, "Callbacks are not provided. " + message);
            return ;
        }
        SyncSessionUtils.notifySuccess(callback, result, logTag, "Callbacks are not provided. Status of differed primary keys fetcing operation: true");
    }

    /*
     * markForUpload flags records on this SDKObject as needed to be sent to server
     */
    public void markForUpload( Map<String, Object> options,  SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag+":markForUpload", "mark for upload operation Called.");
        boolean result ;
        try {
            // The boolean from markForUploadInDatabase is reported through notifySuccess whatever
            // its value; only a thrown exception reaches notifyFailure.
            result = sdkObject.markForUploadInDatabase(options);
            SyncLogger.getInstance().logInfo(logTag+":markForUpload", "Completed mark for upload operation");
        } catch (OfflineObjectsException e) {
            String message = "Record mark For Upload failed with error " +e.getMessage();
            SyncLogger.getInstance().logError(logTag+":markForUpload", message);
            SyncSessionUtils.notifyFailure(callback, e, logTag, "Callbacks are not provided. " + message);
            return ;
        } catch (RuntimeException e) {
           String message = "Record mark For Upload failed with error " +e.getMessage();
            SyncLogger.getInstance().logError(logTag+":markForUpload", message);
            SyncSessionUtils.notifyFailure(callback, new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e), logTag, "Callbacks are not provided. " + message);
            return ;
        }
       // The fallback text quotes the boolean, so a false result still yields 'Status of
       // markForUpload operation: false' on the success path.
       SyncSessionUtils.notifySuccess(callback, result, logTag, "Callbacks are not provided. Status of markForUpload operation: " + result);
    }

    /*
     * Rolls back records on this object using the provided options.
     */
    public void rollback(Map<String, Object> options ,SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag, "Rollback on Object : " + sdkObject.getName() + " Start.");
        try {
            // Rollback returns nothing, so the only signals are whether it throws and, below, the
            // literal true reported on success.
            sdkObject.rollback(options);
            SyncLogger.getInstance().logInfo(logTag, "Rollback on Object : " + sdkObject.getName() + " is successful.");
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError(logTag, "Rollback on Object : " + sdkObject.getName() + " failed with error: " + e.getMessage());

            // Checked failures pass through unchanged and without object error info, unlike the
            // record methods.
            SyncSessionUtils.notifyFailure(callback, e, logTag, "Callbacks are not provided. Status of rollback on Object : " + sdkObject.getName() + " is: " + false);
            return;
        } catch (RuntimeException e) {

            SyncLogger.getInstance().logError(logTag, "Rollback on Object : " + sdkObject.getName() + " failed with error: " + e.getMessage());
            // Runtime failures of rollback get their own code, 2471, distinct from the 2300 used
            // for record operations and the 2485 used by clearData.
            SyncSessionUtils.notifyFailure(callback,
                    new OfflineObjectsException(2471, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", e.getMessage()), e), logTag ,"Callbacks are not provided. Status of rollback on Object : " + sdkObject.getName() + " is: " + false);
            return;
        }
        SyncSessionUtils.notifySuccess(callback, true, logTag, "Callbacks are not provided. Status of rollback on Object : " + sdkObject.getName() + " is: " + true);
    }

    /*
     * Method to start sync on object.
     */
    public void startSync(final Map<String, Object> options, final SyncCallback callback, SyncProgressCallback progressCallback) {

        // A null options map is replaced by an empty 8-slot map only for the call into
        // SDKObject.startSync. The stats checks inside the adapter still read the original options
        // parameter.
        SyncLogger.getInstance().logTrace(logTag, "Object Start Sync Called.");
        //Replacing null with HashMap
        Map<String, Object> syncOptions = (options == null) ? new HashMap<String, Object>(8) : options;

        // The adapter turns the single onComplete(result, error) of SyncCompletionCallback into the
        // onSuccess/onFailure calls of the caller's SyncCallback. It also adds object error info
        // on every failure path.
        SyncCompletionCallback callback2 = new SyncCompletionCallback() {
            /*
              * callback to be used for object sync.
              * @param pResult, HashMap containing status and other parameters provided as options
              * @param pError, error of the sync session, null on success
              */
            @Override
            public void onComplete(final Object pResult, final OfflineObjectsException pError) {
                // A null error counts as success whatever the status value is. The status inside
                // the map only decides whether the sync stats get reshaped before onSuccess.
                if(pError == null) {
                    if (pResult instanceof HashMap) {
                        HashMap<String, Object> result = (HashMap<String, Object>) pResult;

                        // With no callback, the status is only logged, and the raw stats holder
                        // stays in the map because nothing further reads it.
                        if(callback == null) {
                            SyncLogger.getInstance().logInfo(logTag, "Callbacks are not provided. Status of object sync operation: " + result.get("status").toString());
                            return;
                        }

                        // Status is parsed from its string form, so an Integer or a numeric String
                        // both work. Only 0 triggers stats handling; any other value reaches
                        // onSuccess with the map otherwise unchanged.
                        int status = Integer.parseInt(result.get("status").toString());

                        if (status == 0) {
                            SyncLogger.getInstance().logInfo(logTag, "Completed Object Sync Session, invoking success callback");
                            SyncLogger.getInstance().logDebug(logTag, ((SyncStatsHolder) result.get("syncStats")).getStats().toString());
                            // On status 0 the raw SyncStatsHolder is always removed, so the caller
                            // never receives it directly. It is added back only as a map, and only
                            // when stats were requested in the options.
                            SyncStatsHolder syncStatsHolder = (SyncStatsHolder)result.remove("syncStats");

                            //Parsing option to check whether user requested for sync stats or not
                            if (OptionsValidator.isSyncStatsRequested(options)) {
                                // toMap receives true only when the getSyncStats option parses to
                                // ToggleState.TRUE. Any other parsed value asks for the
                                // non-individual form.
                                boolean showIndividualSyncStats = (OptionsValidator.parseToggle(options.get("getSyncStats").toString()) == ToggleState.TRUE) ? true : false;
                                result.put("syncStats",  syncStatsHolder.toMap(showIndividualSyncStats));
                            }
                        }

                        callback.onSuccess(result);
                    } else {
                        // A result with no error that is not a HashMap is treated as a failure
                        // rather than passed on.
                        String errorMessage = "Resultant object of object sync is not a instance of Map.";
                        SyncLogger.getInstance().logError(logTag + " : startSync", errorMessage);

                        //Building the failure result
                        HashMap<String, Object> result = new HashMap<String, Object>(2);
                        // Code 2460 marks this case. The exception, with object error info, is
                        // placed in a map under 'errors', so the failure callback receives a map
                        // rather than the exception itself.
                        OfflineObjectsException exception = new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", errorMessage));
                        exception.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, exception));
                        result.put("errors", exception);
                        SyncSessionUtils.notifyFailure(callback, result, logTag, "Callbacks are not provided. Status of object sync operation: " + errorMessage);
                    }
                } else {
                    SyncLogger.getInstance().logError(logTag, "Object Sync Failed with error: " + pError.getMessage() + ". Invoking failure callback");
                    String message = "Callbacks are not provided. Status of object sync operation: " + pError.getMessage();

                    //Checking whether result instance created is of type hashmap, and disecting data for syncErrors
                    if(pResult instanceof HashMap) {
                        HashMap<String, Object> result = (HashMap<String, Object>) pResult;
                        if (result.containsKey("syncErrors")) {
                            // Sync errors carried in the result map are copied onto the exception,
                            // so the callback can read them from the error alone.
                            pError.setSyncErrors( (HashMap)(result.get("syncErrors")));
                        }
                    }
                    // Object error info is attached last, after any syncErrors, and the same
                    // pError instance is then forwarded.
                    pError.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, pError));
                    SyncSessionUtils.notifyFailure(callback, pError, logTag, message);
                }
            }

        };

        //Calling startSync on object
        sdkObject.startSync(syncOptions, callback2, progressCallback);
    }

    /*
     * update records using the options provided.
     */
    public void update(HashMap<String, Object> keysAndValues,  Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag + ":update", "Update record operation Called.");
        int result;
        try {
            // Update builds its DataRecord just as create does but tags it ActionType.update.
            // update and updateByPK share updateRecordsInDatabase and differ only in the forced
            // flag.
            DataRecord dataRecord = new DataRecord(keysAndValues, sdkObject);
            dataRecord.setOperation(ActionType.update);
            // The options are copied before the flag is added, so the caller's map is never
            // modified, and null options produce a map holding only isUpdateByPK.
            Map<String, Object> modifiedOptions = new HashMap<String, Object>(4);
            if(options != null)
                modifiedOptions.putAll(options);
            // Written after putAll, so a caller-supplied isUpdateByPK is always replaced with
            // false.
            modifiedOptions.put("isUpdateByPK", false);

            // The int returned is the success payload and the count quoted in the fallback text;
            // for example, 2 gives 'Number of records updated: 2'.
            result = sdkObject.updateRecordsInDatabase(dataRecord, modifiedOptions);
            SyncLogger.getInstance().logDebug(logTag + ":update", "Completed Update record operation");
        } catch (OfflineObjectsException e) {
            e.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, e));
            String message = "Record Updation failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag + ":update", message);

            SyncSessionUtils.notifyFailure(callback, e, logTag, "Callbacks are not provided." + message);
            return;
        } catch (RuntimeException e) {
            //Wrapping the RuntimeException in an offline object exception to take this error forward.
            OfflineObjectsException exception = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
            exception.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, exception));
            String message = "Record Updation failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag + ":update", message);

            SyncSessionUtils.notifyFailure(callback, exception, logTag, "Callbacks are not provided." + message);
            return;
        }
        SyncSessionUtils.notifySuccess(callback, result, logTag, "Callbacks are not provided. Number of records updated: " + result);
    }

    /*
     * update records by primary key using the options provided.
     */
    public void updateByPK(HashMap<String, Object> keysAndValues,  Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag + ":updateByPK", "Update record operation Called.");
        int result;
        try {
            DataRecord dataRecord = new DataRecord(keysAndValues, sdkObject);
            dataRecord.setOperation(ActionType.update);
            Map<String, Object> modifiedOptions = new HashMap<String, Object>(4);
            if(options != null)
                modifiedOptions.putAll(options);
            // The only difference from update: the flag is forced to true, again after the
            // caller's options so it always wins.
            modifiedOptions.put("isUpdateByPK", true);

            // Same call as in update, so the same int result and the same error-wrapping rules
            // apply.
            result = sdkObject.updateRecordsInDatabase(dataRecord, modifiedOptions);
            SyncLogger.getInstance().logDebug(logTag + ":updateByPK", "Completed Update record operation");
        } catch (OfflineObjectsException e) {
            e.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, e));
            String message = "Record Updation failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag + ":updateByPK", message);

            SyncSessionUtils.notifyFailure(callback, e, logTag, "Callbacks are not provided." + message);
            return;
        } catch (RuntimeException e) {
            //Wrapping the RuntimeException in an offline object exception to take this error forward.
            OfflineObjectsException exception = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
            exception.setUserInfo(SyncUtils.createErrorInfoForObject(sdkObject, exception));
            String message = "Record Updation failed with error " + e.getMessage();
            SyncLogger.getInstance().logError(logTag + ":updateByPK", message);

            SyncSessionUtils.notifyFailure(callback, exception, logTag, "Callbacks are not provided." + message);
            return;
        }
        SyncSessionUtils.notifySuccess(callback, result, logTag, "Callbacks are not provided. Number of records updated: " + result);
    }

}
