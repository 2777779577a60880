/*
 * Converts between sync network payloads and the SDK's object model. Download responses, for one
 * object or for a whole object service, become dictionaries keyed "dataObjects", "metadataObject"
 * and "downloadBatchErrors". Upload response JSON becomes records to persist plus an
 * UploadResponseMetadata. SDKObjectRecords are serialized into the upload request JSON. Response
 * metadata is first flattened into an intermediate HashMap and then copied key by key into a
 * metadata object through setValueForKey. Other helpers read per-record "_metadata" fields and
 * order upload records by the lowest replay sequence number found in each record hierarchy. Every
 * method is static and shares no state beyond TAG and the shared SyncLogger.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.google.gson.Gson;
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

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.KSObjectDownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectServiceDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectsInOSDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseParsers.DownloadResponseParser;
import sync.kony.com.syncv2library.Android.ResponseParsers.HierarchicalUploadResponseParser;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * Stateless static helpers; the class holds no instance fields, so callers never need an instance.
 */
public class RequestResponseUtils {

    private static final String TAG = RequestResponseUtils.class.getName();

    public static JSONArray dataRecordsFromJSONDict(JSONObject jsonObject) throws JSONException {

        // get throws JSONException when "records" is absent, and the cast throws
        // ClassCastException when the value is present but is not a JSONArray.
        return (JSONArray) jsonObject.get("records");
    }

    public static HashMap<String, Object> responseObjectsDictionaryFromDownloadResponseObj(ObjectDownloadResponse downloadResponse, String objectName, String objectServiceName, SyncBatch downloadStats) throws OfflineObjectsException {
        // Delegates to the private builder, so single-object download responses and this public
        // entry point produce the same dictionary.
        return responseObjectsDictionaryFromNetworkResponse(downloadResponse, objectName, objectServiceName, downloadStats);
    }

    public static HashMap<String, Object> uploadResponseObjectsDictionaryFromJSONString(String jsonString) throws OfflineObjectsException {

        JSONObject jsonObject;
        try {
            // Any parse failure is rethrown as OfflineObjectsException code 2470, keeping the
            // original exception as the cause.
            jsonObject = CommonUtils.getJSONObjectFromJSONString(jsonString);

        } catch (JSONException e) {
            throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }

        return responseObjectsDictionaryFromUploadResponse(jsonObject);
    }


    /**
     * Builds the download dictionary for one object. It times the SDKObject creation, records
     * stats when a batch is given, and attaches the response metadata and the parser's batch
     * errors.
     */
    private static HashMap<String, Object> responseObjectsDictionaryFromNetworkResponse(ObjectDownloadResponse downloadResponse, String objectName, String objectServiceName, SyncBatch downloadStats) throws OfflineObjectsException {
        //Create and send SDKObjects

        long downloadSDKObjectCreationStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("SDKObjectCreationDownload", "Started");
        // A fresh parser is used per call because it collects the download sync errors of this
        // parse only.
        DownloadResponseParser downloadResponseParser = new DownloadResponseParser();
        List<SDKObject> sdkObjects = downloadResponseParser.getSDKObjectsListFromDownloadResponse(downloadResponse, objectName, objectServiceName);
        // Must run after getSDKObjectsListFromDownloadResponse, since the errors are gathered
        // during that call.
        List<HashMap<String, Object>> downloadSyncErrors = downloadResponseParser.getDownloadSyncErrors();

        long downloadSDKObjectCreationElapsedTime = KNYPerformanceUtils.getElapsedTime(downloadSDKObjectCreationStartTime);
        SyncLogger.getSharedInstance().logPerformance("SDKObjectCreationDownload", downloadSDKObjectCreationElapsedTime + " ms");
        DownloadResponseMetadata metadata = downloadResponseMetadataFromDownloadResponseObject(downloadResponse);

        if (sdkObjects.isEmpty()) {
            SyncLogger.getSharedInstance().logDebug(TAG, "Found empty list of SDK Objects for object: " + objectName);
        } else {
            if (downloadStats != null) {
                downloadStats.setSDKObjectCreationTime(downloadSDKObjectCreationElapsedTime);
                // Only the record count of the first SDKObject is stored. This path is for a
                // single named object, unlike the object-service path further down, which sums all
                // objects.
                downloadStats.setNumberOfRecords(sdkObjects.get(0).getRecords().size());
            }
        }

        // "dataObjects" is always present, even as an empty list. "downloadBatchErrors" is put
        // whatever the parser returned, null included.
        HashMap<String, Object> objectsDictionary = new HashMap<>(8);
        objectsDictionary.put("dataObjects", sdkObjects);
        if (metadata != null) {
            objectsDictionary.put("metadataObject", metadata);
        }
        objectsDictionary.put("downloadBatchErrors", downloadSyncErrors);
        return objectsDictionary;
    }

