/*
 * Checks the parameter maps a caller passes for upload, download, update and delete, logging
 * through BinaryLogger and throwing BinaryDataException with a numeric code and message at the
 * first problem found. The upload, download and update validators run the same order: the map must
 * be non-empty, "headers" and "metadata" must be present as maps, then required keys inside
 * metadata are checked. The helpers requireNonEmpty, requireMapParam, requireKey and
 * rejectNullValue supply those steps. validateUploadParams and applyChunkSizeDefault can change
 * the map they are given, so callers should keep using the returned map.
 */
package com.wellato.binarydatamanager.internal.util;

import android.util.Base64;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to validate various inputs entered by developer
 */
public class ParamValidator {
    /**
     * This method takes care of most validation needed be performed in upload case
     *
     * @param uploadParams - upload parameters as provided by developer
     * @param inputType    - raw bytes or file path
     * @return uploadParams map
     * @throws BinaryDataException
     */
    public static Map<String, Object> validateUploadParams(Map<String, Object> uploadParams, UploadInputType inputType) throws BinaryDataException {
        // The emptiness check comes first because the later helpers call containsKey on the map
        // and need it to be non-null.
        requireNonEmpty(uploadParams, "uploadParams", 6012, "Unable to upload file - Invalid parameter value");
        requireMapParam(uploadParams, "headers", 6010, "Unable to upload file - Missing parameter", 6011, "Unable to upload file - Invalid data type of parameter");
        requireMapParam(uploadParams, "metadata", 6010, "Unable to upload file - Missing parameter", 6011, "Unable to upload file - Invalid data type of parameter");
        // The cast holds because requireMapParam has just confirmed that the metadata value is a
        // Map.
        Map metadata = (Map) uploadParams.get("metadata");
        requireKey(metadata, "file_name", 6010, "Unable to upload file - Missing parameter : file_name in metadata", "Missing parameter file_name in metadata");
        String fileName = metadata.get("file_name").toString();
        // A blank name such as "   " trims to length 0 and gets the same code 6010 as a missing
        // file_name key.
        if (fileName == null || fileName.trim().length() == 0) {
            BinaryLogger.logError("Null or empty value found for file_name");
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : file_name in metadata", null);
        }
        // These three keys are optional: an absent key passes, and only a key that is present with
        // a null value is rejected with 6012.
        rejectNullValue(metadata, "file_id", 6012, "Unable to upload file - Invalid parameter value");
        rejectNullValue(metadata, "file_namespace", 6012, "Unable to upload file - Invalid parameter value");
        rejectNullValue(metadata, "security_key", 6012, "Unable to upload file - Invalid parameter value");

        requireKey(uploadParams, "file", 6010, "Unable to upload file - Missing parameter : file", "Missing parameter file in uploadParams");

        // Only the presence of "file" is checked before this cast; which entries it must hold
        // depends on the input type below.
        Map file = (Map) uploadParams.get("file");
        switch (inputType) {
            case UploadInputTypeLocalFilePath:
                requireKey(file, "filePath", 6010, "Unable to upload file - Missing parameter : filePath missing in metadata for uploadType = " + inputType.name(), "Missing parameter filePath in file");
                String filePath = file.get("filePath").toString();
                File f = new File(filePath);
                // exists and isFile are tested separately, so a directory path gets its own "is
                // not a file" cause; both cases use code 6007 and wrap a FileNotFoundException.
                if (!f.exists()) {
                    BinaryLogger.logError("File not found : " + filePath);
                    throw new BinaryDataException(6007, "Unable to upload file - IOException while uploading", new FileNotFoundException(filePath + " not found"), null);
                }
                if (!f.isFile()) {
                    BinaryLogger.logError(filePath + " is not a valid file");
                    throw new BinaryDataException(6007, "Unable to upload file - IOException while uploading", new FileNotFoundException(filePath + " is not a file"), null);
                }
                break;

            case UploadInputTypeRawBytes:
                requireKey(file, "rawBytes", 6010, "Unable to upload file - Missing parameter : rawBytes missing in metadata for uploadType = " + inputType.name(), "Missing parameter rawBytes in file");
                Object rawBytes = file.get("rawBytes");
                // A null value or a zero-length byte array is rejected with 6012; an empty String
                // does not match this test and goes on to the decode branch.
                if (rawBytes == null || (rawBytes instanceof byte[] && ((byte[]) rawBytes).length == 0)) {
                    BinaryLogger.logError("Null or empty value found for rawBytes");
                    throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value : rawBytes is either null or empty byte array", null);
                } else if (rawBytes instanceof String) {
                    // A String is read as Base64 with DEFAULT flags, and the decoded array
                    // replaces it in the file map, so later steps always see a byte[]; malformed
                    // Base64 makes Base64.decode throw IllegalArgumentException rather than
                    // BinaryDataException.
                    rawBytes = Base64.decode(rawBytes.toString(), Base64.DEFAULT);
                    file.put("rawBytes", rawBytes);
                    uploadParams.put("file", file);
                } else if (!(rawBytes instanceof byte[])) {
                    BinaryLogger.logError("Unexpected data type found for rawBytes : " + rawBytes.getClass().getName());
                    throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter : rawBytes", null);
                }
                break;
        }
        // This is the same map instance that was passed in, possibly with rawBytes decoded in
        // place.
        return uploadParams;
    }

