package com.wellato.binarydatamanager.internal.pipeline;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.requests.ChunkUploadLoopTask;
import com.wellato.binarydatamanager.requests.CommitTask;
import com.wellato.binarydatamanager.requests.MetadataCreatorTask;

/**
 * It is a composite task consisting of three sub tasks run one after another:
 * {@link ListFilesTask} or {@link MetadataCreatorTask}, then {@link ChunkUploadLoopTask}, then {@link CommitTask}.
 */
public final class BinaryTaskChain extends Task {

    /**
     * The three sub tasks are kept as fields so their dependencies can be wired up after all three
     * have been added to this composite.
     */
    private Task firstTask, secondTask, thirdTask;

    /**
     * Constructor to indicate execution policy
     *
     * @param useListFilesApi - pass true to use {@link ListFilesTask} as the first sub task instead of {@link MetadataCreatorTask}
     */
    public BinaryTaskChain(boolean useListFilesApi) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        build(useListFilesApi);
    }

    private void build(boolean useListFilesApi) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        // The false passed to ListFilesTask is a constructor flag whose meaning this class does
        // not rely on.
        firstTask = useListFilesApi ? new ListFilesTask(false) : new MetadataCreatorTask();
        secondTask = new ChunkUploadLoopTask();
        thirdTask = new CommitTask();
        // Sub tasks must be added before a dependency can be declared between them; the
        // dependencies alone fix the run order.
        addSubTask(firstTask);
        addSubTask(secondTask);
        addSubTask(thirdTask);
        // Without these two edges the sub tasks have no declared order, so the upload loop could
        // start before metadata exists.
        addDependencyBetween(firstTask, secondTask);
        addDependencyBetween(secondTask, thirdTask);
    }
}
