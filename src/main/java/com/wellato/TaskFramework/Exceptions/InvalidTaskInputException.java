package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class InvalidTaskInputException extends BaseException {

    public InvalidTaskInputException(Throwable cause) {
        super(TaskErrorCodes.TASK_INVALID_INPUT_ERROR_CODE, "TaskErrors", "The input context of the task is invalid.", cause);
    }
}
