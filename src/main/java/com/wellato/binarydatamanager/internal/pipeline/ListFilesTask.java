/*
 * Fetches File metadata records with an HTTP GET to the base url plus /objects/File, optionally
 * narrowed by a trimmed $filter query parameter. execute reads inputs and sends the request;
 * onNetworkResponseReceived merges the JSON reply into outputContext and ends the task when the
 * opstatus is OK, otherwise raises error 6003. The reportErrors flag selects the role. When true,
 * the callback gets the success or error directly. When false the task stays silent and instead
 * forwards options and the list url in its output, as FileLookupChain uses it ahead of a dependent
 * download task.
 */
package com.wellato.binarydatamanager.internal.pipeline;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.internal.util.Callbacks;
import com.wellato.binarydatamanager.internal.util.MapUtils;
import com.wellato.binarydatamanager.internal.util.NetworkUtils;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that implements logic for fetching metadata of binary object.
 * <p/>
 * This class makes HTTP GET call with parameters for query filtering.
 */
public final class ListFilesTask extends Task implements INetworkCallback {

    private String listUrl = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private String filter = null;
    private BinaryCallback callback = null;
    /**
     * When false, errors are only raised to the task framework and never passed to the callback,
     * and no success callback fires either.
     */
    private boolean reportErrors;

    /**
     * @param reportStatus whether the callback is informed of the result
     */
    public ListFilesTask(boolean reportStatus) {
        // The single flag governs both success and error reporting in onNetworkResponseReceived.
        this.reportErrors = reportStatus;
    }

    private void buildQueryParams() {
        // Zero length text should be treated as null while creating query params
        if (filter != null && filter.length() > 0) {
            queryParams = new HashMap<String, String>();
            queryParams.put("$filter", filter);
        }
    }

    /**
     * Reads the request inputs and the callback
     */
    private void readInputs() {
        listUrl = inputContext.get("url").toString() + "/objects/File";

        if (inputContext.containsKey("filter")) {
            // The value is taken through toString, so a non-string filter input is sent as its
            // text form.
            filter = inputContext.get("filter").toString();

            if (filter != null) {
                filter = filter.trim();
            }
        }

        if (inputContext.containsKey("headers")) {
            headers = MapUtils.toStringMap((Map) inputContext.get("headers"));
        }

        // Content-Type is forced to JSON, replacing a value under the same key from the input
        // headers.
        headers.put("Content-Type", "application/json");

        if (inputContext.containsKey("Callback")) {
            callback = (BinaryCallback) inputContext.get("Callback");
        }
    }

    @Override
    public void execute() {
        try {

            readInputs();
            buildQueryParams();

            // The reply arrives asynchronously in onNetworkResponseReceived; the task stays
            // running until then.
            KNYNetworkUtility.GET(listUrl, queryParams, headers, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            if (e instanceof BinaryDataException) {
                if (reportErrors) {
                    Callbacks.reportException(callback, e, "Unexpected exception");
                }
                raiseError(e);
            } else {
                // Other failures, such as a missing url input, are wrapped as code 5001 with no
                // detail text.
                BinaryDataException ex = new BinaryDataException(5001, "Binary record is in invalid state to perform the operation ", e, null);
                if (reportErrors) {
                    Callbacks.reportException(callback, ex, "Unexpected exception");
                }
                raiseError(ex);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap hashMap, NetworkException e) {
        if (e != null) {
            if (reportErrors) {
                Callbacks.reportException(callback, e, "Error in BinaryListTask");
            }
            raiseError(e);
        } else {
            KNYHttpResponse response = (KNYHttpResponse) hashMap.get("httpResponse");
            String responseString = new String(response.getBody());
            Gson gson = new Gson();
            HashMap responseMap = gson.fromJson(responseString, HashMap.class);
            MapUtils.mergeInto(responseMap, outputContext);
            // queryParamsForDownload is passed through unchanged so a following download step can
            // read it from this task's output.
            if (inputContext.containsKey("queryParamsForDownload")) {
                outputContext.put("queryParamsForDownload", inputContext.get("queryParamsForDownload"));
            }
            if (NetworkUtils.isOpStatusOk(responseMap)) {
                // Reporting mode: the trimmed filter is echoed as requestContext and the success
                // callback fires.
                if (reportErrors) {
                    if (filter != null) {
                        outputContext.put("requestContext", filter);
                    }

                    if (callback != null) {
                        callback.execute(CallbackType.Success, outputContext);
                    } else {
                        BinaryLogger.logWarning("Success callback not defined");
                    }
                } else {
                    // Chained mode: no callback; options and the list url, under the commitUrl
                    // key, are forwarded for the next task.
                    if (inputContext.containsKey("options")) {
                        outputContext.put("options", inputContext.get("options"));
                    }
                    outputContext.put("commitUrl", listUrl);
                }
                setState(TaskState.Ended);
            } else {
                // An opstatus failure carries no filter text, and the callback hears of it only in
                // reporting mode.
                BinaryDataException ex = new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null);
                if (reportErrors) {
                    Callbacks.reportException(callback, ex, "Failure callback not defined");
                }
                raiseError(ex);
            }
        }
    }
}
