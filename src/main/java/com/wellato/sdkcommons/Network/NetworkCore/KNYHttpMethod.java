package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * HTTP methods; the name is the request method sent.
 */
public enum KNYHttpMethod {
    GET, POST, PUT, DELETE
}
