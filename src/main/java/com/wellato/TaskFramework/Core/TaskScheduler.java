/*
 * Keeps one process-wide set of queues that move tasks from waiting to running. scheduleTask
 * appends to a FIFO list and calls dispatchNext, which starts the head task if it may run.
 * removeTask drops a finished task from whichever queue its owning-queue tag names.
 * cancelScheduled and requeueCancelled park tasks that are not yet dispatched and hand them back.
 * Each queue method is synchronized on the single instance and updates the task's tag along with
 * the queue.
 */
package com.wellato.TaskFramework.Core;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class performs task scheduling as well as queue management.
 */
final class TaskScheduler {
	
	private LinkedList<Task> scheduledTasks;
	private HashMap<String, Task> markedForCancelTasks;
	private HashMap<String, Task> inProgressTasks;
	private HashMap<String, Task> containerTasks;
	
	private TaskScheduler() {
		scheduledTasks = new LinkedList<Task>();
		inProgressTasks = new HashMap<String, Task>(5);
		containerTasks = new HashMap<String, Task>();
		markedForCancelTasks = new HashMap<String, Task>(32);
	}
	
	/**
	 * Singleton holder for TaskScheduler.
	 */
	private static class SingletonHolder {

		/**
		 * Singleton instance.
		 */
		private final static TaskScheduler instance = new TaskScheduler();
	}
	
	/**
	 * Gets the singleton instance of TaskScheduler.
	 * @return TaskScheduler.
	 */
	public static TaskScheduler getInstance() {		
		return SingletonHolder.instance;
	}
	
	/**
	 * Only the head is examined; with five executable tasks running and a queue of [executable A,
	 * container B], nothing starts, not even B, until a running task ends and Task.setState calls
	 * removeTask and then dispatchNext.
	 */
	protected synchronized void dispatchNext() {
		if (!scheduledTasks.isEmpty()) {			
			Task nexTask =  scheduledTasks.getFirst();
			
			Task toBeDispatched = null;
			
			switch (nexTask.getTaskType()) {
			// Container tasks are dispatched regardless of how many executable tasks are in
			// progress.
			case Container:
				toBeDispatched = scheduledTasks.removeFirst();
				containerTasks.put(toBeDispatched.getID(), toBeDispatched);
				toBeDispatched.setOwningQueueType(OwningQueueType.Container);
				break;
				
			case Executable:
				if (inProgressTasks.size() < 5) {
					toBeDispatched = scheduledTasks.removeFirst();
					inProgressTasks.put(toBeDispatched.getID(), toBeDispatched);					
					toBeDispatched.setOwningQueueType(OwningQueueType.InProgress);					
				} else {
					// at most five executable tasks run at once; the rest wait
					return;
				}
				break;
				
			default:
				return;
			}
			
			// At most one task starts per call.
			toBeDispatched.startTaskExecution();
		}
	}
	
	/**
	 * Only tasks still waiting in the scheduled list move; a task already dispatched is left where
	 * it is.
	 */
	protected synchronized void cancelScheduled(Task treeTask) {
		//If it is in scheduled queue, remove it to marked For Cancel
		if(scheduledTasks.contains(treeTask)) {
			scheduledTasks.remove(treeTask);
			markedForCancelTasks.put(treeTask.getID(), treeTask);
			treeTask.setOwningQueueType(OwningQueueType.MarkedForCancel);			
		}
	}
	
	protected synchronized void removeTask(Task task) {		
		switch(task.getOwningQueueType()){
		case Container:
			containerTasks.remove(task.getID());
			break;
			
		case InProgress:
			inProgressTasks.remove(task.getID());
			break;
		
		case MarkedForCancel:
			markedForCancelTasks.remove(task.getID());
			break;
			
		case Scheduled:
			scheduledTasks.remove(task);
			break;
			
		default:
			break;
		}
		
		task.setOwningQueueType(OwningQueueType.None);
	}
	
	protected synchronized void scheduleTask(Task task) {
		scheduledTasks.addLast(task);
		task.setOwningQueueType(OwningQueueType.Scheduled);
		dispatchNext();
	}
	
	protected synchronized void requeueCancelled(Task treeTask) {
		if (markedForCancelTasks.containsKey(treeTask.getID())) {
			markedForCancelTasks.remove(treeTask.getID());
			// The task goes to the end of the list, not its old place, and may be dispatched at
			// once.
			scheduleTask(treeTask);
		}
	}
}
