package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class InvalidDependencyException extends BaseException {

    public InvalidDependencyException() {
        super(TaskErrorCodes.TASK_SUBTASK_INVALID_DEPENDENCY_ERROR_CODE, "TaskErrors", "Both tasks of a dependency must be subtasks of the task.");
    }
}
