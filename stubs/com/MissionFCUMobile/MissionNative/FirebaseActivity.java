package com.MissionFCUMobile.MissionNative;

import android.util.Log;

/**
 * Stand-in for the app's native analytics module (not part of this source), which the
 * FirebaseAnalyticsAndroidFFI binding creates for the scripts. The analytics service is not
 * rebuilt: each tracked page view, event and exception is written to the log.
 */
public class FirebaseActivity {
    private static final String TAG = "FirebaseActivity";
    private boolean initialized;

    public void initFirebaseAnalyticsFFI() {
        initialized = true;
    }

    public void trackPageView(String screenName) {
        track("page view", screenName);
    }

    public void trackEvents(String eventName, String eventParams, String screenName) {
        track("event", eventName + " " + eventParams + " on " + screenName);
    }

    public void trackFirebaseExceptions(String message) {
        track("exception", message);
    }

    private void track(String kind, String value) {
        Log.i(TAG, (initialized ? "" : "(not initialized) ") + kind + ": " + value);
    }
}
