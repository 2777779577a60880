/*
 * Receives the file's data chunks from the network subtask and either hands each one to the
 * download callbacks (streaming) or queues it for a background thread that writes it to a file.
 * taskEventReceived turns network events into handleChunk calls or into an empty end marker on
 * chunkQueue, which is the only state it shares with PersisterThread. When the thread takes the
 * marker it calls endTask, which records the output and sets Ended, or raises an error.
 * validateInput has to run before execute: it unpacks the context and starts the thread, while
 * execute builds the file writer from the unpacked path.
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

// Subtask of DownloadTask

public class DataPersistenceTask extends Task {

    // Data necessary for DataPersistenceTask


    private BlockingQueue<Chunk> chunkQueue = new LinkedBlockingQueue<Chunk>();
    private String blobId;
    /**
     * Taken from the TotalFileSize entry of every chunk event and copied into each end marker.
     */
    private int totalFileSize = 0;
    /**
     * Counts every accepted chunk, streamed or queued, so it can run ahead of writtenBytes while
     * writes are pending.
     */
    private int receivedBytes;
    private int writtenBytes;
    private String filePath;
    private boolean streaming = false;
    private IBinaryDownloadCallbacks callbacks = null;
    private FileHandler fileWriter;
    /**
     * End byte of the last chunk accepted; -1 lets a first chunk with any non-negative end byte
     * pass the duplicate check.
     */
    private int lastChunkId=-1;
    private PersisterThread persisterThread;

    /**
     * This Class is always a subtask of DownloadTask
     * @param subtaskID SubTask Name for DataPersistenceTask
     * @param networkTask network task that is added as a subtask of this task
     */
    public DataPersistenceTask(String subtaskID,NetworkTask networkTask) {
        // Failures of addSubTask are only printed, so the constructor never throws and the task is
        // built even if the network task was not attached.
        super(subtaskID);
        writtenBytes =0;
        try {
            this.addSubTask(networkTask);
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

    /**
     * Sole consumer of chunkQueue: it writes chunks in queue order until it takes an end marker, a
     * write fails or it is interrupted, and then it stops for good.
     */
    private class PersisterThread extends Thread{
        @Override
        public void run() {
            try {
                while (true){
                    Chunk chunk;
                    // take blocks until handleChunk or an event queues something.
                    chunk = chunkQueue.take();
                    // Any zero-length chunk counts as the end marker, not only the ones made by
                    // createEmptyChunk.
                    if (!hasData(chunk)) {
                    	BinaryLogger.logWarning(
                                "[DataPersisterThread run] isInputAvailable encountered empty chunk! End the download for "
                                        + blobId);
                    	// endTask decides the final state; the thread returns at the first marker,
                    	// so any later markers are never read.
                    	endTask();
                    	// A cancelled file download still deletes the file and sets the state to
                    	// Ended, even though endTask returned early because the state was
                    	// Cancelled.
                    	if(currentState() ==  TaskState.Cancelled && !streaming){
                    		closeFileAndEnd();
                    	}
                    	return;
                    }
                    if(!streaming) {
                    	// The byte count is raised only after the write succeeds, so writtenBytes
                    	// counts written bytes only.
                    	fileWriter.setChunk(chunk);
                        try {
                            BinaryLogger.logDebug(String.format("Written %s bytes into file, writing %s bytes",writtenBytes, chunk.getBuffer().length));
                        	fileWriter.writeChunk();
                            // Example: after chunks of 400 and 600 bytes are written, writtenBytes
                            // is 1000.
                            writtenBytes += chunk.getBuffer().length;
                            BinaryLogger.logDebug(String.format("Total bytes written into file: %s",writtenBytes));
                        } catch (IOException e) {
                            BinaryLogger.logDebug(String.format("Writing into file failed after writing %s bytes",writtenBytes));
                            BinaryDataException binaryDataException = new BinaryDataException(
                                    8001,
                                    String.format("%s due to %s",
                                            "Binary operation failed due to IO Operation ",
                                            e.getMessage()),
                                    e, blobId);
                        	// After a failed write the thread returns, so chunks still in the
                        	// queue are never written.
                        	reportError(binaryDataException);
                            return;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Reported as error 9001 when the blocking take is interrupted.
                BinaryDataException binaryDataException = new BinaryDataException(
                        9001,
                        String.format("%s due to %s",
                                "Binary download operation is interrupted ",
                                e.getMessage()),
                        e, blobId);
                reportError(binaryDataException);
            }
        }
    }

    // taskEvent Received for subtasks
    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        if(event==null)return;
        Task eventSource = event.getEventSourceTask();
        if(eventSource instanceof NetworkTask == false) return;
        // Previous and current state match on a data update, which carries a new chunk, rather
        // than on a state change.
        if(isStateUnchanged(event)) {
            handleChunk((Chunk) eventSource.getOutputContext().get("DataChunk"), eventSource);
        }else{
            BinaryLogger.logDebug("[DataPersistenceTask - taskEventReceived] state received from network task "
                    + event.getCurrentTaskState());
            switch (eventSource.getState()){
                // A pause only queues the marker; endTask then sets Ended if any bytes arrived, or
                // raises error 6014 if none did.
                case Paused: chunkQueue.offer(createEmptyChunk());
                    break;
                // Chunks not yet written are dropped before the end marker is queued, so a cancel
                // does not wait for pending writes; the state is set before both, as the persister
                // thread that the marker wakes reads it to delete the file.
                case Cancelled: setState(TaskState.Cancelled);
                    chunkQueue.clear();
                    chunkQueue.offer(createEmptyChunk());
                    break;
                // The marker is queued before the network task's error context is copied in.
                case Errored:
                    chunkQueue.offer(createEmptyChunk());
                    // Set errorContext;
                    HashMap<String,Object> errorContext = new HashMap<String, Object>(event.getErrorContext());
                    this.errorContext.putAll(errorContext);
                    break;
                // The chunk carried by the final event is handled first, so it is queued ahead of
                // the marker.
                case Ended:
                    handleChunk((Chunk) eventSource.getOutputContext().get("DataChunk"), eventSource);
                    chunkQueue.offer(createEmptyChunk());
            }
        }
    }

   /**
    * Error 11001; the cause is attached only when the queue call threw.
    */
   private void reportChunkSaveError(Chunk chunk,Exception e) {
        BinaryDataException binaryDataException;
        if(e==null){
        	binaryDataException = new BinaryDataException(
    				11001, "Chunk could not be saved:"+chunk.toString(),
                    blobId);
        }else{
        	binaryDataException = new BinaryDataException(
    				11001, "Chunk could not be saved:"+chunk.toString(),
                    e, blobId);
        }
        reportError(binaryDataException);
	}

	private void reportError(Exception exception) {
		raiseError(exception);
	}

	private boolean isStateUnchanged(TaskEvent event) {
		return event.getPreviousTaskState()==event.getCurrentTaskState();
	}

	private  boolean hasData(Chunk chunk){
        return chunk.getBuffer().length != 0;
    }

    /**
     * Deletes the partly written file, publishes BlobID and sets Ended; a delete failure raises
     * error 8001 instead.
     */
    private void closeFileAndEnd() {
    	try {
            fileWriter.deleteFile();
            this.outputContext.put("BlobID",blobId);
    		setState(TaskState.Ended);
		} catch (IOException e) {
	        BinaryDataException binaryDataException = new BinaryDataException(
	                8001,
	                String.format("%s due to %s",
	                        "Binary operation failed due to IO Operation ",
	                        e.getMessage()),
	                e, blobId);
            reportError(binaryDataException);
		}
	}

	/**
	 * Synchronized because it runs from taskEventReceived and changes lastChunkId, receivedBytes
	 * and totalFileSize.
	 */
	private synchronized void handleChunk(Chunk chunk, Task eventSource ) {
        if (chunk == null) {
            BinaryLogger.logWarning("Received ChunkData null from NetworkTask");
            return;
        }
        // Chunks are matched by end byte: a second event whose chunk ends at 500, right after one
        // ending at 500, is dropped.
        if(chunk.getEndByte() == lastChunkId){
        	BinaryLogger.logDebug("Already processed chunk received");
        	return;
        }
        boolean chunkPosted=false;
        // Streamed chunks go straight to the callback and never enter the queue, so chunkPosted
        // stays false for them.
        if(streaming){
        	BinaryLogger.logDebug("[Streaming = TRUE] Sending chunk to callback method");
        	if(callbacks!=null) {
                callbacks.onStreamDownloadCompleted(blobId, chunk, (HashMap) inputContext.get("Context"));
            }else{
                BinaryLogger.logWarning("No binaryDownloadCallbacks are defined");
            }
        }else {
        	BinaryLogger.logDebug("[Streaming = FALSE] Handling chunk in memory");
        	Exception ex = null;
    		try {
    	        // The queue is unbounded, so offer normally returns true; a false result or an
    	        // exception is treated as lost data.
    	        chunkPosted = chunkQueue.offer(chunk);
    		} catch (Exception e1) {
				ex=e1;
    		}
        	// A lost chunk raises the error and queues the marker so the thread stops, and the
        	// chunk is not counted.
        	if(!chunkPosted){
        		BinaryLogger.logFatal(String.format("Chunk data lost while queueing, queued %s bytes",lastChunkId));
        		reportChunkSaveError(chunk,ex);
            	chunkQueue.offer(createEmptyChunk());
        		return;
        	}
        }
        lastChunkId = chunk.getEndByte();
        receivedBytes += chunk.getBuffer().length;
        BinaryLogger.logDebug("[DataPersistenceTask - taskEventReceived] Added chunk with offset " + chunk.getOffset()
        + " to the chunkQueue..");
        totalFileSize = (int) eventSource.getOutputContext().get("TotalFileSize");
        // Progress callbacks fire only for queued chunks, so they report bytes received, not bytes
        // written.
        if(chunkPosted){
            if(callbacks!=null) {
                callbacks.onChunkDownloadCompleted(blobId, receivedBytes, totalFileSize, (HashMap) inputContext.get("Context"));
            }else{
                BinaryLogger.logWarning("No binaryDownloadCallbacks are defined");
            }
        }
        // An event without the IsDownloadComplete key counts as not complete.
        boolean isComplete = eventSource.getOutputContext().containsKey("IsDownloadComplete") ?
                (boolean) eventSource.getOutputContext().get("IsDownloadComplete") : false;
        // Example: with TotalFileSize 1000, the chunk ending at byte 1000 queues the marker even
        // without the flag.
        if (totalFileSize == chunk.getEndByte() || isComplete) {
            BinaryLogger.logDebug("[DataPersistenceTask - taskEventReceived] Total file size is downloaded or recevied downloadComplete flag.");
            chunkQueue.offer(createEmptyChunk());
        }
    }

    // unpacking input context
    private void unpackInputContext() {
        BinaryLogger.logTrace(
                "[DataPersistenceTask - unpackInputContext] Unpacking the input context..");
        // Reads from a copy of the input context; Streaming and BinaryDownloadCallbacks are
        // optional and default to false and null.
        Map<String, Object> context = new HashMap(inputContext);
        this.blobId = (String) context.get("BlobID");
        this.filePath = (String)context.get("FilePath");
        if(context.containsKey("Streaming")){
            streaming = (boolean)context.get("Streaming");
        }
        if(context.containsKey("BinaryDownloadCallbacks")){
            callbacks = (IBinaryDownloadCallbacks) context.get("BinaryDownloadCallbacks");
        }
        // The thread starts here, during validation, before execute has created fileWriter.
        persisterThread = new PersisterThread();
        persisterThread.start();

    }

    private void endTask() {
        BinaryLogger.logDebug(
                "[DataPersistenceTask - endTask] Input is no longer available.. Ending dataPersistentTask for blobID "
                        + this.blobId);
        // An errored or cancelled task keeps its state and no output is published.
        if (currentState() == TaskState.Errored || currentState() == TaskState.Cancelled ) {
            BinaryLogger.logDebug("[DataPersistenceTask - endTask] received Errored task state. Need not End it again! " + this.blobId);
            return;
        }else if(receivedBytes == 0) {
            reportError(
                    new BinaryDataException(6014,
                            "Empty Body Received from Server",
                            blobId));
            return;

        }
        // FilePath is published only for file downloads; streamed downloads publish BlobID and the
        // byte count only.
        if(!streaming && filePath!=null){
            this.outputContext.put("FilePath",filePath);
        }
        this.outputContext.put("BlobID",this.blobId);
        this.outputContext.put("TotalBytesDownloaded",receivedBytes);
        this.setState(TaskState.Ended);

    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // BlobID and FilePath must both be present and be Strings; after the checks pass,
        // unpacking also starts the persister thread.
        if (inputContext == null || inputContext.size() == 0) {
            throw new InvalidTaskInputException(new NullPointerException(
                    "Null or empty input context for " + DataPersistenceTask.class.getName()));
        }
        if (inputContext.containsKey("BlobID") == false) {
            throw new InvalidTaskInputException(
                    new InvalidParameterException("Could not find BlobID"));
        }
        // Validate filePath in context
        if (inputContext.containsKey("FilePath") == false) {
            throw new InvalidTaskInputException(
                    new InvalidParameterException("Could not find FilePath"));
        }
        if (inputContext
                .get("BlobID") instanceof String == false) {
            throw new InvalidTaskInputException(new UnknownFormatConversionException(
                    "The value of BlobID is not a String"));
        }
        // Validate filePath in context
        if (inputContext
                .get("FilePath") instanceof String == false) {
            throw new InvalidTaskInputException(new UnknownFormatConversionException(
                    "The value of FilePath is not a String"));
        }
        unpackInputContext();
    }

   // An empty chunk marks the end of input for the persister thread
   private Chunk createEmptyChunk() {
        // Zero-length buffer that hasData reads as the end marker; it carries the latest total
        // file size.
        return new Chunk(BinaryDataManagerConstants.EMPTY_BUFFER, 0,0, totalFileSize);
    }

    private TaskState currentState() {
        return getState();
    }

    @Override
    public void execute() {
        BinaryLogger.logDebug("in execute of DataPersistenceTask, taskID -"+getID());
        // filePath comes from validateInput, so it is null if validation has not run first.
        fileWriter = new FileHandler(this.filePath);
        super.execute();
    }
}
