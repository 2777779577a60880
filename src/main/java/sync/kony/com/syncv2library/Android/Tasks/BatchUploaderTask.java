/*
 * Runs an upload subtask batch by batch, deciding after each run whether to continue and whether
 * the overall result counts as a failure. shouldIterate first checks that the batch is valid. It
 * then collects sync errors from the first SyncUploadTask subtask and follows "hasMoreRecords",
 * stopping early when an errored batch carries a fatal network error. Any ended batch clears
 * isCompleteFailure and a fatal error sets it again; treatErrorAsSuccess reads this flag, so an
 * error after at least one good batch counts as success unless it was fatal. When looping stops,
 * all collected errors go out under "uploadErrors".
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

public class BatchUploaderTask extends AbstractLoopingTask {
    /**
     * Sync errors from all batches of this loop, published as one list when looping ends.
     */
    private final List<HashMap<String, Object>> uploadSyncErrors
            = new ArrayList<>(32);
    /**
     * Starts true, so a loop in which no batch ever ended counts as a complete failure.
     */
    private boolean isCompleteFailure = true;
    /**
     * Whether the latest batch reported any sync errors; reset on each accumulation and read by
     * isBatchFailedWithFatalError.
     */
    private boolean doSyncErrorsExist = false;

    public BatchUploaderTask(final Task syncUploadTask) throws TaskAlreadyStartedException,
            TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        super(syncUploadTask);
    }

    @Override
    protected boolean treatErrorAsSuccess() {
        // An errored batch is treated as success only when there is partial failure.
        return !isCompleteFailure;
    }

    @Override
    protected boolean shouldIterate(final TaskState executionResult) {
        boolean shouldIterate = false;
        // An invalid batch, such as batch 2 with zero records, ends the loop without gathering its
        // errors.
        if (super.shouldIterate(executionResult) && isValidBatch()) {
            accumulateUploadBatchSyncErrors();
            if (doSyncErrorsExist) {
                SyncLogger.getSharedInstance()
                        .logDebug("KSBatchUploadertask::shouldIterate",
                                "Ignoring SyncErrors in current batch");
            }

            if (outputContext.containsKey("hasMoreRecords")) {
                shouldIterate = (Boolean) outputContext.get("hasMoreRecords");
            }

            // If batch 1 ends and batch 2 errors non-fatally, isCompleteFailure stays false and
            // the loop keeps following "hasMoreRecords".
            if (executionResult == TaskState.Ended) {
                // The batch has been successfully uploaded
                isCompleteFailure = false;
            } else if (executionResult == TaskState.Errored) {
                // A non-fatal error leaves shouldIterate as it was read from "hasMoreRecords".
                if ( isBatchFailedWithFatalError()) {
                    shouldIterate = false;
                    isCompleteFailure = true;
                    SyncLogger.getSharedInstance()
                            .logDebug("KSBatchUploadertask::shouldIterate",
                                    "Error in the current batch, aborting the sync");
                }
            }
        }

        // The errors are published on every stop, including when the base class or isValidBatch
        // ended the loop.
        if (!shouldIterate) {
            outputContext.put("uploadErrors", uploadSyncErrors);
        }

        return shouldIterate;
    }

    @Override
    protected void transformInputContextForNextIteration() {
        // The same UploadBatchParams object is incremented in place and put back, so a finished
        // batch 2 yields batch number 3 for the next run. A missing key only logs a warning and
        // leaves the input unchanged.
        if (outputContext.containsKey("uploadBatchParams")) {
            UploadBatchParams uploadBatchParams = (UploadBatchParams)
                    outputContext.get("uploadBatchParams");
            uploadBatchParams.setUploadBatchNumber(uploadBatchParams.getUploadBatchNumber() + 1);
            inputContext.put("uploadBatchParams", uploadBatchParams);
        } else {
            SyncLogger.getSharedInstance()
                    .logWarning("KSBatchUploadertask",
                            "The key UploadBatchParams not found in the output context for KSBatchUploadertask");
        }
    }

    private void accumulateUploadBatchSyncErrors() {
        // Only the first SyncUploadTask subtask is read and the break skips later ones; an empty
        // error list leaves doSyncErrorsExist false.
        final List<Task> subTasks = getSubTasks();
        doSyncErrorsExist = false;
        for (int cnt = 0; cnt < subTasks.size(); cnt++) {
            final Task task = subTasks.get(cnt);
            if (!(task instanceof SyncUploadTask)) {
                continue;
            }

            if (task.getOutputContext().containsKey("uploadBatchErrors")) {
                final List<HashMap<String, Object>> syncErrors = (List<HashMap<String, Object>>)
                        task.getOutputContext().get("uploadBatchErrors");

                if (syncErrors.size() > 0) {
                    doSyncErrorsExist = true;
                    uploadSyncErrors.addAll(syncErrors);
                }
            }
            break;
        }
    }

    /**
     *  A valid batch should satisfy both the conditions:
     *  1. Its upload stats should exist
     *  2. It is the first batch
     *     OR
     *     The number of records in the batch is not zero
     * @return true or false depending upon the above conditions
     */
    private boolean isValidBatch() {
        if (outputContext.containsKey("uploadStats")) {
            final SyncBatch currentBatch = (SyncBatch)
                    outputContext.get("uploadStats");
            // For example, batch 1 with 0 records is valid, while batch 4 with 0 records is not.
            return currentBatch.getBatchNumber() == 1 ?
                    true : currentBatch.getNumberOfRecords() != 0;
        }

        return false;
    }

    private boolean isBatchFailedWithFatalError() {
        // The first throwable in the first SyncUploadTask's "ErrorContext" list decides the
        // outcome. A NetworkException is fatal unless the batch also reported sync errors and its
        // code is 2038; an empty list or any other throwable type is not fatal.
        final List<Task> subTasks = getSubTasks();
        for (int cnt = 0; cnt < subTasks.size(); cnt++) {
            final Task task = subTasks.get(cnt);
            if (!(task instanceof SyncUploadTask)) {
                continue;
            }

            List<Throwable> errorContext = (List<Throwable>) task.getErrorContext().get("ErrorContext");
            if(errorContext.size() > 0 && errorContext.get(0) instanceof NetworkException) {
                NetworkException exception = (NetworkException) errorContext.get(0);
                // With sync errors present and code 2038 this returns false; with no sync errors,
                // any network error code returns true.
                return !(doSyncErrorsExist && exception.getErrorCode() == 2038);
            }


            return false;
        }

        return false;
    }
}
