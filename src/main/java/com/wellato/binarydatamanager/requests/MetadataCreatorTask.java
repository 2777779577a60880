/*
 * Starts an upload by posting the file's metadata as JSON to the objects/File endpoint and turning
 * the server's reply into the input the chunk upload needs. execute reads the upload parameters,
 * reports UploadStarted and sends the POST, and onNetworkResponseReceived parses the reply. On
 * success it publishes the new file_id, the upload URL and the template settings, and forwards the
 * headers, metadata, options, file and callback it read under the keys ChunkUploadTask reads.
 * Failures are reported through the callback and end the task with raiseError.
 */
package com.wellato.binarydatamanager.requests;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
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

/*
 * Creates the file metadata record on the server and passes the
 * upload template details on to the following upload tasks.
 */
public final class MetadataCreatorTask extends Task implements INetworkCallback {
	/**
	 * Base url plus /objects/File; it is also the base for the upload URL and is published as
	 * commitUrl.
	 */
	private String endpointUrl = null;
	/**
	 * The caller's upload headers plus the JSON content type and the filtering header; later tasks
	 * receive them with both additions.
	 */
	private HashMap<String, String> headers = null;
	private HashMap<String, String> metadata = null;
	private HashMap<String, Object> options = null;
	private BinaryCallback callback = null;
	/**
	 * Metadata serialized once and sent as the POST body.
	 */
	private String metadataJson = null;
	private HashMap<String, Object> fileMap = null;

	@SuppressWarnings("unchecked")
	private void readInputContext() {
		this.endpointUrl = inputContext.get("url").toString() + "/objects/File";
		// uploadParams groups headers, metadata and file; if it is missing, the cast map is null
		// and execute reports the resulting exception as 6006.
		Map<Object, Object> postParams = (Map<Object, Object>) inputContext.get("uploadParams");
		this.headers = MapUtils.toStringMap((Map) postParams.get("headers"));
		this.headers.put("Content-Type", "application/json");
		this.headers.put("X-Fabric-Ignore-Mapper-Response-Filtering", String.valueOf(true));
		this.metadata = MapUtils.toStringMap((Map) postParams.get("metadata"));
		Gson gson = new Gson();
		this.metadataJson = gson.toJson(this.metadata);
		if (this.inputContext.containsKey("Callback")) {
			this.callback = (BinaryCallback) inputContext.get("Callback");
		}

		this.fileMap = MapUtils.toHashMap((Map) postParams.get("file"));
		this.options = MapUtils.toHashMap((Map) this.inputContext.get("options"));
	}


