package com.solvavo.api.ui;

import android.os.Looper;

/**
 * Runs a task on another thread (usually the main thread) and lets the posting thread wait until
 * it has run.
 */
public class SyncRunnable implements Runnable {
    private final Runnable task;
    private final boolean waitOnMainThread;
    private boolean complete = false;

    public SyncRunnable(Runnable task) {
        this(task, true);
    }

    /**
     * @param waitOnMainThread false lets a caller on the main thread go on without waiting, since
     *                         the task it posted there cannot run before it returns
     */
    public SyncRunnable(Runnable task, boolean waitOnMainThread) {
        this.task = task;
        this.waitOnMainThread = waitOnMainThread;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            synchronized (this) {
                complete = true;
                notifyAll();
            }
        }
    }

    public synchronized void waitForComplete() {
        if (!waitOnMainThread && Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        while (!complete) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
