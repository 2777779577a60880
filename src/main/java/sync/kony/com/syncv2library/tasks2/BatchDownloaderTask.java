/*
 * Downloads a sync object's changes in batches by running one download subtask per iteration until
 * no records remain or a batch errors. After each iteration, shouldIterate copies the
 * "downloadBatchErrors" of the SyncDownloadTask subtask into batchErrors. When looping stops, it
 * publishes that list under "downloadErrors". Between iterations,
 * transformInputContextForNextIteration advances "downloadBatchNumber" and carries "batch_context"
 * into the next input, raising an error if no context was returned.
 */
package sync.kony.com.syncv2library.tasks2;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;

/**
 * A looping task that downloads one batch per iteration and accumulates the errors
 * reported by all batches.
 *
 * The input for this task is the SyncObject and the output holds the list of errors
 * that occurred during this download under "downloadErrors".
 */
public class BatchDownloaderTask extends AbstractLoopingTask {

    private final String tag = BatchDownloaderTask.class.getName();

    /**
     * Shared by all iterations and never cleared, so each batch's errors add to earlier ones; this
     * same list object is what gets published under "downloadErrors".
     */
    private final List<HashMap<String, Object>> batchErrors = new ArrayList<>(32);

    /**
     * The default constructor
     *
     * @param subTask A subtask that performs a single iteration of this task.
     */
    public BatchDownloaderTask(Task subTask)
            throws TaskAlreadyStartedException, TooManySubTasksException,
            CyclicParentChildHierarchyException, InvalidSubtaskException {

        super(subTask);
    }

    /**
     * Only the first SyncDownloadTask among the subtasks is inspected; the loop breaks on it
     * whether or not it reported errors, so later subtasks of that type are never read.
     */
    private void allSubTasksCompleted() {
        List<Task> tasks = this.getSubTasks();
        int counter = 0;
        while(counter < tasks.size()) {
            Task task = tasks.get(counter);
            if (task instanceof SyncDownloadTask) {
                if(task.getOutputContext().containsKey("downloadBatchErrors")) {
                    this.batchErrors.addAll((List<HashMap<String, Object>>)task.getOutputContext().get("downloadBatchErrors"));
                }
                break;
            }
            ++counter;
        }
    }

    @Override
    protected boolean treatErrorAsSuccess() {
        // An errored iteration is never treated as success here.
        return false;
    }

    @Override
    protected boolean shouldIterate(TaskState taskState) {
        boolean hasMoreRecords = false;
        // Errors are collected and "downloadErrors" published only when the base class still
        // allows iterating; otherwise this returns false and leaves the output untouched.
        boolean parentStatus = super.shouldIterate(taskState);
        if (parentStatus) {
            // Collect the errors reported by the batch that just finished.
            this.allSubTasksCompleted();

            // An errored batch leaves hasMoreRecords false, so looping stops even if the output
            // context says more records exist.
            if (taskState == TaskState.Errored) {
                SyncLogger.getInstance().debug("BatchDownloaderTask::shouldIterate",
                        "Previous batch errored, terminating the current download batch");
            } else if(outputContext.containsKey("hasMoreRecords")) {
                hasMoreRecords = (Boolean) outputContext.get("hasMoreRecords");
            }

            // Publication happens only on the stopping decision; for example, with three batches
            // where the third reports hasMoreRecords false, all three batches' errors are
            // published together at that point.
            if(!hasMoreRecords) { // No more records to download
                outputContext.put("downloadErrors", batchErrors);
            }

        }
        return hasMoreRecords;
    }

    @Override
    protected void transformInputContextForNextIteration() {
        // SyncDownloadTask starts at batch 1, so output batch 3 becomes input batch 4 for the next
        // iteration; a missing key leaves the input number unchanged.
        if (this.outputContext.containsKey("downloadBatchNumber")) {
            this.inputContext.put("downloadBatchNumber",
                    (Integer) this.outputContext.get("downloadBatchNumber") + 1);
        }
        // The delta context returned by one batch must be sent with the next request; the log line
        // casts it to String.
        if (this.outputContext.containsKey("batch_context")) {
            this.inputContext.put("batch_context",
                    this.outputContext.get("batch_context"));
            SyncLogger.getInstance().debug(tag +" BATCH_CONTEXT: ",
                    ((String)inputContext.get("batch_context")));
        } else {
            // Without a context the next request cannot be built, so error 2404 is raised instead
            // of repeating the previous batch.
            raiseError(new OfflineObjectsException(2404, "OfflineObjectsError",
                    "No delta context found while creating download request for the given " +
                            "object service"));
        }
    }

}