	@SuppressWarnings("unchecked")
	@Override
	public void execute() {
		try {
			this.readInputContext();
			// UploadStarted is reported before the request, so listeners hear it even when the
			// POST later fails.
			Callbacks.reportProgress(this.callback, OperationState.UploadStarted, null);
			KNYNetworkUtility.POST(this.endpointUrl, null, this.headers, KNYRequestContentType.KNYRequestContentTypeJSON,
					this.metadataJson, this, CommonUtils.getNetworkOptions(this.inputContext));
		}
		catch(Exception e) {
			if (e instanceof BinaryDataException) {
				Callbacks.reportException(this.callback, e, "Unexpected exception");
				this.raiseError(e);
			}
			else {
				// Any other exception, such as a missing input key, becomes 6006 and is both
				// reported and raised.
				BinaryDataException uploadError = new BinaryDataException(6006, "Upload error", e,null);
				Callbacks.reportException(this.callback, uploadError, "Unexpected exception");
				this.raiseError(uploadError);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onNetworkResponseReceived(HashMap response, NetworkException err) {
		if(err != null) {
			Callbacks.reportException(this.callback, err, "Error in MetadataCreatorTask");
			this.raiseError(err);
		}
		else {
			Gson gson = new Gson();
			HashMap<String, Object> map;
			// A missing or non-JSON body is reported as 6006 and never reaches the opstatus check.
			try {
				KNYHttpResponse httpResponse = (KNYHttpResponse) response.get("httpResponse");
				String httpBody = new String(httpResponse.getBody());
				map = gson.fromJson(httpBody, HashMap.class);
			} catch (Exception e) {
				BinaryDataException uploadError = new BinaryDataException(6006, "Upload error", e, null);
				Callbacks.reportException(this.callback, uploadError, "Error in MetadataCreatorTask");
				this.raiseError(uploadError);
				return;
			}
			// On a bad opstatus the failure callback receives the output context holding the sent
			// metadata under requestContext with the response entries merged in, and 6003 is then
			// raised.
			if (!NetworkUtils.isOpStatusOk(map)) {
				if (metadata!=null) {
					outputContext.put("requestContext", metadata);
				} else {
					BinaryLogger.logWarning("metadata is null");
				}
				MapUtils.mergeInto(map,outputContext);
				Callbacks.reportFailure(this.callback, outputContext, "Failure callback not defined");
				BinaryDataException opStatusError=new BinaryDataException(6003,"Network operation failed Unexpected opstatus",null);
				this.raiseError(opStatusError);
			} else {
				try {
					// upload_template arrives as a JSON string inside the JSON reply and is parsed
					// a second time into a map with domain, relativepath, method and uploadMode; a
					// missing entry throws and ends as 8001.
					String actionTemplate = map.get("upload_template").toString();
					//Set the file id returned by the server in the outputContext for usage in further tasks.
					this.outputContext.put("file_id", map.get("file_id"));

					HashMap<String, Object> uploadTemplate = gson.fromJson(actionTemplate, HashMap.class);
					String domainName = uploadTemplate.get("domain").toString();
					String relativePath = uploadTemplate.get("relativepath").toString();
					outputContext.put("domain", domainName);
					outputContext.put("method", uploadTemplate.get("method").toString());
					outputContext.put("uploadMode", uploadTemplate.get("uploadMode").toString());
					String id = map.get("file_id").toString();
					// The upload URL is built from the endpoint, the template domain and
					// relativepath, and the new file_id.
					String uploadURL = NetworkUtils.resolveUrl(endpointUrl, domainName, relativePath, id);
					// Chunking defaults to on: only a chunkupload value of "false", in any case,
					// turns it off, so an absent entry or "no" leaves it enabled.
					boolean isChunkUploadEnabled = (!uploadTemplate.containsKey("chunkupload")) || (!uploadTemplate.get("chunkupload").toString().equalsIgnoreCase("false"));
					this.outputContext.put("chunkupload", isChunkUploadEnabled);
					outputContext.put("url", uploadURL);
					if (metadata!=null)
						outputContext.put("metadata", metadata);
					else
						BinaryLogger.logWarning("metadata is null");
					outputContext.put("commitUrl", this.endpointUrl);
					if (headers!=null)
						outputContext.put("headers", headers);
					else
						BinaryLogger.logDebug("headers is null - skipping propagting it further");

					if (options!=null)
						outputContext.put("options", options);
					else
						BinaryLogger.logDebug("options is null - skipping propagting it further");

					if(fileMap!=null)
						outputContext.put("file", fileMap);
					else
						BinaryLogger.logWarning("fileMap is null - skipping propagating it further");

					// Forwarded under the key ChunkUploadTask reads, so progress of later chunks
					// reaches the same listener.
					if(callback!=null)
						outputContext.put("Callback", callback);
					else
						BinaryLogger.logDebug("binaryCallback is not defined - skipping propagating it");

					// The task ends only after all outputs are written.
					this.setState(TaskState.Ended);
				} catch (Exception e) {
					Callbacks.reportException(this.callback,e,"Failure callback not defined");
					BinaryDataException templateError = new BinaryDataException(8001, "Binary operation failed due to IO Operation Unexpected error : "+e.toString(),null);
					this.raiseError(templateError);
				}
			}
		}
	}
}
