package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class TooManySubTasksException extends BaseException {

    public TooManySubTasksException() {
        super(TaskErrorCodes.TASK_SUBTASK_MAX_TASKS_REACHED_ERROR_CODE, "TaskErrors", "A task can hold at most 50 subtasks.");
    }
}
