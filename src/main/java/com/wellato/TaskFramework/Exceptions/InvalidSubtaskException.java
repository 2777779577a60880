package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class InvalidSubtaskException extends BaseException {

    public InvalidSubtaskException() {
        super(TaskErrorCodes.TASK_SUBTASK_MULTIPLE_PARENTS_ERROR_CODE, "TaskErrors", "The subtask already has a parent task.");
    }
}
