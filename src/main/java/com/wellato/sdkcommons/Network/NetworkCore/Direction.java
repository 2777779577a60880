package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * Integer to indicate whether the operation is either request or response
 */
enum Direction {

    /** Indicates the current operation is request a URL */
    Request(0),

    /** Indicates the current operation has to get the HTTP response for a request */
    Response(1);

    /**
     * The number is only passed in. It is not stored.
     */
    Direction(int value) {}
}
