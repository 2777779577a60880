/*
 * Uploads one file's bytes as the raw body of a PUT driven by a redirection template, in the same
 * order as the multipart handler: load inputs, fire onBytesUploadStarted, parseTemplate, then
 * upload. loadUploadInputs also reads the template's "Auth" field; for "HMACDigest" execute signs
 * the request with HmacRequestSigner after parseTemplate and adds its headers last, and the name
 * comes from uploadParams "objectName" instead of "fileName". Headers start from the optional
 * "headers" input, and only a 200 or 201 reply counts as success.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.HmacRequestSigner;
import com.wellato.binarydatamanager.util.TemplateProcessor;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RawPutUploadHandler extends AbstractBackendUploadHandlerTask {

	private String endpointUrl;
	/**
	 * Text of the template's "Auth" value; only an exact "HMACDigest" turns on signing.
	 */
	private String authType;
	/**
	 * Holds a name, not bytes: objectName under HMACDigest, otherwise fileName; the bytes are in
	 * fileBytes2.
	 */
	private String fileBytes;
	private byte[] fileBytes2;
	private JSONObject templateJson;
	private String redirectionTemplate;
	private IBinaryUploadCallbacks callbacks;
	private HmacRequestSigner signer;
	private HashMap<String, String> headers = new HashMap<String, String>();
	private HashMap<String, Object> uploadParams = new HashMap<String, Object>();

	public RawPutUploadHandler(String name) {
		super(name);
	}

	private int extractOpStatus(String template) {
		int opStatus = Integer.MIN_VALUE;
		BinaryLogger.logInfo("Attempting to extract opstatus");
		try {
			JSONObject json = new JSONObject(template);
			opStatus = json.getInt("opstatus");
		} catch (Exception e) {
			// missing or malformed opstatus keeps the default value
		}
		return opStatus;
	}

	@SuppressWarnings("unchecked")
	private void loadUploadInputs() throws IOException, JSONException {
		// A missing "uploadParams" input makes the copy throw NullPointerException, which execute
		// reports through notifyUploadFailure.
		uploadParams = new HashMap<String, Object>((Map<String, Object>) inputContext.get("uploadParams"));
		if (inputContext.containsKey("rawBytes")) {
			fileBytes2 =(byte[]) inputContext.get("rawBytes");
		} else {
			String filePath = (String) inputContext.get("FilePath");
			File file = new File(filePath);
			FileInputStream stream = new FileInputStream(file);
			fileBytes2 = new byte[(int) file.length()];
			stream.read(fileBytes2);
			stream.close();
		}
		// Input headers are copied, so later additions leave the caller's map unchanged.
		headers = inputContext.containsKey("headers") ? new HashMap<String, String>((Map<String, String>) inputContext.get("headers")) : new HashMap<String, String>();
		redirectionTemplate = (String) inputContext.get("redirectionTemplate");
		// The raw template must be JSON with an "Auth" key, else JSONException is thrown here,
		// before onBytesUploadStarted fires.
		templateJson = new JSONObject(redirectionTemplate);
		authType = String.valueOf(templateJson.get("Auth"));
		// String.valueOf turns a missing objectName into the text "null".
		fileBytes = authType.equals("HMACDigest") ? (String.valueOf(uploadParams.get("objectName"))) : (String) inputContext.get("fileName");
		callbacks = (IBinaryUploadCallbacks) inputContext.get("BinaryUploadCallbacks");		
	}

	/**
	 * Wraps the cause as 6006; a throwing onUploadFailure is only logged, so raiseError still
	 * runs.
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

	@SuppressWarnings("unchecked")
	@Override
	public void execute() {
		try {
			loadUploadInputs();
			if (callbacks != null) {
				BinaryLogger.logInfo("Invoking onBytesUploadStarted callback");
				try {
					callbacks.onBytesUploadStarted(getName(), (HashMap<String, Object>) inputContext.get("Context"));
				} catch (Throwable th) {
					BinaryLogger.logError("Unexpected error when invoking onBytesUploadStarted : " + Log.getStackTraceString(th));
				}
			} else {
				BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
			}
			// parseTemplate rewrites redirectionTemplate with the processed text, so the signer
			// below gets the processed template.
			parseTemplate(redirectionTemplate, uploadParams);
			if (authType.equals("HMACDigest")) {
				// Signing uses the final uploadParams and the exact bytes sent; its headers go in
				// last and override same-named ones.
				signer = new HmacRequestSigner(uploadParams, redirectionTemplate, fileBytes2, HmacRequestSigner.SigningMode.UPLOAD);
				headers.putAll(signer.getRequestHeaders());
			}
			uploadToBackend(fileBytes, fileBytes2);
		} catch (Exception e) {
			// Any failure, including template and signing errors, is reported as 6006 with no HTTP
			// response.
			notifyUploadFailure(e,null);
		}
	}

	@Override
	public void parseTemplate(String template, HashMap<String, Object> inputParams) throws BinaryDataException {
		uploadParams.putAll(inputParams);
		// A missing or non-integer opstatus gives Integer.MIN_VALUE, which fails below with that
		// value as the error code.
		int opStatus = extractOpStatus(template);
		if (opStatus != 0) {
			throw new BinaryDataException(opStatus, "Upload error", getName());
		}
		try {
			redirectionTemplate = TemplateProcessor.processTemplate(template, inputParams).get("processedTemplate").toString();
			JSONObject json = new JSONObject(redirectionTemplate);

			int httpStatusCode = json.optInt("httpStatusCode", Integer.MIN_VALUE);
			// Only exactly 309 proceeds; any other or missing status fails with 6008.
			if (httpStatusCode != 309) {
				throw new BinaryDataException(6008, "Unable to upload - Unexpected HTTP response code during upload : " + httpStatusCode, getName());
			}
			// Update the url
			BinaryLogger.logInfo("Updating the url");
			// An explicit endpointUrl is used as given; otherwise CommonUtils derives it with the
			// "options" map, and the authorization helper's result replaces headers.
			if (json.has("endpointUrl")) {
				endpointUrl = json.getString("endpointUrl");
			} else {
				HashMap<String,Object> configOptions = ((HashMap<String,Object>) getInputContext().get("options"));
				endpointUrl = CommonUtils.getEndPointURL(json, configOptions);
				headers = CommonUtils.injectKonyAuthorization(headers, configOptions);
			}
			// Update the headers
			BinaryLogger.logInfo("Updating the headers");
			// Template headers overwrite same-named input or authorization headers.
			JSONObject headersObj = json.optJSONObject("headers");
			if (headersObj != null) {
				Iterator<String> itr = headersObj.keys();
				while (itr.hasNext()) {
					String currKey = itr.next();
					headers.put(currKey, headersObj.getString(currKey));
				}
			}
		} catch (JSONException jse) {
			throw new BinaryDataException(6009, "Unable to upload file - JSONException encountered while parsing template", jse, getName());
		}
	}

	@Override
	public void uploadToBackend(String fileName, byte[] fileBytes) throws BinaryDataException {
		try {
			BinaryLogger.logInfo("Performing upload to actual backend");
			// The byte array is the whole request body, sent with no content type from this call;
			// the result arrives in the callback.
			KNYNetworkUtility.PUT(endpointUrl, null, headers, KNYRequestContentType.KNYRequestContentTypeNone, fileBytes, new INetworkCallback() {
				@Override
				public void onNetworkResponseReceived(HashMap response, NetworkException error) {
					// A null response means the request failed; the error is wrapped as 6006, then
					// again by notifyUploadFailure.
					if (response == null) {
						BinaryLogger.logError("Unexpected error : " + Log.getStackTraceString(error));
						notifyUploadFailure(new BinaryDataException(6006, "Upload error", error, getName()),null);
					} else {
						KNYHttpResponse httpResponse = ((KNYHttpResponse) response.get("httpResponse"));
						// A missing httpResponse is reported as a failure before the status code
						// is read.
						if (httpResponse == null) {
							notifyUploadFailure(new Exception("Unable to upload - No HTTP response received"), null);
							return;
						}
						int responseCode = httpResponse.getStatusCode();
						String jsonStr = "";
						// Decoded with the platform default charset; a missing or empty body
						// leaves jsonStr as "".
						if (httpResponse != null && httpResponse.getBody() != null && httpResponse.getBody().length > 0) {
							jsonStr = new String(httpResponse.getBody());
						}
							// Only 200 and 201 count as success; others are reported with the
							// response attached.
							if (responseCode != 200 && responseCode != 201) {
								notifyUploadFailure(
										new Exception("Unable to upload - Unexpected HTTP response code during upload : " + responseCode),httpResponse);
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
											BinaryLogger.logError(
													"Unexpected error when invoking onBytesUploadCompleted : " + Log.getStackTraceString(th));
										}
									} else {
										BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
									}
									// Ended is set even when onBytesUploadCompleted throws, since
									// that throwable is logged and swallowed.
									setState(TaskState.Ended);
								} catch (Exception e) {
									notifyUploadFailure(e,httpResponse);
								}
							}
						}
				}
			}, CommonUtils.getNetworkOptions(inputContext));
		} catch (Exception e) {
			// Synchronous failures from PUT are rethrown as 6006 for execute to report.
			throw new BinaryDataException(6006, "Upload error", e, getName());
		}
	}
}
