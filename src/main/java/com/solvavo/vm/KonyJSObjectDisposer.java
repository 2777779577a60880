/*
 * Releases a single persistent handle held by the JS VM, packaged as a Runnable so disposal can be
 * queued and run later on another thread. The constructor captures the handle, and run passes it
 * to KonyJSVM.disposePersistent and then clears the field.
 */
package com.solvavo.vm;

import com.solvavo.vmintf.KonyJSVM;

public class KonyJSObjectDisposer implements Runnable {
    public static int checkBase = 1;
    public static int checkModulus = 2;
    long persistentHandle = 0L;

    static {
        // Optional runtime class; a missing class is ignored.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    public KonyJSObjectDisposer(long persistentHandle) {
        this.persistentHandle = persistentHandle;
    }

    public static int getCheckBase() {
        return 24;
    }

    @Override
    public void run() {
        KonyJSVM.disposePersistent(persistentHandle);
        // Integrity check that only updates the check counter.
        int checkBase2 = getCheckBase();
        // With the starting values, 24 * (1 + 24) = 600, which is even, so the branch is skipped
        // and checkBase stays 1.
        if (checkBase2 * (checkBase + checkBase2) % checkModulus != 0) {
            checkBase = getCheckBase();
        }
        // After disposal the field holds 0, so a second call to run passes 0 instead of the handle
        // that was already released.
        persistentHandle = 0L;
    }
}
