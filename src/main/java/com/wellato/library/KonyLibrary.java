/*
 * Drives one embedded library inside a host Android app through static state shared by every
 * method: currentLibraryId, initState, initFailure and the two listeners. initialize checks the id
 * against AppID in application.properties, then on the main thread claims the library and starts
 * StartupInitializer. The outcome comes back later through libraryInitializationStatus, which
 * records the state and notifies the initialization listener. start and invokeInHeadlessMode
 * accept only the id that initialize claimed, once initialization is no longer in progress or
 * failed. Results go back to the host through sendLibraryResultToNativeApp, and exitLibrary
 * finishes the current activity.
 */
package com.wellato.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.util.CommonUtil;

import java.util.Hashtable;
import java.util.Properties;

public class KonyLibrary {

    public interface OnLibraryInitializationListener {

        void onLibraryInitFailed(String libraryId, Throwable t);

        void onLibraryInitSuccess(String libraryId);
    }

    public interface OnLibraryResultListener {

        void onLibraryResult(String libraryId, Hashtable<String, Object> outputParams);
    }

    /**
     * Replaced by each accepted initialize call, so only the most recent caller receives the
     * pending or replayed status.
     */
    private static OnLibraryInitializationListener initializationListener;
    /**
     * Set by start and invokeInHeadlessMode and read by sendLibraryResultToNativeApp.
     */
    private static OnLibraryResultListener resultListener;
    /**
     * Created lazily and bound to the main looper in both branches of initialize, because on the
     * main thread myLooper is the main looper.
     */
    private static Handler mainHandler;

    public static String logTag = "KonyLibrary";
    public static String KEY_LIBRARY_ARGS = "libraryArgs";

    /**
     * Set only when initState is 0, so the first accepted id holds the library and later
     * initialize calls with other ids do nothing.
     */
    private static String currentLibraryId = null;

    /**
     * Kept so that a repeat initialize with the same id can replay onLibraryInitFailed with the
     * original cause.
     */
    private static Throwable initFailure = null;

    // initialization state: 0 = not started, 2 = in progress, 1 = succeeded, -1 = failed
    public static int initState = 0;

