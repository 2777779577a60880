/*
 * Retries cached upload requests for a syncable object and its related objects, one after another.
 * execute builds an ordered retry list. retryCacheInOrder then walks that list through
 * asynchronous callbacks, starting each retry only after the previous one completes without error.
 * Errors reported by each retry are merged under "cacheUploadErrors" in the output. The first
 * failing retry raises an error and stops the walk; reaching the end copies the input into the
 * output and marks the task Ended.
 */
package sync.kony.com.syncv2library.Android.Tasks;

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
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheSqlQueryGenerator;

public class UploadCacheProcessingTask extends Task {

    private ISyncableObject syncObject;
    /**
     * The object is only stored in the input context here; execute reads it back through
     * unpackInputs.
     */
    public UploadCacheProcessingTask(final ISyncableObject syncObject) {
        inputContext.put("SyncObject",syncObject);

    }

    private void unpackInputs() {
        syncObject = (ISyncableObject) inputContext.get("SyncObject");
    }
    /**
     * Retry order for this task; entries are appended during execute and never removed.
     */
    private List<ISyncableObject>  syncableObjectsToRetry = new ArrayList<>();

    @Override
    public void execute() {
        unpackInputs();

        try {
            // For an object service, objects with related cache entries come first; for a single
            // object, its parent object service comes first. In both cases the object itself is
            // retried last, so an object of service S gives [S, object].
            if(syncObject.getSyncLevel() == SyncLevel.ObjectService) {
                syncableObjectsToRetry.addAll(getSyncObjectForRelatedCacheEntries(syncObject));
            }
            else if(syncObject.getSyncLevel() == SyncLevel.Object) {
                syncableObjectsToRetry.add(KSSDKObjectService.getInstanceByName( syncObject.getObjectServiceName()));
            }
            syncableObjectsToRetry.add(syncObject);
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError("UploadCacheProcessingTask", "Error in upload cache processing task: " + e.toString());
            raiseError(e);
            return;
        }

       retryCacheInOrder(0);
    }

    private void populateOutputContext(final List<HashMap<String, Object>> cacheErrors) {

        // A null list, such as from a result without the errors key, is ignored. The first
        // non-null list is stored as it is and later lists are appended to it: 2 errors and then 3
        // give one list of 5.
        if(cacheErrors != null){
            final List<HashMap<String, Object>> cacheErrorsInOutputContext = (List<HashMap<String, Object>>) outputContext.get("cacheUploadErrors");
            if(cacheErrorsInOutputContext != null) {
                cacheErrorsInOutputContext.addAll(cacheErrors);
                }
            else {
                outputContext.put("cacheUploadErrors", cacheErrors);
            }
        }

    }


    private List<ISyncableObject> getSyncObjectForRelatedCacheEntries(ISyncableObject syncObject) throws OfflineObjectsException {
        List<ISyncableObject> syncableObjects = new ArrayList<>();
        List<String> objectNames = syncObject.getObjectNames();
        KNYPreparedStatement preparedStatementToGetRelatedCacheEntries = UploadCacheSqlQueryGenerator.getQueryForGettingUploadCacheEntriesInOrder(objectNames);
        // Rows are kept in the order the generated query returns them.
        List<HashMap<String, Object>> objectNameInCache = KSSyncDatabaseHelper.executeSelectPreparedStatement(preparedStatementToGetRelatedCacheEntries);

        for (Map<String,Object> record: objectNameInCache) {
            final String objectName = (String) record.get("object_name");
            final String objectType = (String) record.get("object_type");
            // Only rows typed as Object level become SDKObject entries; other rows are skipped,
            // and repeated names are not de-duplicated.
            if(objectType.equals(SyncLevel.Object.toString())) {
                syncableObjects.add(new SDKObject(objectName));
            }
        }

        return syncableObjects;
    }

    private void retryCacheInOrder(final int indexToBeProcessed) {
        // Recursion runs through the callback: with three entries, indices 0, 1 and 2 are retried
        // and the call with index 3 finishes the task.
        if(indexToBeProcessed < syncableObjectsToRetry.size()) {
            final ISyncableObject  syncableObject = syncableObjectsToRetry.get(indexToBeProcessed);

            UploadCacheManager.getSharedInstance().retryCachedRequests(syncableObject, new ICompletionHandler() {
                @Override
                public void completion(final Object result, final OfflineObjectsException error) {
                    // Only an error-free completion moves on to the next entry; an error raises it
                    // and leaves the remaining entries untried.
                    if(error == null) {
                        final List<HashMap<String, Object>> syncErrors = (List<HashMap<String, Object>>)
                                ((Map<String, Object>) result).get("cacheUploadErrors");
                        populateOutputContext(syncErrors);
                        retryCacheInOrder(indexToBeProcessed + 1);
                        
                    }else {
                        SyncLogger.getSharedInstance().logError("UploadCacheProcessingTask", "Error in upload cache processing task: " + error.toString());
                        raiseError(error);
                    }
                }
            });
        }
        else {
            SyncLogger.getSharedInstance().logInfo("UploadCacheProcessingTask", "Successfully completed the upload cache processing task");
            // Input keys overwrite any output values with the same name; "cacheUploadErrors"
            // survives unless the input also holds that key.
            outputContext.putAll(getInputContext());
            setState(TaskState.Ended);
        }
    }
}
