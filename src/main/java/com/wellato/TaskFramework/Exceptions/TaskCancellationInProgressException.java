package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class TaskCancellationInProgressException extends BaseException {

    public TaskCancellationInProgressException() {
        super(TaskErrorCodes.TASK_CANCELLATION_IN_PROGRESS_ERROR_CODE, "TaskErrors", "Cancellation of the task is in progress.");
    }
}
