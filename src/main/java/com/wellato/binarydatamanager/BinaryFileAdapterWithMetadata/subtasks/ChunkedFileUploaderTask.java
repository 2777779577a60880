package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

/**
 * Repeats ChunkUploaderTask once per chunk, stopping after the child reports the last chunk.
 */
public final class ChunkedFileUploaderTask extends AbstractLoopingTask {

    public ChunkedFileUploaderTask() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException,
            CyclicParentChildHierarchyException {
        super(new ChunkUploaderTask());
    }

    /**
     * Determines whether we should loop the child task or not.
     *
     * @param laststatus Last status of the child operation
     * @return `true` if loop should continue, Otherwise `false`.
     */
    @Override protected boolean shouldIterate(TaskState laststatus) {
        boolean result = super.shouldIterate(laststatus);
        if (result) {
            try {
                // A missing or unreadable flag stops the loop rather than repeating without
                // progress.
                boolean isLastChunk = Boolean.parseBoolean(this.outputContext.get("isLastChunk").toString());
                result = !isLastChunk;
            } catch (Exception exp) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Determines whether to treat the error status from child operation as success or not.
     *
     * @return `true` if treatErrorAsSuccess should be true, Otherwise `false`.
     */
    @Override protected boolean treatErrorAsSuccess() {
        return false;
    }

    /**
     * Customize this method to transform inputContext when upcoming iteration is triggered.
     */
    @Override protected void transformInputContextForNextIteration() {
        // Carries the offset advanced by the last chunk into the next child run; without it every
        // iteration would resend chunk 1.
        this.inputContext.put("bytesOffset", this.outputContext.get("bytesOffset"));
    }
}
