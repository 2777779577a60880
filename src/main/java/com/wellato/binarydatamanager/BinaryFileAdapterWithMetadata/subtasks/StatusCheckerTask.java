/*
 * Checks once whether an asynchronous server operation has finished. It sends a GET to a polling
 * URL and compares fields of the JSON reply with expected values. execute runs unpackInputContext
 * before the request because the network callback reads the fields it fills, including the
 * iteration number. onNetworkResponseReceived records the match as pollingStatus, copies the reply
 * into outputContext and ends the task. A mismatch becomes an error only on iteration 5; on any
 * other iteration the outcome is carried only by pollingStatus.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class StatusCheckerTask extends Task implements INetworkCallback {

    private String pollingUrl;
    private HashMap<String, String> headers;
    private HashMap<String, String> queryParams;
    private HashMap<String, Object> pollingSuccessIndicators;
    private int currentIteration;

    private void unpackInputContext() {
        pollingUrl = inputContext.get("pollingUrl").toString();
        headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("headers"));
        // When the conversion yields null, an empty header map is sent instead; queryParams has no
        // such fallback and may stay null.
        if(headers==null)
        {
            headers = new HashMap<String, String>();
        }
        queryParams = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("queryParams"));
        pollingSuccessIndicators = (HashMap<String, Object>) inputContext.get("pollingSuccessIndicators");
        // The iteration may arrive as any object and is parsed from its text, e.g. "3" gives 3;
        // without the key the call counts as the first attempt.
        if (inputContext.containsKey("currentIteration"))
            currentIteration = Integer.parseInt(inputContext.get("currentIteration").toString());
        else
            currentIteration = 1;
    }

    @Override
    public void execute() {
        try {
            unpackInputContext();
            KNYNetworkUtility.GET(pollingUrl, queryParams, headers, this, CommonUtils.getNetworkOptions(inputContext));
        }catch(Exception exp)
        {
            raiseError(exp);
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException) {
        if (networkException != null) {
            raiseError(networkException);
        } else {
            try {
                KNYHttpResponse response = (KNYHttpResponse) responseDictionary.get("httpResponse");
                String bodyJson = new String(response.getBody());
                Gson gson = new Gson();
                // Gson turns JSON numbers into Double and booleans into Boolean, so the checks
                // below compare values by their toString text.
                HashMap<String, Object> bodyMap = gson.fromJson(bodyJson, HashMap.class);
                // With no indicators every reply counts as a match. Otherwise each indicator key
                // must exist in the body with the same text: indicator poll_status=false matches
                // {"poll_status":false} because both print "false", while {"poll_status":true} or
                // a reply lacking the key sets result to false and stops the loop.
                boolean result = true;
                if (pollingSuccessIndicators != null) {
                    for (String key : pollingSuccessIndicators.keySet()) {
                        if (!bodyMap.containsKey(key)) {
                            result = false;
                            break;
                        }
                        if (bodyMap.get(key).toString().equals(pollingSuccessIndicators.get(key).toString()) == false) {
                            result = false;
                            break;
                        }
                    }
                }


                outputContext.put("pollingStatus", result);
                ConversionUtils.copyDataToOtherMapWithNullValueCleanup(bodyMap, outputContext);

                // Only an iteration equal to exactly 5 turns a mismatch into a TimeoutException;
                // any other iteration ends normally, matched or not.
                if (currentIteration == 5) {
                    if (result == false)
                        raiseError(new TimeoutException("Exceeded number of retries, the current operation is taking longer time, status is not available yet"));
                    else
                        setState(TaskState.Ended);
                } else {
                    setState(TaskState.Ended);
                }
            }catch(Exception exp)
            {
                raiseError(exp);
            }
        }
    }
}
