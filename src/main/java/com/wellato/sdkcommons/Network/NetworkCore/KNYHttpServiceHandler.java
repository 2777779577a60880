/*
 * Runs the phases of an HTTP service request on a Looper thread: each Message's what is a
 * KNYHttpServicePhase ordinal, and handleMessage routes it to a step that logs and notifies the
 * request's completion listener. The three preparation and begin phases only signal progress, with
 * a null response, request and error. ProcessRequest makes the connection through
 * KNYHttpConnectionUtil, reports EndRequest with the response, request and any error, then stops
 * the owning service. setJobIntentService or setService must run before ProcessRequest so the
 * context, client id, key and API level are set.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

/* package */class KNYHttpServiceHandler extends Handler {
    /**
     * Carries the request in; processRequest reads the response and exception from it after the
     * connection call returns.
     */
    private final KNYHttpServiceParameters serviceParameters;
    private KNYHttpJobIntentService jobIntentService;
    private KNYHttpService service;
    /**
     * The start id and key are handed back to stopService so the owning service can end the
     * matching start.
     */
    private int startClientId;
    private Context context;
    private String key;
    /**
     * Stays 0 until a setter runs, which sends processRequest down the pre-O branch.
     */
    private int currentAPIVersion;

    public KNYHttpServiceHandler(Looper looper,
                                 KNYHttpServiceParameters serviceParameters) {
        super(looper);
        this.serviceParameters = serviceParameters;
    }


    /**
     * Used on Android O and later; takes the application context of the given service rather than
     * the service itself.
     */
    public void setJobIntentService(
            KNYHttpJobIntentService connectorIntentService, int startClientId,
            String key) {
        this.jobIntentService = connectorIntentService;
        this.startClientId = startClientId;
        this.context = connectorIntentService.getApplicationContext();
        this.key = key;
        currentAPIVersion = Build.VERSION.SDK_INT;
    }

    public void setService(
            KNYHttpService connectorService, int startClientId,
            String key) {
        this.service = connectorService;
        this.startClientId = startClientId;
        this.context = connectorService.getApplicationContext();
        this.key = key;
        currentAPIVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Replaces only the context; the client id, key, owning service and API level keep their
     * earlier values.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what must be a valid ordinal or the array lookup throws
        // ArrayIndexOutOfBoundsException; phases without a case, such as EndRequest, do nothing.
        KNYHttpServicePhase connectorServicePhase = KNYHttpServicePhase
                .values()[msg.what];
        switch (connectorServicePhase) {
            case BeginPrepare:
                beginPrepare();
                break;
            case EndPrepare:
                endPrepare();
                break;
            case BeginRequest:
                beginRequest();
                break;
            case ProcessRequest:
                processRequest();
                break;
            default:
                break;
        }
    }

    private void beginPrepare() {
        // The request must already be set, because the log line dereferences it.
        KNYLoggerUtility.getSharedInstance().logDebug("Begin Prepare with startClientId: " + this.startClientId + " for " + this.serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();
        // The listener is optional; without one this phase only logs.
        if (completionListener != null)
            completionListener.knyHTTPServiceCompletionHandler(null,
                    null, KNYHttpServicePhase.BeginPrepare, null);
    }

    private void endPrepare() {
        KNYLoggerUtility.getSharedInstance().logDebug("End Prepare with startClientId: " + this.startClientId + " for " + this.serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener = this.serviceParameters.getCompletionListener();
        if (completionListener != null)
            completionListener
                    .knyHTTPServiceCompletionHandler(null,
                            null, KNYHttpServicePhase.EndPrepare,
                            null);
    }

    private void beginRequest() {
        KNYLoggerUtility.getSharedInstance().logDebug("Begin Request with startClientId: " + this.startClientId + " for " + this.serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener = this.serviceParameters.getCompletionListener();
        if (completionListener != null)
            completionListener.knyHTTPServiceCompletionHandler(null,
                    null, KNYHttpServicePhase.BeginRequest,
                    null);
    }

    private void processRequest() {
        KNYLoggerUtility.getSharedInstance().logDebug("Process Request with startClientId: " + this.startClientId + " for " + this.serviceParameters.getRequest().getUrl());

        // Set the application context so that we can make use of it.
        KNYNetworkHelper.setApplicationContext(context);
        // Invoke an HTTP connection
        KNYHttpConnectionUtil.invokeHttpConnection(context,
                this.serviceParameters);
        // Runs after invokeHttpConnection returns on this thread, so the response and exception
        // read here belong to this request.
        KNYHttpServiceInvokerCompletionListener completionListener;
        completionListener = this.serviceParameters.getCompletionListener();
        if (completionListener != null)
            completionListener
                    .knyHTTPServiceCompletionHandler(
                            this.serviceParameters.getResponse(),
                            this.serviceParameters.getRequest(),
                            KNYHttpServicePhase.EndRequest,
                            (this.serviceParameters.getException() == null) ? null
                                    : new NetworkException(
                                    this.serviceParameters //NOSONAR
                                            .getException().getErrorCode(),
                                    "SDKCommonsDomain",
                                    this.serviceParameters
                                            .getException().getMessage(),
                                    this.serviceParameters
                                            .getException()));

        // Picks the service to stop by the API level captured at setup: O and later stops the job
        // intent service, older levels the plain service; if that service is null, nothing is
        // stopped.
        if (currentAPIVersion >= Build.VERSION_CODES.O) {
            if (this.jobIntentService != null) {
                this.jobIntentService.stopService(this.startClientId, this.key);
            }
        } else {
            if (this.service != null) {
                this.service.stopService(this.startClientId, this.key);
            }
        }
    }

}
