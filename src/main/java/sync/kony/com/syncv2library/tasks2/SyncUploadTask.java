/*
 * Builds a composite task for one upload batch. It stores the SyncObject and a new
 * SyncBatchContext under "uploadBatchParams", then chains an uploader, a delegate invoker and a
 * committer to run in that order. Framework setup exceptions are rethrown as
 * OfflineObjectsException 2906. BatchUploaderTask wraps this task, reads its "uploadBatchErrors"
 * and "ErrorContext", and advances the batch number between iterations.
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
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.tasks.DelegateInvokerTask;
import sync.kony.com.syncv2library.upload.task.ClientChangeUploaderTask;
import sync.kony.com.syncv2library.upload.task.UploadChangesCommitterTask;

public class SyncUploadTask  extends Task {
    public SyncUploadTask(SyncObject syncObject) throws OfflineObjectsException {
        super("SyncUploadTask");
        try {
            this.getInputContext().put("SyncObject", syncObject);
            // The initial batch context is derived from the sync object; BatchUploaderTask later
            // increments its batch number in place.
            this.getInputContext().put("uploadBatchParams", new SyncBatchContext(syncObject));
            this.allSubTasksCompleted();
        } catch (TaskAlreadyStartedException | TooManySubTasksException |
                CyclicParentChildHierarchyException | InvalidSubtaskException |
                CyclicDependencyException e) {
            throw new OfflineObjectsException(2906, "OfflineObjectsError",
                    "Invalid value for parameters while setting up tasks", e);
        }
    }

    private void allSubTasksCompleted() throws TaskAlreadyStartedException, TooManySubTasksException,
            CyclicParentChildHierarchyException, InvalidSubtaskException, CyclicDependencyException {
        // Uploader, stats processor and committer, run one after another
        ClientChangeUploaderTask clientChangeProcessorUploaderTask = new ClientChangeUploaderTask();

        DelegateInvokerTask uploadStatsProcessorTask = new DelegateInvokerTask();
        UploadChangesCommitterTask serverConfirmationTask = new UploadChangesCommitterTask();
        this.addSubTasks(Arrays.asList(clientChangeProcessorUploaderTask, uploadStatsProcessorTask,
                serverConfirmationTask));
        // Dependencies make the committer wait for stats processing, which waits for the upload.
        this.addDependencyBetween(clientChangeProcessorUploaderTask, uploadStatsProcessorTask);
        this.addDependencyBetween(uploadStatsProcessorTask, serverConfirmationTask);
    }
}
