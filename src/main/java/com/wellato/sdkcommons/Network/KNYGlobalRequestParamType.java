package com.wellato.sdkcommons.Network;

/**
 * Kinds of global request parameters added to every request.
 */
public enum KNYGlobalRequestParamType {
    headers, queryparams
}
