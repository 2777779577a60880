package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * Side of an exchange a message-integrity checksum is computed for.
 */
public enum KNYNetworkExchangeType {
    Request, Response
}
