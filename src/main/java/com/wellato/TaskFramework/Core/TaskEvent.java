/*
 * Carries one state change of a task to its listeners: the source task, its state before and
 * after, and a map of context maps. The three context getters read that map back by the keys
 * "InputContext", "OutputContext" and "ErrorContext". The setters are private, so an event's
 * fields are fixed once built.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;

import java.util.EventObject;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class TaskEvent extends EventObject {

	private TaskState previousState;
	private TaskState currentState;
	private HashMap<String, ConcurrentHashMap<String, Object>> context;
	private Task eventSourceTask;

	/**
	 * The context map is stored as given, not copied, and Task passes its live maps, so a listener
	 * sees later changes to them.
	 */
	public TaskEvent(Task task, TaskState previousState, TaskState currentState, HashMap<String, ConcurrentHashMap<String, Object>> context) {
		super(task);
		this.eventSourceTask = task;
		setPreviousState(previousState);
		setCurrentState(currentState);
		setContext(context);
	}	
	
	private void setCurrentState(TaskState currentState) {
		this.currentState = currentState;
	}

	private void setContext(HashMap<String, ConcurrentHashMap<String, Object>> context) {
		this.context = context;
	}
	
	private void setPreviousState(TaskState previousState) {
		this.previousState = previousState;
	}

	public HashMap<String, ConcurrentHashMap<String, Object>> getContext() {
		return this.context;
	}
	
	public TaskState getCurrentTaskState() {
		return currentState;
	}

	public ConcurrentHashMap<String, Object> getErrorContext() {
		return this.context.get("ErrorContext");
	}
	
	public Task getEventSourceTask() {
		return eventSourceTask;
	}
	
	public ConcurrentHashMap<String, Object> getInputContext() {
		return this.context.get("InputContext");
	}
	
	public ConcurrentHashMap<String, Object> getOutputContext() {
		return this.context.get("OutputContext");
	}
	
	public TaskState getPreviousTaskState() {
		return previousState;
	}

}
