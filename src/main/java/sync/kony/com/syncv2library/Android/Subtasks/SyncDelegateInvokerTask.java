/*
 * A Task that runs after a sync network batch and hands the parsed response metadata to
 * SyncEngine, which applies an upload or download to a syncable object. It then forwards the
 * metadata, stats and batch state through outputContext for the next task. validateInput unpacks
 * inputContext into fields and gathers every missing-input failure into a single
 * InvalidTaskInputException. execute then branches on the DelegateTaskCommand. An
 * OfflineObjectsException from SyncEngine is raised as a task error, and the task does not reach
 * Ended.
 */
package sync.kony.com.syncv2library.Android.Subtasks;

import android.os.Build;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DelegateTaskCommand;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

public class SyncDelegateInvokerTask extends Task
{
    private DelegateTaskCommand command;
    private ISyncableObject syncObject;
    private DownloadResponseMetadata downloadMetadata;
    private UploadResponseMetadata uploadMetadata;
    private SyncBatch uploadStats;
    private SyncBatch downloadStats;
    private String batchContext;
    private int downloadBatchNumber;


    private List<SDKObject> dataObjects;
    /**
     * Stays false when the key is absent, because unboxing a null Boolean throws and that
     * exception is caught.
     */
    private boolean areThereChangesToUpload = false;


    public SyncDelegateInvokerTask()
    {
        super("DelegateInvokerTask");
    }

    /** This method unpacks the input context.
     *
     */
    private void unpackInputContext()
    {
        // This cast is outside the try, so a value of the wrong type escapes as ClassCastException
        // from validateInput.
        this.command = (DelegateTaskCommand)this.inputContext.get("DelegateTaskCommand");

        // All casts share one try. The first failing cast stops the ones after it, and fields left
        // null are then reported by the validators.
        try
        {
            this.dataObjects = (List<SDKObject>) this.inputContext.get("dataObjects");
            this.syncObject = (ISyncableObject) this.inputContext.get("SyncObject");
            this.downloadMetadata = (DownloadResponseMetadata) this.inputContext.get("downloadResponseMetadata");
            this.uploadMetadata = (UploadResponseMetadata) this.inputContext.get("uploadResponseMetadata");
            this.uploadStats = (SyncBatch) this.inputContext.get("uploadStats");
            this.downloadStats = (SyncBatch) this.inputContext.get("downloadStats");
            this.batchContext = (String) this.inputContext.get("batch_context");
            // The null check is needed because casting null to int throws NullPointerException;
            // when the key is absent the number stays 0.
            if(this.inputContext.get("downloadBatchNumber") != null)
                this.downloadBatchNumber = (int) this.inputContext.get("downloadBatchNumber");
        }
        catch (RuntimeException exp)
        {
            SyncLogger.getSharedInstance().logWarning(this.getName(), exp.toString());
        }
        // A separate try keeps a missing or bad flag from stopping the other fields from loading.
        try {
            this.areThereChangesToUpload = (Boolean) this.inputContext.get("areThereChangesToUpload");
        }
        catch (RuntimeException exp)
        {
            SyncLogger.getSharedInstance().logWarning(this.getName(), exp.toString());
        }

    }

    @Override
    public void validateInput() throws InvalidTaskInputException
    {
        this.unpackInputContext();

        // All four checks run before any throw, so every missing input is reported at once rather
        // than only the first.
        Exception commandEx = this.validateCommand();
        Exception dataObjectsEx = this.validateDataObjects();
        Exception syncObjEx = this.validateSyncObject();
        Exception metaEx = this.validateMetadata();

        List<Exception> thrownExceptions = new ArrayList<>(32);
        if(commandEx != null) thrownExceptions.add(commandEx);
        if(dataObjectsEx != null) thrownExceptions.add(dataObjectsEx);
        if(syncObjEx != null) thrownExceptions.add(syncObjEx);
        if(metaEx != null) thrownExceptions.add(metaEx);

        if(thrownExceptions.size() > 0)
        {
            Exception ue = new Exception();
            // addSuppressed needs API level 19. On older devices only the last failure is kept as
            // the cause; e.g. with both command and SyncObject missing, only the SyncObject
            // failure survives.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (Throwable throwable : thrownExceptions) {
                    ue.addSuppressed(throwable);
                }
            }
            else
            {
                ue.initCause(thrownExceptions.get(thrownExceptions.size() - 1));
            }
            throw new InvalidTaskInputException(ue);
        }
    }

    private Exception validateCommand()
    {
        // Every validator builds the same TaskException with code 2906, so the individual failures
        // differ only in which validator added them.
        Exception x = null;
        if(this.command == null)
        {
            x = new TaskException(this.getName(),
                    this.getID(),
                    2906,
                    "OfflineObjectsError");
        }
        return x;
    }

    private Exception validateDataObjects()
    {
        Exception x = null;
        if(this.dataObjects == null)
        {
            x = new TaskException(this.getName(),
                    this.getID(),
                    2906,
                    "OfflineObjectsError");
        }
        return x;
    }

    private Exception validateSyncObject()
    {
        Exception x = null;
        if(this.syncObject == null)
        {
            x = new TaskException(this.getName(),
                    this.getID(),
                    2906,
                    "OfflineObjectsError");
        }
        return x;
    }

    private Exception validateMetadata()
    {
        Exception x = null;
        // Either metadata alone passes this check; which one is present is not compared with the
        // command here.
        if(this.downloadMetadata == null && this.uploadMetadata == null)
        {
            x = new TaskException(this.getName(),
                    this.getID(),
                    2906,
                    "OfflineObjectsError");
        }
        return x;
    }

    @Override
    public void execute()
    {
        try
        {
            switch (this.command)
            {
                case DataUpload:
                    // With no changes the SyncEngine call is skipped, but the flag, metadata and
                    // stats are still forwarded so the next task sees them.
                    if (areThereChangesToUpload) {
                        SyncEngine.handleUploadOnSyncObjectWithResponseMetadata(this.syncObject, this.dataObjects, this.uploadMetadata);
                    }
                    this.outputContext.put("areThereChangesToUpload",areThereChangesToUpload);
                    this.outputContext.put("uploadResponseMetadata", this.uploadMetadata);
                    this.outputContext.put("uploadStats", this.uploadStats);
                    break;

                case DataDownload:
                    SyncEngine.handleDownloadOnSyncObjectWithResponseMetadata(this.syncObject, this.downloadMetadata);
                    this.outputContext.put("downloadResponseMetadata", this.downloadMetadata);
                    this.outputContext.put("downloadStats", this.downloadStats);
                    this.outputContext.put("batch_context", this.batchContext);
                    // Holds 0 when no batch number was supplied in inputContext.
                    this.outputContext.put("downloadBatchNumber", this.downloadBatchNumber);
                    break;
                // Any other command ends the task without adding anything to outputContext.
                default:
                    break;
            }

            // Reached only when no OfflineObjectsException was thrown. A null command would make
            // the switch throw NullPointerException, which validateCommand prevents.
            this.setState(TaskState.Ended);
        }
        catch (OfflineObjectsException exp)
        {
            this.raiseError(exp);
        }
    }
}
