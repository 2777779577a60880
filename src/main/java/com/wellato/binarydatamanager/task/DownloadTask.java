/*
 * Wraps a network download and a DataPersistenceTask into one task and derives its own final state
 * from both. The constructor chains the NetworkTask under the DataPersistenceTask, and that under
 * this task. execute subscribes the persistence task to the network task's updates before
 * starting. The outcome arrives as an Ended or Errored event from the persistence task, whose
 * output this task copies.
 */
package com.wellato.binarydatamanager.task;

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

public class DownloadTask extends Task {
	private NetworkTask networkTask;
	private DataPersistenceTask dpTask;
	private String blobId = null;

	public DownloadTask(String name) {
		super(name);
		// Subtask names are derived from this task's name, e.g. "dl" gives "dl_networkTask" and
		// "dl_dataPersistenceTask".
		String networkTaskName = String.format("%s_%s", name, "networkTask");
		String dataPersistenceTaskName = String.format("%s_%s", name, "dataPersistenceTask");
		networkTask = new NetworkTask(networkTaskName);
		dpTask = new DataPersistenceTask(dataPersistenceTaskName, networkTask);
		try {
			// Only the persistence task is a direct subtask; the network task was added under it
			// by the persistence task's constructor.
			addSubTask(dpTask);
			BinaryLogger.logInfo("[DownloadTask] -> Added networkTask and dataPersistenceTasks to the DownloadTask");
		} catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException
				| InvalidSubtaskException e) {
			e.printStackTrace();
			BinaryDataException bde = new BinaryDataException(5006,
					"Download Task is already started! ", e, null);
			// A failure to add the subtask is raised as error 5006 from the constructor.
			raiseError(bde);
		}
	}

	@Override
	public void execute() {
		// Subscribing first lets the persistence task receive the network task's events once the
		// download runs.
		setUpListeners();
		BinaryLogger.logInfo("[DownloadTask execute] - Firing off the Download task.. ");
		super.execute();
	}

	@Override
	public void validateInput() throws InvalidTaskInputException {
		if (inputContext == null || inputContext.size() == 0)
			throw new InvalidTaskInputException(
					new NullPointerException("Null or empty inputContext for " + this.getClass().getName()));

		if (!inputContext.containsKey("BlobID"))
			throw new InvalidTaskInputException(new InvalidParameterException("Could not find BlobID"));

		Object val = inputContext.get("BlobID");
		if (!(val instanceof String))
			throw new InvalidTaskInputException(
					new UnknownFormatConversionException("The value of BlobID is not a String"));

		// Stores BlobID only after it is known to be a String.
		unpackInputContext();

	}

	private void unpackInputContext() {
		blobId = (String) this.inputContext.get("BlobID");
	}

	public void stop() {
		BinaryLogger.logInfo("[DownloadTask stop] - Stopping the Download task.. ");
		// Only the network task is cancelled; the persistence task then deletes the file and ends,
		// and handleDownloadTaskEndedEvent turns that into Cancelled here.
		networkTask.cancel();
	}

	private void setUpListeners() {
		BinaryLogger.logInfo(
				"[DownloadTask setUpListeners] -> Registering DataPersistenceTask as listener to NetworkTask..");
		networkTask.subscribeForTaskUpdates(dpTask);
	}

	@Override
	public synchronized void taskEventReceived(TaskEvent event) {
		if (event == null)
			return;

		Task sourceTask = event.getEventSourceTask();
		// Events from other sources, and persistence states other than Errored and Ended, are
		// ignored.
		if (sourceTask instanceof DataPersistenceTask) {
			if (event.getCurrentTaskState() == TaskState.Errored) {
				BinaryLogger.logDebug("[DownloadTask taskEventReceived] DataPersistenceTask got errored " + sourceTask);
				BinaryLogger.logDebug("[DownloadTask taskEventReceived] Error context is " + event.getErrorContext());
				handleTaskError(sourceTask);
			} else if (event.getCurrentTaskState() == TaskState.Ended) {
				// The persistence task's output, such as FilePath, BlobID and
				// TotalBytesDownloaded, is copied before this task's state changes.
				outputContext.putAll(event.getOutputContext());
				BinaryLogger.logDebug("[DownloadTask taskEventReceived] DataPersistenceTask got ended " + sourceTask);
				BinaryLogger.logDebug("[DownloadTask taskEventReceived] Received " + networkTask.getState()
						+ " state for networktask !!");
				handleDownloadTaskEndedEvent(event);
			}
		}
	}

	private void handleDownloadTaskEndedEvent(TaskEvent event) {
		Task sourceTask = event.getEventSourceTask();
		// The persistence task reports Ended for pause, cancel and normal completion alike, so the
		// network task's state tells them apart; any other state leaves this task unchanged.
		switch (networkTask.getState()) {
			case Paused:
				setState(TaskState.Paused);
				break;
			case Cancelled:
				setState(TaskState.Cancelled);
				break;
			case Errored:
				BinaryLogger.logDebug("[DownloadTask taskEventReceived] Error context is " + event.getErrorContext());
				handleTaskError(sourceTask);
				break;
			case Ended:
				BinaryLogger.logDebug(
						"[DownloadTask taskEventRecevied] Download Task completed.." + event.getOutputContext());
				setState(TaskState.Ended);
				break;
		}
	}

	public void scheduleTaskToStart() {
		// Puts the task back into the NotStarted state.
		setState(TaskState.NotStarted);
	}

}
