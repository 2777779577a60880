/*
 * Creates the server-side file record that an upload needs before any bytes are sent. It posts the
 * upload metadata as JSON to the objects/File endpoint, reads file_id and upload_template from the
 * response, and resolves the upload URL. It then places url, file_id, commitUrl, metadata,
 * headers, options, file and Callback in the output context for the chunk upload steps. The
 * upload-started event fires before the request, and every failure path calls the failure callback
 * before raiseError.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class FileMetadataCreatorTask extends Task implements INetworkCallback {

    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> metadata = null;
    private HashMap<String, Object> options = null;
    private BinaryCallback binaryCallback = null;
    private String bodyString = null;
    private HashMap<String, Object> fileMap = null;

    /**
     * Headers, metadata and file come from the nested uploadParams map, while url, options and
     * Callback come from the top level of the input context.
     */
    private void unpackInputContext() {
        this.url = this.inputContext.get("url").toString() + "/objects/File";
        Map<String, Object> uploadParams = (Map<String, Object>) this.inputContext.get("uploadParams");
        this.headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) uploadParams.get("headers"));
        // These headers are passed on in the output context, so later steps receive the same map
        // with this JSON content type and the extra header.
        this.headers.put("Content-Type", "application/json");
        this.headers.put("X-Fabric-Ignore-Mapper-Response-Filtering", String.valueOf(true));
        this.metadata = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) uploadParams.get("metadata"));
        Gson gson = new Gson();
        // The metadata is serialized to a flat JSON object of strings and sent as the request
        // body.
        this.bodyString = gson.toJson(this.metadata);
        if (this.inputContext.containsKey("Callback")) {
            this.binaryCallback = (BinaryCallback) this.inputContext.get("Callback");
        }
        this.fileMap = ConversionUtils.getHashMapFromMap((Map<String, Object>) uploadParams.get("file"));
        this.options = ConversionUtils.getHashMapFromMap((Map<String, Object>) this.inputContext.get("options"));
    }

    /**
     * A BinaryDataException passes through and other exceptions are wrapped as 6006, here without
     * a file id.
     */
    @Override public void execute() {
        try {
            this.unpackInputContext();
            // Fired before the POST, so listeners see the start even if the request then fails.
            CallbackUtility.executeProgressCallback(this.binaryCallback, OperationState.UploadStarted, null);
            KNYNetworkUtility.POST(
                    this.url,
                    null,
                    this.headers,
                    KNYRequestContentType.KNYRequestContentTypeJSON,
                    this.bodyString,
                    this,
                    CommonUtils.getNetworkOptions(this.inputContext));
        } catch (Exception exp) {
            if (exp instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(this.binaryCallback, exp, "Unexpected exception");
                this.raiseError(exp);
            } else {
                BinaryDataException bde = new BinaryDataException(6006, "Upload error",
                        exp, null);
                CallbackUtility.executeFailureCallback(this.binaryCallback, bde, "Unexpected exception");
                this.raiseError(bde);
            }
        }

    }

    /**
     * A transport error fails at once. A body that cannot be read or parsed becomes 6006 and stops
     * here, before the opstatus check.
     */
    @Override public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException) {
        if (null != networkException) {
            CallbackUtility.executeFailureCallback(this.binaryCallback, networkException,
                    "Error in MetadataCreatorTask");
            this.raiseError(networkException);
        } else {
            HashMap<String, Object> bodyMap;
            try {
                KNYHttpResponse response = (KNYHttpResponse) responseDictionary.get("httpResponse");
                String bodyJson = new String(response.getBody());
                Gson gson = new Gson();
                bodyMap = gson.fromJson(bodyJson, HashMap.class);
            } catch (Exception exp) {
                BinaryDataException bde = new BinaryDataException(6006, "Upload error",
                        exp, null);
                CallbackUtility.executeFailureCallback(this.binaryCallback, bde, "Error in MetadataCreatorTask");
                this.raiseError(bde);
                return;
            }
            if (ResponseParser.isValidOpStatus(bodyMap)) {
                try {
                    // A missing file_id, or a missing upload_template that makes toString throw,
                    // lands in the catch below and becomes 8001 with the exception text.
                    if (bodyMap.containsKey("file_id")) {
                        this.outputContext.put("file_id", bodyMap.get("file_id"));
                    } else {
                        //When file_id not found.
                        throw new Exception("file_id not found in response");
                    }
                    String uploadTemplate = bodyMap.get("upload_template").toString();
                    // The template is resolved against the objects/File URL with the new file id.
                    String uploadUrl = ResponseParser
                            .extractFileOperationUrl(uploadTemplate, this.url, bodyMap.get("file_id").toString());
                    this.outputContext.put("url", uploadUrl);
                    //metadata is expected so performing a null check on metaData
                    if (this.metadata != null) {
                        this.outputContext.put("metadata", this.metadata);
                    } else {
                        BinaryLogger.logWarning("metadata is null");
                    }
                    // The objects/File URL itself is passed on as the commit URL.
                    this.outputContext.put("commitUrl", this.url);
                    if (this.headers != null) {
                        this.outputContext.put("headers", this.headers);
                    } else {
                        BinaryLogger.logDebug("headers is null - skipping propagting it further");
                    }
                    if (this.options != null) {
                        this.outputContext.put("options", this.options);
                    } else {
                        BinaryLogger.logDebug("options is null - skipping propagting it further");
                    }
                    if (this.fileMap != null) {
                        this.outputContext.put("file", this.fileMap);
                    } else {
                        BinaryLogger.logWarning("fileMap is null - skipping propagating it further");
                    }
                    // Optional entries are forwarded only when set, so later steps must cope with
                    // their absence.
                    if (this.binaryCallback != null) {
                        this.outputContext.put("Callback", this.binaryCallback);
                    } else {
                        BinaryLogger.logDebug("binaryCallback is not defined - skipping propagating it");
                    }
                    this.setState(TaskState.Ended);
                } catch (Exception exp) {
                    CallbackUtility
                            .executeFailureCallback(this.binaryCallback, exp, "Failure callback not defined");
                    this.raiseError(new BinaryDataException(8001, "Binary operation failed due to IO Operation Unexpected error : " + exp.toString(), null));
                }
            } else {
                // Bad opstatus: the request metadata goes in as requestContext and the response
                // fields are copied into the output context. That context then goes to the failure
                // callback before error 6003 is raised.
                if (this.metadata != null) {
                    this.outputContext.put("requestContext", this.metadata);
                } else {
                    BinaryLogger.logWarning("metadata is null");
                }
                ConversionUtils.copyDataToOtherMapWithNullValueCleanup(bodyMap, this.outputContext);
                CallbackUtility.executeFailureCallback(this.binaryCallback, this.outputContext, "Failure callback not defined");
                this.raiseError(new BinaryDataException(6003,
                        "Network operation failed Unexpected opstatus", null));
            }
        }
    }
}
