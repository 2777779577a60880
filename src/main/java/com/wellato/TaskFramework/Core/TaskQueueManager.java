/*
 * Tracks each task's place in its lifecycle, using four collections: a FIFO scheduled queue, an
 * in-progress map capped at five executable tasks, a map of started container tasks, and a map of
 * tasks held back from running for cancellation. Each mutating method is synchronized on the
 * single shared instance. Each move between collections records the task's owning queue type, and
 * removal reads that type to know which collection to clear.
 */
package com.wellato.TaskFramework.Core;

import java.util.HashMap;
import java.util.LinkedList;

final class TaskQueueManager {

	private LinkedList<Task> scheduledQueue;
	private HashMap<String, Task> inProgressTasksMap;
	private HashMap<String, Task> containerTasksMap;
	private HashMap<String, Task> markedForCancelMap;

	/**
	 * Private so the only instance is the one the holder class creates.
	 */
	private TaskQueueManager() {
		this.scheduledQueue = new LinkedList<Task>();
		this.inProgressTasksMap = new HashMap<String, Task>(5);
		this.containerTasksMap = new HashMap<String, Task>();
		this.markedForCancelMap = new HashMap<String, Task>(32);
	}

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * creates INSTANCE exactly once, even under concurrent calls.
	 */
	private static class SingletonHelper {
		private static final TaskQueueManager INSTANCE = new TaskQueueManager();
	}

	public static TaskQueueManager getInstance() {
		return SingletonHelper.INSTANCE;
	}	

	protected synchronized void scheduleTask(Task task) {

		scheduledQueue.addLast(task);
		task.setOwningQueueType(OwningQueueType.Scheduled);
		// Only the head of the queue is tried, so the task just added starts here only if it is
		// the sole or first waiting task.
		moveNextTaskFromScheduledToInProgressQueue();
	}

	/**
	 * Starts at most one task per call, and only the head. For example, with five tasks in
	 * progress and a queue of [executable A, container B], nothing moves: B waits behind A even
	 * though containers have no cap.
	 */
	protected synchronized void moveNextTaskFromScheduledToInProgressQueue() {

		if (scheduledQueue.isEmpty()) {
			return;
		}

		Task nextTask = scheduledQueue.getFirst();
		switch(nextTask.getTaskType()) {	
		case Executable:
			// at most 5 executable tasks run in parallel
			if(inProgressTasksMap.size() < 5) {
				Task taskToSchedule = scheduledQueue.removeFirst();
				inProgressTasksMap.put(taskToSchedule.getID(), taskToSchedule);
				taskToSchedule.setOwningQueueType(OwningQueueType.InProgress);
				taskToSchedule.startTaskExecution();
			}
			break;
		case Container:
			Task taskToSchedule = scheduledQueue.removeFirst();
			containerTasksMap.put(taskToSchedule.getID(), taskToSchedule);
			taskToSchedule.setOwningQueueType(OwningQueueType.Container);
			taskToSchedule.startTaskExecution();
			break;
		}
	}

	/**
	 * Only tasks still waiting are held back; a task already in progress or a container is left
	 * untouched.
	 */
	protected synchronized void markScheduledTaskForCancellation(Task task) {

		if (scheduledQueue.contains(task)) {
			scheduledQueue.remove(task);
			markedForCancelMap.put(task.getID(), task);
			task.setOwningQueueType(OwningQueueType.MarkedForCancel);
		}
	}

	protected synchronized void unmarkTaskForCancellation(Task task) {

		if (markedForCancelMap.containsKey(task.getID())) {
			markedForCancelMap.remove(task.getID());
			// Re-scheduling appends to the tail, so the task loses its original place in the
			// queue.
			scheduleTask(task);
		}
	}

	protected synchronized void removeTaskFromQueueManager(Task task) { 

		switch(task.getOwningQueueType()) {

		case Container:
			containerTasksMap.remove(task.getID());
			break;
		case InProgress:
			inProgressTasksMap.remove(task.getID());
			break;
		case MarkedForCancel:
			markedForCancelMap.remove(task.getID());
			break;
		case Scheduled:
			scheduledQueue.remove(task);
			break;
		}

		task.setOwningQueueType(OwningQueueType.None);
	}
}
