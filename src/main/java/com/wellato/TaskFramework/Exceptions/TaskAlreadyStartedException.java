package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class TaskAlreadyStartedException extends BaseException {

    public TaskAlreadyStartedException() {
        super(TaskErrorCodes.TASK_TASK_ALREADY_STARTED_ERROR_CODE, "TaskErrors", "The task can be changed only before it starts or after it ends.");
    }
}
