package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;

/**
 * Receives the outcome of a request: the response map ("httpResponse", "IntegrityStatus") and,
 * on failure, the error.
 */
public interface INetworkCallback {
    void onNetworkResponseReceived(HashMap response, NetworkException error);
}
