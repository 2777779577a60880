/*
 * Commits an upload by sending its metadata as a JSON body to a commit URL in a PUT request that
 * carries a PATCH method-override header. execute unpacks the input, serialises the metadata map
 * and sends it. onNetworkResponseReceived then merges the metadata and the parsed reply into
 * outputContext and reports the result through the optional BinaryCallback and the task state.
 * Each failure path calls the failure callback before raiseError, and errors that are not
 * BinaryDataException are wrapped with code 6006.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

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
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class UploadCommitterTask extends Task implements INetworkCallback {

    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> metadata = null;
    private HashMap<String, Object> requestContext = null;
    private BinaryCallback binaryCallback = null;
    private String fileId = null;


    private void unpackInputContext() {
        url = inputContext.get("commitUrl").toString();
        // uploadParams is required: without it the get below throws, and execute wraps that as
        // error 6006.
        Map<String, Object> uploadParams = (Map<String, Object>) inputContext.get("uploadParams");
        headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) uploadParams.get("headers"));
        headers.put("X-HTTP-Method-Override", "PATCH");
        headers.put("Content-Type","application/json");
        metadata = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) uploadParams.get("metadata"));
        requestContext = new HashMap<String, Object>();
        // requestContext copies the raw metadata before file_name is removed below, so it keeps
        // file_name while the request body does not.
        ConversionUtils.copyDataToOtherMapWithNullValueCleanup((Map<String, Object>) uploadParams.get("metadata"), requestContext);
        metadata.remove("file_name");
        // file_id is required in inputContext, and its text replaces any file_id already in the
        // metadata.
        metadata.put("file_id", inputContext.get("file_id").toString());
        if(!metadata.containsKey("commit_properties"))
        {
            // The default is the string "{}", so Gson writes it into the body as a quoted string,
            // not as a nested object.
            metadata.put("commit_properties","{}");
        }
        if (inputContext.containsKey("Callback"))
            binaryCallback = (BinaryCallback) inputContext.get("Callback");
    }

    @Override
    public void execute() {
        try {
            unpackInputContext();
            Gson gson = new Gson();
            String body = gson.toJson(metadata);
            KNYNetworkUtility.PUT(url, null, headers, KNYRequestContentType.KNYRequestContentTypeJSON, body, this, CommonUtils.getNetworkOptions(inputContext));
        }catch(Exception exp)
        {
            if(exp instanceof BinaryDataException)
            {
                CallbackUtility.executeFailureCallback(binaryCallback, exp, "Unexpected exception");
                raiseError(exp);
            }else{
                BinaryDataException bde = new BinaryDataException(6006, "Upload error", exp, fileId);
                CallbackUtility.executeFailureCallback(binaryCallback, bde, "Unexpected exception");
                raiseError(bde);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException) {
        if (networkException != null) {
            CallbackUtility.executeFailureCallback(binaryCallback, networkException, "Error in MetadataCreatorTask");
            raiseError(networkException);
        } else {
            // Metadata goes into outputContext before the reply is parsed, so it is present even
            // when parsing fails; reply fields are copied in after it.
            outputContext.putAll(metadata);
            HashMap<String, Object> bodyMap;
            try {
                KNYHttpResponse response = (KNYHttpResponse) responseDictionary.get("httpResponse");
                String bodyJson = new String((byte[]) response.getBody());
                Gson gson = new Gson();
                bodyMap = gson.fromJson(bodyJson, HashMap.class);
                ConversionUtils.copyDataToOtherMapWithNullValueCleanup(bodyMap, outputContext);
            } catch (Exception exp) {
                BinaryDataException bde = new BinaryDataException(6006, "Upload error", exp, fileId);
                CallbackUtility.executeFailureCallback(binaryCallback, bde, "Unexpected exception");
                raiseError(bde);
                // Returning here keeps a failed parse from reaching the opstatus check, which
                // needs bodyMap to be assigned.
                return;
            }
            // requestContext is put after the reply copy, so a reply field with the same name
            // cannot replace it.
            outputContext.put("requestContext", requestContext);
            // ResponseParser decides success from the reply body; on failure the callback receives
            // all of outputContext and the task errors with code 6003.
            if (ResponseParser.isValidOpStatus(bodyMap)) {
                if (binaryCallback != null) {
                    binaryCallback.execute(CallbackType.Success, outputContext);
                }else{
                    BinaryLogger.logWarning("Success callback not defined");
                }
                setState(TaskState.Ended);
            }else
            {
                CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }
}
