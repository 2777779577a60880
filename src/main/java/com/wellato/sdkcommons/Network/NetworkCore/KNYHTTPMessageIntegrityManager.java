package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides methods to check and handle HTTP message integrity
 * To ensure message integrity a hash value is added as a header to HTTP requests of allowed hosts.
 * For response messages, the hash value of response body will be compared with hash value in response parameter received in response.
 */
public class KNYHTTPMessageIntegrityManager {

    /**
     * Shared logger for every integrity check; it is fetched once when the class loads.
     */
    private final static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
    /**
     * A boxed Boolean used as the lock object. Reassigning it inside the synchronized blocks
     * changes which object later callers lock on.
     */
    private static Boolean isHTTPMessageIntegrityEnabled = false;
    /**
     * Non-null only while integrity checking is enabled. Readers below dereference it without a
     * null check, so callers must first pass isIntegrityCheckRequired or shouldValidateResponse.
     */
    private static HashMap propertiesForIntegrityCheck;

    /**
     * Private constructor for Singleton Pattern usage
     */
    private KNYHTTPMessageIntegrityManager() {

    }

    /**
     * Holder class, so the instance is created lazily on the first getInstance call.
     */
    private static class KNYGlobalNetworkParamsSingleton {
        private static final KNYHTTPMessageIntegrityManager INSTANCE = new KNYHTTPMessageIntegrityManager();
    }

    /**
     * Retrieves the singleton instance of 'KNYHTTPMessageIntegrityManager'
     */
    public static KNYHTTPMessageIntegrityManager getInstance() {
        return KNYGlobalNetworkParamsSingleton.INSTANCE;
    }

    /**
     * Disables HTTP Message Integrity Checking
     */
    public static void removeIntegrityCheck() {
        // Clearing the flag and the properties together keeps the two fields consistent for the
        // next caller.
        synchronized (isHTTPMessageIntegrityEnabled) {
            isHTTPMessageIntegrityEnabled = false;
            propertiesForIntegrityCheck = null;
            loggerUtility.logDebug("Message integrity disabled.");
        }
    }

    /**
     * Enables the HTTP Message Integrity Checking if the given properties are valid
     */
    public static void setIntegrityCheck(HashMap properties) throws Exception {
        synchronized (isHTTPMessageIntegrityEnabled) {
            // Invalid properties leave the current state unchanged, whether enabled or disabled.
            if (MessageIntegrity.validateIntegrityProperties(properties)) {
                isHTTPMessageIntegrityEnabled = true;
                propertiesForIntegrityCheck = properties;
                loggerUtility.logDebug("Message integrity enabled.");
            }
        }
    }

    /**
     * Checks the integrity of the response, by comparing the hash inside the response header
     * and recomputing the hash at the client-end
     *
     * @return {@link KNYIntegrityCheckStatus}
     */
    static KNYIntegrityCheckStatus checkResponseIntegrity(KNYHttpResponse response, byte[] responseBody, KNYHttpRequest request) {

        // Assumes integrity was enabled with a "headerName" entry. A null map or a missing key
        // throws NullPointerException.
        String headerName = propertiesForIntegrityCheck.get("headerName").toString();
        if (response.getHeaders().containsKey(headerName)) {
            // The request must carry the integrity header, added earlier by addIntegrityHeader.
            // Only the part before the first ';' is used as the signature that seeds the response
            // hash.
            String requestSignature = request.getHeaders().get(headerName).split(";")[0];
            Boolean ignoreResponseBody = false;

            String responseContentType = MessageIntegrity.getResponseContentType(response);
            // Passthrough and binary responses are hashed without their body. The server must do
            // the same for the two hashes to match.
            if (MessageIntegrity.isPassthroughResponse(response, propertiesForIntegrityCheck) || MessageIntegrity.isBinaryContentType(responseContentType)) {
                ignoreResponseBody = true;
            }

            String clientComputedHash = MessageIntegrity.computeIntegrityHash(responseBody, requestSignature,
                    Direction.Response, ignoreResponseBody, propertiesForIntegrityCheck);

            // Only the first value of the response header is compared.
            String serverComputedHash = response.getHeaders().get(headerName).get(0).toString();

            // The comparison is exact and case-sensitive. A missing header is handled separately
            // as a failure.
            if (serverComputedHash.equals(clientComputedHash)) {
                loggerUtility.logDebug("Integrity check successful.");
                return KNYIntegrityCheckStatus.successful;
            } else {
                loggerUtility.logError("Integrity check failed.");
                return KNYIntegrityCheckStatus.failed;
            }
        } else {
            loggerUtility.logError("Response headers doesn't contain integrity header.");
            return KNYIntegrityCheckStatus.failed;
        }

    }

    /**
     * Adds the request signature into the configured integrity header inside the KNYHttpRequest object
     */
    static void addIntegrityHeader(KNYHttpRequest request) {
        // Requires integrity to be enabled; propertiesForIntegrityCheck is read directly. Any
        // existing value for the header name is overwritten.
        String requestSignature = MessageIntegrity.buildRequestSignature(request, propertiesForIntegrityCheck);

        String headerName = propertiesForIntegrityCheck.get("headerName").toString();
        request.setHeaders(headerName, requestSignature);
    }

    /**
     * If integrity checking is enabled and the URL host is allowed to do integrity checks,
     * the request signature is added into the integrity header
     */
    static void applyIntegrityCheck(KNYHttpRequest request, Map<String, Object> options) {
        if (isIntegrityCheckRequired(request, options)) {
           addIntegrityHeader(request);
        }
    }

    /**
     * The options parameter is not consulted here.
     */
    static boolean isIntegrityCheckRequired(KNYHttpRequest request, Map<String, Object> options) {
        // check if integrity is enabled by user
        if ((isHTTPMessageIntegrityEnabled) && MessageIntegrity.isHostAllowed(request.getUrl().toString(), propertiesForIntegrityCheck)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the response integrity has to be validated or not
     */
    static boolean shouldValidateResponse(KNYHttpRequest request, Map<String, Object> options) {
        // Checking is off by default; validation happens only when "validateResp" is present. That
        // value must be a Boolean or the cast throws.
        if ((isHTTPMessageIntegrityEnabled) && MessageIntegrity.isHostAllowed(request.getUrl().toString(), propertiesForIntegrityCheck)) {
            if (propertiesForIntegrityCheck.containsKey("validateResp")) {
                return (Boolean) propertiesForIntegrityCheck.get("validateResp");
            }
        }
        return false;
    }

}
