/*
 * Finishes an upload batch. When changes were reported, it has the object persist the upload
 * response and then drops the object's upload cache entry. It then records the persistence time in
 * the batch stats, ends the task and posts an upload end event. unpackInputs fills every field
 * during validateInput, so execute relies on validateInput having run first.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Responsible for taking the upload response metadata from the response,
 * persists them in storage and broadcasts an end event.
 *
 */

public class UploadChangesCommitterTask extends Task {

    private ISyncableObject syncObject;
    /**
     * Stays false if the input is missing, which skips persistence in execute.
     */
    private boolean areThereChangesToUpload = false;
    private SyncBatch uploadStats;
    private Stats stats;

    /**
     * The keys are read in order, and the first one that fails (a bad cast, or a null
     * areThereChangesToUpload being unboxed) is only logged. Fields after it stay unset: a failure
     * on the flag leaves uploadStats and stats null.
     */
    private void unpackInputs() {
        try {
            syncObject = (ISyncableObject) this.inputContext.get("SyncObject");
            areThereChangesToUpload = (boolean) this.inputContext.get("areThereChangesToUpload");
            uploadStats = (SyncBatch) this.inputContext.get("uploadStats");
            stats = (Stats) this.inputContext.get("syncStats");
        } catch (RuntimeException exp) {
            SyncLogger.getSharedInstance().logWarning(this.getName(), exp.toString());
        }
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // A null syncObject, whether from a missing key or a failed cast, fails here with error
        // 2906.
        unpackInputs();
        if (syncObject == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(),
                    2906, "OfflineObjectsError"));
        }
    }

    @Override
    public void execute() {
        long uploadResponsePersistStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("UploadPersistTime", "Started");
        if (areThereChangesToUpload) {
            try {
                syncObject.persistUpdatesFromUploadResponse();
                // The cache entry is removed only after persistence succeeds, so a persist failure
                // keeps the cached request and raises the error without ending the task or posting
                // the end event.
                UploadCacheManager.getSharedInstance().remove(syncObject.getFullyQualifiedName());
            } catch (OfflineObjectsException exp) {
                SyncLogger.getSharedInstance().logError("[UploadChangesCommitterTask:execute]", "Error while trying to persists records for object: " + syncObject.getFullyQualifiedName() + " with error: " + exp.getMessage());
                raiseError(exp);
                return;
            }
        }
        long uploadResponsePersistElapsedTime = KNYPerformanceUtils.getElapsedTime(uploadResponsePersistStartTime);
        SyncLogger.getSharedInstance().logPerformance("UploadPersistTime", uploadResponsePersistElapsedTime + " ms");
        // Stats are recorded only when both are present, but the end event below is still posted,
        // possibly with null stats.
        if (uploadStats != null && stats != null) {
            StatsUtils.setDataPersistenceTimeForGivenBatch(uploadStats, uploadResponsePersistElapsedTime);
            stats.getSyncStats().addUploadBatchStats(uploadStats);
        }
        this.setState(TaskState.Ended);
        SyncUtils.postUploadEndEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.Ended, stats);
    }
}
