/*
 * Performs a single poll: a GET to pollingUrl with the given query parameters and headers, then
 * checks whether the JSON reply matches every expected success indicator. The match result is
 * stored as pollingStatus in outputContext together with the reply fields. The task ends normally
 * whether or not it matched, except that a mismatch on iteration 5 raises a TimeoutException. Any
 * transport, parsing or input exception is raised as the task error, with no callback involved.
 */
package com.wellato.binarydatamanager.requests;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.internal.util.MapUtils;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class PollingStep extends Task implements INetworkCallback {

    private String pollingUrl;
    private HashMap<String, String> headers;
    private HashMap<String, String> queryParams;
    private HashMap<String, Object> pollingSuccessIndicators;
    /**
     * Count supplied by the caller, starting at 1, which is also the value when the input is
     * absent.
     */
    private int currentIteration;

    private void readInputs() {
        pollingUrl = inputContext.get("pollingUrl").toString();

        headers = MapUtils.toStringMap((Map) inputContext.get("headers"));
        // Headers fall back to an empty map so the GET always receives one.
        if (headers == null)
            headers = new HashMap<>();

        queryParams = MapUtils.toStringMap((Map) inputContext.get("queryParams"));
        // Direct cast, so the input must be a HashMap or null; null means any reply counts as
        // success.
        pollingSuccessIndicators = (HashMap) inputContext.get("pollingSuccessIndicators");
        currentIteration = inputContext.containsKey("currentIteration") ? Integer.parseInt(inputContext.get("currentIteration").toString()) : 1;
    }

    @Override
    public void execute() {
        try {
            readInputs();
            KNYNetworkUtility.GET(pollingUrl, queryParams, headers, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            raiseError(e);
        }
    }


    @Override
    public void onNetworkResponseReceived(HashMap hashMap, NetworkException e) {
        if (e != null) {
            raiseError(e);
        } else {
            try {
                KNYHttpResponse response = (KNYHttpResponse) hashMap.get("httpResponse");
                String responseString = new String(response.getBody());
                Gson gson = new Gson();
                HashMap responseMap = gson.fromJson(responseString, HashMap.class);
                boolean pollingResult = true;
                /*
                 * If 'pollingSuccessIndicators' is not set then considering polling operation is successful
                 */
                if (pollingSuccessIndicators != null) {
                    for (String indicatorName : pollingSuccessIndicators.keySet()) {
                        // Values are compared as text, and a missing key counts as a mismatch.
                        // Example: an expected false matches a parsed Boolean false, but an
                        // expected Integer 1 does not match a parsed 1.0, since Gson yields Double
                        // and the texts differ.
                        if (!responseMap.containsKey(indicatorName) || !responseMap.get(indicatorName).toString().equals(pollingSuccessIndicators.get(indicatorName).toString())) {
                            pollingResult = false;
                            break;
                        }
                    }
                }

                // A poll that has not yet succeeded still ends normally with pollingStatus false,
                // leaving the decision to poll again to the caller.
                outputContext.put("pollingStatus", pollingResult);
                MapUtils.mergeInto(responseMap, outputContext);

                // Example: at currentIteration 5 with pollingStatus false the step fails with a
                // timeout instead of ending; at 1 to 4 it ends with false. Only exactly 5 triggers
                // this.
                if (currentIteration == 5 && !pollingResult) {
                    raiseError(new TimeoutException("Exceeded number of retries, the current operation is taking longer time, status is not available yet"));
                    return;
                }
                setState(TaskState.Ended);
            } catch (Exception ex) {
                raiseError(ex);
            }
        }
    }
}
