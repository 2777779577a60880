/*
 * Tracks whether the app is in the foreground using activity resume and pause callbacks, and tells
 * registered listeners when that state flips. A single instance is created lazily and registered
 * with the Application. A resume marks the app foreground at once. A pause schedules a check 500
 * ms later on the handler, and a resume in between cancels it. Stop and destroy events are
 * forwarded to the metrics service instead.
 */
package com.wellato.cms.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ApplicationStatus implements Application.ActivityLifecycleCallbacks {
    /**
     * Process-wide singleton, created by init and returned by getInstance; nothing shown resets
     * it.
     */
    private static ApplicationStatus instance;
    /**
     * Copy-on-write list, so listeners can be added while a notification loop iterates it; each
     * loop works on a snapshot.
     */
    public List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();
    /**
     * Starts true, so the first resume after launch logs "still foreground" and fires no
     * onForeground.
     */
    private boolean inForeground = true;
    /**
     * True between a pause and the next resume; the delayed check declares background only if it
     * is still set.
     */
    private boolean paused = true;
    /**
     * The no-arg Handler binds to the looper of the thread that first creates the instance, so the
     * delayed check runs there.
     */
    private Handler handler = new Handler();
    /**
     * Last scheduled background check, kept so that a resume or another pause can cancel it.
     */
    private Runnable pendingStopCheck;

    /**
     * Idempotent: a second call returns the existing instance without registering the callbacks
     * again.
     */
    public static ApplicationStatus init(Application application) {
        KonyLogger.getSharedInstance().logTrace("Entered init()");
        if (instance == null) {
            instance = new ApplicationStatus();
            application.registerActivityLifecycleCallbacks(instance);
            KonyLogger.getSharedInstance().logInfo("Retrieved ApplicationStatus object");
        }
        return instance;
    }

    /**
     * Falls back to init through the context's application, and throws IllegalStateException if
     * the application context is not an Application.
     */
    public static ApplicationStatus getInstance(Context activityContext) {
        if (instance == null) {
            Context appContext = activityContext.getApplicationContext();
            KonyLogger.getSharedInstance().logInfo("Retrieved application context");
            if (appContext instanceof Application) {
                init((Application) appContext);
            } else {
                KonyLogger.getSharedInstance().logError("Error in retrieving ApplicationStatus instance");
                throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
            }
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        KonyLogger.getSharedInstance().logTrace("In addListener()");
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        KonyLogger.getSharedInstance().logTrace("In onActivityResumed()");
        paused = false;
        boolean wasBackground = !inForeground;
        inForeground = true;

        // Cancelling here is what suppresses the background report when one activity pauses and
        // another resumes within 500 ms.
        if (pendingStopCheck != null) {
            handler.removeCallbacks(pendingStopCheck);
        }

        if (wasBackground) {
            KonyLogger.getSharedInstance().logInfo("went foreground");
            for (ForegroundListener l : listeners) {
                try {
                    // Each listener is isolated: an exception is logged and the remaining
                    // listeners are still notified.
                    l.onForeground();
                } catch (Exception e) {
                    KonyLogger.getSharedInstance().logException("Listener threw exception!!!!!", e);
                }
            }
        } else {
            KonyLogger.getSharedInstance().logInfo("still foreground");
        }


    }

    @Override
    public void onActivityPaused(Activity activity) {
        KonyLogger.getSharedInstance().logTrace("In onActivityPaused()");

        paused = true;
        // Only one check is pending at a time; a newer pause replaces the older one.
        if (pendingStopCheck != null) {
            handler.removeCallbacks(pendingStopCheck);
        }
        // Delay the check so that switching between activities is not reported as going to background
        handler.postDelayed(pendingStopCheck = new Runnable() {
            @Override
            public void run() {
                // Example: pause at t=0 with no resume by t=500 ms, so both flags hold and
                // onBackground fires once; setting inForeground to false stops it firing again
                // until a resume.
                if (inForeground && paused) {
                    inForeground = false;
                    KonyLogger.getSharedInstance().logInfo("went background");
                    for (ForegroundListener l : listeners) {
                        try {
                            l.onBackground();
                        } catch (Exception e) {
                            KonyLogger.getSharedInstance().logException("Listener threw exception!!!!", e);
                        }
                    }
                } else {
                    KonyLogger.getSharedInstance().logInfo("still foreground");
                }
            }

        }, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Both stop and destroy report the same activityStopped event to the metrics service.
        MetricsServiceImpl.handleLifecycleEvent(MetricsParams.activityStopped);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MetricsServiceImpl.handleLifecycleEvent(MetricsParams.activityStopped);
    }

    public interface ForegroundListener {
        void onBackground();

        void onForeground();
    }
}