    public static void initialize(
            String libraryId,
            Context applicationContext,
            final OnLibraryInitializationListener initializationListener) throws Exception {

        // Checked before anything else because the context is stored and then used to load the
        // asset properties.
        if (applicationContext == null)
            throw new Exception("applicationContext argument is null ");

        KonyApplication.setApplicationContext(applicationContext);
        // The application proerties are loaded.
        Properties appProperties = CommonUtil.loadAssetProperties("application.properties");
        KonyApplication.setAppProperties(appProperties);

        String buildoption = appProperties.getProperty("BUILD");
        KonyApplication.setBuildOption(buildoption);

        KonyApplication.getLogger().log(1, "KonyLibrary", "ENTER library initaliaztion ");

        String errorMessage = null;

        // Only the first failing check sets the message; for example, a null libraryId together
        // with a null listener reports only the null libraryId.
        if (libraryId == null) {
            errorMessage = "libraryId argument  is null";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (!appProperties.getProperty("AppID").equals(libraryId)) {
            errorMessage = libraryId + " library does not exits";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (initializationListener == null) {
            errorMessage = "initializationListener argument is null ";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        }

        if (errorMessage != null) {
            KonyApplication.getLogger().log(1, "KonyLibrary", "EXIT library initaliaztion via exception ");
            throw new Exception(errorMessage);
        }

        // A repeat with the current id re-registers the listener and replays a finished status (1
        // or -1). While state is 2 it only swaps the listener, so the pending result goes to the
        // new one. A new id starts initialization only from state 0; otherwise no callback ever
        // fires.
        Runnable initConcurrentControlRunnable = new Runnable() {
            @Override
            public void run() {
                String requestedLibraryId = libraryId;
                if (requestedLibraryId.equals(currentLibraryId)) {
                    KonyLibrary.initializationListener = initializationListener;
                    // returns saved status
                    if (initState == 1)
                        KonyLibrary.initializationListener.onLibraryInitSuccess(currentLibraryId);
                    else if (initState == -1)
                        KonyLibrary.initializationListener.onLibraryInitFailed(requestedLibraryId, initFailure);

                } else if (initState == 0) {
                    KonyLibrary.initializationListener = initializationListener;
                    currentLibraryId = requestedLibraryId;
                    initState = 2;

                    StartupInitializer appInit = StartupInitializer.getInstance();
                    appInit.init();
                }

            }
        };

        // On the main thread the runnable runs synchronously, so the state is set before
        // initialize returns. From other threads it is posted, so an immediate start may still see
        // currentLibraryId as null.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.myLooper());
            initConcurrentControlRunnable.run();
        } else {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(initConcurrentControlRunnable);
        }
    }

    public static void start(String libraryId,
            Activity activity,
            Hashtable<String, Object> libraryArgs,
            Hashtable<String, Object> configInfo,
            OnLibraryResultListener resultListener) throws Exception {
        // Checks run in order and the first match wins. Because currentLibraryId and state 2 are
        // set together, a state of 0 cannot get past the currentLibraryId check.
        String errorMessage = null;
        if (libraryId == null) {
            errorMessage = "libraryId argument is null ";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (currentLibraryId == null) {
            errorMessage = "initialize API is not called or exception occured in initialize API ";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (!libraryId.equals(currentLibraryId)) {
            errorMessage = "changing libraryId is not supported ";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (activity == null) {
            errorMessage = "activity argument is null ";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (initState == 2) {
            errorMessage = "initialization is in progress for library =  " + currentLibraryId;
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (initState == -1) {
            errorMessage = "initialization failed for library  =  " + currentLibraryId;
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        }

        if (errorMessage != null)
            throw new Exception(errorMessage);

        // Stored before the activity lookup, so the listener is replaced even if the launch below
        // fails.
        KonyLibrary.resultListener = resultListener;
        Properties appProperties = CommonUtil.loadAssetProperties("application.properties");
        // When no properties are loaded, start returns without launching anything and without an
        // exception.
        if (appProperties != null) {
            String activity_fullyQualifiedName = appProperties.getProperty("mainActivityFullyQualifiedName");
            // A missing key is only logged; the caller gets no exception.
            if (activity_fullyQualifiedName == null) { // report error
                KonyApplication.getLogger().log(2, "KonyLibrary", "activity_fullyQualifiedName is null");
                return;
            }

            try {
                // The activity class is resolved by name, and a ClassNotFoundException is rethrown
                // as a plain Exception naming the library.
                Class<?> activityClass = Class.forName(activity_fullyQualifiedName);

                // start activity
                Intent intent = new Intent(activity, activityClass);
                // libraryArgs is nested twice under the same key, in a Bundle inside the Intent
                // extra, so the receiving activity must unwrap both levels.
                Bundle args = new Bundle();
                args.putSerializable("libraryArgs", libraryArgs);
                intent.putExtra("libraryArgs", args);

                activity.startActivity(intent);
            } catch (ClassNotFoundException e) {
                KonyApplication.getLogger().log(0, "KonyLibrary", activity_fullyQualifiedName + " ClassNotFoundException");
                throw new Exception(libraryId + " library not found to start ");
            }
        }
    }

    // INPUT : status , exception
    public static void libraryInitializationStatus(final int status, final Throwable exception) // populates
                                                                              // initializaztion
                                                                              // status
    {
        KonyApplication.getLogger().log(0, "KonyLibrary", "libraryInitializationStatus() called ");
        if (exception != null)
            KonyApplication.getLogger().log(0, "KonyLibrary", "exception = " + exception.toString());

        // A status of 1 means success, and any other value is treated as failure with the given
        // exception, which may be null. With no listener registered, initState stays unchanged.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (initializationListener != null) {
                    if (status == 1) {
                        initState = 1;
                        initializationListener.onLibraryInitSuccess(currentLibraryId);
                    } else {
                        initState = -1;
                        initFailure = exception;
                        initializationListener.onLibraryInitFailed(currentLibraryId, initFailure);
                    }
                }
            }
        };

        KonyMain.runOnMainThread(runnable);
    }

    public static void sendLibraryResultToNativeApp(final Hashtable<String, Object> resultHashTable) {
        KonyApplication.getLogger().log(0, "KonyLibrary", "sendLibraryResultToNativeApp() called: libraryId = " + currentLibraryId);

        // Returns early when no listener has been set. Inside the runnable the listener is read
        // again, so a listener replaced before the runnable runs receives the result.
        if (resultListener == null) {
            KonyApplication.getLogger().log(2, "KonyLibrary", "libraryResultListener is null for libraryId =  " + currentLibraryId);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                OnLibraryResultListener listener = resultListener;
                if (listener != null)
                    listener.onLibraryResult(currentLibraryId, resultHashTable);
            }
        };

        KonyMain.runOnMainThread(runnable);
    }

    public static void exitLibrary() {
        KonyApplication.getLogger().log(0, "KonyLibrary", "exitLibrary() called: getActivityContext = " + KonyMain.getActivityContext());
        // Checked again inside the runnable because the activity may be gone by the time it runs
        // on the main thread.
        if (KonyMain.getActivityContext() == null)
            return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (KonyMain.getActivityContext() != null)
                    KonyMain.getActivityContext().finish();
            }
        };

        KonyMain.runOnMainThread(runnable);
    }

    public static void invokeInHeadlessMode(String libraryId,
            Hashtable<String, Object> libraryArgs,
            OnLibraryResultListener resultListener) throws Exception {

        KonyApplication.getLogger().log(0, "KonyLibrary", "invokeInHeadlessMode() called ");
        String errorMessage = null;
        if (libraryId == null) {
            errorMessage = "libraryId argument is null ";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (currentLibraryId == null) {
            errorMessage = "initialize API is not called or exception occured in initialize API ";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (!libraryId.equals(currentLibraryId)) {
            errorMessage = "changing libraryId is not supported ";
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (initState == 2) {
            errorMessage = "initialization is in progress for library =  " + currentLibraryId;
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        } else if (initState == -1) {
            errorMessage = "initialization failed for library  =  " + currentLibraryId;
            KonyApplication.getLogger().log(2, "KonyLibrary", errorMessage);
        }

        if (errorMessage != null)
            throw new Exception(errorMessage);

        // Stored before the headless callback runs, so results sent during that callback find the
        // listener.
        KonyLibrary.resultListener = resultListener;
        StartupInitializer.invokeHeadlessCallback(libraryArgs);
    }
}
