/*
 * Uploads one slice of a file, or the whole file, in a single PUT or POST, using the URL, headers,
 * template settings and file that MetadataCreatorTask publishes. readInputContext loads the bytes
 * and advances bytesOffset. execute then adds chunk query params or strips headers by domain,
 * builds the body by upload mode and sends the request. onNetworkResponseReceived reports progress
 * and publishes isLastChunk and the new offset, which ChunkUploadLoopTask feeds back as input, so
 * each run starts where the previous one stopped. Most fields are filled by readInputContext, so
 * the other methods rely on it having run first.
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
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * ChunkUploadTask - this can upload a single chunk of a file.
 * It also can be used directly to upload the file as a whole in a single request.
 * (The input context of this task and the file params needs to handled accordingly.)
 * After each successful upload , this executable task sets a flag called isLastChunk
 * offset details to inform the parent loop task of its completion status.
 */
public class ChunkUploadTask extends Task implements INetworkCallback {
    private String url = null;
    private HashMap<String, String> headers = null;
    /**
     * Query parameters for the request; stays null outside the middleware domain, since only
     * buildChunkParams creates it.
     */
    private HashMap<String, String> chunkParams = null;
    /**
     * Input metadata with file_id added; it supplies file_name for multipart and the namespace and
     * key for chunk params.
     */
    private HashMap<String, Object> metadata = null;
    private HashMap<String, Object> options = null;
    private HashMap<String, Object> file = null;
    /**
     * Byte position where the current chunk starts; after readInputContext it points just past the
     * chunk, and that value is what goes out as the next offset.
     */
    private int bytesOffset = 0;
    /**
     * The 1 MiB default is replaced by options.chunkSize in readInputContext.
     */
    private int chunkSize = 1 * 1024 * 1024;
    private byte[] chunkBytes = null;
    private BinaryCallback callback = null;
    private boolean isLastChunk = false;
    /**
     * One-based chunk number derived from the offset.
     */
    private int chunkId = 0;
    private String fileId = null;
    private Object requestBody = null;
    /**
     * Stays None unless prepareRequestBody picks multipart; binary mode sets the Content-Type
     * header itself instead.
     */
    private KNYRequestContentType contentType = KNYRequestContentType.KNYRequestContentTypeNone;
    /**
     * Size of the whole source, file or raw bytes, not of this chunk.
     */
    private int totalBytes;
    /**
     * Bytes sent so far, computed only after a non-last chunk succeeds.
     */
    private int bytesUploaded;

    private void buildChunkParams() {
        //chunk upload specific fields - appended as query params in case of chunked upload
        chunkParams = new HashMap<>();
        // chunk_sequence equals chunkId, so the first chunk is sequence 1.
        chunkParams.put("chunk_sequence", String.valueOf(chunkId));
        if (metadata.containsKey("file_namespace")) {
            chunkParams.put("file_namespace", metadata.get("file_namespace").toString());
        }
        if (metadata.containsKey("security_key")) {
            chunkParams.put("security_key", metadata.get("security_key").toString());
        }
    }

    // request body and contentType needs to be assigned based on uploadmode
    private void prepareRequestBody(String uploadMode) {
        // Multipart body: one part, held as an ordered list of one-entry maps for the
        // Content-Disposition header, the Content-Type header and the chunk bytes, wrapped in a
        // "parts" list inside the body map.
        if (uploadMode.equalsIgnoreCase("multipart")) {
            requestBody = new HashMap<>();
            List<List<Map<String, Object>>> parts = new ArrayList<>();
            Map<String, Object> partContent = new LinkedHashMap<>(1);
            partContent.put("partContent", chunkBytes);
            List<Map<String, Object>> partData = new ArrayList<>();
            Map<String, Object> partContent1 = new LinkedHashMap<>(1);
            // The form field is named data and the filename comes from metadata file_name; a
            // missing file_name throws, and execute reports it as 6006.
            partContent1.put("Content-Disposition", String.format("form-data; name=\"%s\"; filename=\"%s\"", "data", metadata.get("file_name").toString()));
            Map<String, Object> partContent2 = new LinkedHashMap<>(1);
            partContent2.put("Content-Type", "application/octet-stream");
            partData.add(partContent1);
            partData.add(partContent2);
            partData.add(partContent);

            parts.add(partData);
            ((HashMap) requestBody).put("parts", parts);
            contentType = KNYRequestContentType.KNYRequestContentTypeMultipart;
        } else if (uploadMode.equalsIgnoreCase("binary")) {
            // Binary mode sends the chunk as the raw body with its own octet-stream header,
            // because readInputContext removed any incoming Content-Type; any other upload mode
            // leaves requestBody null.
            requestBody = chunkBytes;
            headers.put("Content-Type", "application/octet-stream");
            contentType = KNYRequestContentType.KNYRequestContentTypeNone;
        }
    }

