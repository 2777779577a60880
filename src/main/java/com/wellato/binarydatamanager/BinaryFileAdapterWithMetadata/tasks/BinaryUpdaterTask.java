/*
 * Sends a file's metadata as a JSON PUT to the service's "/objects/File" endpoint and reports the
 * outcome through an optional callback and the task state. execute unpacks inputContext into the
 * fields, serializes the metadata with Gson and starts an asynchronous PUT, with this task as the
 * network callback. onNetworkResponseReceived then parses the reply, copies its non-null entries
 * into outputContext, and either ends the task or raises an error depending on the reply's
 * opstatus. The fields are filled only by unpackInputContext, so the response handler depends on
 * execute having run first.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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

public final class     BinaryUpdaterTask extends Task implements INetworkCallback {

    /**
     * Target endpoint: the base url from inputContext with "/objects/File" appended.
     */
    private String url = null;
    private HashMap<String,String> headers = null;
    private HashMap<String,Object> metadata = null;
    private BinaryCallback binaryCallback = null;
    private String fileId = null;


    private void unpackInputContext() {
        url = inputContext.get("url").toString()+"/objects/File";
        headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>)inputContext.get("headers"));
        // Content-Type is forced to JSON and replaces any value the caller supplied, so it always
        // matches the Gson body.
        headers.put("Content-Type","application/json");
        metadata = ConversionUtils.getHashMapFromMap((Map<String, Object>)inputContext.get("metadata"));
        if(inputContext.containsKey("Callback")) {
            binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }
        // fileId is read after the callback is set, so a failure at this step can still reach the
        // caller's failure callback; fileId is then still null in the reported error.
        fileId = metadata.get("file_id").toString();
    }

    @Override
    public void execute() {
        // Only failures that happen before or while the request starts are handled here; the
        // server's reply is handled later in onNetworkResponseReceived.
        try{
            unpackInputContext();
            String body = getBody();
            // No query parameters are sent; the body is the whole metadata map, file_id included.
            KNYNetworkUtility.PUT(url,null, headers, KNYRequestContentType.KNYRequestContentTypeJSON, body,this, CommonUtils.getNetworkOptions(inputContext));

        } catch(Exception exp){
            // A BinaryDataException is passed on unchanged, while any other exception is wrapped
            // as 6020 with the fileId. In both cases the failure callback runs before raiseError.
            if(exp instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(binaryCallback, exp, "Unexpected exception");
                raiseError(exp);
            } else {
                BinaryDataException bde = new BinaryDataException(6020, "Update operation failed",exp,fileId);
                CallbackUtility.executeFailureCallback(binaryCallback, bde, "Unexpected exception");
                raiseError(bde);
            }
        }
    }


    /**
     * Serializes every metadata entry to a JSON object string.
     */
    private String getBody(){
        Gson gson = new Gson();
        String jsonString = gson.toJson(metadata);
        return jsonString;
    }


    /**
     * A transport exception is forwarded unchanged to the failure callback and raiseError.
     * Otherwise the body bytes are decoded with the platform default charset and parsed into a
     * HashMap, in which Gson stores JSON numbers as Double. A parse failure becomes error 6020.
     */
    @Override
    public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException exception) {
        if(exception!=null) {
            CallbackUtility.executeFailureCallback(binaryCallback, exception, "Error in MetadataCreatorTask");
            raiseError(exception);
        } else {
            KNYHttpResponse response = (KNYHttpResponse) responseDictionary.get("httpResponse");
            String bodyJson = new String(response.getBody());
            Gson gson = new Gson();
            HashMap<String, Object> bodyMap;
            try {
                bodyMap = gson.fromJson(bodyJson, HashMap.class);
            } catch (JsonParseException jpe) {
                BinaryDataException bde = new BinaryDataException(6020, "Update operation failed", jpe, fileId);
                CallbackUtility.executeFailureCallback(binaryCallback, bde, "Unexpected exception");
                raiseError(bde);
                return;
            }
            // Only non-null response entries are copied; requestContext then carries the metadata
            // that was sent, so the callback can see both.
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(bodyMap, outputContext);
            outputContext.put("requestContext", metadata);
            // An opstatus of 0, which arrives from Gson as 0.0, counts as success. A missing
            // callback on success is only logged, and the task still ends.
            if (ResponseParser.isValidOpStatus(bodyMap)) {
                if (binaryCallback != null) {
                    binaryCallback.execute(CallbackType.Success, outputContext);
                } else {
                    BinaryLogger.logWarning("Success callback not defined");
                }
                setState(TaskState.Ended);
            } else {
                // On failure the callback receives outputContext rather than an exception, and the
                // task then raises error 6003.
                CallbackUtility.executeFailureCallback(binaryCallback,outputContext,"Failure callback not defined");
                raiseError(new BinaryDataException(6003,"Network operation failed Unexpected opstatus",null));
            }
        }
    }
}
