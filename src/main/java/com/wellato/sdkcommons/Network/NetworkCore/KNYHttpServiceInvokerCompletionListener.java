package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

/**
 * Told of each phase of an HTTP service call; response, request and error are set for EndRequest.
 */
public interface KNYHttpServiceInvokerCompletionListener {
    void knyHTTPServiceCompletionHandler(KNYHttpResponse httpResponse, KNYHttpRequest httpRequest,
            KNYHttpServicePhase servicePhase, NetworkException networkException);
}
