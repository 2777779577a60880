/*
 * Exception that carries the name and id of the failing task along with an error code; the three
 * constructors differ only in what they pass up to BaseException, and toString puts the task name
 * in front of the inherited text.
 */
package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

public class TaskException extends BaseException {
    /*
     * Name of the task, where error occured
     */
    private String taskName;

    private String taskId;

    public TaskException(String taskName, String taskId, int errorCode,
            String errorMessage) {
        super(errorCode, errorMessage, "");
        this.taskName = taskName;
        this.taskId = taskId;
    }

    public TaskException(String taskName, String taskId, int errorCode,
            String errorMessage, String description) {
        // This constructor passes description as the second argument and errorMessage as the
        // third, the reverse of where the first constructor puts errorMessage.
        super(errorCode, description, errorMessage);
        this.taskName = taskName;
        this.taskId = taskId;
    }

    public TaskException(String taskName, String taskId, int errorCode,
            String errorMessage, Throwable cause) {
        super(errorCode, errorMessage, cause);
        this.taskName = taskName;
        this.taskId = taskId;
    }

    public String getTaskID() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    @Override
    public String toString() {
        return "Exception in Task: " + taskName + "\n" + super.toString();
    }
}
