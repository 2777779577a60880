package com.wellato.binarydatamanager.requests;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.security.SecureRandom;

/**
 * Looping task that repeats the polling step until the polling status is true
 * or the attempts run out, waiting a random backoff between attempts
 */
public class PollingLoopTask extends AbstractLoopingTask {
    private int attempt = 1;
    private SecureRandom random = new SecureRandom();

    public PollingLoopTask()
            throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        super(new PollingStep());
    }

    /**
     *  sleeps the thread for a random number of seconds below 2^attempt
     */
    private void sleepWithBackoff() {
        // For example, attempt 3 waits 0 to 7 whole seconds, and 0 ms is possible. The shift stays
        // small since attempt never goes past 6.
        int delay = 1000 * random.nextInt(1 << attempt); //in milliseconds
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) { }
    }

    /**
     * Checks the output context to find out the status of polling task and returns boolean based on whether it should keep retrying or not
     * @param prevIterState - state of most recent sub-task
     * @return -  true if it should initiate next attempt else false
     */
    @Override
    protected boolean shouldIterate(TaskState prevIterState) {
        if(!super.shouldIterate(prevIterState))
            return false;
        if(prevIterState == TaskState.Errored)
            return false;

        // A missing pollingStatus throws here.
        if( this.outputContext.get("pollingStatus").toString().equalsIgnoreCase(String.valueOf(true)))
        	return false;
        else {
        	// Attempts 1 to 5 may retry, so the step runs at most six times.
        	if(attempt <= 5) {
        		return true;
        	}
        	else {
        		return false;
        	}
        }
    }

    /**
     * waits a random delay, then passes the next attempt number on to the polling step
     */
    @Override
    protected void transformInputContextForNextIteration() {
        this.sleepWithBackoff();
        // Incremented after sleeping, so the first wait uses a bound of 2 seconds.
        attempt = attempt + 1;
        this.inputContext.put("currentIteration", attempt);
    }

    @Override
	protected boolean treatErrorAsSuccess() {
		return false;
	}
}
