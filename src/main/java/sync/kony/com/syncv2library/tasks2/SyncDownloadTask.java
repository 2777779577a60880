/*
 * Builds a composite task for one download batch. It puts the SyncObject and a starting
 * "downloadBatchNumber" of 1 into its input context, then chains three subtasks so the delta
 * downloader, a delegate invoker and the committer run in that order. Framework setup exceptions
 * are rethrown as OfflineObjectsException 2906. BatchDownloaderTask wraps this task and finds it
 * among its subtasks to read "downloadBatchErrors".
 */
package sync.kony.com.syncv2library.tasks2;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.Arrays;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.tasks.DelegateInvokerTask;
import sync.kony.com.syncv2library.download.task.DeltaChangesDownloaderTask;
import sync.kony.com.syncv2library.download.task.DownloadChangesCommitterTask;

public class SyncDownloadTask extends Task {
    public SyncDownloadTask(SyncObject syncObject) throws OfflineObjectsException {
        super("SyncDownloadTask");

        try {
            this.getInputContext().put("SyncObject", syncObject);
            // Batch numbering starts at 1; BatchDownloaderTask increments it between iterations.
            this.getInputContext().put("downloadBatchNumber", 1);
            this.allSubTasksCompleted();

        } catch (TaskAlreadyStartedException | TooManySubTasksException |
                CyclicParentChildHierarchyException | InvalidSubtaskException |
                CyclicDependencyException e) {
            throw new OfflineObjectsException(2906, "OfflineObjectsError",
                    "Invalid value for parameters while setting up tasks", e);
        }
    }

    private void allSubTasksCompleted() throws TaskAlreadyStartedException,
            TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException,
            CyclicDependencyException {
        // Downloader, change processor and committer, run one after another
        DeltaChangesDownloaderTask deltaChangesDownloaderTask = new DeltaChangesDownloaderTask();

        DelegateInvokerTask changeProcessorTask = new DelegateInvokerTask();
        DownloadChangesCommitterTask committerTask = new DownloadChangesCommitterTask();
        this.addSubTasks(Arrays.asList(deltaChangesDownloaderTask, changeProcessorTask, committerTask));
        // The two dependencies form a chain, so the committer waits for change processing, which
        // waits for the download.
        this.addDependencyBetween(deltaChangesDownloaderTask, changeProcessorTask);
        this.addDependencyBetween(changeProcessorTask, committerTask);
    }
}
