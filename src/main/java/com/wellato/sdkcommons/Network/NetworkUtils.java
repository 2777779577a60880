/*
 * Shared static helpers for the network layer. They wrap errors with code 2030 and domain
 * "SDKCommonsDomain", build query strings and multipart boundary bytes, validate options, domains
 * and string maps, and check screen size through a stored application context.
 */
package com.wellato.sdkcommons.Network;

import android.content.Context;
import android.content.res.Configuration;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class NetworkUtils {


    /**
     * Null until setContext runs; getContext returns it as is.
     */
    private static Context appContext = null;
    /**
     * One domain label: one or more ASCII letters, digits or hyphens.
     */
    private static Pattern domainLabelPattern = Pattern.compile("[a-zA-Z0-9\\-]+");

    /**
     * Keeps the original message and sets the original exception as the cause.
     */
    public static NetworkException toNetworkException(Exception exception) {
        return new NetworkException(2030, "SDKCommonsDomain", exception.getMessage(), exception);
    }

    public synchronized static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only String values are URL-encoded as UTF-8; keys and other values are appended as is. For
     * example, {q="a b", n=5} gives "q=a+b&n=5" in the map's iteration order. Each pair is
     * followed by '&', and the last one is removed below, so an empty map yields "".
     */
    public static String buildQueryString(Map<String, Object> params) throws NetworkException {
        StringBuilder sb = new StringBuilder("");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (!(value instanceof String)) {
                    sb.append(key);
                    sb.append('=');
                    sb.append(String.valueOf(value));
                } else {
                    sb.append(key);
                    sb.append('=');
                    String value2 = URLEncoder.encode(value.toString(), "UTF-8");
                    sb.append(value2);
                }
            } catch (UnsupportedEncodingException exception) {
                KNYLoggerUtility.getSharedInstance().logWarning("Error while encoding params. So we are ignoring the  params with name: " + entry.getKey());
                KNYLoggerUtility.getSharedInstance().logDebug("value: " + entry.getValue());
                throw new NetworkException(2030, "SDKCommonsDomain", "Error while encoding string from dictionary.", null);
            }
            sb.append('&');
        }
        int length = sb.length();
        if (length > 0) {
            sb.delete(length - 1, length);
        }
        return sb.toString();
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void notifyCallback(INetworkCallback callback, HashMap response, NetworkException error) {
        if (callback != null) {
            callback.onNetworkResponseReceived(response, error);
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning("Callback not provided.");
        }
    }

    /**
     * Bytes come from the platform default charset; boundary "B" gives CRLF "--B" CRLF, the
     * separator placed before each part.
     */
    public static byte[] getMultipartBoundaryBytes(String boundary) {
        String formattedString = String.format("\r\n--%s\r\n", boundary);
        return formattedString.getBytes();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Passes when the key is absent or maps to a Boolean. A null or non-Boolean value under
     * skipMessageIntegrity fails.
     */
    public static void validateIntegrityFlag(Map options) throws NetworkException {
        if (options.containsKey("skipMessageIntegrity") && !(options.get("skipMessageIntegrity") instanceof Boolean)) {
            KNYLoggerUtility.getSharedInstance().logError("Integrity flag 'enableIntegrity' should be a valid Boolean data type.");
            throw new NetworkException(2030, "SDKCommonsDomain", "Integrity flag 'enableIntegrity' should be a valid Boolean data type.", null);
        }
    }

    /**
     * The closing delimiter is CRLF "--B--", with no trailing CRLF.
     */
    public static byte[] getMultipartClosingBytes(String boundary) {
        String formattedString = String.format("\r\n--%s--", boundary);
        return formattedString.getBytes();
    }

    /**
     * Masking leaves only the size bits, so both the large and xlarge size classes return true.
     */
    public static boolean isLargeScreen() {
        Configuration configuration = getContext().getResources().getConfiguration();
        // Screen size class of large or above
        return ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }


    /**
     * Removes one leading "*." and then needs at least two labels, each matching
     * domainLabelPattern. For example, "*.example.com" becomes "example.com", which has two labels
     * and is valid. "localhost" has one label and is not, and "a..b" fails on its empty middle
     * label. Since split drops trailing empty strings, "example.com." is accepted.
     */
    public static boolean isValidDomain(final String domain) {
        boolean isValid = false;
        String validDomain = domain.startsWith("*.") ? domain.substring(2) : domain;
        String[] labels = validDomain.split("\\.");
        if (labels.length > 1) {
            isValid = true;
            for (String label : labels) {
                if (!domainLabelPattern.matcher(label).matches()) {
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * An empty map returns true. Validity of each value is decided by
     * KNYCommonUtility.isValidString.
     */
    public static boolean areValidStringValues(Map<String, String> options) {
        for (String key : options.keySet()) {
            if (!KNYCommonUtility.isValidString(options.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the key, case-sensitively, with the enum constant names "headers" and
     * "queryparams".
     */
    public static boolean isHeadersOrQueryParamsType(String key) {
        return key.equals(KNYGlobalRequestParamType.headers.name()) ||
                key.equals(KNYGlobalRequestParamType.queryparams.name());
    }
}
