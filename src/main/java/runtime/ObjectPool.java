package runtime;

import java.util.ArrayList;

/**
 * A pool of reusable runnables. acquire gives null when the pool is empty; release resets an
 * object and keeps it for the next acquire.
 */
public class ObjectPool {
    private final ArrayList<Poolable> free = new ArrayList<Poolable>();

    public abstract static class Poolable implements Runnable {
        public abstract void reset();
    }

    public synchronized Poolable acquire() {
        return free.isEmpty() ? null : free.remove(free.size() - 1);
    }

    public synchronized void release(Poolable object) {
        object.reset();
        free.add(object);
    }
}
