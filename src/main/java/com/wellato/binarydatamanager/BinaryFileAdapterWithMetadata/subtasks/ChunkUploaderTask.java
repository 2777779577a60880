/*
 * Uploads one chunk of a file as a multipart POST and reports where the next chunk should start.
 * execute reads the input context to slice the chunk from a file path or a raw byte array, builds
 * query parameters naming the file and the 1-based chunk sequence, and posts. The network callback
 * checks the response opstatus, sends progress and, on the final chunk, an upload-ended event. The
 * output context carries isLastChunk and the advanced bytesOffset, which ChunkedFileUploaderTask
 * reads to decide whether to loop and copies back into the next input context.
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

public class ChunkUploaderTask extends Task implements INetworkCallback {

    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private HashMap<String, Object> metadata = null;
    private HashMap<String, Object> options = null;
    private HashMap<String, Object> fileMap = null;
    private int bytesUploadedTillNow;
    /**
     * Start of this chunk in the whole file. It is read from bytesOffset and, after slicing,
     * advanced by the chunk length so the output points at the next chunk.
     */
    private int byteOffset = 0;
    /**
     * Default of 1 MiB, always replaced by the options chunkSize during unpacking.
     */
    private int chunkSize = 1048576;
    private byte[] dataBytes = null;
    private BinaryCallback binaryCallback = null;
    private boolean isLastChunk = false;
    private int chunkId = 0;
    private int totalFileSize;
    private String fileId = null;

    /**
     * Must run before generateQueryParamsForCurrentChunk, which reads file_id from the metadata
     * map filled here. An IOException from opening or reading the file path reaches execute and
     * becomes error 6006.
     */
    private void unpackInputContext() throws IOException {
        this.url = this.inputContext.get("url").toString();
        this.headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) this.inputContext.get("headers"));
        // The Content-Type entry is dropped because this request is sent as multipart and the
        // binary part carries its own octet-stream type.
        this.headers.remove("Content-Type");
        this.metadata = ConversionUtils.getHashMapFromMap((Map<String, Object>) this.inputContext.get("metadata"));
        this.fileId = this.inputContext.get("file_id").toString();
        // file_id is copied into the metadata so the query parameters can take it from there.
        this.metadata.put("file_id", this.fileId);
        this.options = ConversionUtils.getHashMapFromMap((Map<String, Object>) this.inputContext.get("options"));
        this.fileMap = ConversionUtils.getHashMapFromMap((Map<String, Object>) this.inputContext.get("file"));
        if (this.inputContext.containsKey("Callback")) {
            this.binaryCallback = (BinaryCallback) this.inputContext.get("Callback");
        }
        // Absent on the first chunk, so the offset stays 0.
        if (this.inputContext.containsKey("bytesOffset"))
            this.byteOffset = Integer.parseInt(this.inputContext.get("bytesOffset").toString());
        this.chunkSize = Integer.parseInt(this.options.get("chunkSize").toString());
        // Chunk sequence is 1-based: with a 1048576 chunk size, offset 2097152 gives 2097152 /
        // 1048576 + 1 = 3.
        this.chunkId = (this.byteOffset / this.chunkSize) + 1;

        if (this.fileMap.containsKey("filePath")) {
            RandomAccessFile randomAccessFile = new RandomAccessFile(this.fileMap.get("filePath").toString(), "r");
            this.totalFileSize = (int) randomAccessFile.length();

            // A file no larger than one chunk is read whole from its start and marked as the last
            // chunk, whatever the offset.
            if (this.totalFileSize <= this.chunkSize) {
                this.dataBytes = new byte[this.totalFileSize];
                randomAccessFile.readFully(this.dataBytes);
                this.isLastChunk = true;
            } else {
                // Example for a 2621440-byte file and 1048576-byte chunks: offsets 0 and 1048576
                // read full chunks and are not last, because offset plus chunk size stays below
                // the total. Offset 2097152 reads min(1048576, 524288) = 524288 bytes, and 3145728
                // is not below 2621440, so that chunk is last.
                int bytesToRead = Math.min(this.chunkSize, totalFileSize - byteOffset);
                this.dataBytes = new byte[bytesToRead];
                randomAccessFile.seek(this.byteOffset);
                randomAccessFile.read(this.dataBytes, 0, bytesToRead);
                this.isLastChunk = (this.byteOffset + this.chunkSize) < this.totalFileSize ? false : true;
                this.byteOffset = this.byteOffset + bytesToRead;
            }
            randomAccessFile.close();
        } else {
            // In-memory source: the same slicing rule applies to the raw byte array, and even an
            // array no larger than one chunk goes through copyOfRange from the offset.
            byte[] wholeBytes = (byte[]) this.fileMap.get("rawBytes");
            this.totalFileSize = wholeBytes.length;
            // An offset past the end makes this negative, the array allocation then throws, and
            // execute reports that as error 6006.
            int bytesToRead = Math.min(this.chunkSize, totalFileSize - byteOffset);
            this.dataBytes = new byte[bytesToRead];
            this.dataBytes = Arrays.copyOfRange(wholeBytes, byteOffset, byteOffset + bytesToRead);
            this.isLastChunk = (this.byteOffset + this.chunkSize) < this.totalFileSize ? false : true;
            this.byteOffset = this.byteOffset + bytesToRead;
        }
    }

    /**
     * Rebuilt for every chunk; namespace and security key are only sent when present in the
     * metadata.
     */
    private void generateQueryParamsForCurrentChunk() {
        this.queryParams = new HashMap<String, String>();
        this.queryParams.put("file_id", this.metadata.get("file_id").toString());
        this.queryParams.put("chunk_sequence", String.valueOf(this.chunkId));
        if (this.metadata.containsKey("file_namespace")) {
            this.queryParams.put("file_namespace", this.metadata.get("file_namespace").toString());
        }
        if (this.metadata.containsKey("security_key")) {
            this.queryParams.put("security_key", this.metadata.get("security_key").toString());
        }
    }

    /**
     * Any failure before the POST, including unpacking, goes to the failure callback and
     * raiseError. A BinaryDataException passes through as is; anything else is wrapped as error
     * 6006 with the file id, which is still null if unpacking failed before reading file_id.
     */
    @Override public void execute() {
        try {
            unpackInputContext();
            generateQueryParamsForCurrentChunk();
            // The body map's parts list holds one part, itself a list of three single-entry maps:
            // the Content-Disposition naming field data with the metadata file_name, the
            // octet-stream Content-Type, and the chunk bytes.
            Map<String, Object> body = new HashMap<String, Object>();
            List<Object> partsList = new ArrayList<Object>();
            List<LinkedHashMap<String, Object>> filePartList = new ArrayList<LinkedHashMap<String, Object>>();
            LinkedHashMap<String, Object> binaryPart1 = new LinkedHashMap<String, Object>(1);

            binaryPart1.put("Content-Disposition",
                    String.format("form-data; name=\"%s\"; filename=\"%s\"", "data", this.metadata.get("file_name").toString()));
            LinkedHashMap<String, Object> binaryPart2 = new LinkedHashMap<String, Object>(1);
            binaryPart2.put("Content-Type", "application/octet-stream");
            LinkedHashMap<String, Object> binaryPart3 = new LinkedHashMap<String, Object>(1);
            binaryPart3.put("partContent", this.dataBytes);

            filePartList.add(binaryPart1);
            filePartList.add(binaryPart2);
            filePartList.add(binaryPart3);
            partsList.add(filePartList);
            body.put("parts", partsList);

            // The outcome arrives in onNetworkResponseReceived, since this task is passed as the
            // callback.
            KNYNetworkUtility.POST(
                    this.url,
                    this.queryParams,
                    this.headers,
                    KNYRequestContentType.KNYRequestContentTypeMultipart,
                    body,
                    this,
                    CommonUtils.getNetworkOptions(this.inputContext));
        } catch (Exception exp) {
            if (exp instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(this.binaryCallback, exp, "Unexpected exception");
                raiseError(exp);
            } else {
                BinaryDataException bde = new BinaryDataException(6006, "Upload error",
                        exp, this.fileId);
                CallbackUtility.executeFailureCallback(this.binaryCallback, bde, "Unexpected exception");
                raiseError(bde);
            }
        }
    }

    /**
     * A transport error fails the task at once. Otherwise the output context is filled before the
     * opstatus check, so the failure callback on a bad opstatus also receives isLastChunk,
     * bytesOffset, commitUrl and file_id.
     */
    @Override public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException) {
        if (null != networkException) {
            CallbackUtility.executeFailureCallback(this.binaryCallback, networkException,
                    "Error in MetadataCreatorTask");
            raiseError(networkException);
        } else {
            this.outputContext.put("isLastChunk", this.isLastChunk);
            this.outputContext.put("bytesOffset", this.byteOffset);
            this.outputContext.put("commitUrl", this.inputContext.get("commitUrl"));
            this.outputContext.put("file_id", this.fileId);
            KNYHttpResponse response = (KNYHttpResponse) responseDictionary.get("httpResponse");
            String bodyJson = new String(response.getBody());
            Gson gson = new Gson();
            HashMap<String, Object> bodyMap = gson.fromJson(bodyJson, HashMap.class);

            if (ResponseParser.isValidOpStatus(bodyMap)) {
                // Counts every earlier chunk as full-sized: for chunk 3 of 524288 bytes with
                // 1048576-byte chunks this gives 524288 + 2 × 1048576 = 2621440.
                this.bytesUploadedTillNow = this.dataBytes.length + (this.chunkId - 1) * this.chunkSize;
                Map<String, Object> progressData = new HashMap<String, Object>();
                progressData.put("chunkSize", this.chunkSize);
                progressData.put("chunkId", this.chunkId);
                progressData.put("bytesUploadedTillNow", this.bytesUploadedTillNow);
                progressData.put("totalBytesToUpload", this.totalFileSize);
                progressData.put("isLastChunk", this.isLastChunk);
                CallbackUtility
                        .executeProgressCallback(this.binaryCallback, OperationState.UploadInProgress, progressData);
                // Only the final chunk adds the upload-ended event after its progress event.
                if (this.isLastChunk) {
                    CallbackUtility.executeProgressCallback(this.binaryCallback, OperationState.UploadEnded, null);
                }
                // Ending the task lets the looping parent decide from isLastChunk whether to run
                // another chunk.
                this.setState(TaskState.Ended);
            } else {
                CallbackUtility
                        .executeFailureCallback(this.binaryCallback, this.outputContext, "Failure callback not defined");
                // A bad opstatus fails with error 6003, without a file id.
                raiseError(new BinaryDataException(6003,
                        "Network operation failed Unexpected opstatus", null));
            }
        }
    }
}
