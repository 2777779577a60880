/*
 * Runs the phases of one HTTP call on a Looper's thread, one phase per Message whose what field is
 * the ordinal of KNYHttpServicePhase. The three notify phases only log and tell the listener.
 * ProcessRequest performs the HttpTransport call, reports EndRequest with the result, then stops
 * the owning service. A service attaches itself first and supplies the context, start id and tag
 * used when stopping; the API level recorded at attach time decides which service is stopped.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkUtils;

class PhaseHandler extends Handler {

    private final InvocationContext invocationContext;
    private Context context;
    private int startClientId;
    private String serviceTag;
    private int sdkApiLevel;
    private KNYHttpService httpService;
    private KNYHttpJobIntentService httpJobIntentService;

    public PhaseHandler(Looper looper, InvocationContext invocationContext) {
        super(looper);
        this.invocationContext = invocationContext;
    }

    @Override
    public void handleMessage(Message message) {
        // what must be a valid ordinal or the array lookup throws. Phases with no case here, such
        // as EndRequest, are ignored, since processRequest sends EndRequest to the listener
        // directly.
        KNYHttpServicePhase phase = KNYHttpServicePhase.values()[message.what];
        switch (phase) {
            case BeginPrepare:
                notifyBeginPrepare();
                break;
            case EndPrepare:
                notifyEndPrepare();
                break;
            case BeginRequest:
                notifyBeginRequest();
                break;
            case ProcessRequest:
                processRequest();
                break;
        }
    }

    private void notifyBeginPrepare() {
        //Notify the invoker about the begin prepare
        KNYLoggerUtility.getSharedInstance().logDebug(
                "Begin Prepare with startClientId: " + startClientId + " for " + invocationContext.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener callback = invocationContext.getListener();
        if (callback != null) {
            callback.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.BeginPrepare, null);
        }
    }

    private void notifyBeginRequest() {
        //Notify the invoker about the begin request
        KNYLoggerUtility.getSharedInstance().logDebug(
                "Begin Request with startClientId: " + startClientId + " for " + invocationContext.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener callback = invocationContext.getListener();
        if (callback != null) {
            callback.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.BeginRequest, null);
        }
    }

    private void notifyEndPrepare() {
        //Notify the invoker about the end prepare
        KNYLoggerUtility.getSharedInstance().logDebug(
                "End Prepare with startClientId: " + startClientId + " for " + invocationContext.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener callback = invocationContext.getListener();
        if (callback != null) {
            callback.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.EndPrepare, null);
        }
    }

    private void processRequest() {
        KNYLoggerUtility.getSharedInstance().logDebug(
                "Process Request with startClientId: " + startClientId + " for " + invocationContext.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener callback;
        // HttpTransport reads its TLS settings through NetworkUtils.getContext(), so the shared
        // context is set before execute. context must be non-null, because execute calls
        // getSystemService on it.
        NetworkUtils.setContext(context);
        //Initiate http transport execution
        HttpTransport.execute(context, invocationContext);

        //Notify the invoker about the end request
        callback = invocationContext.getListener();
        if (callback != null) {
            // The listener receives a new exception with the same code and message and the
            // transport exception as its cause. It receives null when the call succeeded at the
            // transport level.
            NetworkException transportException = null;
            if (invocationContext.getException() != null) {
                transportException =
                        new NetworkException(
                                invocationContext.getException().getErrorCode(),
                                "SDKCommonsDomain",
                                invocationContext.getException().getMessage(),
                                invocationContext.getException());
            }
            callback.knyHTTPServiceCompletionHandler(
                    invocationContext.getResponse(),
                    invocationContext.getRequest(),
                    KNYHttpServicePhase.EndRequest,
                    transportException);
        }
        // From Android O (API 26) onward the job intent service is stopped, and below that the
        // plain service. Nothing is stopped if the service matching the recorded level was never
        // attached.
        if(sdkApiLevel >= Build.VERSION_CODES.O){
            if (httpJobIntentService != null) {
                httpJobIntentService.stopService(startClientId, serviceTag);
            }
        }else {
            if (httpService != null) {
                httpService.stopService(startClientId, serviceTag);
            }
        }
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * One of the two attach methods must run before ProcessRequest so the stop call has its
     * service, start id and tag. Both replace any context set earlier with the service's
     * application context.
     */
    public void attachToJobService(KNYHttpJobIntentService serviceObject, int startId, String serviceTag) {
        this.httpJobIntentService = serviceObject;
        this.startClientId = startId;
        this.context = serviceObject.getApplicationContext();
        this.serviceTag = serviceTag;
        this.sdkApiLevel = Build.VERSION.SDK_INT;
    }

    public void attachToService(KNYHttpService serviceObject, int startId, String serviceTag) {
        this.httpService = serviceObject;
        this.startClientId = startId;
        this.context = serviceObject.getApplicationContext();
        this.serviceTag = serviceTag;
        this.sdkApiLevel = Build.VERSION.SDK_INT;
    }
}
