package com.wellato.binarydatamanager.internal.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.Map;

/**
 * Helper class to perform various URL/network related activities
 */
public class NetworkUtils {

    /**
     * Returns the part of the url up to and including "services"
     *
     * @param url - the outer url
     * @return services url, or null if the url is null or has no "services" part
     */
    private static String getServicesBaseUrl(String url) {
        if (url != null) {
            int index = url.indexOf("services");
            if (index >= 0) {
                return url.substring(0, index) + "services";
            }
        }
        return null;
    }

    /**
     * Builds the url from the services part of the middleware url and the endpoint without its query
     *
     * @param middlewareURL      - Master URL
     * @param binaryDataEndpoint - Endpoint containing a query
     * @return - URL processed out of middlewareURL and binaryDataEndpoint
     */
    public static String buildUrl(String middlewareURL, String binaryDataEndpoint) {
        String baseUrl = getServicesBaseUrl(middlewareURL);
        // The endpoint must contain "?", otherwise substring(0, -1) throws. A middleware url
        // without "services" puts the text "null" in front.
        return baseUrl + binaryDataEndpoint.substring(0, binaryDataEndpoint.indexOf("?"));
    }

    /**
     * Resolves the base url
     *
     * @param middlewareURL - URL read from service document
     * @param baseUrl       - Base URL as provided by developer, or "#middlewaredomain" to use the services part of middlewareURL
     * @param endpoint      - Endpoint as provided by developer
     * @param useCase       - passed to the exception thrown for a malformed url
     * @return - URL to use for network calls
     */
    public static String resolveUrl(String middlewareURL, String baseUrl, String endpoint, String useCase) throws BinaryDataException {
        String url = null;
        // baseUrl must be non-null. Only the exact marker "#middlewaredomain" uses the services
        // part of middlewareURL; any other value is used as given.
        if (baseUrl.equals("#middlewaredomain")) {
            String servicesUrl = getServicesBaseUrl(middlewareURL);
            if (servicesUrl != null) {
                url = servicesUrl + endpoint;
            } else {
                throw new BinaryDataException(6018, "URL is not in proper format", useCase);
            }
        } else {
            url = baseUrl + endpoint;
        }
        return url;
    }

    /**
     * Checks whether the response has status code 200.
     *
     * @param binaryOpResponse - the response object received from network
     * @return - true if response is success else false
     */
    public static boolean isSuccessResponse(KNYHttpResponse binaryOpResponse) {
        return binaryOpResponse.getStatusCode() == 200;
    }

    /**
     * Checks the opstatus returned in the result map
     *
     * @param result - Map which should contain an opstatus of value 0 if operation was successful
     * @return - true if success else false
     */
    public static boolean isOpStatusOk(Map<String, Object> result) {

        boolean status = false;
        if (result != null && result.containsKey("opstatus")) {
            Object opstatus = result.get("opstatus");
            try {
                // Parsing through double accepts both 0 and 0.0; a value that does not parse
                // leaves status false.
                status = (((int) Double.parseDouble(opstatus.toString())) == 0);
            } catch (Exception ignore) {
            }
        }

        return status;
    }

}