    private static HashMap<String, Object> responseObjectsDictionaryFromUploadResponse(JSONObject jsonObject) throws OfflineObjectsException {
        JSONArray responseObjects;
        try {
            // The upload response must carry an "objects" array; a missing or non-array value is
            // reported as error code 2470.
            responseObjects = jsonObject.getJSONArray("objects");

        } catch (JSONException e) {
            throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }

        // The parser receives only the "objects" array. Top-level status fields are read
        // separately from the full jsonObject on the next steps.
        HierarchicalUploadResponseParser hierarchicalUploadResponseParser = new HierarchicalUploadResponseParser(responseObjects);
        Map<String, Object> parsedResponse = hierarchicalUploadResponseParser.getRecordsToPersist();

        UploadResponseMetadata uploadResponseMetadata = uploadResponseMetadataFromJSONObject(jsonObject);
        // Metadata is added into the parser's own map under "metadataObject", next to the records
        // to persist.
        parsedResponse.put("metadataObject", uploadResponseMetadata);

        // The cast requires that getRecordsToPersist returns a HashMap instance; any other Map
        // implementation would throw ClassCastException here.
        return (HashMap<String, Object>) parsedResponse;
    }

    /**
     * To handle intermediate errors
     *
     * @param intermediateErrors
     * @param sdkObject
     * @param sdkObjectRecord
     * @throws JSONException
     */
    public static void setIntermediateErrors(JSONObject intermediateErrors, SDKObject sdkObject, SDKObjectRecord sdkObjectRecord) throws JSONException {
        // A null intermediateErrors leaves the record untouched. A non-null but empty object still
        // replaces the record's errors with an empty list.
        if (intermediateErrors != null) {
            Iterator<String> keys = intermediateErrors.keys();
            ArrayList<String> warnings = new ArrayList<>(32);
            while (keys.hasNext()) {
                // Each key of intermediateErrors is a row ID and its value is that row's error
                // message; all messages go into one warnings list for the record.
                String rowID = keys.next();
                String intermediateErrorMessage = intermediateErrors.getString(rowID);
                warnings.add(intermediateErrorMessage);

                // Builds a log label from the object's primary key columns. For key names ["id"]
                // and a record value of 5, the label is "id: 5 ".
                List<String> primaryKeys = sdkObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList();
                StringBuilder primaryKey = new StringBuilder("");

                for (String key : primaryKeys) {
                    primaryKey.append(key);
                    primaryKey.append(": ");
                    primaryKey.append(sdkObjectRecord.objectForKey(key));
                    primaryKey.append(' ');
                }

                SyncLogger.getSharedInstance().logError(TAG, "Upload failed for record with primary key: [" + primaryKey + "] + , of object: " + sdkObject.getName() + " (rowid:" + rowID + "). , INTERMEDIATE ERROR MESSAGE: " + intermediateErrorMessage);
            }
            // Set once after the loop, so the record ends up with every message in key iteration
            // order.
            sdkObjectRecord.setIntermediateErrors(warnings);
        }
    }


    /**
     * Lenient lookup. It returns null when "_metadata" is missing or not an object, and opt
     * returns null when the key is absent.
     */
    public static Object getValueForKeyFromRecordMetadata(JSONObject recordObject, String key) {
        JSONObject _metadata = recordObject.optJSONObject("_metadata");
        return (_metadata != null) ? _metadata.opt(key) : null;
    }

