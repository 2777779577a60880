/*
 * Uploads a sync object's changes in batches, running one upload subtask per iteration and merging
 * each batch's "uploadBatchErrors" into errors. shouldIterate continues only when the base class
 * allows it, "uploadStats" shows an upload in progress, and "hasMoreRecords" is true; a network
 * failure in an errored batch forces a stop. Every false return publishes errors under
 * "uploadErrors". An Ended iteration clears running, after which treatErrorAsSuccess returns true.
 * Between iterations, the shared SyncBatchContext has its batch number incremented.
 */
package sync.kony.com.syncv2library.tasks2;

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

import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.stats.BatchStats;

/**
 * A looping task that uploads one batch per iteration and accumulates the errors
 * reported by all batches.
 *
 * The output holds the list of errors that occurred while processing all batches
 * under "uploadErrors".
 */
public class BatchUploaderTask extends AbstractLoopingTask {

    /**
     * Shared by all iterations and never cleared; this same list object is published under
     * "uploadErrors".
     */
    private final List<HashMap<String, Object>> errors = new ArrayList<>(32);

    // Cleared once a batch ends; while cleared, errors are treated as success.
    private boolean running = true;

    // Whether the last batch reported sync errors.
    private boolean hasErrors = false;

    /**
     * Default Constructor
     *
     * @param uploadBatchProcessingTask the task that uploads a single batch
     */
    public BatchUploaderTask(Task uploadBatchProcessingTask)
            throws TaskAlreadyStartedException, TooManySubTasksException,
            CyclicParentChildHierarchyException, InvalidSubtaskException {
        super(uploadBatchProcessingTask);
    }

    /**
     * Resets hasErrors and then sets it only when the first SyncUploadTask subtask reported a
     * non-empty error list. hasNetworkError reads hasErrors, so this must run first, as
     * shouldIterate does.
     */
    private void allSubTasksCompleted() {
        List<Task> subTasks = this.getSubTasks();
        hasErrors = false;
        for (int i=0; i< subTasks.size(); i++) {
            Task task = subTasks.get(i);
            if (task instanceof SyncUploadTask) {
                if(task.getOutputContext().containsKey("uploadBatchErrors")) {
                    List<HashMap<String, Object>> errors
                            = (List<HashMap<String, Object>>)task.getOutputContext().get("uploadBatchErrors");
                    if (errors.size() > 0) {
                        hasErrors = true;
                        this.errors.addAll(errors);
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads only the first exception in the first SyncUploadTask's "ErrorContext". A
     * NetworkException counts unless the batch also reported sync errors and its code is 2038:
     * code 2038 with hasErrors false counts, and with hasErrors true it does not. Any other
     * exception type never counts.
     */
    private boolean hasNetworkError() {
        List<Task> subTasks = this.getSubTasks();
        boolean isNetworkError = false;
        for (int i=0; i < subTasks.size(); i++) {
            Task task = subTasks.get(i);
            if (task instanceof SyncUploadTask) {
                List<Exception> errorContexts = (List<Exception>) task.getErrorContext().get("ErrorContext");
                if (errorContexts.size() > 0) {
                    Exception exception = errorContexts.get(0);

                    if (exception instanceof NetworkException) {
                        NetworkException networkException = (NetworkException)exception;
                        if(!hasErrors || networkException.getErrorCode() != 2038) {
                            isNetworkError = true;
                        }
                    }

                }
                break;
            }
        }

        return isNetworkError;
    }

    /**
     * Batch 1 always counts as in progress, even with zero records. Later batches count only with
     * a nonzero record count, so batch 2 with 0 records returns false and the loop ends. A missing
     * "uploadStats" key also returns false.
     */
    private boolean isUploadInProgress() {
        boolean hasRecords = false;
        if(outputContext.containsKey("uploadStats")) {

            BatchStats stats = (BatchStats)outputContext.get("uploadStats");

            if (stats.getBatchNumber() == 1) {
                return true;
            }

            if(stats.getNumberOfRecords() != 0) {
                hasRecords = true;
            }
        }
        return hasRecords;
    }

    @Override
    protected boolean treatErrorAsSuccess() {
        // Errors are reported as failures until an Ended iteration clears running.
        return !running;
    }

    @Override
    protected boolean shouldIterate(TaskState taskState) {

        boolean hasMoreRecords = false;
        boolean parentStatus = super.shouldIterate(taskState);
        // If the base class or the progress check says no, hasMoreRecords stays false, so the loop
        // ends with errors published below.
        if (parentStatus && isUploadInProgress()) {
            this.allSubTasksCompleted();

            if(hasErrors) {
                SyncLogger.getInstance().debug("KSBatchUploadertask::shouldIterate",
                        "Ignoring SyncErrors in current batch");
            }

            if(outputContext.containsKey("hasMoreRecords")) {
                hasMoreRecords = (Boolean)outputContext.get("hasMoreRecords");
            }

            // A successful batch clears running and keeps the "hasMoreRecords" value read from the
            // output context.
            if(taskState == TaskState.Ended) {
                running = false;
                hasMoreRecords = hasMoreRecords;
            } else if (taskState == TaskState.Errored && hasNetworkError()) {
                running = true;
                hasMoreRecords = false;
                SyncLogger.getInstance().debug("KSBatchUploadertask::shouldIterate",
                        "Error in the current batch, aborting the sync");
            }

        }

        // Runs on every false return, including when the base class refused to iterate.
        if(!hasMoreRecords) {
            outputContext.put("uploadErrors", errors);
        }

        return hasMoreRecords;
    }

    @Override
    protected void transformInputContextForNextIteration() {
        if (outputContext.containsKey("uploadBatchParams")) {
            // The same SyncBatchContext is incremented in place and put back, so batch 1 becomes
            // 2. If the key is missing, only a warning is logged and the input keeps its previous
            // params.
            SyncBatchContext batchParams = (SyncBatchContext)outputContext.get("uploadBatchParams");
            batchParams.setBatchNumber(batchParams.getBatchNumber() + 1);
            inputContext.put("uploadBatchParams", batchParams);

        } else {
            SyncLogger.getInstance().warning("KSBatchUploadertask", "The key "
                    + "UploadBatchParams not found in the output context for KSBatchUploadertask");
        }
    }
}
