/*
 * Uploads one file as a multipart POST driven by a redirection template. execute reads its inputs
 * from inputContext, fires onBytesUploadStarted, then runs parseTemplate, which checks the
 * template and fills endpointUrl, headers and the "requestBody" entry of uploadParams.
 * uploadToBackend reads all three, so it must come after. It turns requestBody keys into multipart
 * parts and posts them. The response handler either calls onBytesUploadCompleted and sets the task
 * to Ended, or goes through notifyUploadFailure, which reports to the callbacks and raises the
 * error on the task.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.TemplateProcessor;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartUploadHandler extends AbstractBackendUploadHandlerTask {
 
    /**
     * Set by parseTemplate, either straight from the template or derived from it and the "options"
     * map.
     */
    private String           endpointUrl;
    private String           fileName;
    private String           redirectionTemplate;
    private byte[]           fileBytes;
    private IBinaryUploadCallbacks callbacks;
    /**
     * Starts empty; parseTemplate may replace it with the authorization helper's result, then adds
     * template headers, which overwrite any of the same name.
     */
    private HashMap<String, String> headers      = new HashMap<String, String>();
    /**
     * Replaced in loadUploadInputs by a copy of the "uploadParams" input; parseTemplate later adds
     * the serialized "requestBody".
     */
    private HashMap<String, Object> uploadParams = new HashMap<String, Object>();

    public MultipartUploadHandler(String taskName) {
        super(taskName);
    }
 
    /**
     * Integer.MIN_VALUE comes back when the template is not JSON or has no integer opstatus, and
     * parseTemplate treats it as a failure: {"opstatus":0} gives 0 and continues, {} gives
     * MIN_VALUE and throws with that code.
     */
    private int extractOpStatus(String template) {
        int opStatus = Integer.MIN_VALUE;
        BinaryLogger.logInfo("Attempting to extract opstatus");
        try {
            JSONObject json = new JSONObject(template);
            opStatus = json.getInt("opstatus");
        } catch (Exception e) {
            // Something can go wrong here, but when there is an exception it is ok, because we are still not sure about the property being there or not.
        }
        return opStatus;
    }
 
    /**
     * A part is an ordered list of single-entry maps: disposition, JSON text, then Content-Type
     * application/json; for key "meta" the disposition reads form-data; name="meta".
     */
    private List<LinkedHashMap<String, Object>> buildFormFieldPart(String partContent, String keyName) {
        LinkedHashMap<String, Object> cd = new LinkedHashMap<String, Object>(1);
        cd.put("Content-Disposition", String.format("form-data; name=\"%s\"", keyName));
        LinkedHashMap<String, Object> cnt = new LinkedHashMap<String, Object>(1);
        cnt.put("partContent", partContent);
        LinkedHashMap<String, Object> contentType = new LinkedHashMap<String, Object>(1);
        contentType.put("Content-Type", "application/json");
        List<LinkedHashMap<String, Object>> part = new ArrayList<LinkedHashMap<String, Object>>();
        part.add(cd);
        part.add(cnt);
        part.add(contentType);
        return part;
    }

    /**
     * Unlike a form field, the content type comes before the content here, and the content is the
     * raw byte array.
     */
    private List<LinkedHashMap<String, Object>> buildFilePart(String fileName, byte[] content, String keyName) {
        LinkedHashMap<String, Object> cd = new LinkedHashMap<String, Object>(1);
        cd.put("Content-Disposition", String.format("form-data; name=\"%s\"; filename=\"%s\"", keyName, fileName));
        LinkedHashMap<String, Object> contentType = new LinkedHashMap<String, Object>(1);
        contentType.put("Content-Type", "application/octet-stream");
        LinkedHashMap<String, Object> cnt = new LinkedHashMap<String, Object>(1);
        cnt.put("partContent", content);
        List<LinkedHashMap<String, Object>> part = new ArrayList<LinkedHashMap<String, Object>>();
        part.add(cd);
        part.add(contentType);
        part.add(cnt);
        return part;
    }
 
    @SuppressWarnings("unchecked")
	private void loadUploadInputs() throws IOException {
        // Copying needs a non-null "uploadParams" map; a missing one throws NullPointerException,
        // which execute routes to notifyUploadFailure.
        uploadParams = new HashMap<String, Object>((Map<String, Object>) inputContext.get("uploadParams"));
        fileName = (String) inputContext.get("fileName");
		 // Bytes given as "rawBytes" win; only without them is the file at "FilePath" read into a
		 // buffer sized to its length.
		 if (inputContext.containsKey("rawBytes")) {
	            fileBytes =(byte[]) inputContext.get("rawBytes");
	        } else {
	    String filePath = (String) inputContext.get("FilePath");
        File file = new File(filePath);
        FileInputStream stream = new FileInputStream(file);
        fileBytes = new byte[(int) file.length()];
        stream.read(fileBytes);
        stream.close();
	        }
        redirectionTemplate = (String) inputContext.get("redirectionTemplate");
        callbacks = (IBinaryUploadCallbacks) inputContext.get("BinaryUploadCallbacks");
    }
 
    /**
     * Wraps the cause as error 6006; response is null when failure comes before any HTTP reply. A
     * throwing onUploadFailure is only logged, so raiseError still runs.
     */
    private void notifyUploadFailure(Exception e, KNYHttpResponse response) {
        BinaryDataException bde = new BinaryDataException(6006, "Upload error", e, getName());
        if (callbacks != null) {
            BinaryLogger.logInfo("Invoking onUploadFailure");
            try {
                callbacks.onUploadFailure(getName(), bde, response, (HashMap<String, Object>) inputContext.get("Context"));
            } catch (Throwable th2) {
                BinaryLogger.logError("Unexpected error when invoking onUploadFailure : " + Log.getStackTraceString(th2));
            }
        } else {
            BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
        }
        raiseError(bde);
    }

    @Override
    public void execute() {
        try {
            // Runs first because it sets callbacks, redirectionTemplate, uploadParams and
            // fileBytes for every later step.
            loadUploadInputs();
            if (callbacks != null) {
                BinaryLogger.logInfo("Invoking onBytesUploadStarted callback");
                try {
                    // A throwing listener is only logged, so the upload still goes ahead.
                    callbacks.onBytesUploadStarted(getName(), (HashMap<String, Object>) inputContext.get("Context"));
                } catch (Throwable th) {
                    BinaryLogger.logError(
                            "Unexpected error when invoking onBytesUploadStarted : " + Log.getStackTraceString(th));
                }
            } else {
                BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
            }
            // uploadParams itself is passed as inputParams, so the putAll in parseTemplate merges
            // the map into itself.
            parseTemplate(redirectionTemplate, uploadParams);
            uploadToBackend(fileName, fileBytes);
        } catch (Exception e) {
            // Exceptions from any step, including BinaryDataException from parseTemplate or
            // uploadToBackend, are wrapped again as 6006 with no HTTP response.
            notifyUploadFailure(e,null);
        }
 
    }
 
    @Override
    public void parseTemplate(String templateContent, HashMap<String, Object> inputParams)
            throws BinaryDataException {
        uploadParams.putAll(inputParams);
 
        int opStatus = extractOpStatus(templateContent);
        if (opStatus != 0) {
            throw new BinaryDataException(opStatus, "Upload error", getName());
        }
 
        try {
            // Placeholders are filled from inputParams, and the result is read under the
            // "processedTemplate" key before being parsed as JSON.
            String processedTemplate = TemplateProcessor.processTemplate(templateContent, inputParams).get("processedTemplate")
                    .toString();
            JSONObject json = new JSONObject(processedTemplate);
 
            int httpStatusCode = json.optInt("httpStatusCode", Integer.MIN_VALUE);
            // Only exactly 309 proceeds; a missing httpStatusCode yields Integer.MIN_VALUE and
            // fails with 6008 like any other value.
            if (httpStatusCode != 309) {
                throw new BinaryDataException(6008,
                        "Unable to upload - Unexpected HTTP response code during upload : " + httpStatusCode, getName());
            }
            // Update the url
            BinaryLogger.logInfo("Updating the url");
            
            // An explicit endpointUrl is used as given and leaves headers alone; otherwise
            // CommonUtils derives the URL from the JSON and the "options" map, and the
            // authorization helper's result replaces headers.
            if (json.has("endpointUrl")) {
				endpointUrl = json.getString("endpointUrl");
			} else {
				  HashMap<String,Object> configOptions = ((HashMap<String,Object>) getInputContext().get("options"));
	               endpointUrl= CommonUtils.getEndPointURL(json, configOptions);
	               headers = CommonUtils.injectKonyAuthorization(headers, configOptions);
			}
            
 
            // Update the headers
            BinaryLogger.logInfo("Updating the headers");
            // Applied after the authorization step, so template headers win on a name clash.
            JSONObject headersObj = json.optJSONObject("headers");
            if (headersObj != null) {
                Iterator<String> itr = headersObj.keys();
                while (itr.hasNext()) {
                    String currKey = itr.next();
                    headers.put(currKey, headersObj.getString(currKey));
                }
            }
            
            /**
             * parsing the request body
             */
 
            String requestBody = json.getJSONObject("requestBody").toString();
            // The getJSONObject call above throws when requestBody is missing or not an object,
            // ending as 6009; the body is kept as text for uploadToBackend.
            uploadParams.put("requestBody", requestBody);
 
        } catch (JSONException jse) {
            throw new BinaryDataException(6009, "Unable to upload file - JSONException encountered while parsing template", jse, getName());
        }
    }
 
    /**
     * Each requestBody key picks its part: a string exactly "${fileContent}" becomes the file
     * part, a JSON object becomes a JSON form field, anything else is skipped. For
     * {"file":"${fileContent}","meta":{"a":1},"n":5} two parts result and n is dropped; part order
     * follows the JSONObject key iteration.
     */
    @Override
    public void uploadToBackend(String fileName, byte[] content) throws BinaryDataException {
        try {
            BinaryLogger.logInfo("Performing upload to actual backend");
            Map<String, Object> parent = new HashMap<String, Object>();
            List<List<LinkedHashMap<String, Object>>> parts = new ArrayList<List<LinkedHashMap<String, Object>>>();
            List<LinkedHashMap<String, Object>> part;
            // When reached from execute, parseTemplate has already stored this entry.
            String requestBody = String.valueOf(uploadParams.get("requestBody"));
            JSONObject jsonRequestBody = new JSONObject(requestBody);
            Iterator<String> keys;
            keys = jsonRequestBody.keys();
            List<Object> concurrencies = new ArrayList<Object>();
            while (keys.hasNext()) {
                String key = keys.next();
 
                if ((jsonRequestBody.get(key) instanceof String)
                        && jsonRequestBody.getString(key).contentEquals("${fileContent}")) {
                    part = buildFilePart(fileName, content, key);
                } else {
                    if ((jsonRequestBody.get(key) instanceof JSONObject)) {
                        part = buildFormFieldPart(jsonRequestBody.getJSONObject(key).toString(), key);
                    } else {
                        continue;
                    }
 
                }
                parts.add(part);
            }
            // The multipart body is a map whose single "parts" key holds the parts in the order
            // built above.
            parent.put("parts", parts);
            // The outcome arrives in onNetworkResponseReceived rather than as a return value;
            // network options come from inputContext.
            KNYNetworkUtility.POST(endpointUrl, null, headers, KNYRequestContentType.KNYRequestContentTypeMultipart,
                    parent, new INetworkCallback() {
                @Override
                public void onNetworkResponseReceived(HashMap response, NetworkException error) {
                    // A null response means the request failed; the NetworkException is wrapped as
                    // 6006 and wrapped again by notifyUploadFailure.
                    if (response == null) {
                        BinaryLogger.logError("Unexpected error : " + Log.getStackTraceString(error));
                        notifyUploadFailure(new BinaryDataException(6006, "Upload error", error, getName()), null);
                    } else {
                        KNYHttpResponse httpResponse = ((KNYHttpResponse) response
                                .get("httpResponse"));
                        // A missing httpResponse is reported as an upload failure.
                        if (httpResponse == null) {
                            notifyUploadFailure(new Exception("Unable to upload - no HTTP response received"), null);
                            return;
                        }
                        int responseCode = httpResponse.getStatusCode();
                        String jsonStr = "";
						// Decoded with the platform default charset; a missing or empty body
						// leaves jsonStr as "".
						if (httpResponse != null && httpResponse.getBody() != null && httpResponse.getBody().length > 0) {
							jsonStr = new String(httpResponse.getBody());
						}
                        // Only 200 and 201 count as success; a 204, for example, is reported as a
                        // failure with the response attached.
                        if (responseCode != 200 && responseCode != 201) {
							notifyUploadFailure(new Exception("Unable to upload - Unexpected HTTP response code during upload : " + responseCode), httpResponse);
						} else {
							try {
								  //Notify and set end state to complete
								if (callbacks != null) {
									BinaryLogger.logInfo("Invoking onBytesUploadCompleted");
									BinaryLogger.logInfo("File details for " + getName() + " : " + jsonStr);
									try {
                                        callbacks.onBytesUploadCompleted(getName(), jsonStr,
												(HashMap<String, Object>) inputContext.get("Context"));
									} catch (Throwable th) {
										BinaryLogger.logError("Unexpected error when invoking onBytesUploadCompleted : " + Log.getStackTraceString(th));
									}
								} else {
                                    BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
                                }
		                        // Ended is set even when onBytesUploadCompleted throws, since that
		                        // throwable is logged and swallowed.
		                        setState(TaskState.Ended);
							} catch (Exception e) {
								notifyUploadFailure(e, httpResponse);
							}
						}
					}
                }
            }, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            // Synchronous failures, such as an unparsable requestBody or POST itself throwing, are
            // rethrown as 6006 for execute to report.
            throw new BinaryDataException(6006, "Upload error", e, getName());
        }
    }
 
}