    /**
     * Strict counterpart of the lookup above: a missing "_metadata" or key throws JSONException
     * instead of yielding null.
     */
    public static Object getJSONRecordMetadataForKey(JSONObject recordObject, String key) throws JSONException {
        JSONObject _metadata = recordObject.getJSONObject("_metadata");
        return _metadata.get(key);
    }

    /**
     * Map form of the lenient lookup. The value is cast to String, so a non-String value under the
     * key throws ClassCastException.
     */
    public static String getValueForKeyFromRecordMetadata(Map<String, Object> recordObject, String key) {
        Map<String, Object> _metadata = (Map<String, Object>) recordObject.get("_metadata");
        return (_metadata != null) ? (String) _metadata.get(key) : null;
    }

    public static SDKObjectRecordAction actionForRecord(JSONObject jsonObject) throws OfflineObjectsException {
        // Defaults to create when the record has no "_metadata", and optString also falls back to
        // create when "action" is missing.
        SDKObjectRecordAction sdkObjectRecordAction = SDKObjectRecordAction.create;
        JSONObject recordMetadata = jsonObject.optJSONObject("_metadata");
        if (recordMetadata != null) {
            String actionString = recordMetadata.optString("action", SDKObjectRecordAction.create.name());
            sdkObjectRecordAction = SDKObjectRecordAction.getActionType(actionString);
        }
        return sdkObjectRecordAction;
    }

    public static SDKObjectRecordAction getActionFromRecord(Map<String, Object> record) throws OfflineObjectsException {
        // Strict variant. A missing "_metadata" map or "action" entry throws NullPointerException,
        // and an unknown action string is left to getActionType to reject.
        String actionString = ((Map<String, Object>) record.get("_metadata")).get("action").toString();
        SDKObjectRecordAction sdkObjectRecordAction = SDKObjectRecordAction.getActionType(actionString);
        return sdkObjectRecordAction;
    }

    /**
     * Copies every top-level key into a new record, including "_metadata" when present.
     */
    public static SDKObjectRecord getSDKObjectRecordFromJSONObject(JSONObject jsonObject) throws JSONException {
        SDKObjectRecord record = new SDKObjectRecord();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);

