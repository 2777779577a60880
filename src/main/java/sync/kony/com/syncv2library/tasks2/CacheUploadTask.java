/*
 * Uploads the cached changes of a sync object and its related objects one at a time through
 * UploadCacheManager. execute reads the SyncObject from the input context and builds the upload
 * order. At object-service level, the order is the objects found by a database query, then the
 * object itself; at object level, it is its object service, then the object; any other level
 * uploads only the object. isSubTaskCompleted then uploads index 0 and each successful callback
 * moves to the next index, merging returned errors into "cacheUploadErrors". A failed upload
 * raises an error and stops the chain; reaching the end copies the input context into the output
 * and sets the state to Ended.
 */
package sync.kony.com.syncv2library.tasks2;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectService;
import sync.kony.com.syncv2library.session.UploadCacheManager;
import sync.kony.com.syncv2library.session.UploadCacheStatements;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;

public class CacheUploadTask extends Task {

    private SyncObject syncObject;
    /**
     * Upload order walked by index in isSubTaskCompleted; filled by execute.
     */
    private List<SyncObject> objects = new ArrayList<>();

    public CacheUploadTask(SyncObject syncObject) {
        this.inputContext.put("SyncObject", syncObject);
    }

    /**
     * Selects cache rows for the session's object names and keeps only rows whose object_type
     * equals SyncLevel.Object's string form, turning each into an SDKObject by name. An
     * OfflineObjectsException propagates to execute, which raises it.
     */
    private List<SyncObject> resolveObjects(SyncObject session) throws OfflineObjectsException {

        List<SyncObject> resolvedObjects = new ArrayList<>();

        KNYPreparedStatement sql = UploadCacheStatements.buildSelectObjectsStatement(session.getObjectNames());

        List<HashMap<String, Object>> results = KSSyncDatabaseHelper.executeSelectStatement(sql);
        for (Map<String, Object> eachMap : results) {
            String objectName = (String)eachMap.get("object_name");
            String objectType = (String)eachMap.get("object_type");
            if (objectType.equals(SyncLevel.Object.toString())) {
                resolvedObjects.add(new SDKObject(objectName));
            }
        }
        return resolvedObjects;
    }

    /**
     * Only loads syncObject from the input context; execute calls it first because the sync level
     * is read next.
     */
    private void allSubTasksCompleted() {
        syncObject = (SyncObject)this.inputContext.get("SyncObject");

    }

    /**
     * Recursion through the callback makes the uploads sequential: the next object starts only
     * after the previous one succeeds. With 3 objects, indexes 0, 1 and 2 upload, and index 3
     * reaches the completion branch.
     */
    private void isSubTaskCompleted(final int index) {
        // Upload the cached changes of each object in turn

        if (index < objects.size()) {
            SyncObject currentObject = objects.get(index);

            UploadCacheManager.getInstance().uploadObjectChanges(currentObject, new SyncCompletionCallback() {
                @Override
                public void onComplete(Object result, OfflineObjectsException error) {
                    if (error == null) {
                        Map<String, Object> results = (Map<String, Object>)result;
                        List<HashMap<String, Object>> cacheUploadErrors = (List<HashMap<String, Object>>)results.get("cacheUploadErrors");

                        // collect the errors of this object in the output context
                        copyInputContextTo(cacheUploadErrors);

                        isSubTaskCompleted(index + 1);
                    } else {
                        SyncLogger.getInstance().error("UploadCacheProcessingTask",
                                "Error in upload cache processing task: " + error.toString());
                        // Raising here ends the chain, so objects after this index are not
                        // uploaded.
                        raiseError(error);
                        return;
                    }

                }
            });
        } else {
            //raise completion
            SyncLogger.getInstance().info("UploadCacheProcessingTask", "Successfully completed " +
                    "the upload cache processing task");
            // The output gets every input entry in addition to any "cacheUploadErrors" collected
            // so far.
            this.outputContext.putAll(this.getInputContext());
            this.setState(TaskState.Ended);
            return;
        }
    }

    /**
     * A null list is ignored. The first non-null list is stored as is, and later lists are
     * appended into that same list object.
     */
    private void copyInputContextTo(List<HashMap<String, Object>> cacheUploadErrors) {

        if (cacheUploadErrors != null) {
            List<HashMap<String, Object>> list = (List<HashMap<String, Object>>)this.outputContext.get("cacheUploadErrors");
            if (list != null) {
                list.addAll(cacheUploadErrors);
            } else {
                this.outputContext.put("cacheUploadErrors", cacheUploadErrors);
            }
        }
    }

    @Override
    public void execute() {
        this.allSubTasksCompleted();
        try {
            // Related objects are queued before syncObject itself, which is always added last.
            if (syncObject.getSyncLevel() == SyncLevel.ObjectService) {
                objects.addAll(resolveObjects(syncObject));
            } else if (syncObject.getSyncLevel() == SyncLevel.Object) {
                 objects.add(SDKObjectService.getInstance(syncObject.getObjectServiceName()));
            }
            objects.add(syncObject);
        } catch (OfflineObjectsException error) {
            SyncLogger.getInstance().error("UploadCacheProcessingTask", "Error in upload cache " +
                    "processing task: " + error.toString());
            raiseError(error);
            return;
        }
        // Starts the chain; completion or error is signalled asynchronously from the callbacks.
        isSubTaskCompleted(0);
    }
}