    /**
     * Validates the fileId for a delete call
     *
     * @param fileId - fileId received from developer
     * @throws BinaryDataException
     */
    public static void validateDeleteId(String fileId) throws BinaryDataException {
        // A null id gets 6025, while a blank id such as " " gets 6026 and is passed on as the
        // exception's third argument.
        if (fileId == null) {
            throw new BinaryDataException(6025, "Unable to perform Delete - missing parameter", null);
        } else if (fileId.trim().length() == 0) {
            throw new BinaryDataException(6026, "Unable to perform Delete - Invalid parameter value", fileId);
        }
    }

    /**
     * A map of size 0 is treated the same as null; the key argument is used only to name the input
     * in the log and message.
     */
    private static void requireNonEmpty(Map<String, Object> map, String key, int errorCode, String errorMessage) throws BinaryDataException {
        if (map == null || map.size() == 0) {
            BinaryLogger.logError("Null or empty value found for " + key);
            throw new BinaryDataException(errorCode, errorMessage + " : " + key + " is null or empty", null);
        }
    }

    /**
     * code1 and message1 report a missing key, while code2 and message2 report a value that is
     * present but is not a Map.
     */
    private static void requireMapParam(Map<String, Object> map, String key, int code1, String message1, int code2, String message2) throws BinaryDataException {
        if (!map.containsKey(key)) {
            BinaryLogger.logError("Missing parameter : " + key);
            throw new BinaryDataException(code1, message1 + " : " + key, null);
        } else {
            Object value = map.get(key);
            if (!(value instanceof Map)) {
                BinaryLogger.logError("Unexpected data type for : " + key + " : " + value.getClass().getName());
                throw new BinaryDataException(code2, message2 + " : " + key, null);
            }
        }
    }

    /**
     * Only presence of the key is checked, so a key that maps to null passes here.
     */
    public static void requireKey(Map<String, Object> map, String key, int errorCode, String errorMessage, String internalLogMessage) throws BinaryDataException {
        if (!map.containsKey(key)) {
            BinaryLogger.logError(internalLogMessage);
            throw new BinaryDataException(errorCode, errorMessage, null);
        }
    }

    /**
     * The URL constructor rejects an unknown or missing protocol, and toURI rejects characters URI
     * syntax forbids, such as spaces; every such exception is wrapped as 6018.
     */
    public static void validateUrl(String url) throws BinaryDataException {
        try {
            new URL(url).toURI();
        } catch (Exception e) {
            BinaryLogger.logError(e.toString());
            throw new BinaryDataException(6018, "URL is not in proper format", e, null);
        }
    }

    /**
     * Delete parameters are only required to be non-empty, and failure uses 6026.
     */
    public static void validateDeleteParams(Map<String, Object> deleteParams) throws BinaryDataException {
        requireNonEmpty(deleteParams, "deleteParams", 6026, "Unable to perform Delete - Invalid parameter value");
    }

