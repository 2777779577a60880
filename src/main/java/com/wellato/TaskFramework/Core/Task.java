package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Constants.TaskType;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidDependencyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCancelledCannotStartException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.TaskFramework.graph.GraphUtils;
import com.wellato.TaskFramework.matrix.AdjacencyMatrix;
import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents the unit of execution, called task, resembling the
 * graph data structure, with two extensions supporting the native
 * concepts of container and executable tasks.
 */
public class Task implements ITaskListener {

	/**
	 * Identity for equals(); two Task objects are equal only when their IDs match, whatever their
	 * names.
	 */
	private String ID;
	/**
	 * Set only while cancel() runs and cleared by resetAllFlags(), so a second cancel() during the
	 * first one throws.
	 */
	protected boolean isCancelInProgress;
	private String name;
	private TaskState state;

	protected ConcurrentHashMap<String, Object> inputContext;
	/**
	 * Final because immutableOutputContext wraps this exact map; replacing it would leave the
	 * read-only view showing the old map.
	 */
	protected final ConcurrentHashMap<String, Object> outputContext;
	protected ConcurrentHashMap<String, Object> errorContext;

	/**
	 * Read-only views over the live maps, so callers see later writes but cannot add or remove
	 * entries themselves.
	 */
	private Map<String, Object> immutableOutputContext;
	private Map<String, Object> immutableErrorContext;
	private List<Task> subTasks;

	private List<Task> immutableSubtasks;
	private LinkedHashSet<ITaskListener> listeners;
	/**
	 * Starts at MAX_SUBTASKS so the first matrix can hold any allowed subtask; start() shrinks it
	 * to the real count.
	 */
	private int numberOfSubTasks;
	private final static int MAX_SUBTASKS = 50;
	protected AdjacencyMatrix dependencyMatrix;
	/**
	 * Bit i set means subtask i has ended; with at most 50 subtasks every index fits in a 64-bit
	 * long.
	 */
	protected Long taskBitMap;
	private Task parentTask;
	private OwningQueueType owningQueueType;

	/**
	 * Feeds hashCode(); equal tasks share an ID, not a creation time.
	 */
	private long taskCreationTime;

	public Task() {
		this("task_" + GraphUtils.newUniqueId());
	}

	public Task(String taskName) {
		setID(GraphUtils.newUniqueId());
		setName(taskName);

		state = TaskState.NotStarted;
		inputContext = new ConcurrentHashMap<String, Object>(32);
		outputContext = new ConcurrentHashMap<String, Object>(32);
		errorContext = new ConcurrentHashMap<String, Object>(32);
		// Every errors map must hold a list under "ErrorContext"; raiseError and
		// linkChildErrorsToParentTaskErrors cast and append to it without a null check.
		errorContext.put("ErrorContext", new ArrayList<BaseException>(32));

		immutableOutputContext = Collections.unmodifiableMap(outputContext);
		immutableErrorContext = Collections.unmodifiableMap(errorContext);

		subTasks = new ArrayList<Task>(32);
		immutableSubtasks = Collections.unmodifiableList(subTasks);

		listeners = new LinkedHashSet<ITaskListener>(32);
		numberOfSubTasks = MAX_SUBTASKS;
		dependencyMatrix = new AdjacencyMatrix(numberOfSubTasks);
		taskBitMap = 0L;
		parentTask = null;
		owningQueueType = OwningQueueType.None;
		resetAllFlags();
		taskCreationTime = System.currentTimeMillis();
	}

	/* Private methods */

	/**
	 * Returns the index of the passed task t, if it exists. If it doesn't exist,
	 * the task is added and its index is returned.
	 *
	 * @param t
	 *            the task to lookup or add.
	 * @return the index where the task resides (or was added).
	 * @throws TaskAlreadyStartedException
	 * @throws TooManySubTasksException
	 * @throws CyclicParentChildHierarchyException
	 * @throws InvalidSubtaskException
	 */
	private final int indexOfOrAddSubTask(Task t)
			throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
		// look for index first
		int i = subTasks.indexOf(t);

