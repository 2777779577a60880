/*
 * Wraps a Runnable so another thread can block until it has run: run executes the target and,
 * unless signalling was turned off, marks completion and wakes all waiters.
 */
package ny0k;

public final class UiRunnable implements Runnable {
    private boolean done;
    private final Runnable target;
    private boolean signalOnRun = true;

    public UiRunnable(Runnable run) {
        target = run;
    }

    public UiRunnable(Runnable run, boolean signal) {
        this.target = run;
        this.signalOnRun = signal;
    }

    @Override
    public void run() {
        this.target.run();
        if (this.signalOnRun) {
            markCompleted();
        }
    }

    public void awaitCompletion() {
        synchronized (this) {
            while (!this.done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Sets done after the first wake-up or timeout, even if the target never ran, so later awaits
     * return at once; only an interrupt makes it wait again.
     */
    public void awaitCompletionWithTimeout(int timeout) {
        synchronized (this) {
            while (!this.done) {
                try {
                    wait(timeout);
                    this.done = true;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public void markCompleted() {
        synchronized (this) {
            this.done = true;
            notifyAll();
        }
    }
}
