/*
 * Runs each HTTP invocation on its own background HandlerThread, where a PhaseHandler is built and
 * BeginPrepare runs. With background sync the handler is stored under a generated key and this
 * started Service is launched with that key. onStartCommand then attaches the handler and runs
 * EndPrepare, BeginRequest and ProcessRequest. Without background sync all phases run on the
 * handler thread and the service is not involved. stopService quits the handler's looper and stops
 * the service once completions catch up with starts.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class extends from {@link Service} and used to run http connections in the background.
 * The life-cycle of this service is managed by the Android default scheduling algorithm; started requests
 * run their request phases in {@link KNYHttpService#onStartCommand(Intent, int, int)}
 */
public class KNYHttpService extends Service {
    private static final String ACTION_HTTP_CONNECTION = "com.wellato.sdkcommons.Network.action.http.conn";
    private static final String SERVICE_HANDLER_KEY = "com.wellato.sdkcommons.Network.extra.param.key";

    /**
     * Guarded by synchronized(this); mostRecentStartId holds the start id the system passed to the
     * latest matching onStartCommand.
     */
    private int totalNoOfRequests, totalNoOfRequestsCompleted, mostRecentStartId;
    /**
     * Static so the static prepareService on a request's HandlerThread and the running service
     * instance see the same handlers; concurrent because several threads register and remove keys.
     */
    private static ConcurrentHashMap<String, PhaseHandler> serviceHandlers = new ConcurrentHashMap<>(32);

    private static void runRequestPhases(PhaseHandler serviceHandler) {
        KNYHttpServicePhase.BeginRequest.execute(serviceHandler);
        KNYHttpServicePhase.ProcessRequest.execute(serviceHandler);
    }

    private static void prepareService(Context context, InvocationContext invocationContext, HandlerThread handlerThread) {
        String serviceHandlerKey = NetworkUtils.generateRequestId();
        final PhaseHandler serviceHandler = new PhaseHandler(handlerThread.getLooper(), invocationContext);
        KNYHttpServicePhase.BeginPrepare.execute(serviceHandler);
        if (invocationContext.isBackgroundSyncEnabled()) {
            serviceHandlers.put(serviceHandlerKey, serviceHandler);
            KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key " + serviceHandlerKey + " for "
                    + invocationContext.getRequest().getUrl());
            Intent serviceIntent = new Intent(context, KNYHttpService.class);
            serviceIntent.setAction(ACTION_HTTP_CONNECTION);
            serviceIntent.putExtra(SERVICE_HANDLER_KEY, serviceHandlerKey);
            // The handler was put in the map just before, so onStartCommand can resolve the key
            // carried in this intent.
            context.startService(serviceIntent);
        } else {
            serviceHandler.setContext(context);
            KNYHttpServicePhase.EndPrepare.execute(serviceHandler);
            runRequestPhases(serviceHandler);
        }

    }

    public static void startHttpConnection(Context context, InvocationContext invocationContext) {
        //Create a new thread in the background with background priority
        HandlerThread handlerThread = new HandlerThread("KNYHttpService", 10){
            @Override
            protected void onLooperPrepared() {
                prepareService(context, invocationContext, this);
            }
        };
        handlerThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent or bundle there is no handler key, so this start id is stopped at once
        // and the counters are left untouched.
        if (intent == null || intent.getExtras() == null) {
            KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the Intent or the Bundle is null.");
            stopSelf(startId);
        } else {
            final String action = intent.getAction();
            // Intents with any other action return without being counted or stopped.
            if (ACTION_HTTP_CONNECTION.equals(action)) {
                synchronized (this) {
                    ++totalNoOfRequests;
                    this.mostRecentStartId = startId;
                }
                String serviceHandlerKey = intent.getStringExtra(SERVICE_HANDLER_KEY);
                KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key : " + serviceHandlerKey + " and startId : " + startId);
                PhaseHandler serviceHandler = serviceHandlers.get(serviceHandlerKey);
                if (serviceHandler != null) {
                    serviceHandler.attachToService(this, startId, serviceHandlerKey);
                    // In this path EndPrepare runs here, after the handler is attached to the
                    // service and before the request phases.
                    KNYHttpServicePhase.EndPrepare.execute(serviceHandler);
                    runRequestPhases(serviceHandler);
                } else {
                    KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the serviceHandler for key : "
                            + serviceHandlerKey + " is null.");
                    stopSelf(startId);
                }
            } else {
                return START_NOT_STICKY;
            }
        }
        // START_NOT_STICKY on every path: after the process is killed, the system recreates the
        // service only if new start intents are pending.
        return START_NOT_STICKY;
    }

    public void stopService(int taskId, String serviceHandlerKey) {
        PhaseHandler serviceHandler = serviceHandlers.get(serviceHandlerKey);
        serviceHandler.getLooper().quit();
        serviceHandlers.remove(serviceHandlerKey);
        KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key : " + serviceHandlerKey + " and startId : " + taskId);

        synchronized (this) {
            ++totalNoOfRequestsCompleted;
            // stop the service once every started request has completed
            if (totalNoOfRequestsCompleted == totalNoOfRequests) {
                KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for most recent startId " + mostRecentStartId);
                stopSelf(mostRecentStartId);
            }
        }
    }
}
