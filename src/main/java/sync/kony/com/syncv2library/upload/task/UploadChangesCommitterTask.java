/*
 * Finishes an upload batch by persisting the server's reply into local storage and then publishing
 * the final stats. validateInput must run first, because it is what loads the sync object, the
 * change flag and both stats objects from inputContext into fields. execute saves the reply and
 * clears the object's upload cache entry only when changes were uploaded, then merges this batch's
 * stats into the shared totals and sends the summary notification.
 */
package sync.kony.com.syncv2library.upload.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.session.UploadCacheManager;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.stats.SyncStatsHolder;
import sync.kony.com.syncv2library.network.ProgressReporter;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;

public class UploadChangesCommitterTask extends Task {

    private SyncObject syncObject;
    /**
     * Stays false unless inputContext carries a Boolean for the key, so no persisting happens
     * without it.
     */
    private boolean areThereChangesToUpload = false;
    private BatchStats uploadStats;
    private SyncStatsHolder syncStats;

    /**
     * Reads fields in order; if one cast or an unboxing of a null flag throws, the fields after it
     * keep their old values and only a warning is logged.
     */
    private void allSubTasksCompleted() {
        try {
            syncObject = (SyncObject) inputContext.get("SyncObject");
            areThereChangesToUpload = (Boolean) inputContext.get("areThereChangesToUpload");
            uploadStats = (BatchStats) inputContext.get("uploadStats");
            syncStats = (SyncStatsHolder) inputContext.get("syncStats");
        }catch (RuntimeException e){
        	SyncLogger.getInstance().logWarning(getName(), e.toString());
        }
    }

    @Override
    public void execute() {

        long persistUpdatesStartTime = System.currentTimeMillis();
        SyncLogger.getInstance().logInfo("UploadPersistTime", "Started");

        // The cache entry is cleared only after persisting succeeds, so a failed persist leaves
        // the entry in place and raises the error.
        if (areThereChangesToUpload) {
            try {
                syncObject.persistUpdatesFromUploadResponse();
                UploadCacheManager.getInstance().clearEntry(syncObject.getFullyQualifiedName());
            } catch (OfflineObjectsException e) {
                SyncLogger.getInstance().logError("[UploadChangesCommitterTask:execute]", "Error while trying to persists records for object: " + syncObject.getFullyQualifiedName() + " with error: " + e.getMessage());
                raiseError(e);
                return;
            }
        }
        final long totalPersistUpdatesTime = KNYPerformanceUtils.getElapsedTime(persistUpdatesStartTime);
        SyncLogger.getInstance().logInfo("UploadPersistTime", totalPersistUpdatesTime + " ms");

        // Stats are merged only when both objects were loaded; the task still ends either way.
        if (uploadStats != null && syncStats != null) {
            ProgressReporter.reportElapsedTime(uploadStats, totalPersistUpdatesTime);
            syncStats.getStats().addUploadStats(uploadStats);

        }
        setState(TaskState.Ended);
        // The summary is sent after the Ended state, with syncStats possibly null.
        SyncProgressNotifier.notifyUploadSummary(syncObject, SyncAction.Upload, SyncProgressInfo.Ended, syncStats);
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Fills the fields that execute relies on; an empty SyncObject entry fails with code 2906.
        allSubTasksCompleted();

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
