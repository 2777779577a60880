/*
 * Builds one upload batch as a task of three subtasks: a client change uploader, a sync delegate
 * invoker and an upload changes committer, chained by two dependencies. The constructor seeds the
 * input with the syncable object and a fresh UploadBatchParams built from it, then sets up the
 * subtasks. Framework setup failures are rethrown as OfflineObjectsException code 2906.
 * BatchUploaderTask wraps this task and reads its "uploadBatchErrors" output and its
 * "ErrorContext" errors.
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
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDelegateInvokerTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks.ClientChangeUploaderTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks.UploadChangesCommitterTask;

public class SyncUploadTask extends Task {
    public SyncUploadTask(final ISyncableObject syncableObject)
            throws OfflineObjectsException {
        super("SyncUploadTask");

        try {
            getInputContext().put("SyncObject", syncableObject);
            // The parameters are derived from the syncable object; BatchUploaderTask advances the
            // batch number on an UploadBatchParams held under this same key between runs.
            getInputContext().put("uploadBatchParams", new UploadBatchParams(syncableObject));
            setupSubTasks();
        } catch (final TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException
                | InvalidSubtaskException | CyclicDependencyException e) {
            // The original exception is kept as the cause, so setup problems of every kind reach
            // callers as one exception type.
            throw new OfflineObjectsException(2906, "OfflineObjectsError",
                    "Invalid value for parameters while setting up tasks", e);
        }
    }

    private void setupSubTasks()
            throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException,
            InvalidSubtaskException, CyclicDependencyException {
        final ClientChangeUploaderTask clientUploaderTask = new ClientChangeUploaderTask();
        final SyncDelegateInvokerTask invokerTask = new SyncDelegateInvokerTask();
        final UploadChangesCommitterTask changeCommitterTask = new UploadChangesCommitterTask();
        // Subtasks are added first, because dependencies are declared between tasks already
        // registered.
        addSubTasks(Arrays.asList(new Task[]{clientUploaderTask, invokerTask, changeCommitterTask}));
        // Uploader to invoker and invoker to committer form a linear chain of three.
        this.addDependencyBetween(clientUploaderTask, invokerTask);
        addDependencyBetween(invokerTask, changeCommitterTask);
    }
}
