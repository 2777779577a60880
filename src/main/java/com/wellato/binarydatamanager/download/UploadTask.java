package com.wellato.binarydatamanager.download;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 *  UploadTask uses the KNYNetworkUtility library to perform
 *  uploading of files present on the device to specified locations using http POST request
 *
 *  Input Parameters : URL (URL to be used for uploading the file)
 *                   : FilePath to be used as an alternative to rawBytes
 *                   : rawBytes to obtain raw bytes data to upload supplied directly
 *                   : headers (Headers Required while making the upload request)
 *                   : BinaryUploadCallbacks object
 *                   : applicationContext
 *                   : [Optional : uploadParams : Parameters Required while making the upload request]
 *
 *  Output Parameters : uploadParams
 *                    : fileName
 *                    : redirectionTemplate
 *                    : BinaryUploadCallbacks
 *                    : FilePath to be used as an alternative to rawBytes
 *                    : rawBytes to obtain raw bytes data to upload supplied directly
 *
 */
public class UploadTask extends Task {

    private IBinaryUploadCallbacks uploadCallbacks;
    private HashMap<String,String> uploadParams;
    private String fileName;
    private String url;
    private HashMap<String, String> headers;
    private byte[] rawBytes;
    private String filePath;

    public UploadTask(final String taskName) {
        super(taskName);
        // The task name is the default fileName; uploadParams["fileName"] replaces it when
        // present.
        this.fileName = taskName;
    }

    /*
     * allSubTasksCompleted is used for invoking the API call to
     * perform the upload of relevant bundle
     */
    private void allSubTasksCompleted() throws NetworkException {

        BinaryLogger.logInfo("Contacting the server for performing upload");
        // Only the Android application context is passed as network options; it may be null if
        // applicationContext was not supplied.
        HashMap<String, Object> options = new HashMap<>(1);
        options.put("context", this.inputContext.get("applicationContext"));

        // The file bytes and file path are not sent in this request; only uploadParams are posted,
        // form-URL-encoded, and the body is published as redirectionTemplate.
        KNYNetworkUtility.POST(url, null, headers, KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, uploadParams, new INetworkCallback() {

            @Override
            public void onNetworkResponseReceived(HashMap metadata, NetworkException e) {
                if (metadata == null) {
                    failUpload(6003, String.format("%s with status code %d", "Network operation failed ", 0), e, getName());
                    return;
                }
                KNYHttpResponse httpResponse = (KNYHttpResponse) metadata.get("httpResponse");
                if (httpResponse == null) {
                    failUpload(6003, String.format("%s with status code %d", "Network operation failed ", 0), e, getName());
                    return;
                }

                // Reads the status code; httpResponse is non-null at this point.
                int statusCode = httpResponse.getStatusCode();
                String message = "";
                if(httpResponse != null && httpResponse.getBody() != null && httpResponse.getBody().length>0)
                    message = (new String(httpResponse.getBody()));

                // Status codes 200 through 300 inclusive count as success.
                if (statusCode >= 200 && statusCode <= 300) {
                    BinaryLogger.logInfo("End of " + this.getClass().getName() + " : " + getName());
                    setID(message);
                } else {
                    BinaryLogger.logError("Unexpected HTTP response code : " + statusCode);
                    failUpload(6008, String.format("%s : %d and Server Response : %s", "Unable to upload - Unexpected HTTP response code during upload", statusCode, message), e, getName());
                }
            }
        } , options);
    }

    /*
     * failUpload is used for propagating the object to the next event in case an
     * Exception occurs
     */
    private void failUpload(final int errCode, final String message, final Exception cause, final String name) {
        // The cause is attached only when present, so errors from HTTP status codes alone carry no
        // cause.
        if (cause == null) {
            raiseError(new BinaryDataException(errCode, message, name));
        } else {
            raiseError(new BinaryDataException(errCode, message, cause, name));
        }
    }

    /*
     * isIdle extracts the upload parameters from the input context
     */
    private void isIdle() throws IOException {

        BinaryLogger.logInfo("Extracting parameters from input context");

        // Extract URL
        this.url = this.inputContext.get("URL").toString();

        // Extract FilePath or rawBytes; only one of them is kept
        if(this.inputContext.containsKey("FilePath")){
            this.filePath = (String) this.inputContext.get("FilePath");
            this.rawBytes = null;
        }else if (this.inputContext.containsKey("rawBytes")){
            this.filePath = null;
            this.rawBytes = (byte[]) this.inputContext.get("rawBytes");
        }

        // Extract Headers
        this.headers = this.inputContext.containsKey("headers") ?
        new HashMap<>((Map<String,String>) this.inputContext.get("headers")) :
        new HashMap<String, String>();

        // Extract uploadParams
        // if uploadParams present , extract the fileName to be used. This fileName is passed on
        // in the output context instead of the task name
        if(this.inputContext.containsKey("uploadParams")){
            this.uploadParams = new HashMap<>((Map<String,String>)this.inputContext.get("uploadParams"));
            // if fileName is present in the uploadParams
            if(this.uploadParams.containsKey("fileName")){
                this.fileName = uploadParams.get("fileName");
            }
        }else{
            this.uploadParams = new HashMap<>();
        }

        if(this.inputContext.containsKey("BinaryUploadCallbacks")){
            this.uploadCallbacks = (IBinaryUploadCallbacks) this.inputContext.get("BinaryUploadCallbacks");
        }
        BinaryLogger.logInfo("Extracted all input parameters");

    }

    /*
     * setID publishes the upload results to the output context and ends the task
     */
    private void setID(final String payload) {
        this.outputContext.put("uploadParams", this.uploadParams);

        // If rawBytes is present set rawBytes else set FilePath
        if(this.rawBytes != null){
            this.outputContext.put("rawBytes",this.rawBytes);
        } else {
            this.outputContext.put("FilePath",this.filePath);
        }

        this.outputContext.put("fileName", this.fileName);
        this.outputContext.put("redirectionTemplate", payload);
        this.outputContext.put("BinaryUploadCallbacks", this.uploadCallbacks);
        this.setState(TaskState.Ended);
    }

    @Override
    public void execute() {
        try{
            isIdle();
            allSubTasksCompleted();
        } catch (Exception e){
            // Every exception from extracting parameters or starting the request is reported as
            // code 6007, whatever its real type.
            raiseError(new BinaryDataException(6007, "Unable to upload file - IOException while uploading", e, getName()));
        }


    }
}
