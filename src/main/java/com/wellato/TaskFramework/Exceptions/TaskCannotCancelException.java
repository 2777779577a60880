package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class TaskCannotCancelException extends BaseException {

    public TaskCannotCancelException(Throwable cause) {
        super(TaskErrorCodes.TASK_CANCEL_ERROR_CODE, "TaskErrors", "The task cannot be cancelled.", cause);
    }
}
