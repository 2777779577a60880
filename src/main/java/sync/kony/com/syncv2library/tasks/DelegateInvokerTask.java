/*
 * Hands one batch to SyncEngine for upload or download processing, then forwards the batch's
 * metadata, stats and context to the output context for the next task. validateInput must run
 * first, since it copies every input from the input context into fields and rejects the task when
 * the command, data objects or sync object is missing, or when both response metadata values are.
 * execute then branches on the command and either ends the task or raises any
 * OfflineObjectsException from that work.
 */
package sync.kony.com.syncv2library.tasks;

import android.os.Build;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DelegateCommand;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.application.SyncEngine;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.model.MetadataParser;
import sync.kony.com.syncv2library.model.SyncResponse;
import sync.kony.com.syncv2library.stats.BatchStats;

public class DelegateInvokerTask extends Task {

    private MetadataParser uploadResponseMetadata;
    private SyncObject syncObject;
    private DelegateCommand command;
    private List<SDKObject> dataObjects;
    private SyncResponse downloadResponseMetadata;
    private BatchStats uploadStats;
    private BatchStats downloadStats;
    private String batchContext;
    private boolean areThereChangesToUpload = false;
    private int downloadBatchNumber;

    public DelegateInvokerTask() {
        super("DelegateInvokerTask");
    }

    // Reads the task inputs from the input context
    private void allSubTasksCompleted() {
        // This cast sits outside the try, so a value of another type throws ClassCastException out
        // of validateInput instead of being logged.
        this.command = (DelegateCommand) inputContext.get("DelegateTaskCommand");

        // One try covers all these casts, so a wrongly typed value stops the reads that follow it:
        // if uploadStats held some other type, downloadStats, batchContext and downloadBatchNumber
        // would keep their previous values. The failure is only logged; missing required inputs
        // are caught later by the checks in validateInput.
        try {
            dataObjects = (List<SDKObject>) inputContext.get("dataObjects");
            syncObject = (SyncObject) inputContext.get("SyncObject");
            downloadResponseMetadata = (SyncResponse) inputContext.get("downloadResponseMetadata");
            uploadResponseMetadata = (MetadataParser) inputContext.get("uploadResponseMetadata");
            uploadStats = (BatchStats) inputContext.get("uploadStats");
            downloadStats = (BatchStats) inputContext.get("downloadStats");
            batchContext = (String) inputContext.get("batch_context");
            // Checked first because unboxing a null into the int field would throw.
            if(inputContext.get("downloadBatchNumber")!=null){
                downloadBatchNumber = (int) inputContext.get("downloadBatchNumber");
            }
        } catch (RuntimeException e) {
            SyncLogger.getInstance().warn(getName(), e.toString());
        }
        try {
            // A missing key unboxes null and throws, which is logged and leaves the flag at its
            // prior value, false on a new task, so no upload happens.
            areThereChangesToUpload = (boolean) inputContext.get("areThereChangesToUpload");
        } catch (RuntimeException e) {
            SyncLogger.getInstance().warn(getName(), e.toString());
        }
    }

    // Error when no delegate command was given
    private Exception isIdle() {
        return this.command == null
                ? new TaskException(getName(), getID(), 2906, "OfflineObjectsError")
                : null;
    }

    // Error when no data objects were given
    private Exception resetExecutionState() {
        return this.dataObjects == null
                ? new TaskException(getName(), getID(), 2906, "OfflineObjectsError")
                : null;
    }

    // Error when no sync object was given
    private Exception resizeDependencyMatrix() {
        return this.syncObject == null
                ? new TaskException(getName(), getID(), 2906, "OfflineObjectsError")
                : null;
    }

    // Error when neither download nor upload response metadata was given
    private Exception updateSubTaskCount() {
        // Fails only when both are null; either one alone satisfies it, whatever the command.
        return this.downloadResponseMetadata == null && this.uploadResponseMetadata == null
                ? new TaskException(getName(), getID(), 2906, "OfflineObjectsError")
                : null;
    }



    @Override
    public void execute() {
        try {
            // A null command would throw here, so this relies on validateInput having rejected it.
            switch (this.command) {
                case DataUpload: {
                    // Without changes the upload call is skipped, but the flag, metadata and stats
                    // are still forwarded.
                    if(areThereChangesToUpload) {
                        SyncEngine.uploadObjects(this.syncObject, this.dataObjects, uploadResponseMetadata);
                    }
                    this.outputContext.put("areThereChangesToUpload",areThereChangesToUpload);
                    this.outputContext.put("uploadResponseMetadata",this.uploadResponseMetadata);
                    this.outputContext.put("uploadStats",this.uploadStats);
                    break;
                }
                case DataDownload:{
                    SyncEngine.processDownload(syncObject, downloadResponseMetadata);
                    this.outputContext.put("downloadResponseMetadata", downloadResponseMetadata);
                    this.outputContext.put("downloadStats", downloadStats);
                    this.outputContext.put("batch_context", batchContext);
                    this.outputContext.put("downloadBatchNumber",downloadBatchNumber);
                    break;
                }
                // Any other command writes no output, and the task still ends.
                default: {
                }
            }
            // Reached only when nothing threw; on OfflineObjectsException the task raises the
            // error instead of ending.
            setState(TaskState.Ended);
        } catch (OfflineObjectsException e) {
            raiseError(e);
        }
    }

    /**
     * Collects all missing-input errors into one exception.
     *
     * @throws InvalidTaskInputException
     */
    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Fills the fields first, because the four checks below read them.
        allSubTasksCompleted();

        Exception state = isIdle();
        Exception exec = resetExecutionState();
        Exception dep = resizeDependencyMatrix();
        Exception subtask = updateSubTaskCount();

        final List<Exception> criticalErrors = new ArrayList<>(32);

        if (state != null) {
            criticalErrors.add(state);
        }
        if (exec != null) {
            criticalErrors.add(exec);
        }
        if (dep != null) {
            criticalErrors.add(dep);
        }
        if (subtask != null) {
            criticalErrors.add(subtask);
        }
        if (criticalErrors.size() > 0) {
            final Exception parent = new Exception();
            // Throwable.addSuppressed exists from API level 19 on; older devices keep only the
            // last error as the cause, so with command and syncObject both missing only the
            // syncObject error survives.
            if (Build.VERSION.SDK_INT >= 19)
                for (Exception exception : criticalErrors) {
                    parent.addSuppressed(exception);
                }
            else parent.initCause(criticalErrors.get(criticalErrors.size() - 1));

            throw new InvalidTaskInputException(parent);
        }
    }
}
