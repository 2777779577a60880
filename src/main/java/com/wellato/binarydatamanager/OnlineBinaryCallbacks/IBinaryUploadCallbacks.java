package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;

/**
* interface which groups all upload callbacks for Binary operations
*/
public interface IBinaryUploadCallbacks {
   /**
    * Called before any bytes are sent for the file. The data map carries additional info about the
    * operation, as in the other callbacks of this interface.
    */
   void onBytesUploadStarted(String fileId, HashMap<String,Object> data);

    /**
     * Bytes UploadCompleted
     * @param fileId id of the file
     * @param downloadUrl download url
     * @param data --> additional info
     **/
    void onBytesUploadCompleted(String fileId, String downloadUrl, HashMap<String,Object> data);

    /**
     * Bytes Chunk UploadCompleted
     * @param fileId id of the file
     * @param offset offset range
     * @param data --> additional info
     **/
    void onByteChunkUploadCompleted(String fileId, String offset, HashMap<String,Object> data);

    /**
     * request failed while uploading bytes
     * @param fileId id of the file
     * @param data --> additional into
     * @param error ByteError
     **/
    void onUploadFailure(String fileId, BinaryDataException error, KNYHttpResponse response,HashMap<String,Object> data);
}
