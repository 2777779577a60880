package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.Map;

/**
 * This class is the entry point to initiate the HTTP Service calls. <br>
 * Phases in the lifecycle of Service: <br>
 * BeginPrepare <br>
 * EndPrepare <br>
 * <p>
 * {@link KNYHttpServicePhase#BeginRequest} -> {@link KNYHttpServicePhase#ProcessRequest}
 * -> calls {@link KNYHttpServiceInvokerCompletionListener#knyHTTPServiceCompletionHandler(KNYHttpResponse, KNYHttpRequest, KNYHttpServicePhase, NetworkException)} <br>
 */

public class KNYHttpServiceInvoker {
    private final KNYHttpRequest request;
    private final Context context;
    private final Map<String, Object> options;

    public KNYHttpServiceInvoker(KNYHttpRequest request, Map<String, Object> options) {
        this.request = request;
        // options must contain a Context under "context"; a null options map throws
        // NullPointerException.
        this.context = (Context) options.get("context");
        this.options = options;
    }

    public KNYHttpServiceInvoker(String url, Map<String, Object> options) throws NetworkException {
        this(new KNYHttpRequest(url), options);
    }

    /**
     * Initiates the Http Connection; the PhaseHandler performs the various phases and
     * {@link KNYHttpServiceInvokerCompletionListener#knyHTTPServiceCompletionHandler(KNYHttpResponse, KNYHttpRequest, KNYHttpServicePhase, NetworkException)}
     * will be called with the data received and the corresponding errors encountered
     *
     * @param httpServiceInvokerCompletionListener listener notified of the service phases
     */
    public void invoke(@NonNull KNYHttpServiceInvokerCompletionListener httpServiceInvokerCompletionListener) {
        InvocationContext invoke = new InvocationContext();
        invoke.setRequest(this.request);
        invoke.setListener(httpServiceInvokerCompletionListener);
        invoke.setOptions(this.options);

        // From API 26, background service starts are restricted, so JobIntentService is used
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KNYHttpJobIntentService.startHttpConnection(context, invoke);
        } else {
            KNYHttpService.startHttpConnection(context, invoke);
        }

    }
}
