/*
 * Builds an upload as three subtasks of one task: a first step, a chunked data upload and a
 * commit. Dependencies are declared in that order. forceUpload chooses the first step: a
 * BinaryListTask when true, or a FileMetadataCreatorTask when false. This task does no work of its
 * own beyond wiring them together.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.ChunkedFileUploaderTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.FileMetadataCreatorTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.UploadCommitterTask;

public final class BinaryUploaderTask extends Task {

    private Task urlExtractorTask;
    private Task dataUploaderTask;
    private Task uploadCommitterTask;

    /**
     * The subtasks are wired at construction, and the declared exceptions are those that the
     * framework's addSubTask and addDependencyBetween calls can throw.
     */
    public BinaryUploaderTask(boolean forceUpload) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        setupSubtasks(forceUpload);
    }


    private void setupSubtasks(boolean forceUpload) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {

        if(forceUpload) {
            urlExtractorTask = new BinaryListTask(false);
        } else {
            urlExtractorTask = new FileMetadataCreatorTask();
        }

        dataUploaderTask = new ChunkedFileUploaderTask();
        uploadCommitterTask = new UploadCommitterTask();
        // Each subtask is added before any dependency that names it is declared.
        addSubTask(urlExtractorTask);
        addSubTask(dataUploaderTask);
        addSubTask(uploadCommitterTask);
        // Two dependencies chain the steps: the first step before the upload, and the upload
        // before the commit.
        addDependencyBetween(urlExtractorTask,dataUploaderTask);
        addDependencyBetween(dataUploaderTask,uploadCommitterTask);
    }

}
