/*
 * Commits an uploaded file by sending a PUT, marked as PATCH through an override header, to a
 * prepared commitUrl with a JSON body built from the upload metadata. readInputs turns the
 * metadata into string fields, drops file_name and adds file_id. It also builds commit_properties
 * as a JSON string from the input headers, minus a fixed set of excluded headers, merged with any
 * commit_properties map from the metadata. The reply is merged with the sent fields into
 * outputContext, and the opstatus decides between the success callback and ending, or the failure
 * callback and error 6003.
 */
package com.wellato.binarydatamanager.requests;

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
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CommitTask extends Task implements INetworkCallback {

    /**
     * Used exactly as given in the input, with no path appended.
     */
    private String commitUrl = null;
    private HashMap<String, String> headers = null;
    /**
     * Every value is a string, so commit_properties travels as an embedded JSON string rather than
     * a nested object.
     */
    private HashMap<String, String> commitParams = null;
    /**
     * Copy of the metadata returned to the callback, with commit_properties removed before it is
     * echoed.
     */
    private HashMap<String, Object> requestContext = null;
    private BinaryCallback callback = null;
    private String errorDetails = null;

    private void readInputs() {

        commitUrl = inputContext.get("commitUrl").toString();

        Map uploadParams = (Map) inputContext.get("uploadParams");
        Map metadata = (Map) uploadParams.get("metadata");

        headers = MapUtils.toStringMap((Map) uploadParams.get("headers"));
        // The request is sent as a PUT; the override header asks the server to treat it as PATCH.
        headers.put("X-HTTP-Method-Override", "PATCH");
        headers.put("Content-Type", "application/json");

        commitParams = MapUtils.toStringMap(metadata);
        requestContext = new HashMap<>();
        MapUtils.mergeInto(metadata, requestContext);

        // file_name is left out of the commit body, and file_id comes from the input rather than
        // the metadata.
        commitParams.remove("file_name");
        commitParams.put("file_id", inputContext.get("file_id").toString());

        // An empty JSON object is the default when the metadata has no commit_properties and the
        // header branch below does not run.
        if (!commitParams.containsKey("commit_properties")) {
            commitParams.put("commit_properties", "{}");
        }

        if (inputContext.containsKey("headers")) {
            // This is the same map object as the input's headers entry, not a copy, so the
            // removals below also change the input.
            HashMap commitParamsMap = (HashMap) inputContext.get("headers");
            // Headers that are not passed on as commit properties
            Set<String> key_headers = new HashSet<>();
            key_headers.add("x-kony-integrity");
            key_headers.add("x-kony-passthrough");
            key_headers.add("x-kony-requestid");
            key_headers.add("access-control-allow-methods");
            key_headers.add("access-control-allow-origin");
            key_headers.add("access-control-expose-headers");
            key_headers.add("connection");
            // Iterating over a copy of the keys lets entries be removed from the map without a
            // ConcurrentModificationException.
            Set<String> keys = new HashSet<>(commitParamsMap.keySet());
            for (String key : keys) {
                // Matching is case-insensitive: Connection or X-Kony-RequestId are removed just
                // like their lower-case forms.
                if (key_headers.contains(key.toLowerCase())) {
                    commitParamsMap.remove(key);
                }
            }

            if (metadata.containsKey("commit_properties")) {
                HashMap commit_properties_map = (HashMap) metadata.get("commit_properties");
                if (commit_properties_map != null && commit_properties_map.size() != 0) {
                    // Metadata commit properties are added after the headers, so on a key clash
                    // the metadata value wins.
                    commitParamsMap.putAll(commit_properties_map);
                }
            }
            // The map is sent as JSON, and this replaces any commit_properties value taken from
            // the metadata.
            commitParams.put("commit_properties", new Gson().toJson(commitParamsMap));

        }

        if (inputContext.containsKey("Callback")) {
            callback = (BinaryCallback) inputContext.get("Callback");
        }
    }

    @Override
    public void execute() {
        try {
            readInputs();
            String payload = new Gson().toJson(commitParams);
            // The reply is delivered asynchronously to onNetworkResponseReceived.
            KNYNetworkUtility.PUT(commitUrl, null, headers, KNYRequestContentType.KNYRequestContentTypeJSON, payload, this,
                    CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            if (e instanceof BinaryDataException) {
                Callbacks.reportException(callback, e, "Unexpected exception");
                raiseError(e);
            } else {
                // Other failures, such as a missing commitUrl, uploadParams or file_id input, are
                // wrapped as upload error 6006.
                BinaryDataException ex = new BinaryDataException(6006, "Upload error", e, errorDetails);
                Callbacks.reportException(callback, ex, "Unexpected exception");
                raiseError(ex);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap hashMap, NetworkException error) {
        if (error != null) {
            Callbacks.reportException(callback, error, "Error in MetadataCreatorTask");
            raiseError(error);
        } else {
            // The sent fields are placed in the output before the reply is merged in.
            outputContext.putAll(commitParams);
            KNYHttpResponse response = (KNYHttpResponse) hashMap.get("httpResponse");
            String responseString = new String(response.getBody());
            Gson gson = new Gson();
            HashMap responseMap = gson.fromJson(responseString, HashMap.class);
            MapUtils.mergeInto(responseMap, outputContext);
            // This leaves only the other metadata fields in the requestContext echoed to the
            // callback.
            if (requestContext.containsKey("commit_properties")) {
                requestContext.remove("commit_properties");
            }
            outputContext.put("requestContext", requestContext);
            if (NetworkUtils.isOpStatusOk(responseMap)) {
                if (null != callback) {
                    callback.execute(CallbackType.Success, outputContext);
                } else {
                    BinaryLogger.logWarning("Success callback not defined");
                }
                setState(TaskState.Ended);
            } else {
                Callbacks.reportFailure(callback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }
}
