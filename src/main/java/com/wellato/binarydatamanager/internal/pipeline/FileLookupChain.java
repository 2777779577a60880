package com.wellato.binarydatamanager.internal.pipeline;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.requests.BinaryDownloadTask;

/**
 * A class which implements task order for lookup of the file and downloading the file.
 */
public final class FileLookupChain extends Task {

    /**
     * Constructor of FileLookupChain. A constructor used for adding the ListFilesTask and BinaryDownloadTask to parent.
     *
     * @param name
     * @throws TaskAlreadyStartedException
     * @throws TooManySubTasksException
     * @throws CyclicDependencyException
     * @throws InvalidSubtaskException
     * @throws CyclicParentChildHierarchyException
     */
    public FileLookupChain(String name) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        super(name);

        addSubTasks();
    }

    /**
     * Creates and adds ListFilesTask and BinaryDownloadTask to parent.
     *
     * @throws TaskAlreadyStartedException
     * @throws TooManySubTasksException
     * @throws CyclicDependencyException
     * @throws InvalidSubtaskException
     * @throws CyclicParentChildHierarchyException
     */
    private void addSubTasks() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {

        // false keeps the lookup from calling the user callback, so the callback only hears about
        // the download result.
        ListFilesTask listTask = new ListFilesTask(false);
        BinaryDownloadTask downloadTask = new BinaryDownloadTask();

        addSubTask(listTask);
        addSubTask(downloadTask);

        // The download waits for the lookup to end, so it can use the lookup's output, such as
        // commitUrl and options.
        addDependencyBetween(listTask, downloadTask);
    }
}
