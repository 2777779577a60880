package com.wellato.TaskFramework.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancelledCannotStartException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TaskGraphTest {

    /** An executable task that records its run, outputs its name and ends, once released. */
    static class Step extends Task {
        final List<String> log;
        volatile CountDownLatch release;
        volatile Object seenInput;

        Step(String name, List<String> log, CountDownLatch release) {
            super(name);
            this.log = log;
            this.release = release;
        }

        @Override
        public void execute() {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            seenInput = getInputContext().keySet();
            log.add(getName());
            outputContext.put(getName(), getName() + "-out");
            setState(TaskState.Ended);
        }
    }

    static class Events implements ITaskListener {
        final BlockingQueue<TaskState> states = new LinkedBlockingQueue<>();
        /** States that came while another was awaited, kept for a later wait. */
        private final List<TaskState> passed = new ArrayList<>();

        @Override
        public void taskEventReceived(TaskEvent event) {
            states.add(event.getCurrentTaskState());
        }

        /**
         * Waits for the given state; null when it does not come in time. Each event reaches a
         * listener on a thread of its own, so a later state can come first: states passed over
         * are kept for the next wait.
         */
        TaskState await(TaskState wanted, long millis) throws InterruptedException {
            if (passed.remove(wanted)) {
                return wanted;
            }
            long end = System.currentTimeMillis() + millis;
            TaskState s;
            while ((s = states.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                if (s == wanted) {
                    return s;
                }
                passed.add(s);
            }
            return null;
        }
    }

    private static final CountDownLatch OPEN = new CountDownLatch(0);

    @Test
    public void graphRunsDependenciesInOrderAndReportsToListeners() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        Task job = new Task("job");
        Step a = new Step("a", log, OPEN);
        Step b = new Step("b", log, OPEN);
        Step c = new Step("c", log, OPEN);
        job.addDependencyBetween(a, c);
        job.addDependencyBetween(b, c);
        job.getInputContext().put("url", "u");
        Events events = new Events();
        job.subscribeForTaskUpdates(events);

        job.start();

        assertEquals(TaskState.Started, events.await(TaskState.Started, 5000));
        assertEquals(TaskState.Ended, events.await(TaskState.Ended, 5000));
        assertEquals(3, job.getSubTasks().size());
        assertEquals("c", log.get(2));
        // c starts with the job's input and the outputs of both tasks it depends on
        assertTrue(((Set<?>) c.seenInput).containsAll(Arrays.asList("url", "a", "b")));
        assertEquals("c-out", job.getOutputContext().get("c"));
        assertEquals(3, job.getOutputContext().size());
    }

    @Test
    public void finishedTaskRunsAgainFromTheStart() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        Task job = new Task("job");
        Step slow = new Step("slow", log, OPEN);
        job.addSubTask(new Step("fast", log, OPEN));
        job.addSubTask(slow);
        Events events = new Events();
        job.subscribeForTaskUpdates(events);
        job.start();
        assertEquals(TaskState.Ended, events.await(TaskState.Ended, 5000));

        // second run: the job ends only once the slow subtask has ended again
        slow.release = new CountDownLatch(1);
        job.start();
        assertNull("ended while a subtask still runs", events.await(TaskState.Ended, 500));
        slow.release.countDown();
        assertEquals(TaskState.Ended, events.await(TaskState.Ended, 5000));
        assertEquals(2, Collections.frequency(log, "fast"));
        assertEquals(2, Collections.frequency(log, "slow"));
    }

    @Test
    public void cancelStopsWaitingSubtasksAndRefusesRestart() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        Task job = new Task("job");
        Step first = new Step("first", log, release);
        Step second = new Step("second", log, OPEN);
        job.addDependencyBetween(first, second);
        Events events = new Events();
        job.subscribeForTaskUpdates(events);
        job.start();
        assertEquals(TaskState.Started, events.await(TaskState.Started, 5000));

        // a started executable cannot be cancelled on its own, its container can
        waitForState(first, TaskState.Started);
        assertFalse(first.cancel());
        assertTrue(job.cancel());
        assertEquals(TaskState.Cancelled, job.getState());
        assertEquals(TaskState.Cancelled, second.getState());
        release.countDown();
        Thread.sleep(300);
        assertFalse(log.contains("second"));

        try {
            job.cancel();
            fail();
        } catch (TaskCannotCancelException expected) {
            assertEquals(2109, expected.getErrorCode());
        }
        job.start();
        assertEquals(TaskState.Errored, job.getState());
        assertTrue(((List<?>) job.getErrorContext().get("ErrorContext")).get(0) instanceof TaskCancelledCannotStartException);
    }

    @Test
    public void graphChecksAreEnforced() throws Exception {
        Task job = new Task("job");
        Task a = new Task("a");
        Task b = new Task("b");
        job.addDependencyBetween(a, b);
        try {
            job.addDependencyBetween(b, a);
            fail();
        } catch (CyclicDependencyException expected) {
            assertEquals(2103, expected.getErrorCode());
        }
        try {
            job.addDependencyBetween(a, a);
            fail();
        } catch (CyclicDependencyException expected) {
        }
        try {
            a.addSubTask(job);
            fail();
        } catch (CyclicParentChildHierarchyException expected) {
        }
        try {
            new Task("other").addSubTask(a);
            fail();
        } catch (InvalidSubtaskException expected) {
        }
        Task big = new Task("big");
        for (int i = 0; i < 50; i++) {
            big.addSubTask(new Task("t" + i));
        }
        try {
            big.addSubTask(new Task("t50"));
            fail();
        } catch (TooManySubTasksException expected) {
        }
        try {
            new Task("  ");
            fail();
        } catch (NullPointerException expected) {
        }

        CountDownLatch release = new CountDownLatch(1);
        Task running = new Task("running");
        running.addSubTask(new Step("s", new CopyOnWriteArrayList<>(), release));
        Events events = new Events();
        running.subscribeForTaskUpdates(events);
        running.start();
        assertEquals(TaskState.Started, events.await(TaskState.Started, 5000));
        try {
            running.addSubTask(new Task("late"));
            fail();
        } catch (TaskAlreadyStartedException expected) {
        }
        release.countDown();
        assertEquals(TaskState.Ended, events.await(TaskState.Ended, 5000));
    }

    @Test
    public void invalidInputAndSubtaskErrorsEndInErrored() throws Exception {
        Task picky = new Task("picky") {
            @Override
            public void validateInput() throws InvalidTaskInputException {
                if (!getInputContext().containsKey("url")) {
                    throw new InvalidTaskInputException(new IllegalArgumentException("url"));
                }
            }
        };
        Events events = new Events();
        picky.subscribeForTaskUpdates(events);
        picky.start();
        assertEquals(TaskState.Errored, events.await(TaskState.Errored, 5000));
        TaskException error = (TaskException) ((List<?>) picky.getErrorContext().get("ErrorContext")).get(0);
        assertEquals(2100, error.getErrorCode());
        assertTrue(error.getCause() instanceof InvalidTaskInputException);

        // an erroring subtask errors its container, whose error list holds the subtask's error
        Task job = new Task("job");
        job.addSubTask(picky);
        Events jobEvents = new Events();
        job.subscribeForTaskUpdates(jobEvents);
        job.start();
        assertEquals(TaskState.Errored, jobEvents.await(TaskState.Errored, 5000));
        List<?> errors = (List<?>) job.getErrorContext().get("ErrorContext");
        assertEquals(1, errors.size());
        assertEquals(2100, ((TaskException) errors.get(0)).getErrorCode());
    }

    @Test
    public void dependenciesOfLaterSubtasksSurviveRemovingAnEarlierOne() throws Exception {
        for (int many = 0; many < 2; many++) {
            List<String> log = new CopyOnWriteArrayList<>();
            Task job = new Task("job");
            Step x = new Step("x", log, OPEN);
            Step y = new Step("y", log, OPEN);
            Step a = new Step("a", log, OPEN);
            Step b = new Step("b", log, OPEN);
            job.addSubTask(x);
            job.addSubTask(y);
            job.addDependencyBetween(a, b);
            if (many == 0) {
                job.removeSubTask(x);
            } else {
                job.removeSubTasks(Arrays.asList(x, y));
            }
            Events events = new Events();
            job.subscribeForTaskUpdates(events);

            job.start();

            assertEquals(TaskState.Ended, events.await(TaskState.Ended, 5000));
            // b still waits for a and starts with its output
            assertTrue(((Set<?>) b.seenInput).contains("a"));
        }
    }

    private static void waitForState(Task task, TaskState state) throws InterruptedException {
        for (int i = 0; i < 500 && task.getState() != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, task.getState());
    }
}
