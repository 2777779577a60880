package com.wellato.TaskFramework.Constants;

/**
 * A task with subtasks (or a looping task) is a Container; a task without subtasks is Executable.
 */
public enum TaskType {
    Executable,
    Container
}
