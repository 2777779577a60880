package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class CyclicDependencyException extends BaseException {

    public CyclicDependencyException() {
        super(TaskErrorCodes.TASK_SUBTASK_CYCLIC_DEPENDENCY_ERROR_CODE, "TaskErrors", "The dependency makes the subtasks cyclic.");
    }
}
