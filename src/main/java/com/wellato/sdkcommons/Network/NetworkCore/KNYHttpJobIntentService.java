/*
 * Runs each HTTP invocation on its own background HandlerThread. Depending on the invocation's
 * background-sync flag, it either runs the request phases directly on that thread or hands them to
 * this job service as enqueued work. A PhaseHandler built on the thread's looper is stored in a
 * static map under a generated key, and the key travels in the work intent. onHandleWork looks the
 * handler up, attaches it and runs BeginRequest then ProcessRequest. stopService quits the looper
 * and stops the service once completions match starts.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class extends from {@link JobIntentService} and used to run http connections in the background.
 * The life-cycle of this service is managed by the Android default scheduling algorithm; requests enqueued
 * in {@link KNYHttpJobIntentService#prepareService(Context, InvocationContext, HandlerThread)}
 * run their request phases in {@link KNYHttpJobIntentService#onHandleWork(Intent)}
 */
public class KNYHttpJobIntentService extends JobIntentService {
    /**
     * Computed once when the class loads and narrowed with intValue for enqueueWork, so every
     * request enqueued in one process uses the same job id.
     */
    private static final Long JOB_ID = System.nanoTime()/1000;
    private static final String ACTION_HTTP_CONNECTION = "com.wellato.sdkcommons.Network.action.http.conn";
    private static final String INTENT_ID_KEY = "INTENT_ID";
    private static final String SERVICE_HANDLER_KEY = "com.wellato.sdkcommons.Network.extra.param.key";
    /**
     * Guarded by synchronized(this): onHandleWork raises the started count, stopService raises the
     * completed count, and the service stops only when the two are equal.
     */
    private int totalNoOfRequests, totalNoOfRequestsCompleted, mostRecentStartId;
    /**
     * Static so that the static prepareService, running on each request's HandlerThread, and the
     * service instance share handlers; concurrent because several handler threads may add and
     * remove keys at once.
     */
    private static ConcurrentHashMap<String, PhaseHandler> serviceHandlers = new ConcurrentHashMap<>(32);

    private static void runRequestPhases(PhaseHandler serviceHandler) {
        KNYHttpServicePhase.BeginRequest.execute(serviceHandler);
        KNYHttpServicePhase.ProcessRequest.execute(serviceHandler);
    }

    /**
     * Called from onLooperPrepared on the new thread, so the looper already exists when the
     * PhaseHandler is built.
     */
    private static void prepareService(Context context, InvocationContext invocationContext, HandlerThread handlerThread) {
        String serviceHandlerKey = NetworkUtils.generateRequestId();
        final PhaseHandler serviceHandler = new PhaseHandler(handlerThread.getLooper(), invocationContext);
        KNYHttpServicePhase.BeginPrepare.execute(serviceHandler);
        // With background sync the request phases wait for the service; without it EndPrepare and
        // the request phases run right here with the caller's context.
        if (invocationContext.isBackgroundSyncEnabled()) {
            // The handler is registered before the work is enqueued, because onHandleWork can find
            // it only through this key.
            serviceHandlers.put(serviceHandlerKey, serviceHandler);
            KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key " + serviceHandlerKey + " for "
                    + invocationContext.getRequest().getUrl());
            Intent serviceIntent = new Intent(context, KNYHttpJobIntentService.class);
            serviceIntent.setAction(ACTION_HTTP_CONNECTION);
            serviceIntent.putExtra(SERVICE_HANDLER_KEY, serviceHandlerKey);
            // The handler thread's id is what onHandleWork later reads as the start id and what
            // stopService eventually passes to stopSelf.
            serviceIntent.putExtra(INTENT_ID_KEY, handlerThread.getThreadId());
            enqueueWork(context, KNYHttpJobIntentService.class, JOB_ID.intValue(), serviceIntent);
        } else {
            serviceHandler.setContext(context);
            KNYHttpServicePhase.EndPrepare.execute(serviceHandler);
            runRequestPhases(serviceHandler);
        }
    }

    public static void startHttpConnection(Context context, InvocationContext invocationContext) {
        //Create a new thread in the background with background priority
        HandlerThread handlerThread = new HandlerThread("KNYHttpJobIntentService", 10) {
            @Override
            protected void onLooperPrepared() {
                prepareService(context, invocationContext, this);
            }
        };
        handlerThread.start();
    }

    @Override
    public void onDestroy() {
        KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the Bundle is null.");
            return;
        }
        final String action = intent.getAction();
        if (ACTION_HTTP_CONNECTION.equals(action)) {
            int startId;
            // Updating both values under the same monitor that stopService uses keeps the started
            // count and latest start id consistent with its comparison.
            synchronized (this) {
                ++totalNoOfRequests;
                startId = extras.getInt(INTENT_ID_KEY);
                this.mostRecentStartId = startId;
            }
            String serviceHandlerKey = intent.getStringExtra(SERVICE_HANDLER_KEY);
            KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key : " + serviceHandlerKey + " and startId : " + startId);
            PhaseHandler serviceHandler = serviceHandlers.get(serviceHandlerKey);
            if (serviceHandler != null) {
                serviceHandler.attachToJobService(this, startId, serviceHandlerKey);
                runRequestPhases(serviceHandler);
            } else {
                KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the serviceHandler for key :"
                        + serviceHandlerKey + " is null.");
            }
        }
    }

    public void stopService(int taskId, String serviceHandlerKey) {
        PhaseHandler serviceHandler = serviceHandlers.get(serviceHandlerKey);
        // Quitting the looper ends this request's HandlerThread; the key must still be in the map
        // here, since the handler is read from it first.
        serviceHandler.getLooper().quit();
        serviceHandlers.remove(serviceHandlerKey);
        KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key : " + serviceHandlerKey + " and startId : " + taskId);

        synchronized (this) {
            ++totalNoOfRequestsCompleted;
            //stopSelf() for Job(Http Connections)
            if (totalNoOfRequestsCompleted == totalNoOfRequests) {
                KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for most recent startId " + mostRecentStartId);
                stopSelf(mostRecentStartId);
            }
        }
    }

}
