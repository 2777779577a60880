/*
 * Fetches an upload redirection template for a file by POSTing uploadParams form-encoded to the
 * URL; on a success reply, the response body becomes the template. Inputs come from the task's
 * input context. On success, the file source (path or raw bytes), upload parameters, file name,
 * callbacks and template are put in outputContext and the state is set to Ended. Every failure,
 * whether thrown or reported through the network callback, is raised as a BinaryDataException.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UploadTemplateGetterTask extends Task {
    
    private byte[] fileContent;
    private String localFilePath;
    private HashMap<String,String> headers;
    private  HashMap<String, String> uploadParams;
    private String url;
    private String uploadFileName;
    private IBinaryUploadCallbacks binaryUploadCallbacks;
    
    /**
     * The task name doubles as the default upload file name until uploadParams supplies a
     * fileName.
     */
    public UploadTemplateGetterTask(String UPLOAD_GET_TEMPLATE_TASK_NAME) {
        super(UPLOAD_GET_TEMPLATE_TASK_NAME);
        this.uploadFileName = UPLOAD_GET_TEMPLATE_TASK_NAME;
    }
    
    /**
     * Unpacks the input context and requests the upload template; any failure raises an error
     */
    public void execute() {
        // Exceptions thrown while reading input or sending the request are raised as error 6007; a
        // missing URL is one case, because toString is then called on null. Failures in the
        // response are raised from the callback instead.
        try {
            unpackInputContext();
            getUploadTemplate();
        } catch (Exception exp) {
            BinaryDataException binaryDataException = new BinaryDataException(
            6007,
            "Unable to upload file - IOException while uploading", exp, getName());
            raiseError(binaryDataException);
        }
    }
    
    /**
     * Extract all required values from input context which will be used to upload a file
     */
    @SuppressWarnings("unchecked")
    private void unpackInputContext() throws IOException {
        BinaryLogger.logInfo("Extracting parameters from input context");
        this.url  = inputContext.get("URL").toString();
        // FilePath wins when both keys are present. With neither key, both fields stay null and a
        // null FilePath is passed on.
        if (inputContext.containsKey("FilePath")) {
            this.localFilePath = (String) inputContext.get("FilePath");
            this.fileContent = null;
        } else if(inputContext.containsKey("rawBytes")) {
            this.localFilePath = null;
            this.fileContent = (byte[]) inputContext.get("rawBytes");
        }
        if(inputContext.containsKey("headers")){
            // Headers and params are copied, so the caller's maps are not changed by this task.
            this.headers = new HashMap<>((Map<String, String>) inputContext.get("headers"));
        } else {
            this.headers = new HashMap<>();
        }
        if (inputContext.containsKey("uploadParams")) {
            this.uploadParams = new HashMap<>((Map<String, String>) inputContext
                    .get("uploadParams"));
            // A fileName in uploadParams overrides the default taken from the task name.
            if (this.uploadParams.containsKey("fileName"))
                this.uploadFileName = this.uploadParams.get("fileName");
        } else {
            this.uploadParams = new HashMap<>();
        }
        if (inputContext.containsKey("BinaryUploadCallbacks")) {
            this.binaryUploadCallbacks = (IBinaryUploadCallbacks) inputContext.get("BinaryUploadCallbacks");
        }
        BinaryLogger.logInfo("Extracted all input parameters");
    }
    
    /**
     * Helper method to trigger an error
     * @param errorCode
     * @param errorMsg
     */
    private void triggerError(int errorCode, String errorMsg, Exception ex, String args) {
        // Picks the BinaryDataException constructor by whether a cause is available.
        if (ex == null) {
            raiseError(new BinaryDataException(errorCode, errorMsg, args));
        } else {
            raiseError(new BinaryDataException(errorCode, errorMsg, ex, args));
        }
    }
    
    /**
     * Requests the upload redirection template from the server
     */
    private void getUploadTemplate() throws NetworkException {
        BinaryLogger.logInfo("Contacting the server for performing upload");
        // Only the application context is passed as a network option.
        HashMap<String,Object> options = new HashMap<String,Object>(1);
        options.put("context",inputContext.get("applicationContext"));
        KNYNetworkUtility.POST(url,null,headers, KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, uploadParams, new INetworkCallback() {
            @Override
            public void onNetworkResponseReceived(HashMap responseDictionary,
                                                  NetworkException networkException) {
                // A null dictionary means no reply at all and is reported with status code 0.
                if (responseDictionary == null) {
                    triggerError(
                            6003,
                            String.format("%s with status code %d",
                                    "Network operation failed ", 0),
                            networkException, getName());
                    return;
                }

                if (responseDictionary.get("IntegrityStatus").equals(KNYIntegrityCheckStatus.failed)) {
                    triggerError(
                            1019,
                            "Integrity check failed", null,
                            getName());
                    return;
                }

                KNYHttpResponse httpResponse = (KNYHttpResponse)responseDictionary.get("httpResponse");

                // A missing httpResponse yields status code 0, which is reported as an error.
                int statusCode = httpResponse != null ? httpResponse.getStatusCode() : 0;
                String responseBody = "";
                if (httpResponse != null && httpResponse.getBody() != null && httpResponse.getBody().length > 0)
                    responseBody = new String(httpResponse.getBody());
                // Codes 200 through 300 inclusive count as success, so a 300 reply is also
                // accepted as the template.
                if (statusCode >= 200 && statusCode <= 300) {
                    BinaryLogger.logInfo("End of " + getClass().getName() + " : " + getName());
                    markTaskAsEnded(responseBody);
                } else {
                    BinaryLogger.logError("Unexpected HTTP response code : " + statusCode);
                    triggerError(
                            6008,
                            String.format("%s : %d and Server Response : %s",
                                    "Unable to upload - Unexpected HTTP response code during upload", statusCode, responseBody),
                            networkException,
                            getName());
                }
            }
        },options);

    }
    
    /**
     * Publishes exactly one file source: rawBytes when bytes were given, otherwise FilePath.
     */
    private void markTaskAsEnded(String res) {
        outputContext.put("uploadParams", uploadParams);
        if (fileContent != null) {
            outputContext.put("rawBytes", fileContent);
        } else {
            outputContext.put("FilePath", localFilePath);
        }
        outputContext.put("fileName", uploadFileName);
        outputContext.put("redirectionTemplate", res);
        outputContext.put("BinaryUploadCallbacks", binaryUploadCallbacks);
        setState(TaskState.Ended);
    }
}
