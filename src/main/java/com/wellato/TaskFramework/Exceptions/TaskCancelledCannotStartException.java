package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class TaskCancelledCannotStartException extends BaseException {

    public TaskCancelledCannotStartException() {
        super(TaskErrorCodes.TASK_IS_CANCELLED_CANNOT_START_AGAIN_ERROR_CODE, "TaskErrors", "A cancelled task cannot be started again.");
    }
}
