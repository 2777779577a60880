/*
 * Lists file records by sending a GET, with an optional $filter, to the /objects/File endpoint of
 * the given URL. The invokeCallbacks flag chooses between two modes. With it, results and failures
 * go to the optional BinaryCallback. Without it, no callback is ever called and the output gains
 * options and a commitUrl for a later step. In both modes the parsed reply is copied into
 * outputContext and the task ends or errors, and errors in execute that are not
 * BinaryDataException are wrapped as code 5001.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class BinaryListTask extends Task implements INetworkCallback {

    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private String filter = null;
    private BinaryCallback binaryCallback = null;
    /**
     * Set at construction; it guards every callback call in this task, while raiseError and
     * setState run regardless.
     */
    private boolean invokeCallbacks;

    public BinaryListTask(boolean invokeCallbacks)
    {
        this.invokeCallbacks = invokeCallbacks;
    }

    private void unpackInputContext() {

        // url is required, e.g. base "/svc" becomes "/svc/objects/File", which is also the value
        // later emitted as commitUrl.
        url = (String) inputContext.get("url").toString() + "/objects/File";
        if (inputContext.containsKey("filter")) {
            // The filter is stored trimmed, so a blank filter becomes empty and
            // generateQueryParams then drops it.
            filter = inputContext.get("filter").toString();

            if (filter != null)
                filter = filter.trim();
        }

        if (inputContext.containsKey("headers")) {
            headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("headers"));
        } else {
            headers = new HashMap<String, String>();
        }

        // Content-Type is forced to JSON, replacing any value the caller gave.
        headers.put("Content-Type", "application/json");

        if (inputContext.containsKey("Callback")) {
            binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }
    }

    private void generateQueryParams() {
        // Without a non-empty filter, queryParams stays null and the GET carries no query
        // parameters from this task.
        if (filter != null && filter.length() > 0) {
            queryParams = new HashMap<String, String>();
            queryParams.put("$filter", filter);
        }
    }

    @Override
    public void execute() {
        try {
            unpackInputContext();
            generateQueryParams();
            KNYNetworkUtility.GET(url, queryParams, headers, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception exp) {
            if (exp instanceof BinaryDataException) {
                if(invokeCallbacks) {
                    CallbackUtility.executeFailureCallback(binaryCallback, exp, "Unexpected exception");
                }
                raiseError(exp);
            } else {
                BinaryDataException bde = new BinaryDataException(5001, "Binary record is in invalid state to perform the operation ", exp, null);
                if(invokeCallbacks) {
                    CallbackUtility.executeFailureCallback(binaryCallback, bde, "Unexpected exception");
                }
                raiseError(bde);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException) {
        if (networkException != null) {
            if(invokeCallbacks) {
                CallbackUtility.executeFailureCallback(binaryCallback, networkException, "Error in BinaryListTask");
            }
            raiseError(networkException);
        } else {
            // The body bytes are decoded with the platform default charset and parsed by Gson into
            // a map, whose entries are copied into outputContext.
            KNYHttpResponse response = (KNYHttpResponse) responseDictionary.get("httpResponse");
            String bodyJson = new String((byte[]) response.getBody());
            Gson gson = new Gson();
            HashMap<String, Object> bodyMap = gson.fromJson(bodyJson, HashMap.class);
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(bodyMap, outputContext);
            // queryParamsForDownload is passed through unchanged in either mode whenever the
            // caller set it.
            if(inputContext.containsKey("queryParamsForDownload"))
            {
                outputContext.put("queryParamsForDownload", inputContext.get("queryParamsForDownload"));
            }
            if (ResponseParser.isValidOpStatus(bodyMap)) {
                if (invokeCallbacks) {
                    // In callback mode, requestContext holds the filter text itself, and only when
                    // a filter key was given.
                    if (filter != null) {
                        outputContext.put("requestContext", filter);
                    }
                    if (binaryCallback != null) {
                        binaryCallback.execute(CallbackType.Success, outputContext);
                    }else{
                        BinaryLogger.logWarning("Success callback not defined");
                    }
                }else{
                    // Without callbacks, the output gains the caller's options and the list URL
                    // under commitUrl, the key UploadCommitterTask reads its target from.
                    if (inputContext.containsKey("options"))
                        outputContext.put("options",inputContext.get("options"));
                    outputContext.put("commitUrl", url);
                }
                setState(TaskState.Ended);
            } else {
                // An invalid opstatus raises 6003 in both modes; only the callback call depends on
                // invokeCallbacks.
                BinaryDataException binaryDataException = new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null);
                if(invokeCallbacks) {
                    CallbackUtility.executeFailureCallback(binaryCallback, binaryDataException, "Failure callback not defined");
                }
                raiseError(binaryDataException);
            }
        }
    }
}
