/*
 * Updates a File record's metadata by sending the metadata map as a JSON body in an HTTP PUT to
 * the base url plus /objects/File. execute reads url, headers and metadata and sends the request.
 * onNetworkResponseReceived parses the reply and merges it into outputContext, with the sent
 * metadata under requestContext. It then fires the success or failure callback before ending or
 * raising an error. The file_id taken from the metadata is attached as detail to wrapped errors.
 */
package com.wellato.binarydatamanager.internal.pipeline;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class UpdateFileTask extends Task implements INetworkCallback {

    private String updateUrl = null;
    /**
     * The metadata is both the PUT body and the requestContext echoed back to the callback, and
     * must contain file_id.
     */
    private HashMap<String, Object> metadata = null;
    private HashMap<String, String> headers = null;
    private BinaryCallback callback;
    /**
     * Used only as the detail text of error 6020.
     */
    private String fileId = null;

    /**
     * Prepares payload from the metadata
     *
     * @return Payload in JSON format
     */
    private String buildPayload() {

        Gson gson = new Gson();

        // The whole metadata map, file_id included, is serialized as the request body.
        return gson.toJson(metadata);
    }

    /**
     * Reads the request inputs and fetches the callback
     */
    private void readInputs() {
        updateUrl = inputContext.get("url").toString() + "/objects/File";
        // Headers and metadata are read without a presence check; any exception raised while
        // reading inputs is wrapped by execute as error 6020.
        headers = MapUtils.toStringMap((Map) inputContext.get("headers"));
        headers.put("Content-Type", "application/json");
        metadata = MapUtils.toHashMap((Map) inputContext.get("metadata"));

        if (inputContext.containsKey("Callback")) {
            callback = (BinaryCallback) inputContext.get("Callback");
        }

        // file_id is read after the callback is set, so a missing file_id still reaches the
        // callback as an error.
        fileId = metadata.get("file_id").toString();
    }

    @Override
    public void execute() {
        try {
            readInputs();
            String payload = buildPayload();

            // No query parameters are sent; the JSON payload goes in the body and the reply is
            // delivered to onNetworkResponseReceived.
            KNYNetworkUtility.PUT(updateUrl, null, headers, KNYRequestContentType.KNYRequestContentTypeJSON, payload, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            if (e instanceof BinaryDataException) {
                Callbacks.reportException(callback, e, "Unexpected exception");
                raiseError(e);
            } else {
                BinaryDataException ex = new BinaryDataException(6020, "Update operation failed", e, fileId);
                Callbacks.reportException(callback, ex, "Unexpected exception");
                raiseError(ex);
            }
        }
    }


    @Override
    public void onNetworkResponseReceived(HashMap hashMap, NetworkException e) {

        if (e != null) {
            Callbacks.reportException(callback, e, "Error in MetadataCreatorTask");
            raiseError(e);
        } else {
            KNYHttpResponse response = (KNYHttpResponse) hashMap.get("httpResponse");
            String responseString = new String(response.getBody());
            Gson gson = new Gson();
            HashMap responseMap;
            // Only JSON parse errors are caught here; the task raises 6020 and returns, so neither
            // the success nor the failure branch below runs.
            try {
                responseMap = gson.fromJson(responseString, HashMap.class);
            } catch (JsonParseException jpe) {
                BinaryDataException ex = new BinaryDataException(6020, "Update operation failed", jpe, fileId);
                Callbacks.reportException(callback, ex, "Unexpected exception");
                raiseError(ex);
                return;
            }
            MapUtils.mergeInto(responseMap, outputContext);
            // The sent metadata is echoed so the callback can see what was requested.
            outputContext.put("requestContext", metadata);
            if (NetworkUtils.isOpStatusOk(responseMap)) {

                if (callback != null) {
                    callback.execute(CallbackType.Success, outputContext);
                } else {
                    BinaryLogger.logWarning("Success callback not defined");
                }

                setState(TaskState.Ended);
            } else {
                // A non-OK opstatus passes the merged reply to the failure callback, then raises
                // 6003 without a file id.
                Callbacks.reportFailure(callback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }
}