    // reads the input context and loads the bytes of the current chunk
    @SuppressWarnings("unchecked")
    private void readInputContext() throws IOException {
        this.url = inputContext.get("url").toString();
        this.headers = MapUtils.toStringMap((Map) inputContext.get("headers"));
        // Headers passed on from MetadataCreatorTask carry Content-Type application/json for its
        // JSON request, so it is removed here and the upload mode decides the content type.
        this.headers.remove("Content-Type");
        this.metadata = MapUtils.toHashMap((Map) inputContext.get("metadata"));
        this.fileId = inputContext.get("file_id").toString();
        this.metadata.put("file_id", fileId);
        this.options = MapUtils.toHashMap((Map) inputContext.get("options"));
        this.file = MapUtils.toHashMap((Map) inputContext.get("file"));
        if (inputContext.containsKey("Callback")) {
            this.callback = (BinaryCallback) inputContext.get("Callback");
        }

        if (inputContext.containsKey("bytesOffset")) {
            // Without bytesOffset, as on the first pass, the offset stays 0.
            this.bytesOffset = Integer.parseInt(inputContext.get("bytesOffset").toString());
        }
        this.chunkSize = Integer.parseInt(options.get("chunkSize").toString());
        // With chunkSize 1048576 and bytesOffset 2097152, chunkId is 2097152 / 1048576 + 1 = 3.
        chunkId = (bytesOffset / chunkSize) + 1;

        // chunkupload must be present, since unboxing a null throws.
        boolean isChunkUpload = (boolean) inputContext.get("chunkupload");

        if (file.containsKey("filePath")) {
            RandomAccessFile raf = new RandomAccessFile(file.get("filePath").toString(), "r");
            totalBytes = (int) raf.length();
            // A file is sliced only when chunking is on and the file is larger than one chunk:
            // with 2.5 MiB total, 1 MiB chunks and offset 2 MiB, chunkLength is 0.5 MiB, the chunk
            // is last because 2 + 1 >= 2.5 MiB, and the offset moves to 2.5 MiB.
            if (totalBytes > chunkSize && isChunkUpload) {
                int chunkLength = Math.min(chunkSize, totalBytes - bytesOffset);
                chunkBytes = new byte[chunkLength];
                raf.seek(bytesOffset);
                raf.read(chunkBytes, 0, chunkLength);
                if (bytesOffset + chunkSize < totalBytes)
                    isLastChunk = false;
                else
                    isLastChunk = true;
                bytesOffset += chunkLength;
            } else {
                // Small files and non-chunked uploads are read whole from the start, regardless of
                // bytesOffset, and marked last.
                chunkBytes = new byte[totalBytes];
                raf.readFully(chunkBytes);
                isLastChunk = true;
            }
            raf.close();
        } else {
            byte[] rawBytes = (byte[]) file.get("rawBytes");
            totalBytes = rawBytes.length;
            int chunkLength = isChunkUpload ? Math.min(chunkSize, totalBytes - bytesOffset) : totalBytes - bytesOffset;
            chunkBytes = new byte[chunkLength];
            // For raw bytes the chunk is sliced only when chunking is enabled. Otherwise isLastChunk
            // forces a single request, which holds all remaining bytes.
            chunkBytes = Arrays.copyOfRange(rawBytes, bytesOffset, bytesOffset + chunkLength);
            // With 2.5 MiB of raw bytes and 1 MiB chunks, offsets 0 and 1 MiB give non-last chunks
            // and offset 2 MiB gives the last 0.5 MiB chunk.
            if (!isChunkUpload || (bytesOffset + chunkSize >= totalBytes))
                isLastChunk = true;
            else
                isLastChunk = false;
            bytesOffset += chunkLength;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void execute() {
        try {
            readInputContext();
            // Middleware-domain uploads carry chunk query params; other domains send none and drop
            // X-Kony-Authorization and the X-Fabric-Ignore-Mapper-Response-Filtering header that
            // MetadataCreatorTask adds.
            if (inputContext.get("domain").toString().equalsIgnoreCase("#middlewaredomain")) {
                buildChunkParams();
            } else {
                headers.remove("X-Kony-Authorization");
                headers.remove("X-Fabric-Ignore-Mapper-Response-Filtering");
            }
            // Must follow readInputContext, since the body uses the chunkBytes and headers loaded
            // there.
            prepareRequestBody(inputContext.get("uploadMode").toString());

            String methodToUse = inputContext.get("method").toString();

            if (methodToUse.equalsIgnoreCase("put")) {
                KNYNetworkUtility.PUT(this.url, chunkParams, this.headers, this.contentType,
                        this.requestBody, this, CommonUtils.getNetworkOptions(this.inputContext));
            } else if (methodToUse.equalsIgnoreCase("post")) {
                KNYNetworkUtility.POST(this.url, chunkParams, this.headers, this.contentType,
                        this.requestBody, this, CommonUtils.getNetworkOptions(this.inputContext));
            }
        } catch (Exception e) {
            // Both branches report through the callback before raising, so the listener and the
            // parent task both learn of the failure; other exceptions, such as an IOException
            // while reading the file, become 6006 tagged with fileId.
            if (e instanceof BinaryDataException) {
                Callbacks.reportException(this.callback, e, "Unexpected exception");
                this.raiseError(e);
            } else {
                BinaryDataException unknownException = new BinaryDataException(
                        6006,
                        "Upload error",
                        e,
                        fileId);
                Callbacks.reportException(this.callback, unknownException, "Unexpected exception");
                this.raiseError(unknownException);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNetworkResponseReceived(HashMap response, NetworkException err) {
        if (err != null) {
            Callbacks.reportException(this.callback, err, "Error in MetadataCreatorTask");
            this.raiseError(err);
        } else {
            // The offset, last-chunk flag, commitUrl and file_id are written before the body is
            // inspected, so the loop finds them whether or not the response has a body.
            outputContext.put("isLastChunk", isLastChunk);
            outputContext.put("bytesOffset", bytesOffset);
            outputContext.put("commitUrl", inputContext.get("commitUrl"));
            outputContext.put("file_id", fileId);

            Gson gson = new Gson();
            KNYHttpResponse httpResponse = (KNYHttpResponse) response.get("httpResponse");
            // An empty or absent body counts as success: the response headers are passed on,
            // UploadEnded is reported and the task ends, whether or not this was the last chunk.
            if (httpResponse.getBody() == null || httpResponse.getBody().length <= 0) {
                // empty body - pass the response headers on
                HashMap<String, Object> headers = MapUtils.copyStringKeys(httpResponse.getHeaders());
                outputContext.put("headers", headers);
                Callbacks.reportProgress(this.callback, OperationState.UploadEnded, null);
                this.setState(TaskState.Ended);
                return;
            }


            // A body is parsed as JSON and must carry an accepted opstatus; otherwise the failure
            // callback gets the output context and 6003 is raised.
            HashMap<String, Object> map = gson.fromJson(new String(httpResponse.getBody()), HashMap.class);
            if (!NetworkUtils.isOpStatusOk(map)) {
                BinaryDataException e = new BinaryDataException(6003,
                        "Network operation failed Unexpected opstatus", null);
                Callbacks.reportFailure(this.callback, outputContext, "Failure callback not defined");
                this.raiseError(e);
            } else {
                if (!isLastChunk) {
                    // For chunkId 2 with 1 MiB chunks and a full 1 MiB chunk, (2 - 1) * 1048576 +
                    // 1048576 = 2097152 bytes sent so far.
                    bytesUploaded = ((chunkId - 1) * chunkSize) + chunkBytes.length;
                    Map<String, Object> customData = new HashMap<>();
                    customData.put("chunkSize", chunkSize);
                    customData.put("chunkId", chunkId);
                    customData.put("bytesUploadedTillNow", bytesUploaded);
                    customData.put("totalBytesToUpload", totalBytes);
                    customData.put("isLastChunk", isLastChunk);
                    Callbacks.reportProgress(this.callback, OperationState.UploadInProgress, customData);
                } else {
                    // The last chunk reports UploadEnded without progress data.
                    Callbacks.reportProgress(this.callback, OperationState.UploadEnded, null);
                }

                this.setState(TaskState.Ended);
            }
        }
    }
}
