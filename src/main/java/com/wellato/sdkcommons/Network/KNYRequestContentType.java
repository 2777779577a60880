package com.wellato.sdkcommons.Network;

/**
 * How a request body is serialized.
 */
public enum KNYRequestContentType {
    KNYRequestContentTypeNone,
    KNYRequestContentTypePlain,
    KNYRequestContentTypeJSON,
    KNYRequestContentTypeFormURLEncoded,
    KNYRequestContentTypeMultipart
}
