/*
 * Builds one download batch as a task of three subtasks: a delta changes downloader, a sync
 * delegate invoker and a changes committer. Two dependencies link them into a chain. The
 * constructor seeds the input context with the syncable object and batch number 1, then sets up
 * the subtasks. Any framework error while building the chain is rethrown as an
 * OfflineObjectsException with code 2906. BatchDownloaderTask wraps this task and reads
 * "downloadBatchErrors" from its output context.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.Arrays;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDelegateInvokerTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks.DeltaChangesDownloaderTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks.DownloadChangesCommitterTask;

public class SyncDownloadTask extends Task {
    public SyncDownloadTask(final ISyncableObject syncableObject)
            throws OfflineObjectsException {
        super("SyncDownloadTask");

        try {
            getInputContext().put("SyncObject", syncableObject);
            // Batch numbering starts at 1.
            getInputContext().put("downloadBatchNumber", 1);
            setupSubtasks();
        } catch (final TaskAlreadyStartedException | TooManySubTasksException
                | CyclicParentChildHierarchyException | InvalidSubtaskException
                | CyclicDependencyException e) {
            // Each checked framework exception is wrapped with its cause, so callers handle a
            // single exception type.
            throw new OfflineObjectsException(
                    2906, "OfflineObjectsError",
                    "Invalid value for parameters while setting up tasks", e);
        }
    }

    private void setupSubtasks()
            throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException,
            InvalidSubtaskException, CyclicDependencyException {
        final DeltaChangesDownloaderTask downloaderTask = new DeltaChangesDownloaderTask();
        final SyncDelegateInvokerTask invokerTask = new SyncDelegateInvokerTask();
        final DownloadChangesCommitterTask committerTask = new DownloadChangesCommitterTask();

        // All three subtasks are registered before any dependency is declared between them.
        this.addSubTasks(Arrays.asList(new Task[]{downloaderTask, invokerTask, committerTask}));
        // Two dependencies form the chain downloader, invoker, committer; no dependency links the
        // downloader and the committer directly.
        addDependencyBetween(downloaderTask, invokerTask);
        addDependencyBetween(invokerTask, committerTask);

    }
}
