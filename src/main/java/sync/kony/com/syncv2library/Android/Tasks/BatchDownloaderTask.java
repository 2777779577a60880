/*
 * Drives a download subtask batch by batch. After each run it decides whether another batch is
 * needed and prepares the input for it. shouldIterate collects batch errors from the first
 * SyncDownloadTask subtask into a list kept across iterations. It continues only when the run did
 * not error and the output reports more records. transformInputContextForNextIteration then
 * carries the batch number and batch context forward into the input, and when looping stops the
 * collected errors are published under "downloadErrors".
 */
package sync.kony.com.syncv2library.Android.Tasks;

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
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class BatchDownloaderTask extends AbstractLoopingTask {
    private final String TAG = BatchDownloaderTask.class.getName();
    /**
     * Errors from every batch of this loop; the list grows across iterations and is handed out as
     * one list when looping ends.
     */
    private final List<HashMap<String, Object>> downloadSyncErrors
            = new ArrayList<>(32);

    public BatchDownloaderTask(final Task syncDownloadTask) throws TaskAlreadyStartedException,
            TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        super(syncDownloadTask);
    }

    @Override
    protected boolean shouldIterate(final TaskState executionResult) {
        // These checks run only after the base class allows another iteration; otherwise false is
        // returned and "downloadErrors" is not written.
        if (super.shouldIterate(executionResult)) {
            // Errors are gathered before the decision is made, so the errors of a failing or final
            // batch are still included.
            accumulateDownloadBatchSyncErrors();
            boolean shouldIterate = false;

            // An errored batch ends the loop whatever "hasMoreRecords" says.
            if (executionResult == TaskState.Errored) {
                SyncLogger.getSharedInstance()
                        .logDebug("BatchDownloaderTask::shouldIterate",
                                "Previous batch errored, terminating the current download batch");
            } else if (outputContext.containsKey("hasMoreRecords")) {
                // If the key is missing, shouldIterate stays false and the loop ends.
                shouldIterate = (Boolean) outputContext.get("hasMoreRecords");
            }

            if (!shouldIterate) {
                outputContext.put("downloadErrors", downloadSyncErrors);
            }

            return shouldIterate;
        }

        return false;
    }

    @Override
    protected void transformInputContextForNextIteration() {
        // The batch number advances from the finished batch's output: if it reports 3, the next
        // run receives 4 in its input.
        if (outputContext.containsKey("downloadBatchNumber")) {
            final int newBatchCount = (Integer) outputContext
                    .get("downloadBatchNumber") + 1;
            inputContext.put("downloadBatchNumber", newBatchCount);
        }
        // The batch context from the previous batch is passed unchanged to the next one; without
        // it no next request can be built, so error 2404 is raised instead.
        if (outputContext.containsKey("batch_context")) {
            inputContext.put("batch_context",
                    outputContext.get("batch_context"));
            SyncLogger.getSharedInstance().logDebug(TAG + " BATCH_CONTEXT: ",
                    (String) inputContext.get("batch_context"));

        } else {
                        raiseError(new OfflineObjectsException(2404,
                            "OfflineObjectsError",
                            "No delta context found while creating download request for the given object service"));
        }
    }

    @Override
    protected boolean treatErrorAsSuccess() {
        // An errored download batch is never treated as success.
        return false;
    }

    private void accumulateDownloadBatchSyncErrors() {
        // Only the first SyncDownloadTask among the subtasks is read: other subtask types are
        // passed over and the break skips any later match.
        final List<Task> subTasks = getSubTasks();
        for (int cnt = 0; cnt < subTasks.size(); cnt++) {
            final Task task = subTasks.get(cnt);
            if (!(task instanceof SyncDownloadTask)) {
                continue;
            }

            if (task.getOutputContext().containsKey("downloadBatchErrors")) {
                downloadSyncErrors.addAll((List<HashMap<String, Object>>)
                        task.getOutputContext().get("downloadBatchErrors"));
            }

            break;
        }
    }
}
