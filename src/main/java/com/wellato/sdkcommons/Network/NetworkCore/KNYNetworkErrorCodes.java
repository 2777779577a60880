/*
 * Integer error codes carried by NetworkException so callers can tell network failures apart.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

public class KNYNetworkErrorCodes {
    /**
     * KNYNetworkCore uses this for rejected query values, non-2xx statuses and completions with
     * neither error nor response; KNYHttpRequest uses EC_NW_INVALID_URL for malformed URLs.
     */
    public final static int EC_NW_GENERIC_NETWORK_ERROR = 2030;
    public final static int EC_NW_CONNECTION_TIMEOUT = 2031;
    public final static int EC_NW_SOCKET_TIMEOUT = 2032;
    public final static int EC_NW_SECURITY_ERROR = 2033;
    public final static int EC_NW_CANNOT_CONNECT_TO_HOST = 2034;
    public final static int EC_NW_CANNOT_RESOLVE_HOST = 2035;
    public final static int EC_NW_INTERNET_CONNECTIVITY_NOT_AVAILABLE = 2036;
    public final static int EC_NW_INVALID_URL = 2039;
    public final static int EC_NW_INVALID_REQUEST_CONTENT_TYPE = 2040;
    public final static int EC_NW_FORMAT_CONTENT_ERROR = 2041;
    public final static int EC_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES = 2042;
}
