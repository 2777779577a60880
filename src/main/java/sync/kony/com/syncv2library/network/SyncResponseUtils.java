/*
 * Converts between the sync server's JSON and the SDK's in-memory types, in both directions. On
 * download, an ObjectDownloader builds SDKObjects, timing and record counts go into an optional
 * BatchStats, and the result map pairs the objects with SyncResponse metadata and batch errors. On
 * upload, DataRecords are serialized with a "_metadata" block per record plus request-level
 * fields. The server's upload reply is turned into a result map through UploadResultProcessor.
 * sortByReplaySequence orders record JSON by the rowId that recordToJsonWithColumns writes. Every
 * method is static and the class keeps no state.
 */
package sync.kony.com.syncv2library.network;

import com.google.gson.GsonBuilder;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.download.ObjectDownloader;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.model.DownloadResponse;
import sync.kony.com.syncv2library.model.ErrorInfo;
import sync.kony.com.syncv2library.model.MetadataParser;
import sync.kony.com.syncv2library.model.ObjectResult;
import sync.kony.com.syncv2library.model.ObjectsResponse;
import sync.kony.com.syncv2library.model.SyncResponse;
import sync.kony.com.syncv2library.model.UploadRequestMetadata;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.upload.UploadResultProcessor;

public class SyncResponseUtils {
    private static final String TAG = "sync.kony.com.syncv2library.a.t.g";

    /**
     * Strict lookup: throws JSONException when "_metadata" or the key is missing. optMetadataValue
     * is the lenient form that returns null instead.
     */
    public static Object getMetadataValue(JSONObject responseJSON, String key) throws JSONException {
        JSONObject metadata = responseJSON.getJSONObject("_metadata");
        return metadata.get(key);
    }

    /**
     * Returns null when there is no "_metadata" entry or the key is absent. The entry must be a
     * Map and the value a String, or the casts throw ClassCastException.
     */
    public static String getMetadataString(Map<String, Object> responseMap, String key) {
        String metadataValue = null;
        Map metadata = (Map) responseMap.get("_metadata");
        if (metadata != null) {
            metadataValue = (String) metadata.get(key);
        }
        return metadataValue;
    }

    public static String toDeltaContextJson(SyncResponse syncResponse) {
        // Gson escapes HTML characters such as < and & by default; disabling that keeps them
        // literal in the delta context JSON.
        return "{\"delta_context\":" + new GsonBuilder().disableHtmlEscaping().create().toJson(syncResponse.getDeltaContext()) + "}";
    }

    /**
     * A parse failure is wrapped as OfflineObjectsException code 2470. parseObjectsArray uses the
     * same code when the "objects" array is missing.
     */
    public static HashMap<String, Object> parseObjectsJson(String objectsJson) throws OfflineObjectsException {
        JSONObject json;
        try {
            json = SyncUtils.toJsonObject(objectsJson);
        } catch (JSONException e) {
            String devMsg = String.format("%s: %s", "An error occurred while parsing json", e.getMessage());
            throw new OfflineObjectsException(2470, "OfflineObjectsError", devMsg, e);
        }
        return parseObjectsArray(json);
    }

    public static HashMap<String, Object> buildDownloadResult(DownloadResponse result, String qualifiedName, String accountId, BatchStats batchStats) throws OfflineObjectsException {
        return buildDownloadMapForObject(result, qualifiedName, accountId, batchStats);
    }

    /**
     * Copies the five result fields, keeping nulls as null entries. deltaContextFromResponse feeds
     * this map into toResponseEntity.
     */
    public static HashMap<String, Object> toResponseMap(ObjectResult objectResult) {
        HashMap<String, Object> responseMap = new HashMap<>(16);
        responseMap.put("metadata", objectResult.getMetadata());
        responseMap.put("opstatus", objectResult.getOpstatus());
        responseMap.put("httpStatusCode", objectResult.getHttpStatusCode());
        responseMap.put("errcode", objectResult.getErrcode());
        responseMap.put("errmsg", objectResult.getErrmsg());
        return responseMap;
    }

    /**
     * Logs the start, then delegates to the SyncObject. On failure it logs the object's name and
     * rethrows the same exception.
     */
    public static Map<String, Object> parseUploadResponseLogged(SyncObject syncObject, String jsonResponse) throws OfflineObjectsException {
        Map<String, Object> responseDictionary;
        SyncLogger.getInstance().debug("ParsingUploadResponse", "Started");
        try {
            responseDictionary = syncObject.parseUploadResponse(jsonResponse);
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error("[ClientChangeUploaderTask:getResponseDictionaryFormResponse]",
                    "Error while parsing upload response of object: " + syncObject.getFullyQualifiedName());
            throw e;
        }
        return responseDictionary;
    }

