/*
 * Runs one contained task over and over, restarting it after each Ended or Errored event until the
 * loop stops. The constructor registers the contained task as the only subtask and listens to its
 * events. execute merges this task's input into the contained task's input and starts it. Each
 * finishing event folds the contained task's output into this task's output, then either prepares
 * and restarts the next iteration or finishes this task. Subclasses supply the input transform and
 * the error policy, and may override the stop test.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskConstants;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractLoopingTask extends Task {

    protected final Task loopingContainerTask;

    /**
     * execute requires that the contained task be the only subtask, which is why it is added here.
     * Exceptions from addSubTask propagate to the caller.
     */
    public AbstractLoopingTask(Task loopingContainerTask) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        this.loopingContainerTask = loopingContainerTask;

        addSubTask(this.loopingContainerTask);
        this.loopingContainerTask.subscribeForTaskUpdates(this);

    }

    // Merges this task's input into the looping task's input and starts the looping task.
    private void AllSubTasksCompleted()
    {
        // A new map is built on each start, so the contained task's current input is only read.
        // Keys from this task win: if both hold k, with a in the contained task and b here, the
        // contained task gets b.
        ConcurrentHashMap<String, Object> combinedInputContext = new ConcurrentHashMap<String, Object>(TaskConstants.COLLECTION_DEFAULT_CAPACITY);

        combinedInputContext.putAll(this.loopingContainerTask.getInputContext());
        combinedInputContext.putAll(this.inputContext);
        this.loopingContainerTask.setInputContext(combinedInputContext);

        this.loopingContainerTask.start();
    }

    @Override
    public final boolean cancel() throws TaskCannotCancelException, TaskCancellationInProgressException {
        // The state check runs before the in-progress check. A task in a non-cancellable state
        // therefore gets TaskCannotCancelException even when a cancel is under way.
        if(!Task.isCurrentTaskInCancellableState(this))
        {
            throw new TaskCannotCancelException(new UnsupportedOperationException("Invalid task state for Cancellation : " + this.getState()));
        }

        if(this.isCancelInProgress)
        {
            throw new TaskCancellationInProgressException();
        }

        this.isCancelInProgress = true;

        // After this, taskEventReceived ignores every event from the contained task, so no further
        // iteration starts.
        this.setState(TaskState.Cancelled);

        this.resetAllFlags();

        return true;
    }

    @Override
    public final void execute() {
        try
        {
            // Any count other than one, zero included, errors this task instead of starting the
            // loop.
            if(this.getSubTasks().size() == 1)
                AllSubTasksCompleted();
            else
                raiseError(new InvalidSubtaskException());
        }
        catch (Throwable e) {
            this.raiseError( e);
        }
    }

    /**
     * The default stops only on Cancelled. taskEventReceived passes only Ended or Errored, so by
     * default the loop always iterates; a subclass overrides this to end it.
     */
    protected boolean shouldIterate(TaskState state) {
        if(state != TaskState.Cancelled)
        {
            return true;
        }

        return false;
    }

    @Override
    public final synchronized void taskEventReceived(TaskEvent taskEvent) {

        // Dont do anything if the task is cancelled.
        if(this.getState() == TaskState.Cancelled)
        {
            return;
        }

        if(taskEvent.getCurrentTaskState() == TaskState.Ended || taskEvent.getCurrentTaskState() == TaskState.Errored)
        {
            // Output accumulates across iterations, and a key written again overwrites the earlier
            // value: count=1 and then count=2 leaves count=2.
            outputContext.putAll(taskEvent.getOutputContext());


            if(shouldIterate(taskEvent.getCurrentTaskState()) )
            {
                // Iterate
                linkChildErrorsToParentTaskErrors(taskEvent.getEventSourceTask(), this);
                try {
                    // The transform runs before the restart merges this input over the contained
                    // task's input, so each iteration sees the updated values.
                    transformInputContextForNextIteration();
                    errorContext.put(TaskConstants.ERROR_CONTEXT, new ArrayList<>(TaskConstants.COLLECTION_DEFAULT_CAPACITY));
                    AllSubTasksCompleted();                    // Errors are cleared before the next iteration of the looping task starts.
                }
                catch (Throwable e) {
                    // If preparing the next iteration fails, this task errors and stops listening,
                    // so later events from the contained task cannot restart it.
                    raiseError( e);
                    this.loopingContainerTask.unsubscribeForTaskUpdates(this);
                    return;
                }
            }
            else
            {
                if(taskEvent.getCurrentTaskState() ==TaskState.Ended) {
                    // Mark this task as also ended
                    handleTaskEnded(this.loopingContainerTask);
                }
                else if(taskEvent.getCurrentTaskState() == TaskState.Errored)
                {
                    // Lets a subclass end the loop normally after an error, carrying the contained
                    // task's errors over to this task.
                    if(treatErrorAsSuccess()) {
                        // Link all looping task errors to this task.
                        Task.linkChildErrorsToParentTaskErrors(taskEvent.getEventSourceTask(), this);
                        // Mark this task as also ended
                        handleTaskEnded(this.loopingContainerTask);
                    }
                    else
                    {
                        this.handleTaskError(this.loopingContainerTask);
                        this.loopingContainerTask.unsubscribeForTaskUpdates(this);
                    }
                }

            }
        }
    }
    /**
     * Called before every restart. It should update this task's inputContext, which is then merged
     * over the contained task's input.
     */
    protected abstract void transformInputContextForNextIteration();
    /**
     * Consulted only when the loop stops on an Errored event.
     */
    protected abstract boolean treatErrorAsSuccess();
}
