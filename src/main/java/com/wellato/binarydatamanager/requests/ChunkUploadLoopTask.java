/*
 * Runs ChunkUploadTask repeatedly so a file goes up one chunk per request until a chunk reports
 * itself as the last. After each pass it reads isLastChunk from the output context to decide on
 * another pass, and it carries the advanced bytesOffset into the next pass's input.
 */
package com.wellato.binarydatamanager.requests;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

/**
 * loop task that uploads the file chunk by chunk
 * until the last chunk has been uploaded
 */
public final class ChunkUploadLoopTask extends AbstractLoopingTask {

    public ChunkUploadLoopTask() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        super(new ChunkUploadTask());
    }

    @Override
	protected boolean shouldIterate(TaskState state) {
	    if(!super.shouldIterate(state))
	        return false;

        boolean hasFileEnded = false;
	   try {
		    // A missing isLastChunk throws on toString and stops the loop instead of iterating.
		    hasFileEnded = Boolean.parseBoolean(this.outputContext.get("isLastChunk").toString());
	   }
	   catch(Exception e) {
			return false;
	   }
		return !hasFileEnded;
	}

	@Override
	protected void transformInputContextForNextIteration() {
		// Passes on the offset ChunkUploadTask moved past the chunk it just sent, so the next pass
		// reads the following chunk.
		this.inputContext.put("bytesOffset", outputContext.get("bytesOffset"));
	}

	@Override
	protected boolean treatErrorAsSuccess() {
		return false;
	}
}