    public static Map<String, Object> buildDownloadMap(ObjectsResponse objectsResponse, String accountId, BatchStats batchStats) throws OfflineObjectsException {
        Map<String, Object> result = new HashMap<>(3);
        try {
            // The timing covers only processObjectsResponse, not the stats and metadata steps that
            // follow.
            long startTime = System.currentTimeMillis();
            SyncLogger.getInstance().debug("SDKObjectCreationDownload", "Started");
            ObjectDownloader downloader = new ObjectDownloader();
            List<SDKObject> sdkObjects = downloader.processObjectsResponse(objectsResponse, accountId);
            long sdkObjCreation = KNYPerformanceUtils.getElapsedTime(startTime);
            SyncLogger.getInstance().debug("SDKObjectCreationDownload", sdkObjCreation + " ms");

            if (sdkObjects.isEmpty()) {
                SyncLogger.getInstance().info(TAG, "Found empty list of SDK Objects");
            } else {
                // Counts records across every returned object: two objects with 3 and 5 records
                // report 8. With no objects, the stats are left untouched.
                int numberOfRecords = 0;
                for (SDKObject object : sdkObjects) {
                    numberOfRecords += object.getRecords().size();
                }
                if (batchStats != null) {
                    batchStats.setSdkObjectCreationTime(sdkObjCreation);
                    batchStats.setNumberOfRecords(numberOfRecords);
                }
            }

            result.put("dataObjects", sdkObjects);

            SyncResponse metadata = deltaContextFromResponse(objectsResponse);
            if (metadata != null) {
                result.put("metadataObject", metadata);
            } else {
                SyncLogger.getInstance().info(TAG, "Found null/empty download response metadata");
            }

            // Batch errors are added only when the downloader returns a non-null list.
            // buildDownloadMapForObject stores the list even when it is null.
            List<HashMap<String, Object>> downloadBatchErrors = downloader.getResults();
            if (downloadBatchErrors != null) {
                result.put("downloadBatchErrors", downloadBatchErrors);
            }
        } catch (OfflineObjectsException offlineException) {
            SyncLogger.getInstance().error(TAG, "Error while parsing download response for objects and metadata");
            throw offlineException;
        } catch (RuntimeException e) {
            SyncLogger.getInstance().error(TAG, "Error while parsing download response for objects and metadata with exception: " + e.getMessage());
            String devMsg = String.format("%s: %s", "An error has occurred in the sync layer", e.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", devMsg, e);
        }
        return result;
    }

    /**
     * Produces one JSON object per record, in list order, using every attribute in that record's
     * object metadata.
     */
    public static JSONArray toJsonArray(List<DataRecord> dataList) {
        JSONArray jsonArray = new JSONArray();
        for (DataRecord dr : dataList) {
            JSONObject object = recordToJson(dr);
            jsonArray.put(object);
        }
        return jsonArray;
    }

    public static JSONArray sortByReplaySequence(JSONArray cacheJsonArray, JSONArray metaJsonArray) throws JSONException {
        // SyncUtils.appendJsonArray is called on both arrays first; sorting then reads every
        // element of cacheJsonArray and builds a new array.
        SyncUtils.appendJsonArray(cacheJsonArray, metaJsonArray);
        List<JSONObject> items = new ArrayList<>(32);
        for (int index = 0; index < cacheJsonArray.length(); index++) {
            JSONObject object = cacheJsonArray.getJSONObject(index);
            items.add(object);
        }

        // Collections.sort is stable, so records with equal sequences keep their input order.
        // Example: rowIds 5, 3 and -1 (with children 2 and 7) sort as the -1 record (2), then 3,
        // then 5.
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                int lhsSequenceNumber = 0;
                int rhsSequenceNumber = 0;

                // If a sequence cannot be read, the failure is only logged and that side counts as
                // 0.
                try {
                    rhsSequenceNumber = SyncResponseUtils.getReplaySequence(rhs);
                } catch (JSONException | OfflineObjectsException e) {
                    SyncLogger.getInstance().info(TAG, Arrays.toString(e.getStackTrace()));
                }

                try {
                    lhsSequenceNumber = SyncResponseUtils.getReplaySequence(lhs);
                } catch (JSONException | OfflineObjectsException e) {
                    SyncLogger.getInstance().info(TAG, Arrays.toString(e.getStackTrace()));
                }
                return lhsSequenceNumber - rhsSequenceNumber;
            }
        });
        JSONArray sortedArray = new JSONArray();
        for (int index = 0; index < items.size(); index++) {
            sortedArray.put(items.get(index));
        }
        return sortedArray;
    }

    public static JSONObject buildUploadJson(List<DataRecord> dataRecords, UploadRequestMetadata uploadRequestMetadata) {
        return buildUploadRequest(dataRecords, uploadRequestMetadata);
    }

    public static JSONObject recordToJson(DataRecord dataRecord) {
        ObjectMetadata metadata = dataRecord.getSdkObject().getMetadata();
        List<String> columns;
        // Columns are the keys of the object's attribute map, so only declared attributes are
        // serialized.
        columns = new ArrayList<>(metadata.getAttributes().keySet());

        return recordToJsonWithColumns(dataRecord, columns);
    }

    public static JSONObject recordToJsonWithColumns(DataRecord dataRecord, List<String> columnList) {
        JSONObject dataJson = new JSONObject();
        for (String column : columnList) {
            try {
                // org.json's put removes the key when the value is null, so null columns are left
                // out of the output.
                dataJson.put(column, dataRecord.getValue(column));
            } catch (JSONException e) {
                SyncLogger.getInstance().warn(SyncProgressNotifier.class.getName(), "Inserting value dataJson failed for the column: " + column + " " + e.toString());
            }
        }

        // Blob attributes are stripped after copying, so they are never sent even if columnList
        // names them.
        for (String blobAttribute : dataRecord.getSdkObject().getMetadata().getBlobAttributes().keySet()) {
            dataJson.remove(blobAttribute);
        }

        String logAttribute = "_metadata";
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("object", dataRecord.getSdkObject().getFullyQualifiedName());
            dataObj.put("checksum", dataRecord.getMetadata().getHashSum());
            dataObj.put("action", dataRecord.getMetadata().getOperation().toString());
            // "ignore_duplicate" is the string "true" only when the record's metadata is dirty.
            dataObj.put("ignore_duplicate", dataRecord.getMetadata().isDirty() ? "true" : "false");
            // rowId carries the replay sequence number, or -1 when the record has none.
            // getReplaySequence reads it back and treats -1 as "look at the child records".
            Object object = (dataRecord.getValue("replaysequencenumber") != null) ? dataRecord.getValue("replaysequencenumber") : -1;
            dataObj.put("rowId", object);
        } catch (JSONException e) {
            SyncLogger.getInstance().warn(SyncProgressNotifier.class.getName(), e.toString());
        }

        try {
            // jsonToRecord drops this "_metadata" key again when reading a record back.
            dataJson.put(logAttribute, dataObj);
        } catch (JSONException e) {
            SyncLogger.getInstance().warn(SyncProgressNotifier.class.getName(), e.toString());
        }
        return dataJson;
    }

    public static JSONObject statsToJson(UploadRequestMetadata stats) {
        JSONObject dataObj = new JSONObject();
        try {
            // All four counters are written as strings, so 12 becomes "12".
            dataObj.put("totalNamespaces", String.valueOf(stats.getTotalNamespaces()));
            dataObj.put("totalRecords", String.valueOf(stats.getTotalRecords()));
            dataObj.put("totalObjects", String.valueOf(stats.getTotalObjects()));
            dataObj.put("recordCount", String.valueOf(stats.getRecordCount()));
        } catch (JSONException e) {
            SyncLogger.getInstance().warn(SyncProgressNotifier.class.getName(), e.toString());
        }
        return dataObj;
    }

    public static ActionType getActionFromMetadata(Map<String, Object> response) throws OfflineObjectsException {
        // Requires a "_metadata" map with an "action" entry. Its string form goes to
        // ActionType.fromString. getActionOrDefault is the lenient form.
        return ActionType.fromString(((Map) response.get("_metadata")).get("action").toString());
    }

    /**
     * Flattens one level: a map value has its entries set as top-level properties, and any other
     * value is set under its own key. Example: {"opstatus":0,"metadata":{"x":1}} gives properties
     * opstatus=0 and x=1, with no "metadata" property. A nested key that matches another key
     * overwrites it, depending on HashMap iteration order.
     */
    private static SyncResponse mapToDeltaContext(HashMap<String, Object> downloadResultMap) {
        SyncResponse metadata = new SyncResponse();
        for (Map.Entry<String, Object> entry : downloadResultMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                copyIntoDeltaContext((Map<String, Object>) value, metadata);
            } else {
                metadata.setProperty(entry.getKey(), value);
            }
        }
        return metadata;
    }

    private static SyncResponse deltaContextFromResult(DownloadResponse result) {
        return mapToDeltaContext(buildDeltaMap(result));
    }

    /**
     * Returns an empty SyncResponse when response is null. Otherwise each object result becomes an
     * ErrorInfo registered under that object's name, then the four response-level values are set.
     */
    public static SyncResponse deltaContextFromResponse(ObjectsResponse response) {
        SyncResponse metadata = new SyncResponse();
        if (response != null) {
            List<ObjectResult> objects = response.getObjects();
            if (objects != null) {
                for (int index = 0; index < objects.size(); index++) {
                    ObjectResult result = objects.get(index);
                    String fullyQualifiedName = result.getName();
                    HashMap<String, Object> resultMap = toResponseMap(result);
                    ErrorInfo errorInfo = toResponseEntity(resultMap);
                    metadata.addEntry(errorInfo, fullyQualifiedName);
                }
            }
            metadata.setProperty("deltaContext", response.getDeltaContext());
            metadata.setProperty("httpStatusCode", response.getHttpStatusCode());
            metadata.setProperty("opstatus", response.getOpstatus());
            metadata.setProperty("hasMoreRecords", response.getHasMoreRecords());
        }
        return metadata;
    }

    private static void copyIntoParams(HashMap<String, Object> objectResultMap, MetadataParser parser) {
        for (Map.Entry<String, Object> entry : objectResultMap.entrySet()) {
            Object value = entry.getValue();
            parser.setProperty(entry.getKey(), value);
        }
    }

    /**
     * Copies only the given map's own entries; values that are themselves maps are not flattened
     * further.
     */
    private static void copyIntoDeltaContext(Map<String, Object> deltaContextMap, SyncResponse metadata) {
        for (Map.Entry<String, Object> entry : deltaContextMap.entrySet()) {
            Object value = entry.getValue();
            metadata.setProperty(entry.getKey(), value);
        }
    }

    /**
     * errors maps a rowId to a message. Every message is collected and the list is passed to
     * dataRecord.setKeys. A null errors object leaves the record untouched.
     */
    public static void logUploadFailures(JSONObject errors, SDKObject sdkObject, DataRecord dataRecord) throws JSONException {
        if (errors != null) {
            Iterator<String> iter = errors.keys();
            String rowId;
            String intermediateErrorMessage;
            ArrayList<String> primaryKeys = new ArrayList<>(32);
            while (iter.hasNext()) {
                rowId = iter.next();
                intermediateErrorMessage = errors.getString(rowId);
                primaryKeys.add(intermediateErrorMessage);

                // The key text is rebuilt for each error entry. Example: key columns id and code
                // with values 7 and "A" give "id: 7 code: A ".
                List<String> keyNames = sdkObject.getMetadata().getKeyDefinition().getColumnNames();
                StringBuilder primaryKeyIdentifier = new StringBuilder("");
                for (String keyname : keyNames) {
                    primaryKeyIdentifier.append(keyname + ": " + dataRecord.getValue(keyname) + " ");
                }
                SyncLogger.getInstance().error(TAG, "Upload failed for record with primary key: [" + primaryKeyIdentifier + "] + , of object: " + sdkObject.getName() + " (rowid:" + rowId + "). , INTERMEDIATE ERROR MESSAGE: " + intermediateErrorMessage);
            }
            dataRecord.setKeys(primaryKeys);
        }
    }

    /**
     * Returns null when "_metadata" is absent or not an object, or when the key is absent.
     */
    public static Object optMetadataValue(JSONObject responseJSON, String key) {
        Object obj = null;
        JSONObject metadata = responseJSON.optJSONObject("_metadata");
        if (metadata != null)
            obj = metadata.opt(key);
        return obj;
    }

    private static HashMap<String, Object> buildDeltaMap(DownloadResponse downloadObject) {
        HashMap<String, Object> metadataMap = new HashMap<>(16);
        metadataMap.put("metadata", downloadObject.getMetadata());
        // deltaContext is added only when non-null. The other fields are always added, possibly as
        // null.
        if (downloadObject.getDeltaContext() != null) {
            metadataMap.put("deltaContext", downloadObject.getDeltaContext());
        }
        metadataMap.put("opstatus", downloadObject.getOpstatus());
        metadataMap.put("httpStatusCode", downloadObject.getHttpStatusCode());
        metadataMap.put("errcode", downloadObject.getErrcode());
        metadataMap.put("errmsg", downloadObject.getErrmsg());
        metadataMap.put("hasMoreRecords", downloadObject.getHasMoreRecords());

        return metadataMap;
    }

    private static HashMap<String, Object> buildDownloadMapForObject(DownloadResponse downloadObject, String objectName, String accountId, BatchStats batchStats) throws OfflineObjectsException {
        long sdkObjectCreationStart = System.currentTimeMillis();
        SyncLogger.getInstance().debug("SDKObjectCreationDownload", "Started");
        ObjectDownloader downloader = new ObjectDownloader();
        List<SDKObject> sdkObjects = downloader.processDownloadResponse(downloadObject, objectName, accountId);
        List<HashMap<String, Object>> results = downloader.getResults();
        // The timing covers processDownloadResponse and getResults.
        long sdkObjCreation = KNYPerformanceUtils.getElapsedTime(sdkObjectCreationStart);
        SyncLogger.getInstance().debug("SDKObjectCreationDownload", sdkObjCreation + " ms");

        SyncResponse metadata = deltaContextFromResult(downloadObject);

        if (sdkObjects.isEmpty()) {
            SyncLogger.getInstance().info(TAG, "Found empty list of SDK Objects for object: " + objectName);
        } else {
            if (batchStats != null) {
                batchStats.setSdkObjectCreationTime(sdkObjCreation);
                // Only the first SDK object's record count is stored.
                batchStats.setNumberOfRecords(sdkObjects.get(0).getRecords().size());
            }
        }

        HashMap<String, Object> downloadMap = new HashMap<>(8);
        downloadMap.put("dataObjects", sdkObjects);
        if (metadata != null) {
            downloadMap.put("metadataObject", metadata);
        }
        downloadMap.put("downloadBatchErrors", results);
        return downloadMap;
    }

    private static JSONArray toJsonArrayOfStrings(List<String> echoList) {
        JSONArray jsonArray = new JSONArray();
        for (String s : echoList) {
            jsonArray.put(s);
        }
        return jsonArray;
    }

    /**
     * Booleans are sent as the strings "true" and "false". A JSONException stops filling at that
     * key and is only logged, so later keys may be missing from the returned object.
     */
    private static JSONObject buildUploadRequest(List<DataRecord> dataRecords, UploadRequestMetadata uploadRequestMetadata) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("checksum", uploadRequestMetadata.getChecksum());
            jsonObject.put("sessionID", uploadRequestMetadata.getSessionId());
            jsonObject.put("echo", toJsonArrayOfStrings(uploadRequestMetadata.getEcho()));
            jsonObject.put("hasMoreRecords", uploadRequestMetadata.hasMoreRecords() ? "true" : "false");
            jsonObject.put("abortonError", uploadRequestMetadata.isAbortOnError() ? "true" : "false");
            jsonObject.put("_metadata", statsToJson(uploadRequestMetadata));
            jsonObject.put("records", toJsonArray(dataRecords));
        } catch (JSONException e) {
            SyncLogger.getInstance().warn(SyncProgressNotifier.class.getName(), e.toString());
        }
        return jsonObject;
    }

    public static ActionType getActionOrDefault(JSONObject jsonObject) throws OfflineObjectsException {
        // Defaults to create when "_metadata" is absent or has no "action". An action string that
        // fromString rejects still throws.
        ActionType action = ActionType.create;
        JSONObject metadataJson = jsonObject.optJSONObject("_metadata");
        if (metadataJson != null) {
            action = ActionType.fromString(metadataJson.optString("action", ActionType.create.name()));
        }
        return action;
    }

    /**
     * A null map gives null. An empty map gives an ErrorInfo with no properties set. Otherwise
     * every entry is copied as a property.
     */
    public static ErrorInfo toResponseEntity(HashMap<String, Object> resultMap) {
        ErrorInfo errorInfo = null;
        if (resultMap != null) {
            errorInfo = new ErrorInfo();
            if (resultMap.size() > 0) {
                for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                    Object value = entry.getValue();
                    errorInfo.setProperty(entry.getKey(), value);
                }
            }
        }
        return errorInfo;
    }

    /**
     * Copies every top-level key, then drops "_metadata", reversing the per-record block written
     * by recordToJsonWithColumns. jsonToPlainRecord keeps that block.
     */
    public static DataRecord jsonToRecord(JSONObject jsonObject) throws JSONException {
        DataRecord dr = new DataRecord();
        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            dr.putValue(key, jsonObject.get(key));
        }

        dr.asMap().remove("_metadata");
        return dr;
    }

    /**
     * Unlike mapToDeltaContext, this flattens only HashMap values. The JSONObject from
     * metadataMap's "_metadata" is therefore stored under "metadata" unflattened.
     */
    private static MetadataParser mapToParams(HashMap<String, Object> metadataMap) {
        MetadataParser params = new MetadataParser();
        for (Map.Entry<String, Object> entry : metadataMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof HashMap) {
                copyIntoParams((HashMap<String, Object>) value, params);
            } else {
                params.setProperty(entry.getKey(), value);
            }
        }
        return params;
    }

    public static DataRecord jsonToPlainRecord(JSONObject jsonObject) throws JSONException {
        DataRecord dr = new DataRecord();
        for (Iterator<String> i = jsonObject.keys(); i.hasNext(); ) {
            String key = i.next();
            dr.putValue(key, jsonObject.get(key));
        }
        return dr;
    }

    // A record without its own sequence (-1) takes the smallest sequence among its child records.
    private static int getReplaySequence(JSONObject recordJSON) throws JSONException, OfflineObjectsException {
        int kRPSequence;
        // rowId is read from "_metadata"; a missing block or rowId throws JSONException.
        kRPSequence = recordJSON.getJSONObject("_metadata").getInt("rowId");
        if (kRPSequence == -1) {
            SDKObject sdkObject = new SDKObject(recordJSON.getJSONObject("_metadata").getString("object"));
            // The child array names come from ObjectSetupHelper.getTargetObjects for the record's
            // object. Each must exist on the record as an array, or getJSONArray throws.
            String[] columnNames = ObjectSetupHelper.getTargetObjects(sdkObject);
            int min = Integer.MAX_VALUE;
            for (String objName : columnNames) {
                JSONArray childArray = recordJSON.getJSONArray(objName);
                int childMin = Integer.MAX_VALUE;
                if (childArray.length() > 0) {
                    for (int arrayIndex = 0; arrayIndex < childArray.length(); arrayIndex++) {
                        // The recursion lets a child that also has -1 take its own children's
                        // minimum.
                        int tmpMin = getReplaySequence(childArray.getJSONObject(arrayIndex));
                        if (tmpMin < childMin) {
                            childMin = tmpMin;
                        }
                    }
                }
                if (childMin < min) {
                    min = childMin;
                }
            }
            // Example: children with rowIds 4 and 2 give 2. With no target objects, or only empty
            // child arrays, the result stays Integer.MAX_VALUE.
            kRPSequence = min;
        }
        return kRPSequence;
    }

    private static HashMap<String, Object> parseObjectsArray(JSONObject objectsJson) throws OfflineObjectsException {
        JSONArray objectsArray;
        try {
            // The reply must have a top-level "objects" array.
            objectsArray = objectsJson.getJSONArray("objects");
        } catch (JSONException e) {
            String devMsg = String.format("%s: %s", "An error occurred while parsing json", e.getMessage());
            throw new OfflineObjectsException(2470, "OfflineObjectsError", devMsg, e);
        }
        UploadResultProcessor uploadProcessor = new UploadResultProcessor(objectsArray);
        // The processor's result must be a HashMap for this cast; "metadataObject" is added to
        // that same map.
        HashMap<String, Object> result = (HashMap<String, Object>) uploadProcessor.getResult();
        result.put("metadataObject", metadataFromJson(objectsJson));
        return result;
    }

    private static HashMap<String, Object> metadataMap(JSONObject objectsJson) {
        HashMap<String, Object> metadataMap = new HashMap<>(16);
        // opt returns null for absent keys, so any of these entries can be null.
        metadataMap.put("metadata", objectsJson.opt("_metadata"));
        metadataMap.put("httpStatusCode", objectsJson.opt("httpStatusCode"));
        metadataMap.put("opstatus", objectsJson.opt("opstatus"));
        metadataMap.put("errcode", objectsJson.opt("errcode"));
        metadataMap.put("errmsg", objectsJson.opt("errmsg"));
        return metadataMap;
    }

    private static MetadataParser metadataFromJson(JSONObject objectsJson) {
        HashMap<String, Object> metadataMap = metadataMap(objectsJson);
        return mapToParams(metadataMap);
    }
}
