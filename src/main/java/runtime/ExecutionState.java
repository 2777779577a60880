package runtime;

import java.io.Serializable;
import java.util.Stack;

/**
 * The interpreter's call stack, and the flags that suspend a run: isSuspendTriggered asks the
 * interpreter to stop after the current call, suspended says it waits on this object.
 */
public class ExecutionState implements Serializable {
    private final Stack executionStack = new Stack();
    public volatile boolean isSuspendTriggered;
    public volatile boolean suspended;

    public Stack getExecutionStack() {
        return executionStack;
    }
}