    public static void rejectNullValue(Map<String, Object> map, String key, int errorCode, String errorMessage) throws BinaryDataException {
        if (map.containsKey(key)) {
            Object value = map.get(key);
            if (value == null) {
                BinaryLogger.logError("Null value found for input: " + key);
                throw new BinaryDataException(errorCode, errorMessage + " : " + key, null);
            }
        }
    }

    /**
     * This method never throws. For example, "4096" is kept unchanged, while "0", "-5", "abc" or a
     * null value are replaced by 1048576. A null map is replaced by a new HashMap, so callers must
     * use the return value.
     */
    public static Map<String, Object> applyChunkSizeDefault(Map<String, Object> downloadParams) {

        if (downloadParams != null) {
            if (downloadParams.containsKey("chunkSize")) {
                Object chunkSize = downloadParams.get("chunkSize");
                try {
                    if (Integer.parseInt(chunkSize.toString()) < 1) {
                        // The exception thrown here exists only to reach the catch, so values
                        // below 1 and unparsable values share one path to the default.
                        throw new Exception();
                    }
                } catch (Exception e) {
                    downloadParams.put("chunkSize", 1048576);
                }
            } else {
                downloadParams.put("chunkSize", 1048576);
            }
        } else {
            downloadParams = new HashMap<>();
            downloadParams.put("chunkSize", 1048576);
        }

        return downloadParams;
    }

    /**
     * Download checks follow the upload pattern with codes 6015, 6016 and 6017; file_id must be
     * present and non-blank, while file_namespace and security_key may be absent but not null.
     */
    public static void validateDownloadParams(Map<String, Object> downloadParams) throws BinaryDataException {
        requireNonEmpty(downloadParams, "downloadParams", 6017, "Unable to download file - Invalid parameter value");
        requireMapParam(downloadParams, "headers", 6015, "Unable to download file - Missing parameter", 6016, "Unable to download file - Invalid data type of parameter");
        requireMapParam(downloadParams, "metadata", 6015, "Unable to download file - Missing parameter", 6016, "Unable to download file - Invalid data type of parameter");
        Map metadata = (Map) downloadParams.get("metadata");
        requireKey(metadata, "file_id", 6015, "Unable to download file - Missing parameter : file_id in metadata", "Missing parameter file_id in metadata");
        String fileId = metadata.get("file_id").toString();
        if (fileId == null || fileId.trim().length() == 0) {
            BinaryLogger.logError("Null or empty value found for file_id");
            throw new BinaryDataException(6017, "Unable to download file - Invalid parameter value : file_id in metadata", null);
        }
        rejectNullValue(metadata, "file_namespace", 6017, "Unable to download file - Invalid parameter value");
        rejectNullValue(metadata, "security_key", 6017, "Unable to download file - Invalid parameter value");
    }

    /**
     * Update requires only a non-blank file_id in metadata, with codes 6021 to 6023; no other
     * metadata keys are checked.
     */
    public static void validateUpdateParams(Map<String, Object> updateParams) throws BinaryDataException {
        requireNonEmpty(updateParams, "updateParams", 6023, "Unable to perform update - Invalid parameter value");
        requireMapParam(updateParams, "headers", 6021, "Unable to perform update - missing parameter", 6022, "Unable to perform update - Invalid data type of parameter");
        requireMapParam(updateParams, "metadata", 6021, "Unable to perform update - missing parameter", 6022, "Unable to perform update - Invalid data type of parameter");
        Map metadata = (Map) updateParams.get("metadata");
        requireKey(metadata, "file_id", 6021, "Unable to perform update - missing parameter : file_id in metadata", "Missing parameter file_id in metadata");
        String fileId = metadata.get("file_id").toString();
        if (fileId == null || fileId.trim().length() == 0) {
            BinaryLogger.logError("Null or empty value found for file_id");
            throw new BinaryDataException(6023, "Unable to perform update - Invalid parameter value : file_id in metadata", null);
        }
    }
}
