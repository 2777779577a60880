/*
 * Checks the upload, download, update and delete parameter maps before any request is made. Each
 * failure is logged and thrown as a BinaryDataException with an operation-specific code. The
 * non-empty check and the inner-map checks run before any cast of headers or metadata to Map. The
 * file also fills in option defaults, and validateUploadParams can rewrite the file entry it
 * checks.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import android.util.Base64;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ValidationUtils  {



    /**
     * Both steps must succeed: toURI applies the stricter URI syntax, so a space in the path fails
     * here even though URL accepts it. A null url also ends in error 6018.
     */
    public static void validateUrl(String url) throws BinaryDataException {
        try {
            URL urlActual = new URL(url);
            urlActual.toURI();
        } catch (Exception exp){
            BinaryLogger.logError(exp.toString());
            throw new BinaryDataException(6018,"URL is not in proper format",exp,null);
        }
    }

    /**
     * Null gives 6025. A value that is empty after trimming, such as "  ", gives 6026.
     */
    public static void validateFileIdForDeletion(String fileId) throws BinaryDataException {
        if(fileId==null){
            throw new BinaryDataException(6025,"Unable to perform Delete - missing parameter",null);
        }
        if(fileId.trim().length()==0){
            throw new BinaryDataException(6026,"Unable to perform Delete - Invalid parameter value",fileId);
        }
    }


    /**
     * Checks run in a fixed order: a non-empty params map (6012), then headers and metadata
     * present (6010) and both Maps (6011), then file_name, file_id and the file entry. The same
     * map is returned, possibly with rawBytes decoded.
     */
    public static Map<String,Object> validateUploadParams(Map<String,Object> uploadParams, UploadInputType uploadType) throws BinaryDataException {
        validateNonEmptyMap(uploadParams, "uploadParams", 6012, "Unable to upload file - Invalid parameter value");
        validateInnerMapParameter(uploadParams,"headers",6010,"Unable to upload file - Missing parameter",
                6011,"Unable to upload file - Invalid data type of parameter");
        validateInnerMapParameter(uploadParams,"metadata",6010,"Unable to upload file - Missing parameter",
                6011,"Unable to upload file - Invalid data type of parameter");
        Map<String,Object> metadata =(Map<String,Object>)uploadParams.get("metadata");
        if(!metadata.containsKey("file_name")) {
            BinaryLogger.logError("Missing parameter file_name in metadata");
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : file_name in metadata", null);
        }
        String name = metadata.get("file_name").toString();
        // file_name must be non-blank after trimming; a blank name is reported as missing (6010),
        // the same as an absent key.
        if(name==null || name.trim().length()==0) {
            BinaryLogger.logError("Null or empty value found for file_name");
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : file_name in metadata", null);
        }
        // file_id is optional, but if the key is present its value must not be null.
        if(metadata.containsKey("file_id") && metadata.get("file_id")==null) {
            throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value : file_id", null);
        }
        if(!uploadParams.containsKey("file")) {
            BinaryLogger.logError("Missing parameter file in uploadParams");
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : file", null);
        }
        Object value = uploadParams.get("file");

        Map<String,Object> fileMap = (Map<String,Object>)value;
        // Only the local-path and raw-bytes types get file checks here.
        switch (uploadType){
            case UploadInputTypeLocalFilePath:
                if(!fileMap.containsKey("filePath")) {
                    BinaryLogger.logError("Missing parameter filePath in file");
                    throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : filePath missing in metadata for uploadType = "+uploadType.name(), null);
                }
                String filePath = fileMap.get("filePath").toString();
                File file = new File(filePath);
                // exists() then isFile(): a directory passes the first test but fails the second.
                // Both failures report 6007, each with its own FileNotFoundException message.
                if(!file.exists()) {
                    BinaryLogger.logError("File not found : "+filePath);
                    throw new BinaryDataException(6007,"Unable to upload file - IOException while uploading",new FileNotFoundException(filePath+" not found"),null);
                }
                if(!file.isFile()) {
                    BinaryLogger.logError(filePath+" is not a valid file");
                    throw new BinaryDataException(6007,"Unable to upload file - IOException while uploading",new FileNotFoundException(filePath+" is not a file"),null);
                }
                break;
            case UploadInputTypeRawBytes:
                if(!fileMap.containsKey("rawBytes")) {
                    BinaryLogger.logError("Missing parameter rawBytes in file");
                    throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : rawBytes missing in metadata for uploadType = "+uploadType.name(), null);
                }
                Object bytesArray = fileMap.get("rawBytes");
                // A null value or a zero-length byte array gives 6012, before any type check.
                if(bytesArray==null || (bytesArray instanceof byte[] && (((byte[])bytesArray).length==0))) {
                    BinaryLogger.logError("Null or empty value found for rawBytes");
                    throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value : rawBytes is either null or empty byte array", null);
                }
                // A String is taken as Base64, and the decoded bytes replace it in fileMap, so
                // later steps always see byte[]. fileMap is put back under "file".
                if(bytesArray instanceof String) {
                    fileMap.put("rawBytes", Base64.decode(bytesArray.toString(),Base64.DEFAULT));
                    uploadParams.put("file",fileMap);
                } else {
                    // Any type other than String or byte[] gives 6011.
                    if (!(bytesArray instanceof byte[])) {
                        BinaryLogger.logError("Unexpected data type found for rawBytes : "+bytesArray.getClass().getName());
                        throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter : rawBytes", null);
                    }
                }
                break;
        }
        return uploadParams;
    }

    /**
     * Download needs the headers and metadata maps and a non-blank file_id, using codes 6015 to
     * 6017.
     */
    public static void validateDownloadParams(Map<String,Object> downloadParams) throws BinaryDataException {
        validateNonEmptyMap(downloadParams, "downloadParams", 6017, "Unable to download file - Invalid parameter value");
        validateInnerMapParameter(downloadParams,"headers",6015,"Unable to download file - Missing parameter",
                6016,"Unable to download file - Invalid data type of parameter");
        validateInnerMapParameter(downloadParams,"metadata",6015,"Unable to download file - Missing parameter",
                6016,"Unable to download file - Invalid data type of parameter");
        Map<String,Object> metadata =(Map<String,Object>)downloadParams.get("metadata");
        if(!metadata.containsKey("file_id")) {
            BinaryLogger.logError("Missing parameter file_id in metadata");
            throw new BinaryDataException(6015, "Unable to download file - Missing parameter : file_id in metadata", null);
        }
        String name = metadata.get("file_id").toString();
        if(name==null || name.trim().length()==0) {
            BinaryLogger.logError("Null or empty value found for file_id");
            throw new BinaryDataException(6015, "Unable to download file - Missing parameter : file_id in metadata", null);
        }

    }

    /**
     * Update applies the same rules as download but with codes 6021 to 6023; the message wording
     * differs slightly.
     */
    public static void validateUpdateParams(Map<String,Object> updateParams) throws BinaryDataException {
        validateNonEmptyMap(updateParams, "updateParams", 6023, "Unable to perform update - Invalid parameter value");
        validateInnerMapParameter(updateParams,"headers",6021,"Unable to perform update - missing parameter",
                6022,"Unable to perform update - Invalid data type of parameter");
        validateInnerMapParameter(updateParams,"metadata",6021,"Unable to perform update - missing parameter",
                6022,"Unable to perform update - Invalid data type of parameter");
        Map<String,Object> metadata =(Map<String,Object>)updateParams.get("metadata");
        if(!metadata.containsKey("file_id")) {
            BinaryLogger.logError("Missing parameter file_id in metadata");
            throw new BinaryDataException(6021, "Unable to perform update - missing parameter : file_id in metadata", null);
        }
        String name = metadata.get("file_id").toString();
        if(name==null || name.trim().length()==0) {
            BinaryLogger.logError("Null or empty value found for file_id");
            throw new BinaryDataException(6021, "Unable to perform update - missing parameter : file_id in metadata", null);
        }

    }

    /**
     * Delete only requires a non-empty map and reports 6026 otherwise. The file id itself is
     * checked separately by validateFileIdForDeletion.
     */
    public static void validateDeleteParams(Map<String,Object> deleteParams) throws BinaryDataException {
        validateNonEmptyMap(deleteParams, "deleteParams", 6026, "Unable to perform Delete - Invalid parameter value");

    }


    /**
     * Default chunk size is 1048576 bytes (1024 × 1024). Values below 1 or not parsable as an int,
     * such as "abc" or "2.5", are replaced with it. A valid value keeps its original type, so
     * "512" stays a String. The map is changed in place, or a new one is created when options is
     * null.
     */
    public static Map<String,Object> fixChunkSizeIfNeeded(Map<String,Object> options){
        Integer integer=1048576;
        if(options!=null) {
            if(options.containsKey("chunkSize")) {
                Object value = options.get("chunkSize");
                try {
                    if (Integer.parseInt(value.toString()) < 1) {
                        options.put("chunkSize", integer);
                    }
                } catch (Exception exp) {
                    options.put("chunkSize", integer);
                }
            } else
                options.put("chunkSize",integer);
        } else {
            options = new HashMap<>();
            options.put("chunkSize",integer);
        }
        return options;
    }

    public static boolean getDisableIntegrityCheck(Map<String,Object> options){
        // Defaults to true when the key is absent. parseBoolean returns true only for "true" in
        // any letter case, so a value such as "yes" gives false.
        boolean result = true;
        if(options!=null && options.containsKey("disableIntegrityCheck")){
            try{
                result = Boolean.parseBoolean(options.get("disableIntegrityCheck").toString());
            } catch(Exception exp){
                // ignore
            }
        }
        return result;
    }

    /**
     * Rejects a null map and an empty map with the caller's code and message, and appends the
     * parameter name to the message.
     */
    private static void validateNonEmptyMap(Map<String, Object> map, String paramName, int errorCode, String errorMessage) throws BinaryDataException {
        if(map==null || map.size()==0) {
            BinaryLogger.logError("Null or empty value found for " + paramName);
            throw new BinaryDataException(errorCode,errorMessage+" : "+paramName+" is null or empty",null);
        }
    }

    /**
     * A missing key gives the first code, and a value that is not a Map gives the second. The map
     * must be non-null, which the earlier validateNonEmptyMap call ensures.
     */
    private static void validateInnerMapParameter(Map<String, Object> map, String paramName, int errorCodeForMissingParameter, String errorMessageForMissingParameter,
                                                  int errorCodeForJunkValue, String errorMessageForJunkValue ) throws BinaryDataException {
        if(!map.containsKey(paramName)) {
            BinaryLogger.logError("Missing parameter : "+paramName);
            throw new BinaryDataException(errorCodeForMissingParameter, errorMessageForMissingParameter+" : "+paramName, null);
        }
        Object value = map.get(paramName);
        if(!(value instanceof Map)) {
            BinaryLogger.logError("Unexpected data type for : "+paramName + " : "+value.getClass().getName());
            throw new BinaryDataException(errorCodeForJunkValue, errorMessageForJunkValue+" : "+paramName,null);
        }

    }
}
