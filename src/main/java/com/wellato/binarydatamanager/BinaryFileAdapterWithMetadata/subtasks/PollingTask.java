/*
 * Repeats StatusCheckerTask until it reports pollingStatus true, it errors, or the retry limit
 * passes, sleeping a random, growing delay between runs.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.security.SecureRandom;

public class PollingTask extends AbstractLoopingTask {

	
	private int retryIndex = 1;
	private SecureRandom random = new SecureRandom();

	public PollingTask() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException,
			CyclicParentChildHierarchyException {
		super(new StatusCheckerTask());
	}

	@Override
	protected boolean treatErrorAsSuccess() {
		return false;
	}

	/**
	 * Sleeps, then raises retryIndex and passes it as currentIteration to the next run.
	 */
	@Override
	protected void transformInputContextForNextIteration() {
		exponentialBackoffDelay();
		retryIndex++;
		this.inputContext.put("currentIteration", retryIndex);
	}

	/**
	 * Waits a whole number of seconds below 2^retryIndex: 0 or 1 second when retryIndex is 1, and
	 * up to 31 seconds when it is 5. An interrupt only cuts the wait short.
	 */
	private void exponentialBackoffDelay() {
		int multiplier = random.nextInt(1 << retryIndex);
		long delayMillis = multiplier * 1000L;
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
		}
	}

	@Override
	protected boolean shouldIterate(TaskState laststatus) {

		// An errored child stops polling rather than being retried.
		if (super.shouldIterate(laststatus) && laststatus != TaskState.Errored) {

			final String pollingStatus = this.outputContext.get("pollingStatus").toString();

			if (pollingStatus.equalsIgnoreCase(String.valueOf(true))) {
				// file status is ready so stop polling
				return false;
			}

			// file status not ready then keep on polling
			if (retryIndex > 5) {
				// Maximum retry count reached
				return false;
			}

			// Maximum retry count not reached then keep on polling
			return true;

		}

		return false;
	}

}
