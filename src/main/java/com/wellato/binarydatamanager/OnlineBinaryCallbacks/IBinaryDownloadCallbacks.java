package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;

/**
* interface which groups all download callbacks for Binary operations
*/
public interface IBinaryDownloadCallbacks {
    /**
    * File download started
    * @param fileId - file id
    * @param data - dictionary containing additional information
    */
    void onFileDownloadStarted(String fileId, HashMap<String,Object> data);

    /**
    * File download completed
    * @param fileId - file id
    * @param downloadedData - downloaded data
    * @param data - dictionary containing additional information
    */
    void onFileDownloadCompleted(String fileId, String downloadedData, HashMap<String,Object> data);

    /**
    * Chunk download completed
    * @param fileId - file id
    * @param chunkNumber - chunk id which is downloaded
    * @param chunkSize - size of the chunk
    * @param data - dictionary containing additional information
    */
    void onChunkDownloadCompleted(String fileId, int chunkNumber, int chunkSize, HashMap<String,Object> data);

    /**
    * @param fileId - file id
    * @param downloadedData - byte chunk of downloaded data
    * @param data - dictionary containing additional information
    */
    void onStreamDownloadCompleted(String fileId, Chunk downloadedData, HashMap<String,Object> data);

    /**
    * failure callback
    * @param fileId - file id
    * @param data - dictionary containing additional information
    * @param exception - reason for failure
    */
    void onDownloadFailure(String fileId, BinaryDataException exception, HashMap<String,Object> data);
}
