/*
 * Receives data chunks from a NetworkTask subtask through task events and either writes them to a
 * file on a separate writer thread or hands them to download callbacks when streaming.
 * validateInput reads BlobID, FilePath and the options and starts the DataPersisterThread. execute
 * then creates the FileHandler for FilePath, so validateInput has to run first. taskEventReceived
 * feeds handleChunkData, which queues chunks on chunkQueue. A zero-length stop chunk on that queue
 * makes the writer end the task, and the state set by the event handler decides whether the file
 * is kept or deleted.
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
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.FileHandler;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DataPersistenceTask extends Task {

	/**
	 * Unbounded queue shared between the event handler, which offers chunks, and the writer
	 * thread, which takes them; a chunk with a zero-length buffer is the stop signal.
	 */
	private BlockingQueue<Chunk> chunkQueue = new LinkedBlockingQueue<Chunk>();
	private FileHandler fileHandler;
	private String blobID;
	private String filePath;
	/**
	 * Sum of the buffer lengths of accepted chunks, counted in streaming mode too; if it is still
	 * zero when the stop chunk arrives, endTask raises error 6014.
	 */
	private int totalBytesDownloaded;
	/**
	 * Taken from the network task's TotalFileSize on each chunk and compared with the chunk's end
	 * byte to detect the last chunk.
	 */
	private int fileSize = 0;
	private boolean streaming = false;
	private DataPersisterThread dataPersisterThread;
	private IBinaryDownloadCallbacks binaryDownloadCallbacks = null;
	/**
	 * Starts at -1 so the first chunk is never treated as a repeat; a chunk whose end byte equals
	 * this value is dropped.
	 */
	private int lastHandledChunkEndByte = -1;
	/**
	 * Updated only by the writer thread after a successful file write, and used only in log
	 * output.
	 */
	private int totalBytesWritten = 0;

	/**
	 * The network task is added as this task's subtask; any failure there is only printed, which
	 * leaves the task without its source.
	 */
	public DataPersistenceTask(String name, NetworkTask networkTask) {
		super(name);
		try {
			addSubTask(networkTask);
		} catch (TaskAlreadyStartedException e) {
			e.printStackTrace();
		} catch (TooManySubTasksException e) {
			e.printStackTrace();
		} catch (CyclicParentChildHierarchyException e) {
			e.printStackTrace();
		} catch (InvalidSubtaskException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void execute() {
		BinaryLogger.logDebug("in execute of DataPersistenceTask, taskID -" + this.getID());
		// filePath is set only by unpackInputContext, so this relies on validateInput having
		// succeeded before execute.
		fileHandler = new FileHandler(filePath);
		super.execute();
	}

	@Override
	public void validateInput() throws InvalidTaskInputException {
		if (inputContext == null || inputContext.size() == 0)
			throw new InvalidTaskInputException(
					new NullPointerException("Null or empty input context for " + this.getClass().getName()));

		if (!inputContext.containsKey("BlobID"))
			throw new InvalidTaskInputException(new InvalidParameterException("Could not find BlobID"));

		if (!inputContext.containsKey("FilePath"))
			throw new InvalidTaskInputException(new InvalidParameterException("Could not find FilePath"));

		Object val = inputContext.get("BlobID");
		if (!(val instanceof String))
			throw new InvalidTaskInputException(
					new UnknownFormatConversionException("The value of BlobID is not a String"));

		if ((!(inputContext.get("FilePath") instanceof String)))
			throw new InvalidTaskInputException(
					new UnknownFormatConversionException("The value of FilePath is not a String"));

		// Unpacking comes last, so the writer thread is started only once both required keys hold
		// strings.
		unpackInputContext();
	}

	private void unpackInputContext() {
		BinaryLogger.logTrace("[DataPersistenceTask - unpackInputContext] Unpacking the input context..");
		// Works on a copy of the input context; an optional Streaming value must be a Boolean and
		// BinaryDownloadCallbacks an IBinaryDownloadCallbacks, or the casts throw.
		Map<String, Object> config = new HashMap<String, Object>(this.inputContext);
		blobID = (String) config.get("BlobID");
		filePath = (String) config.get("FilePath");
		if (config.containsKey("Streaming"))
			streaming = (Boolean) config.get("Streaming");

		if (config.containsKey("BinaryDownloadCallbacks"))
			binaryDownloadCallbacks = (IBinaryDownloadCallbacks) config.get("BinaryDownloadCallbacks");
		// The writer thread starts here and blocks on chunkQueue until the first data chunk or
		// stop chunk arrives.
		dataPersisterThread = new DataPersisterThread();
		dataPersisterThread.start();
	}

	/**
	 * Builds the stop-signal chunk, which carries the current fileSize but no data.
	 */
	private Chunk getEmptyChunk() {
		Chunk emptyChunk = new Chunk(BinaryDataManagerConstants.EMPTY_BUFFER, 0, 0, fileSize);
		return emptyChunk;
	}

	/**
	 * Handles one chunk from the network task. Example: if the last chunk ended at byte 4095 and
	 * the Ended event re-reads that same chunk, the end-byte check drops it, so it is neither
	 * queued nor counted twice.
	 */
	private synchronized void handleChunkData(Chunk chunkData, Task sourceTask) {
		if (chunkData == null) {
			BinaryLogger.logWarning("Received ChunkData null from " + "NetworkTask");
			return;
		}

		if (chunkData.getEndByte() == lastHandledChunkEndByte) {
			BinaryLogger.logDebug("Already processed chunk received");
			return;
		}

		boolean chunkSaved = false;
		// In streaming mode the chunk goes straight to onStreamDownloadCompleted and chunkSaved
		// stays false, so onChunkDownloadCompleted is not called below.
		if (streaming) {
			BinaryLogger.logDebug("[Streaming = TRUE] Sending chunk to callback method");
			if (binaryDownloadCallbacks != null)
				binaryDownloadCallbacks.onStreamDownloadCompleted(blobID, chunkData,
						(HashMap) inputContext.get("Context"));
			else
				BinaryLogger.logWarning("No binaryDownloadCallbacks are defined");
		} else {
			BinaryLogger.logDebug("[Streaming = FALSE] Handling chunk in memory");
			Exception exceptionWhileSavingChunk = null;
			try {
				// offer returns false instead of blocking when the queue is full; any exception is
				// kept so it can be attached to the raised error.
				chunkSaved = chunkQueue.offer(chunkData);
			} catch (Exception exp) {
				exceptionWhileSavingChunk = exp;
			}
			if (!chunkSaved) {
				BinaryLogger
						.logFatal(String.format("Chunk data lost while queueing, queued %s bytes", lastHandledChunkEndByte));
				// On loss the task raises error 11001 and queues a stop chunk, so the writer
				// thread ends instead of waiting forever.
				handleChunkDataLoss(chunkData, exceptionWhileSavingChunk);
				chunkQueue.offer(getEmptyChunk());
				return;
			}
		}

		lastHandledChunkEndByte = chunkData.getEndByte();
		totalBytesDownloaded += chunkData.getChunkBuffer().length;
		BinaryLogger.logDebug(
				"[DataPersistenceTask - taskEventReceived] Added chunk with offset " + chunkData.getOffset() + " to the chunkQueue..");
		// Expects the network task's output context to hold TotalFileSize as an Integer for every
		// chunk; fileSize is refreshed each time.
		int totalFileSize = fileSize = (Integer) sourceTask.getOutputContext().get("TotalFileSize");
		if (chunkSaved) {
			if (binaryDownloadCallbacks != null)
				binaryDownloadCallbacks.onChunkDownloadCompleted(blobID, totalBytesDownloaded, totalFileSize,
						(HashMap) inputContext.get("Context"));
			else
				BinaryLogger.logWarning("No binaryDownloadCallbacks are defined");
		}
		boolean isDownloadComplete = false;
		if (sourceTask.getOutputContext().containsKey("IsDownloadComplete")) {
			isDownloadComplete = (Boolean) sourceTask.getOutputContext().get("IsDownloadComplete");
		}
		// The stop chunk is queued when this chunk ends at the total size or the network task
		// flags completion, e.g. fileSize 4096 and end byte 4096; chunks already queued ahead of
		// it are still written first.
		if (fileSize == chunkData.getEndByte() || isDownloadComplete) {
			BinaryLogger.logDebug(
					"[DataPersistenceTask - taskEventReceived] Total file size is downloaded or recevied downloadComplete flag.");
			chunkQueue.offer(getEmptyChunk());
		}
	}

	private void handleChunkDataLoss(Chunk chunkData, Exception exceptionWhileSavingChunk) {
		Exception binaryDataException;
		if (exceptionWhileSavingChunk == null) {
			binaryDataException = new BinaryDataException(11001,
					"Chunk could not be saved:" + chunkData.toString(), blobID);
		}
		else {
			binaryDataException = new BinaryDataException(11001,
					"Chunk could not be saved:" + chunkData.toString(), exceptionWhileSavingChunk, blobID);
		}
		raiseError(binaryDataException);
	}

	@Override
	public synchronized void taskEventReceived(TaskEvent event) {
		if (event == null)
			return;
		Task sourceTask = event.getEventSourceTask();
		if (sourceTask instanceof NetworkTask) {
			if (isContextChangedEvent(event)) {
				Chunk chunkData = (Chunk) sourceTask.getOutputContext().get("DataChunk");
				handleChunkData(chunkData, sourceTask);
			} else {
				BinaryLogger.logDebug("[DataPersistenceTask - taskEventReceived] state received from network task "
						+ event.getCurrentTaskState());
				switch (sourceTask.getState()) {
				case Ended:
					// The network task's last chunk may arrive only with the Ended state, so it is
					// handled before the stop chunk; the duplicate check drops it if it was
					// already seen.
					Chunk chunkData = (Chunk) sourceTask.getOutputContext().get("DataChunk");
					handleChunkData(chunkData, sourceTask);
					chunkQueue.offer(getEmptyChunk());
					break;
				// This task's state is left unchanged, so the writer's endTask ends it normally
				// with the bytes received so far.
				case Paused:
					chunkQueue.offer(getEmptyChunk());
					break;
				case Cancelled:
					// Pending chunks are dropped so that the writer reaches the stop signal at
					// once and deletes the file without writing more.
					// Set before the writer sees the stop chunk, so endTask skips the normal end
					// and clearFileContents runs instead.
					setState(TaskState.Cancelled);
					chunkQueue.clear();
					chunkQueue.offer(getEmptyChunk());
					break;
				case Errored:
					// The network task's error context is copied and this task set to Errored
					// before the stop chunk is queued, so endTask does not end it again.
					HashMap<String, Object> errorContextFromNetworkTask = new HashMap<>(event.getErrorContext());
					errorContext.putAll(errorContextFromNetworkTask);
					setState(TaskState.Errored);
					chunkQueue.offer(getEmptyChunk());
					break;
				}
			}
		}
	}

	/**
	 * Equal previous and current states mean the network task changed its output context, that is,
	 * it delivered a chunk rather than changing state.
	 */
	private boolean isContextChangedEvent(TaskEvent event) {
		return event.getPreviousTaskState() == event.getCurrentTaskState();
	}

	private TaskState getTaskState() {
		return getState();
	}

	private boolean isInputAvailable(Chunk dataChunk) {
		return dataChunk.getChunkBuffer().length != 0;
	}

	/**
	 * Single consumer of chunkQueue; it writes chunks in arrival order and exits after the first
	 * stop chunk, a write failure or an interrupt.
	 */
	private class DataPersisterThread extends Thread {

		@Override
		public void run() {
			Chunk dataToBeWritten;
			try {
				while (true) {
					dataToBeWritten = chunkQueue.take();
					if (!isInputAvailable(dataToBeWritten)) {
						BinaryLogger.logWarning("[DataPersisterThread run] isInputAvailable encountered empty chunk! End the download for " + blobID);
						// endTask runs first; for a cancelled download that is not streaming, the
						// partial file is then deleted and the task ended by clearFileContents.
						endTask();
						if (getTaskState() == TaskState.Cancelled && !streaming)
							clearFileContents();
						return;
					}

					// In streaming mode no data chunks are queued, so only the stop chunk reaches
					// this thread.
					if (!streaming) {
						fileHandler.setDataToBeWritten(dataToBeWritten);
						try {
							BinaryLogger.logDebug(
									String.format("Written %s bytes into file, writing %s bytes", totalBytesWritten, dataToBeWritten.getChunkBuffer().length));
							fileHandler.writeToTheFile();
							totalBytesWritten += dataToBeWritten.getChunkBuffer().length;
							BinaryLogger.logDebug(
									String.format("Total bytes written into file: %s", totalBytesWritten));
						} catch (IOException io) {
							BinaryLogger.logDebug(String.format("Writing into file failed after writing %s bytes", totalBytesWritten));
							BinaryDataException bde = new BinaryDataException(
									8001,
									String.format("%s due to %s", "Binary operation failed due to IO Operation ", io.getMessage()), io, blobID);
							// A failed write raises error 8001 and stops the thread, so later
							// chunks are not written.
							handleError(bde);
							return;
						}
					}
				}
			} catch (InterruptedException ie) {
				BinaryDataException bde = new BinaryDataException(
						9001,
						String.format("%s due to %s", "Binary download operation is interrupted ", ie.getMessage()), ie, blobID);
				// Being interrupted while waiting on the queue raises error 9001.
				handleError(bde);
			}
		}

	}

	/**
	 * Does nothing when the task is already Errored or Cancelled. Otherwise it raises 6014 if no
	 * bytes arrived, or publishes FilePath (when not streaming), BlobID and TotalBytesDownloaded
	 * and sets Ended.
	 */
	private void endTask() {
		BinaryLogger.logDebug("[DataPersistenceTask - endTask] Input is no longer available.. Ending dataPersistentTask for blobID " + blobID);
		if (getTaskState() == TaskState.Errored || getTaskState() == TaskState.Cancelled) {
			BinaryLogger.logDebug("[DataPersistenceTask - endTask] received Errored task state. Need not End it again! " + blobID);
		} else {
			if (totalBytesDownloaded == 0) {
				handleError(new BinaryDataException(6014,
						"Empty Body Received from Server", blobID));
				return;
			}
			if (!streaming && filePath != null)
				this.outputContext.put("FilePath", filePath);
			this.outputContext.put("BlobID", blobID);
			this.outputContext.put("TotalBytesDownloaded", totalBytesDownloaded);
			this.setState(TaskState.Ended);
		}
	}

	/**
	 * Deletes the file, then ends the task with only BlobID in the output context; a failed delete
	 * raises error 8001 instead.
	 */
	private void clearFileContents() {
		try {
			fileHandler.deleteFile();
			this.outputContext.put("BlobID", blobID);
			this.setState(TaskState.Ended);
		} catch (IOException e) {
			BinaryDataException bde = new BinaryDataException(8001,
					String.format("%s due to %s", "Binary operation failed due to IO Operation ", e.getMessage()), e, blobID);
			handleError(bde);
		}
	}

	private void handleError(Exception exp) {
		raiseError(exp);
	}
}
