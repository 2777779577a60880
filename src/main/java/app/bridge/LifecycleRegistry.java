/*
 * Keeps a process-wide set of activity lifecycle listeners and fans each lifecycle callback out to
 * them. An activity forwards its own callbacks through the dispatch methods, each of which does
 * nothing until a listener has been added. The set is created on the first addListener and held in
 * a static field. Registrations therefore outlive any one activity until they are removed.
 */
package app.bridge;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Set;

public class LifecycleRegistry {

    /**
     * Null until the first addListener, and every method checks for that. Because this is a
     * HashSet, adding the same listener twice keeps one entry, and dispatch order is not defined.
     */
    private static Set<KonyActivityLifeCycleListener> listeners = null;

    /**
     * Not synchronized. The dispatch loops iterate a copy of the set, so a listener may add or
     * remove listeners from inside a callback; doing so from another thread during dispatch can
     * still throw ConcurrentModificationException.
     */
    public static void addListener(KonyActivityLifeCycleListener lifeCycleListener) {
        if(listeners == null) {
            listeners = new HashSet<KonyActivityLifeCycleListener>();
        }

        listeners.add(lifeCycleListener);
    }

    public static void removeListener(KonyActivityLifeCycleListener lifeCycleListener) {

        // Removing before any listener was added, or from an empty set, does nothing.
        if(listeners == null || listeners.size() == 0)
            return;

        listeners.remove(lifeCycleListener);

    }

    /**
     * savedInstanceState is handed to each listener as received, including null on a fresh start.
     */
    public static void dispatchCreate(Bundle savedInstanceState) {
        if(listeners == null || listeners.size() == 0)
            return;

        // Each dispatch iterates over a snapshot. Listeners added during this pass are not called
        // until the next event, and ones removed during it are still called this time.
        for (KonyActivityLifeCycleListener listener:new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            listener.onCreate(savedInstanceState);
        }
    }

    public static void dispatchStart() {
        if(listeners == null || listeners.size() == 0)
            return;

        for (KonyActivityLifeCycleListener listener:new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            listener.onStart();
        }
    }

    public static void dispatchRestart() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        for (KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            listener.onRestart();
        }
    }

    public static void dispatchResume() {
        if(listeners == null || listeners.size() == 0)
            return;

        for (KonyActivityLifeCycleListener listener:new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            listener.onResume();
        }

    }

    public static void dispatchPause() {

        if(listeners == null || listeners.size() == 0)
            return;

        for (KonyActivityLifeCycleListener listener:new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            listener.onPause();
        }

    }

    public static void dispatchStop() {

        if(listeners == null || listeners.size() == 0)
            return;

        for (KonyActivityLifeCycleListener listener:new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            listener.onStop();
        }

    }

    public static void dispatchDestroy() {

        if(listeners == null || listeners.size() == 0)
            return;

        for (KonyActivityLifeCycleListener listener:new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            listener.onDestroy();
        }

    }

    public static void dispatchNewIntent(Intent intent) {

        if(listeners == null || listeners.size() == 0)
            return;

        for (KonyActivityLifeCycleListener listener:new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            listener.onNewIntent(intent);
        }

    }

    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {

        if(listeners == null || listeners.size() == 0)
            return;

        for (KonyActivityLifeCycleListener listener:new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            // Every listener receives every result unchanged; nothing here routes by request code.
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
