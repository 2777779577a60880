/*
 * Reads service replies: it checks opstatus and builds absolute URLs by keeping the current
 * service URL up to and including "services", then appending a relative path.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.google.gson.Gson;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ResponseParser {


    /**
     * Parses opstatus through Double because Gson yields values such as 0.0. The cast truncates,
     * so "0", 0.0 and 0.5 all count as success. A null map, a missing key or an unparsable value
     * gives false.
     */
    public static boolean isValidOpStatus(Map<String,Object> output){
        boolean result = false;
        if(output!=null &&output.containsKey("opstatus")) {
            try {
            int opStatus = (int)Double.parseDouble(output.get("opstatus").toString());
            result = opStatus==0;
            } catch(Exception exp){
                // ignore
            }
        }
        return result;
    }

    public static String extractFileOperationUrl(String template, String currentServiceUrl, String fileId) throws BinaryDataException {

        if (template != null && template.length() != 0) {
            Gson gson = new Gson();
            String relativePath = gson.fromJson(template, HashMap.class).get("relativepath").toString();
            String baseUrl = extractBaseServiceUrl(currentServiceUrl);
            if (baseUrl == null)
                throw new BinaryDataException(6018, "URL is not in proper format", fileId);
            return baseUrl + relativePath;
        } else {
            throw new BinaryDataException(10003, "Template Parsing error", fileId);
        }
    }

    public static String extractPollingUrl(String currentServiceUrl, String pollingApiFragment) {
        String baseUrl = extractBaseServiceUrl(currentServiceUrl);
        // Drops everything from '?' onward. For example, "/poll/1?id=2" gives baseUrl + "/poll/1".
        String pollingFragment = pollingApiFragment.substring(0, pollingApiFragment.indexOf("?"));
        return baseUrl + pollingFragment;
    }

    private static String extractBaseServiceUrl(String url) {
        String result = null;
        if (url != null) {
            // Uses the first occurrence of "services"; null is returned when it is absent.
            int serviceIndex = url.indexOf("services");
            if (serviceIndex >= 0) {
                result = url.substring(0, serviceIndex) + "services";
            }
        }
        return result;
    }

    /**
     * Only status 200 counts as success, not other 2xx codes.
     */
    public static boolean isHttpSuccess(KNYHttpResponse response){
        return (response.getStatusCode()==HttpURLConnection.HTTP_OK);
    }


}