            record.setObjectForKey(key, value);
        }
        return record;
    }

    public static SDKObjectRecord createSDKObjectRecordFromJSONExcludingMetadata(JSONObject jsonObject) throws JSONException {
        SDKObjectRecord record = new SDKObjectRecord();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);

            record.setObjectForKey(key, value);
        }
        // Copies all keys first and then drops "_metadata" from the record's data map, so only
        // data columns remain.
        record.getData().remove("_metadata");
        return record;
    }

    /**
     * Two steps: collect response fields into a flat map, then load that map into a
     * DownloadResponseMetadata.
     */
    private static DownloadResponseMetadata downloadResponseMetadataFromDownloadResponseObject(ObjectDownloadResponse downloadResponse) {
        HashMap<String, Object> metadataDictionary = metadataDictionaryFromDownloadResponse(downloadResponse);
        return downloadResponseMetadataFromDictionary(metadataDictionary);
    }

    /**
     * Same two-step pattern as the download case, but sourced from the raw upload JSON.
     */
    private static UploadResponseMetadata uploadResponseMetadataFromJSONObject(JSONObject jsonObject) {
        HashMap<String, Object> metadataDictionary = uploadMetadataDictFromJSONObject(jsonObject);
        return uploadRequestMetadataFromDictionary(metadataDictionary);
    }

    private static DownloadResponseMetadata downloadResponseMetadataFromDictionary(HashMap<String, Object> metadataDictionary) {
        DownloadResponseMetadata metadataObject = new DownloadResponseMetadata();

        for (Map.Entry<String, Object> stringObjectEntry : metadataDictionary.entrySet()) {
            Object value = stringObjectEntry.getValue();

            // A Map value, such as the "metadata" entry, is spread so that its inner keys become
            // top-level keys of the metadata object. Scalars are set under their own key.
            if (value instanceof Map) {
                //It is the data key
                setDataInDictionaryToMetadataObject((Map<String, Object>) value, metadataObject);
            } else {
                metadataObject.setValueForKey(stringObjectEntry.getKey(), value);
            }
        }

        return metadataObject;
    }

    private static UploadResponseMetadata uploadRequestMetadataFromDictionary(HashMap<String, Object> metadataDictionary) {
        UploadResponseMetadata uploadResponseMetadata = new UploadResponseMetadata();

        Iterator<Map.Entry<String, Object>> iterator = metadataDictionary.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> stringObjectEntry = iterator.next();
            Object value = stringObjectEntry.getValue();
            // Only HashMap values are spread. A JSONObject value, such as the one
            // uploadMetadataDictFromJSONObject stores under "metadata", is not a HashMap and is
            // passed to setValueForKey whole.
            if (value instanceof HashMap) {
                // It is the data key
                setDataInDictionaryToMetadataObjectForUpload((HashMap<String, Object>) value, uploadResponseMetadata);
            } else {
                uploadResponseMetadata.setValueForKey(stringObjectEntry.getKey(), value);
            }
        }
        return uploadResponseMetadata;
    }

    private static void setDataInDictionaryToMetadataObject(Map<String, Object> dataDictionary, DownloadResponseMetadata metadataObject) {
        Iterator<Map.Entry<String, Object>> iterator = dataDictionary.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> stringObjectEntry = iterator.next();
            Object value = stringObjectEntry.getValue();

            // Inner keys are set directly, so an inner key sharing a name with a top-level key
            // writes to the same property.
            metadataObject.setValueForKey(stringObjectEntry.getKey(), value);
        }
    }

    private static void setDataInDictionaryToMetadataObjectForUpload(HashMap<String, Object> dataDictionary, UploadResponseMetadata metadataObject) {
        Iterator<Map.Entry<String, Object>> iterator = dataDictionary.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> stringObjectEntry = iterator.next();
            Object value = stringObjectEntry.getValue();
            metadataObject.setValueForKey(stringObjectEntry.getKey(), value);
        }
    }

    /**
     * "deltaContext" is added only when non-null. The other fields are put as returned, and
     * HashMap stores null values as well.
     */
    private static HashMap<String, Object> metadataDictionaryFromDownloadResponse(ObjectDownloadResponse downloadResponse) {
        HashMap<String, Object> wrapperDictionary = new HashMap<>(16);

        wrapperDictionary.put("metadata", downloadResponse.getMetadata());
        if (downloadResponse.getSyncContext() != null) {
            wrapperDictionary.put("deltaContext", downloadResponse.getSyncContext());
        }
        wrapperDictionary.put("opstatus", downloadResponse.getOpstatus());
        wrapperDictionary.put("httpStatusCode", downloadResponse.getHttpStatusCode());
        wrapperDictionary.put("errcode", downloadResponse.getErrcode());
        wrapperDictionary.put("errmsg", downloadResponse.getErrmsg());
        wrapperDictionary.put("hasMoreRecords", downloadResponse.getHasMoreRecords());

        return wrapperDictionary;
    }

    /**
     * Per-object overload used for each entry of an object-service response. Unlike the private
     * overload, it has no deltaContext or hasMoreRecords, which are set once at the service level.
     */
    public static HashMap<String, Object> metadataDictionaryFromDownloadResponse(ObjectsInOSDownloadResponse downloadResponse) {
        HashMap<String, Object> wrapperDictionary = new HashMap<>(16);

        wrapperDictionary.put("metadata", downloadResponse.getMetadata());
        wrapperDictionary.put("opstatus", downloadResponse.getOpstatus());
        wrapperDictionary.put("httpStatusCode", downloadResponse.getHttpStatusCode());
        wrapperDictionary.put("errcode", downloadResponse.getErrcode());
        wrapperDictionary.put("errmsg", downloadResponse.getErrmsg());

        return wrapperDictionary;
    }

    private static HashMap<String, Object> uploadMetadataDictFromJSONObject(JSONObject jsonObject) {
        HashMap<String, Object> wrapperDictionary = new HashMap<>(16);
        // opt yields null for absent keys, so a response missing any of these fields still
        // produces the entry, with a null value.
        wrapperDictionary.put("metadata", jsonObject.opt("_metadata"));
        wrapperDictionary.put("httpStatusCode", jsonObject.opt("httpStatusCode"));
        wrapperDictionary.put("opstatus", jsonObject.opt("opstatus"));
        wrapperDictionary.put("errcode", jsonObject.opt("errcode"));
        wrapperDictionary.put("errmsg", jsonObject.opt("errmsg"));
        return wrapperDictionary;
    }

    /**
     * Null input gives a null result; an empty map gives an empty, non-null metadata object.
     */
    public static KSObjectDownloadResponseMetadata responseMetadataFromDownloadMetadata(HashMap<String, Object> downloadMetadataDictionary) {
        KSObjectDownloadResponseMetadata objectDownloadResponseMetadata = null;

        if (downloadMetadataDictionary != null) {
            objectDownloadResponseMetadata = new KSObjectDownloadResponseMetadata();

            if (downloadMetadataDictionary.size() > 0) {

                for (Map.Entry<String, Object> stringObjectEntry : downloadMetadataDictionary.entrySet()) {
                    Object value = stringObjectEntry.getValue();
                    // Every entry is copied as-is; interpreting each key is left to
                    // setValueForKey.
                    objectDownloadResponseMetadata.setValueForKey(stringObjectEntry.getKey(), value);
                }
            }
        }
        return objectDownloadResponseMetadata;
    }

    public static JSONObject buildUploadPayloadFromObjects(List<SDKObjectRecord> uploadObjects, UploadRequestMetadata uploadRequestMetadata) {
        JSONObject uploadJson = convertSDKObjectsToUploadPayload(uploadObjects, uploadRequestMetadata);
        return uploadJson;
    }

    private static JSONObject convertSDKObjectsToUploadPayload(List<SDKObjectRecord> records, UploadRequestMetadata uploadRequestMetadata) {
        JSONObject uploadRequestPayload = new JSONObject();

        try {
            // Field order matters only for readability. Each put can throw JSONException, and on
            // the first failure the keys already added stay in the returned payload.
            uploadRequestPayload.put("checksum", uploadRequestMetadata.getChecksum());
            uploadRequestPayload.put("sessionID", uploadRequestMetadata.getSessionID());
            // The echo list is iterated, so getEchoString must not return null.
            uploadRequestPayload.put("echo", serializeEchoToJson(uploadRequestMetadata.getEchoString()));
            // Booleans are sent as the strings "true" and "false", not as JSON booleans; the
            // double negative on the next line yields the same mapping.
            uploadRequestPayload.put("hasMoreRecords", uploadRequestMetadata.isHasMoreRecords() ? "true" : "false");
            uploadRequestPayload.put("abortonError", !uploadRequestMetadata.isShouldAbortOnError() ? "false" : "true");

            uploadRequestPayload.put("_metadata", convertUploadRequestMetadataToJson(uploadRequestMetadata));
            uploadRequestPayload.put("records", getRecordsJsonFromSDKObjectRecords(records));

        } catch (JSONException e) {
            SyncLogger.getSharedInstance().logWarning(SyncUtils.class.getName(), e.toString());
        }

        return uploadRequestPayload;
    }

    public static JSONObject convertUploadRequestMetadataToJson(UploadRequestMetadata uploadRequestMetadata) {
        JSONObject requestMetadataJson = new JSONObject();

        try {
            // All four counts are sent as strings, for example a total of 12 records becomes "12".
            requestMetadataJson.put("totalNamespaces", String.valueOf(uploadRequestMetadata.getTotalNamespaces()));
            requestMetadataJson.put("totalRecords", String.valueOf(uploadRequestMetadata.getTotalRecords()));
            requestMetadataJson.put("totalObjects", String.valueOf(uploadRequestMetadata.getTotalObjects()));
            requestMetadataJson.put("recordCount", String.valueOf(uploadRequestMetadata.getRecordCount()));

        } catch (JSONException e) {
            SyncLogger.getSharedInstance().logWarning(SyncUtils.class.getName(), e.toString());
        }
        return requestMetadataJson;
    }

    private static JSONArray serializeEchoToJson(List<String> echos) {
        JSONArray echoArray = new JSONArray();
        for (String echo : echos) {
            echoArray.put(echo);
        }
        return echoArray;
    }

    public static JSONArray getRecordsJsonFromSDKObjectRecords(List<SDKObjectRecord> records) {
        JSONArray jsonArray = new JSONArray();
        for (SDKObjectRecord record : records) {
            jsonArray.put(convertSDKObjectRecordToJson(record));
        }

        return jsonArray;
    }

    public static JSONObject convertSDKObjectRecordToJson(SDKObjectRecord record) {
        ObjectMetadata objectMetadata = record.getParentObject().getMetadata();
        // Columns come from the parent object's attribute map, so only declared attributes are
        // serialized, in that map's key order.
        List<String> columnNames = new ArrayList<>(objectMetadata.getAttributes().keySet());
        return buildRecordJsonUsingColumnNames(record, columnNames);
    }

    public static JSONObject buildRecordJsonUsingColumnNames(SDKObjectRecord record, List<String> columnNames) {
        JSONObject dataJson = new JSONObject();

        for (String columnName : columnNames) {
            try {
                // In org.json, putting a null value removes the key, so columns with no value are
                // left out of the record JSON.
                dataJson.put(columnName, record.objectForKey(columnName));
            } catch (JSONException e) {
                SyncLogger.getSharedInstance().logWarning(SyncUtils.class.getName(), "Inserting value dataJson failed for the column: " + columnName + " " + e.toString());
            }
        }

        // Remove any binary attribute columns
        HashMap<String, ObjectAttribute> binaryAttributes = record.getParentObject().getMetadata().getBinaryAttributes();
        // Binary attributes are stripped after copying, so they never reach the payload even
        // though they are also declared attributes.
        for (String binaryColumnName : binaryAttributes.keySet()) {
            dataJson.remove(binaryColumnName);
        }

        JSONObject recordMetadataJson = new JSONObject();
        try {
            recordMetadataJson.put("object", record.getParentObject().getFullyQualifiedName());
            recordMetadataJson.put("checksum", record.getRecordMetadata().getCheckSum());
            recordMetadataJson.put("action", record.getRecordMetadata().getAction().toString());
            recordMetadataJson.put("ignore_duplicate", record.getRecordMetadata().isIgnoreOfflineDuplicates() ? "true" : "false"); //Boolean to boolean string conversion
            // rowId carries the record's replay sequence number, or -1 when the record has none.
            // lowestReplaySequenceNumberOfHierarchy treats -1 as a signal to look into child
            // records.
            recordMetadataJson.put("rowId", record.objectForKey("replaysequencenumber") != null ? record.objectForKey("replaysequencenumber") : Integer.valueOf(-1));
        } catch (JSONException e) {
            SyncLogger.getSharedInstance().logWarning(SyncUtils.class.getName(), e.toString());
        }

        try {
            // Record metadata is nested under "_metadata"; it is added after the binary-column
            // removal, so it is never stripped.
            dataJson.put("_metadata", recordMetadataJson);
        } catch (JSONException e) {
            SyncLogger.getSharedInstance().logWarning(SyncUtils.class.getName(), e.toString());
        }
        return dataJson;
    }

    /**
     * Builds the download dictionary for a whole object service. Unlike the single-object path, it
     * counts records across every SDKObject, and it wraps unexpected runtime failures as error
     * code 2460.
     */
    public static Map<String, Object> getDownloadResponseDictionaryFromOSDownloadResponse(ObjectServiceDownloadResponse osDownloadResponse, String objectServiceName, SyncBatch downloadStats) throws OfflineObjectsException {

        Map<String, Object> objectsDictionary = new HashMap<>(3);

        try {
            long downloadSDKObjectCreationStartTime = System.currentTimeMillis();
            SyncLogger.getSharedInstance().logPerformance("SDKObjectCreationDownload", "Started");

            DownloadResponseParser downloadResponseParser = new DownloadResponseParser();
            List<SDKObject> sdkObjectList = downloadResponseParser.getSDKObjectsListFromDownloadResponse(osDownloadResponse, objectServiceName);

            long downloadSDKObjectCreationElapsedTime = KNYPerformanceUtils.getElapsedTime(downloadSDKObjectCreationStartTime);
            SyncLogger.getSharedInstance().logPerformance("SDKObjectCreationDownload", downloadSDKObjectCreationElapsedTime + " ms");

            if (sdkObjectList.isEmpty()) {
                SyncLogger.getSharedInstance().logDebug(TAG, "Found empty list of SDK Objects");
            } else {
                // Sums records over all objects. For two objects with 3 and 4 records, 7 is
                // recorded.
                int records = 0;
                for (SDKObject sdkObject : sdkObjectList) {
                    records += sdkObject.getRecords().size();
                }

                if (downloadStats != null) {
                    downloadStats.setSDKObjectCreationTime(downloadSDKObjectCreationElapsedTime);
                    downloadStats.setNumberOfRecords(records);
                }
            }

            // Added even when empty, so callers can rely on "dataObjects" being present on
            // success.
            objectsDictionary.put("dataObjects", sdkObjectList);

            // Metadata is extracted after the objects are parsed and is stored only when non-null.
            DownloadResponseMetadata downloadResponseMetadata = extractMetadataFromOSDownloadResponse(osDownloadResponse);

            if (downloadResponseMetadata != null) {
                objectsDictionary.put("metadataObject", downloadResponseMetadata);
            } else {
                SyncLogger.getSharedInstance().logDebug(TAG, "Found null/empty download response metadata");
            }

            List<HashMap<String, Object>> syncErrors = downloadResponseParser.getDownloadSyncErrors();
            // Unlike the single-object path, batch errors are added only when the parser returns a
            // non-null list.
            if (syncErrors != null) {
                objectsDictionary.put("downloadBatchErrors", syncErrors);
            }

            return objectsDictionary;
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while parsing download response for objects and metadata");
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while parsing download response for objects and metadata with exception: " + e.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", e.getMessage()), e);
        }
    }

    /**
     * Never returns null. A null response yields an empty metadata object, while a real one gets
     * per-object metadata keyed by object name plus the service-level fields.
     */
    public static DownloadResponseMetadata extractMetadataFromOSDownloadResponse(ObjectServiceDownloadResponse osDownloadResponse) {
        DownloadResponseMetadata downloadResponseMetadata = new DownloadResponseMetadata();
        if (osDownloadResponse != null) {
            List<ObjectsInOSDownloadResponse> objects = osDownloadResponse.getObjects();
            if (objects != null) {
                for (int i = 0; i < objects.size(); ++i) {
                    ObjectsInOSDownloadResponse currentObj = objects.get(i);
                    String objectName = currentObj.getName();
                    HashMap<String, Object> metadataDict = metadataDictionaryFromDownloadResponse(currentObj);
                    KSObjectDownloadResponseMetadata objectDownloadResponseMetadata = responseMetadataFromDownloadMetadata(metadataDict);
                    // Each object's status fields are stored under its name, so callers can read
                    // per-object hasMoreRecords-style details separately from the service totals.
                    downloadResponseMetadata.setDownloadResponseMetadata(objectDownloadResponseMetadata, objectName);
                }
            }
            // Service-level fields are set after the per-object loop, and are set even when the
            // objects list is null.
            downloadResponseMetadata.setValueForKey("deltaContext", osDownloadResponse.getSyncContext());
            downloadResponseMetadata.setValueForKey("httpStatusCode", osDownloadResponse.getHttpStatusCode());
            downloadResponseMetadata.setValueForKey("opstatus", osDownloadResponse.getOpstatus());
            downloadResponseMetadata.setValueForKey("hasMoreRecords", osDownloadResponse.getHasMoreRecords());
        }
        return downloadResponseMetadata;
    }

    public static String getSyncContext(DownloadResponseMetadata responseMetadata) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String syncContext = gson.toJson(responseMetadata.getSyncContext());
        // Wraps the serialized context under "delta_context". A null sync context serializes as
        // null, giving {"delta_context":null}.
        return "{\"delta_context\":" + syncContext + "}";
    }

    public static JSONArray mergeArraysAndSortRecordsByReplaySequenceNumber(JSONArray arrayOne, JSONArray arrayTwo) throws JSONException {
        // After this call only arrayOne is read, so the merge is relied on to append arrayTwo's
        // records into arrayOne.
        CommonUtils.mergeArrayTwoIntoArrayOne(arrayOne, arrayTwo);
        List<JSONObject> records = new ArrayList<>(32);
        for (int i = 0; i < arrayOne.length(); i++) {
            records.add(arrayOne.getJSONObject(i));
        }

        // Sort key is the lowest replay sequence number in each record's hierarchy.
        // Collections.sort is stable, so equal keys keep their merged order. For rowIds 7, 5 and
        // -1 with a child at 3, the order is the -1 record, then 5, then 7.
        Collections.sort(records, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject recordOne, JSONObject recordTwo) {
                int rsnTwo = 0;
                try {
                    rsnTwo = lowestReplaySequenceNumberOfHierarchy(recordTwo);
                } catch (JSONException | OfflineObjectsException e) {
                    // A failed lookup is only logged, and the key stays 0 for that record.
                    SyncLogger.getSharedInstance().logDebug(TAG, Arrays.toString(e.getStackTrace()));
                }

                int rsnOne = 0;
                try {
                    rsnOne = lowestReplaySequenceNumberOfHierarchy(recordOne);
                } catch (JSONException | OfflineObjectsException e) {
                    SyncLogger.getSharedInstance().logDebug(TAG, Arrays.toString(e.getStackTrace()));
                }

                return rsnOne - rsnTwo;
            }

        });
        // The above sorting has sorted all records of all hierarchies by respective rsn, we now merge the records back in a JSONArray based on the new sort order
        JSONArray sortedArray = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
            sortedArray.put(records.get(i));
        }
        return sortedArray;
    }

    private static int lowestReplaySequenceNumberOfHierarchy(JSONObject hierarchicalRecordJson) throws JSONException, OfflineObjectsException {
        // A rowId of -1 marks a record with no sequence number of its own. Its order is then taken
        // from the smallest number among its nested child records, searched recursively.
        int rowId = hierarchicalRecordJson.getJSONObject("_metadata").getInt("rowId");
        if (rowId == -1) {
            SDKObject currentSDKObject = new SDKObject(hierarchicalRecordJson.getJSONObject("_metadata").getString("object"));
            // Child arrays are found through the object's relationship metadata, looked up by the
            // fully qualified name stored in "_metadata".
            String[] relatedObjectNames = MetadataUtils.getRelatedObjectNameList(currentSDKObject);
            int lowest = Integer.MAX_VALUE;
            for (String relatedObjectName : relatedObjectNames) {
                // getJSONArray throws when a related object's key is absent. The comparator
                // catches that and uses 0 as the key.
                JSONArray relatedRecords = hierarchicalRecordJson.getJSONArray(relatedObjectName);

                int currentRSN = Integer.MAX_VALUE; // If RSN stays max value, it was never changed in the below loop, that means the related object has no records, so we don't care about
                // this object and hence this RSN in sorting, and since all RSNs are expected to be +ve, anything lower than this value will be correct
                if (relatedRecords.length() > 0) {
                    for (int j = 0; j < relatedRecords.length(); j++) {
                        int m = lowestReplaySequenceNumberOfHierarchy(relatedRecords.getJSONObject(j));
                        if (m < currentRSN) {
                            currentRSN = m;
                        }
                    }
                }
                if (currentRSN < lowest) {
                    lowest = currentRSN;
                }
            }
            // With no related objects, or only empty child arrays, this returns Integer.MAX_VALUE,
            // so the record sorts after all numbered ones.
            return lowest;

        } else {
            return rowId;
        }
    }

    /**
     * Parsing is delegated to the syncable object itself. Only OfflineObjectsException is logged
     * with the object's name and rethrown; other exceptions propagate unlogged.
     */
    public static Map<String, Object> getResponseDictionaryFormResponse(ISyncableObject syncObject, String response) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logPerformance("ParsingUploadResponse", "Started");
        try {
            HashMap<String, Object> responseDictionary = syncObject.parseUploadResponse(response);
            return responseDictionary;
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:getResponseDictionaryFormResponse]", "Error while parsing upload response of object: " + syncObject.getFullyQualifiedName());
            throw e;
        }
    }
}
