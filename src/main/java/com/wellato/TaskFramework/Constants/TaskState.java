package com.wellato.TaskFramework.Constants;

/**
 * Life-cycle states of a task. Ended, Errored and Cancelled are terminal.
 */
public enum TaskState {
    NotStarted,
    Started,
    Paused,
    Ended,
    Errored,
    Cancelled
}
