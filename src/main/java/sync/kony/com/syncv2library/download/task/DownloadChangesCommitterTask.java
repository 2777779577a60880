/*
 * Persists one downloaded batch for a sync object and folds that batch's stats into the sync-wide
 * totals. validateInput must run before execute because it loads the SyncObject, response
 * metadata, batch stats and sync stats from the input context into fields, and it rejects a
 * missing object or missing metadata. execute forwards the batch number, batch context and
 * more-records flag, can set the delta context's modified flag from sync options, then persists
 * the changes. Recording stats and sending the summary notification sit in a finally block, so
 * they happen on failure as well as on success.
 */
package sync.kony.com.syncv2library.download.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.model.DeltaContext;
import sync.kony.com.syncv2library.model.SyncResponse;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.stats.SyncStatsHolder;
import sync.kony.com.syncv2library.network.ProgressReporter;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;

public class DownloadChangesCommitterTask extends Task {
    private final String className = DownloadChangesCommitterTask.class.getName();
    /**
     * These four fields are set only by allSubTasksCompleted, which validateInput calls.
     */
    private SyncObject syncObject;
    private SyncResponse downloadResponseMetadata;
    private BatchStats downloadStats;
    private SyncStatsHolder syncStats;

    public DownloadChangesCommitterTask() {
        super("DownloadChangesCommitterTask");
    }

    @Override
    public void execute() {
        long startTime = System.currentTimeMillis();
        SyncLogger.getInstance().logInfo("PersistingDownloadedData", "Started");
        try {
            // The delta context may be null; it is still passed to the persist call.
            DeltaContext deltaContext = this.downloadResponseMetadata.getDeltaContext();
            this.outputContext.put("downloadBatchNumber", this.inputContext.get("downloadBatchNumber"));
            this.outputContext.put("batch_context", this.inputContext.get("batch_context"));
            // The metadata was checked non-null in validateInput, so this call and the one above
            // cannot fail on it.
            this.outputContext.put("hasMoreRecords", downloadResponseMetadata.isMoreRecords());
            Map syncOptions = (Map) this.inputContext.get("syncOptions");
            // The flag is set only when a delta context exists, options exist and contain the key;
            // for example preserveBatchContext=true gives setModified(true), while a key mapped to
            // null fails with NullPointerException at unboxing.
            if (!(deltaContext == null || syncOptions == null || !syncOptions.containsKey("preserveBatchContext"))) {
                deltaContext.setModified(((Boolean) syncOptions.get("preserveBatchContext")).booleanValue());
            }
            syncObject.persistDownloadChangesWithDeltaContext(deltaContext);
        } catch (OfflineObjectsException e) {
            // The return skips setState(Ended), but the finally block runs first, so a failed
            // batch still has its stats merged and its summary sent.
            raiseError(e);
            return;
        } finally {
            long elapsedTime = KNYPerformanceUtils.getElapsedTime(startTime);
            SyncLogger.getInstance().logInfo("PersistingDownloadedData", elapsedTime + " ms");
            // Without a sync stats holder this batch's stats are not merged; the summary
            // notification below is still sent with the holder as is.
            if (this.syncStats != null) {
                ProgressReporter.reportElapsedTime(downloadStats, elapsedTime);
                this.syncStats.getStats().addDownloadStats(downloadStats);
            }

            SyncLogger.getInstance().logDebug(this.className, "Number of batches downloaded for " + syncObject.getFullyQualifiedName() + " are: " + inputContext.get("downloadBatchNumber"));
            SyncProgressNotifier.notifyDownloadSummary(syncObject, SyncAction.Download, SyncProgressInfo.Ended, syncStats);
        }
        // Ended lets the sync go on (after the last batch, to its answer with the totals), so it
        // comes once this batch's stats are in them.
        setState(TaskState.Ended);
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Loading the fields here is what makes the null checks below and the later execute work.
        allSubTasksCompleted();
        if (this.syncObject == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(),
                    2906, String.format("%s", "OfflineObjectsError")));
        }
        if (this.downloadResponseMetadata == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(),
                    2906, String.format("%s", "OfflineObjectsError")));
        }
    }

    private void allSubTasksCompleted() {
        this.syncObject = (SyncObject) this.inputContext.get("SyncObject");
        this.downloadResponseMetadata = (SyncResponse) this.inputContext.get("downloadResponseMetadata");
        this.downloadStats = (BatchStats) this.inputContext.get("downloadStats");
        this.syncStats = (SyncStatsHolder) this.inputContext.get("syncStats");
    }
}