		// The new index is taken before adding because addSubTask appends, so the task lands at
		// the old size; a rejected add throws and the index is never used.
		if (i < 0) {
			// invalid index, hence add t.
			i = subTasks.size();
			addSubTask(t);
		}

		return i;
	}

	private final void startSubTask(int index, ConcurrentHashMap<String, Object> inputs) {
		Task t = subTasks.get(index);

		// The subtask subscribes this parent before start() so the Ended or Errored event that
		// start() can trigger is not missed.
		if (t != null) {
			t.subscribeForTaskUpdates(this);
			t.inputContext.putAll(inputs);
			// Task owns the responsibility of starting the sub-tasks and
			// subscribing for updates.
			t.start();
		}
	}

	private final void notifyListeners(TaskState oldState, TaskState newState) {

		synchronized (listeners) {
			if (listeners != null && listeners.size() > 0) {
				HashMap<String, ConcurrentHashMap<String, Object>> contexts = new HashMap<String, ConcurrentHashMap<String, Object>>(4);

				contexts.put("InputContext", inputContext);
				contexts.put("OutputContext", outputContext);
				contexts.put("ErrorContext", errorContext);

				// Creates a task event when a listener is set and state is changed.
				final TaskEvent event = new TaskEvent(this, oldState, newState, contexts);

				// dispatch event to each listener in a new thread
				for (final ITaskListener listener : listeners) {
					// Each listener gets its own thread, so listeners run out of order and never
					// on the thread that changed the state.
					Thread taskEventDispatchThread = new Thread(new Runnable() {

						@Override
						public void run() {
							listener.taskEventReceived(event);
						}

					});
					taskEventDispatchThread.start();
				}
			}
		}
	}

	private final void startDependents(Task sender, List<Integer> dependentsIndexList) {
		for (Integer subTaskIndex : dependentsIndexList) {

			// depsList = indices this subTaskIndex depends upon...
			List<Integer> depsIndexList = GraphUtils.columnNeighbors(subTaskIndex.intValue(), dependencyMatrix);

			// A dependent starts only when every task it depends on has its bit set; otherwise a
			// later Ended event starts it.
			if (areDependenciesCompleted(subTaskIndex.intValue(), depsIndexList) == true) {
				// start them if their dependencies are completed State
				startSubTask(subTaskIndex.intValue(),
						gatherDependencyOutputs(subTaskIndex.intValue(), depsIndexList));
			}
		}
	}

	/**
	 * Assigns an identifier to the task.
	 *
	 * @param id
	 *            The unique identifier.
	 */
	private final void setID(String id) {
		this.ID = id;
	}

	private final void copyInputContextTo(List<Integer> subTaskIndexList) {
		// Copy contents of our input context to start tasks
		// of the supplied subTaskindexList...
		for (Integer subTaskIndex : subTaskIndexList) {
			Task t = subTasks.get(subTaskIndex.intValue());
			Enumeration<String> e = inputContext.keys();
			while (e.hasMoreElements()) {
				String k = e.nextElement();
				t.inputContext.put(k, inputContext.get(k));
			}
		}
	}

	/**
	 * For n subtasks the full mask is 2^n - 1; with 3 subtasks all are done when taskBitMap equals
	 * 7 (binary 111). Zero subtasks gives 0, which matches a fresh bitmap.
	 */
	private final boolean allSubTasksCompleted() {
		// view the bitmap as long...
		return (Math.pow(2, subTasks.size()) - 1) == taskBitMap;
	}

	private final boolean isSubTaskCompleted(int index) {
		// view the bitmap as long...
		return GraphUtils.hasBit(taskBitMap, index);
	}

	private final boolean areDependenciesCompleted(int index, List<Integer> dependencyIndexList) {
		for (Integer depIndex : dependencyIndexList) {
			if (isSubTaskCompleted(depIndex.intValue()) == false)
				return false;
		}
		// all dependencies are marked as completed
		return true;
	}

	/**
	 * Collects the union of all outputs of tasks of indexlist...
	 *
	 * @param index
	 * @param indexList
	 * @return
	 */
	private final ConcurrentHashMap<String, Object> gatherDependencyOutputs(int index, List<Integer> indexList) {

		// The parent's input comes first, so a key that a dependency also outputs takes the
		// dependency's value; among dependencies, later indices win.
		ConcurrentHashMap<String, Object> ioContext = new ConcurrentHashMap<String, Object>(inputContext);

		for (Integer i : indexList) {
			ioContext.putAll(subTasks.get(i.intValue()).outputContext);
		}

		return ioContext;
	}

	/**
	 * Marks a subtask as completed.
	 *
	 * @param index
	 *            The index of the subtask that is marked as completed.
	 */
	private final void markSubTaskCompleted(int index) {
		// sets the bit for the one particular subtask denoted by index...
		taskBitMap = GraphUtils.setBit(taskBitMap, index);
	}

	/**
	 * Called when the state of the task changes.
	 *
	 * @param oldState
	 *            TaskState state
	 * @param newState
	 *            TaskState state
	 */
	private final void onStateChanged(TaskState oldState, TaskState newState) {
		notifyListeners(oldState, newState);
	}

	/**
	 * Must run before the task leaves subTasks, since the vertex is found by its current index.
	 */
	private final void removeFromDependencyMatrix(Task task) {
		int index = subTasks.indexOf(task);
		dependencyMatrix.isolateVertex(index);
		if (index >= 0) {
			// later subtasks move down one index, so their edges move with them
			AdjacencyMatrix shifted = new AdjacencyMatrix(MAX_SUBTASKS);
			int count = Math.min(numberOfSubTasks, subTasks.size());
			for (int i = 0; i < count; i++) {
				for (Integer j : GraphUtils.neighborsOf(i, dependencyMatrix)) {
					int to = j.intValue();
					shifted.addEdge(i > index ? i - 1 : i, to > index ? to - 1 : to);
				}
			}
			dependencyMatrix = shifted;
		}
	}

	/**
	 * Helper method to set the name of the task.
	 *
	 * @param name
	 *            The name of the task.
	 */
	private final void setName(String name) {

		// Names that are blank or only spaces are rejected here with NullPointerException, the
		// same as null.
		if (name == null || name.trim().isEmpty() == true)
			throw new NullPointerException("Task name cannot be null or empty or sequence of spaces.");

		this.name = name;
	}

	private final void startSubTasks(List<Integer> indexList) {

		for (Integer index : indexList) {
			startSubTask(index.intValue(), inputContext);
		}

	}

	/**
	 * A task can be changed, such as adding subtasks or dependencies, only while NotStarted or
	 * Ended.
	 */
	private final boolean isIdle() {
		return (state == TaskState.NotStarted || state == TaskState.Ended);
	}

	/**
	 * Clears the task meta-data allowing the task to be re-used for successive
	 * executions.
	 */
	private final void resetExecutionState() {
		// Runs on every start(), so outputs and errors from a previous run never carry into the
		// next.
		outputContext.clear();
		errorContext.clear();
		errorContext.put("ErrorContext", new ArrayList<BaseException>());
		taskBitMap = GraphUtils.zeroMask(taskBitMap);
	}

	private final void cancelLeafTasks(Task treeTask) {

		// Only Executable leaves sit in the scheduler's queue; containers are walked down to reach
		// them.
		if (treeTask.getTaskType() == TaskType.Executable) {
			TaskScheduler.getInstance().cancelScheduled(treeTask);
		} else {
			for (Task st : treeTask.subTasks) {
				cancelLeafTasks(st);
			}
		}
	}

	private final void updateSubTaskCount() {
		// re-calculate number of subtasks...
		numberOfSubTasks = subTasks.size();
	}

	private final void copyOutputContextFrom(Task st) {
		Enumeration<String> e = st.outputContext.keys();
		while (e.hasMoreElements()) {
			String k = e.nextElement();
			outputContext.put(k, st.outputContext.get(k));
		}
	}

	/**
	 * Trims the matrix to the live subtask count so isolatedVertices and neighborsOf only see real
	 * subtasks.
	 */
	private final void resizeDependencyMatrix() {
		dependencyMatrix = GraphUtils.subgraph(dependencyMatrix, subTasks.size());
	}

	private final void cancelTaskTree(Task treeTask) {
		// Ended, Errored and already Cancelled subtrees are left as they are; their children are
		// not visited.
		if (isCurrentTaskInCancellableState(treeTask)) {
			treeTask.setState(TaskState.Cancelled);
			if (treeTask.getTaskType() == TaskType.Container) {
				for (Task st : treeTask.subTasks) {
					cancelTaskTree(st);
				}
			}
		}
	}

	private final void startReadySubTasks() {
		List<Integer> depIndices = new ArrayList<Integer>();

		depIndices.clear();
		// The subtasks that have no dependencies start at once. If there are none, the task ends
		// right away, which also covers a container with no subtasks.
		if (dependencyMatrix != null)
			depIndices = GraphUtils.isolatedVertices(dependencyMatrix);

		// start everything that's readily available...
		if (depIndices.size() > 0) {
			copyInputContextTo(depIndices);
			startSubTasks(depIndices);
		} else {
			// change state to Ended...
			setState(TaskState.Ended);
		}
	}

	private final void restoreLeafTasks(Task treeTask) {
		if (treeTask.getTaskType() == TaskType.Executable) {
			TaskScheduler.getInstance().requeueCancelled(treeTask);
		} else {
			for (Task st : treeTask.subTasks) {
				restoreLeafTasks(st);
			}
		}
	}

	protected static boolean isCurrentTaskInCancellableState(Task child) {
		return (child.state != TaskState.Ended && child.state != TaskState.Errored
				&& child.state != TaskState.Cancelled);
	}

	/**
	 * The parent list grows by the child's entries; the child's list is left unchanged.
	 */
	protected final static void linkChildErrorsToParentTaskErrors(Task child, Task parent) {
		@SuppressWarnings("unchecked")
		List<BaseException> childErrors = (List<BaseException>) child.errorContext.get("ErrorContext");
		@SuppressWarnings("unchecked")
		List<BaseException> parentErrors = (List<BaseException>) parent.errorContext.get("ErrorContext");

		parentErrors.addAll(childErrors);

		parent.errorContext.put("ErrorContext", parentErrors);
	}

	/* Public methods */

	/**
	 * Adds a dependency between parent and dependent tasks.
	 *
	 * @param parent
	 *            The task that needs to be executed first.
	 * @param dependent
	 *            The task that needs to be executed after dependent task.
	 * @throws CyclicDependencyException
	 * @throws TaskAlreadyStartedException
	 * @throws TooManySubTasksException
	 * @throws CyclicParentChildHierarchyException
	 * @throws InvalidSubtaskException
	 */
	public final void addDependencyBetween(Task parent, Task dependent)
			throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, CyclicParentChildHierarchyException, InvalidSubtaskException {
		// when either subTask is not available, we directly add it here!
		if (isIdle() == false)
			throw new TaskAlreadyStartedException();

		// lookup or add parent and dependent...
		int parent_index = indexOfOrAddSubTask(parent);
		// If either task cannot be added, this throws before any edge is recorded. A parent added
		// in the step before stays added.
		int dependent_index = indexOfOrAddSubTask(dependent);

		// a task cannot depend on itself!
		if (parent_index == dependent_index)
			throw new CyclicDependencyException();

		if (dependencyMatrix == null)
			dependencyMatrix = new AdjacencyMatrix(MAX_SUBTASKS);

		// create the dependency in the dependency matrix
		dependencyMatrix.addEdge(parent_index, dependent_index);

		// checks and removes a dependency if it creates a cycle.
		if (GraphUtils.hasClique(dependencyMatrix)) {
			dependencyMatrix.removeEdge(parent_index, dependent_index);
			throw new CyclicDependencyException();
		}
	}

	/**
	 * Adds a subtask to this task.
	 *
	 * @param subTask
	 *            The subtask to be added.
	 * @throws TaskAlreadyStartedException
	 * @throws TooManySubTasksException
	 * @throws CyclicParentChildHierarchyException
	 * @throws InvalidSubtaskException
	 */
	public final void addSubTask(Task subTask)
			throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
		// Same cap as MAX_SUBTASKS, which keeps every index inside the 64-bit taskBitMap.
		if (subTasks.size() >= 50) {
			throw new TooManySubTasksException();
		}

		if (isIdle() == false) {
			throw new TaskAlreadyStartedException();
		}

		// Adding an existing subtask again does nothing. A task that already has a different
		// parent is rejected.
		if (!subTasks.contains(subTask)) {

			if (subTask.getParentTask() != null) {
				throw new InvalidSubtaskException();
			}

			// Refuses a subtask that shares this task's root, which would make the hierarchy a
			// cycle.
			if (!GraphUtils.sameRootTask(this, subTask)) {
				subTasks.add(subTask);
				subTask.parentTask = this;
			} else {
				throw new CyclicParentChildHierarchyException();
			}
		}
	}

	/**
	 * Adds a group of subtasks to this task.
	 *
	 * @param subTasks
	 *            The group of subtasks to be added.
	 * @throws TaskAlreadyStartedException
	 * @throws TooManySubTasksException
	 * @throws CyclicParentChildHierarchyException
	 * @throws InvalidSubtaskException
	 */
	public final void addSubTasks(List<Task> subTasks)
			throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
		// The total is checked before any add, but duplicates in the list still count, so a list
		// that would fit after de-duplication can be refused. A failure partway leaves the earlier
		// subtasks added.
		if (this.subTasks.size() + subTasks.size() > MAX_SUBTASKS) {
			throw new TooManySubTasksException();
		}

		if (isIdle() == false) {
			throw new TaskAlreadyStartedException();
		}

		for (Task subTask : subTasks) {
			if (!this.subTasks.contains(subTask)) {
				if (subTask.getParentTask() != null) {
					throw new InvalidSubtaskException();
				}

				if (!GraphUtils.sameRootTask(this, subTask)) {
					this.subTasks.add(subTask);
					subTask.parentTask = this;
				} else {
					throw new CyclicParentChildHierarchyException();
				}
			}
		}
	}

	/**
	 * Returns true if task can be cancelled.
	 *
	 * @return boolean
	 * @throws TaskCannotCancelException
	 * @throws TaskCancellationInProgressException
	 */
	public boolean cancel() throws TaskCannotCancelException, TaskCancellationInProgressException {
		/*
		 * Allow cancellation of only leaf tasks or container tasks
		 * whose all children inclusive are in temporary or permanent state
		 * other than "Started".
		 */
		if (isCancelInProgress) {
			throw new TaskCancellationInProgressException();
		}

		if (isCurrentTaskInCancellableState(this) == false) {
			throw new TaskCannotCancelException(
					new UnsupportedOperationException("Invalid task state for Cancellation : " + this.state));
		}
		isCancelInProgress = true;
		boolean result = true;

		// first remove all from scheduler's scheduled queue to marked
		// for cancel queue...
		cancelLeafTasks(this);

		// Leaves are first pulled from the scheduler queue so none can dispatch while the decision
		// is made; if cancelling is refused they are queued again.
		if (isCancellable()) {
			cancelTaskTree(this);
		} else {
			// the task cannot be cancelled, so give the tasks marked
			// for cancel back to TaskScheduler.
			restoreLeafTasks(this);
			result = false;
		}

		// Both outcomes clear the in-progress flag, so cancel() can be called again.
		resetAllFlags();
		return result;
	}

	/**
	 * Checks if two tasks are equal or not.
	 *
	 * @param obj
	 *            One of the two tasks that needs to be verified for equality.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof Task) {
			Task t = (Task) obj;
			return this.getID().equals(t.getID());
		}
		return false;
	}

	/**
	 * Starts (or resumes) the execution the task.
	 */
	public void execute() {
		// a task may or may not implement execute()
		startReadySubTasks();
	}

	/**
	 * Gets the error context as a hashmap.
	 *
	 * @return Hashmap errorContext.
	 */
	public final Map<String, Object> getErrorContext() {
		return immutableErrorContext;
	}

	/**
	 * Gets the unique identifier for this task.
	 *
	 * @return identifier of the task.
	 */
	public final String getID() {
		return this.ID;
	}

	/**
	 * Gets the input context as a hashmap.
	 *
	 * @return Hashmap inputContext.
	 */
	public final ConcurrentHashMap<String, Object> getInputContext() {
		return inputContext;
	}

	/**
	 * Gets the name of the task.
	 *
	 * @return name of the task.
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * Gets the output context as a hashmap.
	 *
	 * @return Hashmap outputContext.
	 */
	public final Map<String, Object> getOutputContext() {
		return immutableOutputContext;
	}
	
	protected final OwningQueueType getOwningQueueType() {
		return owningQueueType;
	}
	
	/**
	 * Returns parent of this task.
	 * @return Task parent if exists.
	 */
	public final Task getParentTask() {
		return parentTask;
	}

	/**
	 * Gets the state of the task.
	 *
	 * @return state of the task.
	 */
	public final TaskState getState() {
		return state;
	}

	/**
	 * Gets the list of subtasks.
	 *
	 * @return The list of subtasks.
	 */
	public final List<Task> getSubTasks() {
		return immutableSubtasks;
	}

	/**
	 * Gets the task type. Executable or Container.
	 *
	 * @return task type (Executable or Container).
	 */
	public final TaskType getTaskType() {
		// A looping task counts as a container even with no subtasks.
		if ((subTasks.size() > 0) || (this instanceof AbstractLoopingTask)) {
			return TaskType.Container;
		} else {
			return TaskType.Executable;
		}
	}

	/**
	 * Raises TaskException to indicate invalid input context.
	 *
	 * @param ex
	 *            task exception
	 */
	protected final void handleInvalidInput(BaseException ex) {
		raiseError(new TaskException(getName(), getID(), 2100, "TaskErrors", ex));
	}

	/**
	 * Checks if task has ended or not, if it has, starts the dependent tasks of
	 * the ended tasks.
	 *
	 * @param sender
	 *            Source task.
	 */
	protected final void handleTaskEnded(Task sender) {

		// find the sender in our subTasks list
		int sender_index = subTasks.indexOf(sender);

		// Events from tasks that are not this task's subtasks are ignored.
		if (sender_index >= 0) {
			// if sender_index is within bounds...
			markSubTaskCompleted(sender_index);
			sender.unsubscribeForTaskUpdates(this);

			// look at the dependencies matrix and
			// try to start a dependent sub-task when its dependencies
			// has been completed...
			List<Integer> dependentsIndexList = GraphUtils.neighborsOf(sender_index, dependencyMatrix);
			// Outputs are merged into this task before dependents start, though dependents read
			// the subtask outputs directly through gatherDependencyOutputs.
			copyOutputContextFrom(sender);

			// The all-done check only runs for a subtask that has no dependents, since only such a
			// subtask can be the last one to finish.
			if (dependentsIndexList.size() > 0) {

				startDependents(sender, dependentsIndexList);

			} else {
				// if all sub-tasks complete, we can safely assume, all our
				// sub-tasks had completed and
				// our outputContext is now updated...
				// we then reset all task flags and set ourselves to END state
				// and return...
				if (allSubTasksCompleted() == true) {
					resetAllFlags();
					setState(TaskState.Ended);
				}
			}
		}
	}

	/**
	 * Links child errors to the parent of the task errors and sets the task state
	 * to Error.
	 *
	 * @param sender
	 *            Source task.
	 */
	protected final void handleTaskError(Task sender) {
		linkChildErrorsToParentTaskErrors(sender, this);
		copyOutputContextFrom(sender);
		setState(TaskState.Errored);
	}

	/**
	 * Returns hashcode.
	 *
	 * @return hashcode.
	 */
	@Override
	public final int hashCode() {
		// Equal tasks share an ID and so are the same object or share a creation time in practice;
		// tasks created in the same millisecond share a hash code.
		return (int) taskCreationTime;
	}

	/**
	 * Returns true if the task can be cancelled.
	 *
	 * @return boolean
	 */
	protected boolean isCancellable() {
		// A task that is not yet started is always cancellable. A started Executable is not. A
		// started container is refused if any started child container refuses.
		if (state == TaskState.NotStarted) {
			return true;
		} else if (isCurrentTaskInCancellableState(this)) {
			if (state == TaskState.Started) {
				if (getTaskType() == TaskType.Executable) {
					return false;
				}

				for (Task childTask : subTasks) {
					if (childTask.state == TaskState.Started) {
						if (childTask.getTaskType() == TaskType.Container && childTask.isCancellable() == false) {
							return false;
						}
					}
				}
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Pauses the task execution.
	 */
	public final void pause() {
		setState(TaskState.Paused);
	}

	/**
	 * Adds the exception to errorContext and sets the state as Error.
	 *
	 * @param ex
	 *            task exception
	 */
	protected final void raiseError(Throwable ex) {
		@SuppressWarnings("unchecked")
		List<Throwable> errList = (List<Throwable>) errorContext.get("ErrorContext");

		errList.add(ex);
		errorContext.put("ErrorContext", errList);

		setState(TaskState.Errored);
	}

	/**
	 * Removes all dependencies from the task.
	 *
	 * @throws TaskAlreadyStartedException
	 */
	public final void removeAllDependencies() throws TaskAlreadyStartedException {
		if (isIdle() == false) {
			throw new TaskAlreadyStartedException();
		}
		// remove all dependencies if there are any...
		dependencyMatrix.propagateClear();
	}

	/**
	 * Removes dependency between parent and dependent tasks.
	 *
	 * @param parent
	 *            Parent task.
	 * @param dependent
	 *            Dependent task.
	 * @throws TaskAlreadyStartedException
	 * @throws InvalidDependencyException
	 */
	public final void removeDependencyBetween(Task parent, Task dependent)
			throws TaskAlreadyStartedException, InvalidDependencyException {
		if (isIdle() == false) {
			throw new TaskAlreadyStartedException();
		}
		// lookup parent and dependent...
		int parent_index = subTasks.indexOf(parent);

		// ARE parent and dependent proper children of task??
		if (parent_index < 0)
			throw new InvalidDependencyException();

		int dependent_index = subTasks.indexOf(dependent);
		// ARE parent and dependent proper children of task??
		if (dependent_index < 0)
			throw new InvalidDependencyException();

		// remove the dependency from the dependency matrix
		dependencyMatrix.removeEdge(parent_index, dependent_index);
	}

	/**
	 * Removes a subtask.
	 *
	 * @param subTask
	 *            The subtask to be removed.
	 * @throws TaskAlreadyStartedException
	 */
	public final void removeSubTask(Task subTask) throws TaskAlreadyStartedException {
		if (isIdle() == false)
			throw new TaskAlreadyStartedException();

		// drop the subtask from the dependency matrix before removing it
		removeFromDependencyMatrix(subTask);
		subTasks.remove(subTask);
		subTask.parentTask = null;
	}

	/**
	 * Removes a group of subtasks.
	 *
	 * @param subTasks
	 *            The group of subtasks to be removed.
	 * @throws TaskAlreadyStartedException
	 */
	public final void removeSubTasks(List<Task> subTasks) throws TaskAlreadyStartedException {
		if (isIdle() == false)
			throw new TaskAlreadyStartedException();

		// each subtask leaves the list right after the matrix, so the next one is found by its
		// shifted index; a copy is walked in case the list given is this task's own
		for (Task subTask : new ArrayList<Task>(subTasks)) {
			removeFromDependencyMatrix(subTask);
			this.subTasks.remove(subTask);
			subTask.parentTask = null;
		}
	}

	/**
	 * Resets all flags.
	 */
	protected final void resetAllFlags() {
		isCancelInProgress = false;
	}

	/**
	 * Sets the input context for the task.
	 *
	 * @param in
	 *            Task inputContext.
	 */
	public final void setInputContext(Map<String, Object> in) {
		inputContext.clear();
		inputContext.putAll(in);
	}

	protected final void setOwningQueueType(OwningQueueType owningQueueType) {
		this.owningQueueType = owningQueueType;
	}
	
	/**
	 * Sets the state of the task.
	 *
	 * @param state
	 *            The value of the state to be set.
	 */
	protected final void setState(TaskState state) {
		TaskState oldState = getState();
		this.state = state;
		// A terminal state frees the task's scheduler slot and lets the next queued task dispatch
		// before listeners hear of it.
		if (this.state == TaskState.Cancelled || this.state == TaskState.Errored || this.state == TaskState.Ended) {
			TaskScheduler.getInstance().removeTask(this);
			TaskScheduler.getInstance().dispatchNext();
		}
		onStateChanged(oldState, this.state);
	}

	/**
	 * Starts the task.
	 */
	public final void start() {
		// A cancelled task never restarts; start() records an error and sets Errored instead.
		if (state == TaskState.Cancelled) {
			raiseError(new TaskCancelledCannotStartException());
			return;
		}

		// Moving back to NotStarted from any other state makes a rerun possible and notifies
		// listeners of the reset.
		if (state != TaskState.NotStarted) {
			setState(TaskState.NotStarted);
		}

		try {
			resetExecutionState();
			validateInput();

			// The subtask count and matrix size are fixed here; edits made after scheduling are
			// not reflected.
			updateSubTaskCount();
			resizeDependencyMatrix();
			
			// Input is validated before scheduling, so invalid input ends in Errored without ever
			// taking a queue slot.
			TaskScheduler.getInstance().scheduleTask(this);
			
		} catch (InvalidTaskInputException ex) {
			handleInvalidInput(ex);

		}
	}

	protected final void startTaskExecution() {
		/* Start in a thread */
		Thread workerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// State becomes Started on the worker thread, so start() returns before the task
				// is marked Started.
				setState(TaskState.Started);
				execute();
			}

		});

		/* Kick off the worker thread */
		workerThread.start();
	}
	
	/**
	 * Subscribes a listener listening to task for updates.
	 *
	 * @param listener
	 *            Task listener.
	 */
	public final void subscribeForTaskUpdates(ITaskListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Dispatch event to notify the change in context
	 */
	public final void taskContextUpdated() {
		// Old and new states are the same, so listeners see a context update instead of a
		// transition; taskEventReceived ignores it unless the state is Ended or Errored.
		notifyListeners(getState(), getState());
	}

	/**
	 * Receives task events and dispatches them to be handled. It handles task ends
	 * and errors.
	 *
	 * @param event
	 *            Task event object.
	 */
	@Override
	public synchronized void taskEventReceived(TaskEvent event) {

		// Synchronized so events arriving on separate dispatch threads update taskBitMap and the
		// contexts one at a time. A cancelled parent ignores all child events.
		if (state != TaskState.Cancelled) {
			if (event.getCurrentTaskState() == TaskState.Ended) {
				handleTaskEnded(event.getEventSourceTask());
			} else if (event.getCurrentTaskState() == TaskState.Errored) {
				handleTaskError(event.getEventSourceTask());
			}
		}

	}

	/**
	 * Gets the string representation of a task.
	 */
	@Override
	public String toString() {
		return "< Task: " + this.name + " ID: " + this.ID + " >";
	}

	/**
	 * Unsubscribes all listeners from the task.
	 */
	public final void unsubscribeAll() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	/**
	 * Unsubscribes a listener from the task.
	 *
	 * @param listener
	 *            Task listener.
	 */
	public final void unsubscribeForTaskUpdates(ITaskListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Validates if the input context can be regarded as a valid input.
	 *
	 * @throws InvalidTaskInputException
	 */
	public void validateInput() throws InvalidTaskInputException {
		// Task inheritor tasks can call super.validateInput() to validate Task Input
	}

}
