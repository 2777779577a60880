package com.wellato.TaskFramework.Exceptions;

import com.wellato.TaskFramework.Constants.TaskErrorCodes;
import com.wellato.sdkcommons.Exceptions.BaseException;

public class CyclicParentChildHierarchyException extends BaseException {

    public CyclicParentChildHierarchyException() {
        super(TaskErrorCodes.TASK_SUBTASK_CYCLIC_PARENT_CHILD_ERROR_CODE, "TaskErrors", "The subtask shares the root of the task it is added to.");
    }
}
