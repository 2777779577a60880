/*
 * Holds the fixed, readable messages that the network layer puts into its errors, one public
 * string constant per kind of failure, such as security, timeouts, host lookup, invalid URLs,
 * missing connectivity, content formatting and message-integrity problems.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

/**
 *
 * Class for network error messages
 *
 *
 */

public class KNYNetworkErrorMessages {

    public static final String EM_NW_SECURITY_ERROR = "Network call failed due to security related issues";
    public static final String EM_NW_CONNECTION_TIMEOUT = "Network call failed due to connection timeout";
    public static final String EM_NW_SOCKET_TIMEOUT = "Network call failed due to socket connection timeout";
    public static final String EM_NW_IO_ERROR = "Network call failed due to IO related issues";
    public static final String EM_NW_CANNOT_RESOLVE_HOST = "Host is not found";
    public static final String EM_NW_CANNOT_CONNECT_TO_HOST = "Unable to connect to host";
    public static final String EM_NW_INVALID_URL = "The url used is invalid";
    public static final String EM_NW_GENERIC_NETWORK_ERROR = "An error occurred in the network layer";
    public static final String EM_NW_INTERNET_CONNECTIVITY_NOT_AVAILABLE = "No active internet connectivity found";
    public static final String EM_NW_FORMAT_CONTENT_ERROR = "Error in formatting the content.";
    /**
     * MessageIntegrity passes this text with code 2042 whenever validateIntegrityProperties
     * rejects a property map, so every such rejection shows this same message whatever check
     * failed.
     */
    public static final String EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES = "Properties sent for setting HTTP message integrity is invalid.";
    public static final String EM_NW_INVALID_REQUEST_CONTENT_TYPE = "Invalid request content type sent.";
}
