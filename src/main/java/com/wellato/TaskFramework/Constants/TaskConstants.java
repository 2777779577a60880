/*
 * Shared keys and sizes for the task framework: the names of the input, output and error contexts,
 * the initial capacity used for context collections, and limits on subtask and in-progress task
 * counts.
 */
package com.wellato.TaskFramework.Constants;

public final class TaskConstants {
    //*********** Context ***************
    public static final String INPUT_CONTEXT = "InputContext";
    public static final String OUTPUT_CONTEXT= "OutputContext";
    public static final String ERROR_CONTEXT= "ErrorContext";

    //*********** Collections & Sub Task Sizes ***************
    public static final int COLLECTION_DEFAULT_CAPACITY = 32;
    public static final int MAX_NUMBER_OF_SUBTASKS = 50;

    public static final int MAX_IN_PROGRESS_TASKS_COUNT = 5;
}
