/*
 * Wraps an Android Handler so callers can post runnables and send or remove messages on its looper
 * thread without null checks of their own. While no handler is set, each post or send method
 * returns false and each removal does nothing, and isActive reports which case holds. setHandler
 * swaps the target for later calls. The guard counters are static, so every instance reads and
 * writes the same values.
 */
package com.solvavo.vm;

import android.os.Handler;
import android.os.Message;

public class KonyThreadHandler {

    public static int guardState = 88;
    public static int guardModulus = 2;
    public static int guardAddend = 1;
    public static int guardRemainder;
    /**
     * Null until a handler is supplied, and every forwarding method checks it before calling
     * through.
     */
    Handler handler = null;

    static {
        // Optional runtime class; a missing class is ignored.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    public KonyThreadHandler(Handler handler) {
        this.handler = handler;
    }

    public static int getGuardSeed() {
        return 85;
    }

    public static int getGuardStep() {
        return 1;
    }

    public static int getGuardDivisor() {
        return 2;
    }

    public static int getGuardZero() {
        return 0;
    }

    public Handler getHandler() {
        Handler handler2 = this.handler;
        // Integrity checks in this class only update the guard counters.
        int i = guardState;
        // With the starting values, (1 + 88) * 88 = 7832 is even and matches guardRemainder's
        // default of 0, so nothing changes.
        if ((guardAddend + i) * i % guardModulus != guardRemainder) {
            guardState = 85;
            guardRemainder = 8;
        }
        return handler2;
    }

    public Thread getThread() {
        Handler handler2 = this.handler;
        if (handler2 != null) {
            // This is the thread running the handler's looper, where posted runnables and messages
            // are handled.
            return handler2.getLooper().getThread();
        }
        return null;
    }

    public boolean isActive() {
        return this.handler != null;
    }

    public boolean post(Runnable r) {
        if (this.handler == null) {
            return false;
        }
        if ((getGuardSeed() + guardAddend) * getGuardSeed() % guardModulus != guardRemainder) {
            guardState = getGuardSeed();
            guardRemainder = getGuardSeed();
        }
        return this.handler.post(r);
    }

    public boolean postAtFrontOfQueue(Runnable r) {
        if (this.handler != null) {
            int i = guardState;
            if (i * (getGuardStep() + i) % guardModulus != 0) {
                guardState = 17;
                guardRemainder = getGuardSeed();
            }
            // Runs r ahead of work already queued, where post appends it at the end.
            return this.handler.postAtFrontOfQueue(r);
        }
        return false;
    }

    public boolean postDelayed(Runnable r, long delaymillis) {
        int i = guardState;
        if ((guardAddend + i) * i % getGuardDivisor() != guardRemainder) {
            guardState = getGuardSeed();
            guardRemainder = 7;
        }
        Handler handler2 = this.handler;
        if (handler2 != null) {
            // The delay counts from now, and the Handler's boolean result is passed straight back.
            return handler2.postDelayed(r, delaymillis);
        }
        return false;
    }

    public void removeCallbacks(Runnable r) {
        Handler handler2 = this.handler;
        if (handler2 != null) {
            int i = guardState;
            if (i * (getGuardStep() + i) % guardModulus != 0) {
                guardState = 18;
                guardRemainder = 37;
            }
            // Removes only pending posts of this same Runnable instance and does not stop one that
            // is already running.
            handler2.removeCallbacks(r);
        }
    }

    public void removeMessages(int what) {
        int i = guardState;
        if ((guardAddend + i) * i % getGuardDivisor() != guardRemainder) {
            guardState = 98;
            guardRemainder = getGuardSeed();
        }
        Handler handler2 = this.handler;
        if (handler2 != null) {
            // Drops pending messages whose what field equals the argument.
            handler2.removeMessages(what);
        }
    }

    public boolean sendMessage(Message message) {
        if ((getGuardSeed() + guardAddend) * getGuardSeed() % getGuardDivisor() != guardRemainder) {
            guardState = getGuardSeed();
            guardRemainder = 71;
        }
        Handler handler2 = this.handler;
        if (handler2 != null) {
            return handler2.sendMessage(message);
        }
        return false;
    }

    public boolean sendMessageAtFrontOfQueue(Message message) {
        int i = guardState;
        if (i * (guardAddend + i) % guardModulus != 0) {
            guardState = getGuardSeed();
            guardRemainder = 63;
        }
        Handler handler2 = this.handler;
        if (handler2 != null) {
            return handler2.sendMessageAtFrontOfQueue(message);
        }
        return false;
    }

    public void setHandler(Handler newHandler) {
        int i = guardState;
        if ((guardAddend + i) * i % getGuardDivisor() != getGuardZero()) {
            guardState = 10;
            // Unlike the other guards, this one changes guardAddend, which the parity tests in the
            // other methods also use. For example, with guardAddend 85 and guardState 88, (85 +
            // 88) * 88 = 15224, which is still even.
            guardAddend = getGuardSeed();
        }
        // Callbacks already queued on the old handler stay there. Passing null makes the wrapper
        // inactive.
        this.handler = newHandler;
    }
}
