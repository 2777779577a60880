/*
 * Pairs a NetworkTask with a DataPersistenceTask: the constructor adds the persistence task as
 * this task's subtask, and that task holds the network task as its own subtask. execute registers
 * the persistence task for the network task's updates before starting. Only the persistence task's
 * events are handled here: Errored is passed to handleTaskError, and Ended copies its output and
 * then takes over the network task's state. pauseDownload and stop act only on the network task
 * and let the change reach this task through the persistence task.
 */
package com.wellato.binarydatamanager.download;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.security.InvalidParameterException;
import java.util.UnknownFormatConversionException;

// Parent task that runs the network task and the data persistence task.

public class DownloadTask extends Task {

    private NetworkTask networkTask;
    private DataPersistenceTask persistenceTask;

    public DownloadTask(String taskId) {
        super(taskId);
        // Example: task id d1 gives subtasks d1_networkTask and d1_dataPersistenceTask.
        String nt = taskId + "_networkTask";
        String ps = taskId + "_dataPersistenceTask";
        networkTask = new NetworkTask(nt);
        persistenceTask = new DataPersistenceTask(ps, networkTask);
        try {
            addSubTask(persistenceTask);
            BinaryLogger.logInfo("[DownloadTask] -> Added networkTask and dataPersistenceTasks to the DownloadTask");
        } catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException
                | InvalidSubtaskException e) {
            e.printStackTrace();
            // Raised as error 5006 once the stack trace is printed.
            this.raiseError(new BinaryDataException(5006,"Download Task is already started! ",e ,null));
        }
    }

    // Takes over the state of the network task
    private void mapNetworkState(TaskEvent event) {
        TaskState eventState = null;
        Task eventSource = event.getEventSourceTask();
        // Reads the network task's own current state, not the state carried by the event.
        switch (networkTask.getState()) {
            case Errored:
                BinaryLogger.logDebug("[DownloadTask taskEventReceived] Error context is " +event.getErrorContext());
                // Errors go to handleTaskError and no state is set here.
                handleTaskError(networkTask);
                return;
            case Cancelled:
                eventState = TaskState.Cancelled;
                break;
            case Paused:
                eventState = TaskState.Paused;
                break;
            case Ended:
                eventState = TaskState.Ended;
                BinaryLogger.logDebug("[DownloadTask taskEventRecevied] Download Task completed.."+ event.getOutputContext());
                break;
            // Any other state, such as one still in progress, leaves this task's state unchanged.
            default: return;
        }
        setState(eventState);
    }

    // Registers the persistence task for updates of the network task
    private void setUpListeners() {
        BinaryLogger.logInfo(
                "[DownloadTask setUpListeners] -> Registering DataPersistenceTask as listener to NetworkTask..");
        // Gives the persistence task the network task's updates, which reach its
        // taskEventReceived.
        networkTask.subscribeForTaskUpdates(persistenceTask);
    }

    private void unpackInputContext() {
        String blobID = (String) this.inputContext.get("BlobID");

    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Only BlobID is checked here; FilePath is checked by the persistence task's own
        // validateInput.
        if (inputContext == null || inputContext.size() == 0) {
            throw new InvalidTaskInputException(new NullPointerException(
                    "Null or empty inputContext for " + DownloadTask.class.getName()));
        }
        if (inputContext.containsKey("BlobID") == false) {
            throw new InvalidTaskInputException(
                    new InvalidParameterException("Could not find BlobID"));
        }
        if (inputContext
                .get("BlobID") instanceof String == false) {
            throw new InvalidTaskInputException(new UnknownFormatConversionException(
                    "The value of BlobID is not a String"));
        }
        unpackInputContext();
    }

    public void resetState() {
        setState(TaskState.NotStarted) ;
    }

    public void pauseDownload() {
        BinaryLogger.logInfo("[DownloadTask pauseDownload] - Pausing the Download task.. ");
        // Pausing the network task stops the chunk requests; the persistence task then ends and
        // this task takes over the network task's Paused state.
        networkTask.pause();
    }

    public void stop() {
        BinaryLogger.logInfo("[DownloadTask stop] - Stopping the Download task.. ");
        // On cancel the persistence task drops unwritten chunks and, for file downloads, deletes
        // the file.
        networkTask.cancel();
    }

    @Override
    public void execute() {
        setUpListeners();
        BinaryLogger.logInfo("[DownloadTask execute] - Firing off the Download task.. ");
        super.execute();
    }

    // taskEvent Received for subtasks
    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        if (event == null)
            return;
        Task eventSource = event.getEventSourceTask();
        // Events from any other source, including the network task, are ignored here.
        if (eventSource instanceof DataPersistenceTask) { // Only listen for DataPersistence Task
            if(event.getCurrentTaskState()==TaskState.Errored){
                BinaryLogger.logDebug("[DownloadTask taskEventReceived] DataPersistenceTask got errored " + eventSource);
                BinaryLogger.logDebug("[DownloadTask taskEventReceived] Error context is " +event.getErrorContext());
                handleTaskError(eventSource);
            }else if(event.getCurrentTaskState()==TaskState.Ended){
                // Output such as BlobID, FilePath and TotalBytesDownloaded is copied before the
                // state changes.
                outputContext.putAll(event.getOutputContext());
                BinaryLogger.logDebug("[DownloadTask taskEventReceived] DataPersistenceTask got ended " + eventSource);
            	BinaryLogger.logDebug("[DownloadTask taskEventReceived] Received " + networkTask.getState()+" state for networktask !!");
            	// Example: the persistence task ended after a pause, so the network task is Paused
            	// and this task becomes Paused, not Ended.
            	mapNetworkState(event);
            }
        }

    }
}
