package sync.kony.com.syncv2library.upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.network.ErrorResultBuilder;
import sync.kony.com.syncv2library.network.SyncResponseUtils;

/**
 * Turns an upload response into per-object record sets plus a flat list of per-record errors. All
 * parsing happens in the constructor, so getResult only reads the state that parsing built.
 */
public class UploadResultProcessor {
    private final JSONArray uploadResponses;
    private final Map<String, SDKObject> objectsByName;
    private final String logTag = UploadResultProcessor.class.getName();
    private final List<HashMap<String, Object>> uploadBatchErrors;

    /**
     * Parsing runs eagerly here. A malformed response fails construction with
     * OfflineObjectsException and no instance is created.
     */
    public UploadResultProcessor(final JSONArray uploadResponses) throws OfflineObjectsException {
        this.uploadResponses = uploadResponses;
        objectsByName = new HashMap<String, SDKObject>(32);
        uploadBatchErrors = new ArrayList<>(32);
        processAllObjects();
    }

    /**
     * Keeps one SDKObject per object name, so records of the same object from different response
     * entries, or from nested child arrays, collect on one instance.
     */
    private SDKObject getOrCreateObject(final String objectName) throws OfflineObjectsException {
        SDKObject sdkObject = objectsByName.get(objectName);
        if (sdkObject == null) {
            sdkObject = new SDKObject(objectName, true);
            objectsByName.put(objectName, sdkObject);
        }

        return sdkObject;
    }

    /**
     * Recursively process through the records to update the records mapping with successful
     * records after the upload operation.
     * Each failed record will be added to the errors list
     * @param recordsJsonArray The records json array to process
     * @param objectName is the single object name of the data records
     * @throws OfflineObjectsException On any exception the error bubbles up
     */
    private void processRecords(final JSONArray recordsJsonArray, final String objectName) throws OfflineObjectsException {
        // Nested arrays re-enter through here with the child object name, so parent and child
        // records end up on separate SDKObjects.
        SDKObject sdkObject = getOrCreateObject(objectName);

        List<String> objectPrimaryKeyDef = sdkObject.getMetadata().getKeyDefinition().getColumnNames();

        for (int record = 0; record < recordsJsonArray.length(); record++) {
            try {
                JSONObject recordJson = recordsJsonArray.getJSONObject(record); // oData record

                // A data record
                DataRecord oDataRecord = SyncResponseUtils.jsonToRecord(recordJson);

                // Metadata is applied before the failure check, so a failed record's retry count
                // is already set when its error result is built.
                applyRecordMetadata(oDataRecord, recordJson);

                String failureReason = (String) SyncResponseUtils.optMetadataValue(recordJson, "errmsg");
                JSONObject intermediateErrors = (JSONObject) SyncResponseUtils.optMetadataValue(recordJson, "intermediateErrors");

                // Get object's primary key and its value
                HashMap<String, Object> primaryKeyName = oDataRecord.extractPrimaryKeys(objectPrimaryKeyDef);
                // A record with errmsg is reported and skipped. It is not added to its object, and
                // its nested children are not processed.
                if (failureReason != null) {
                    // Upload failed for this record
                    SyncLogger.getInstance().logError(logTag, "Upload record failed for OBJECT " + objectName + " with ERROR MESSAGE " + failureReason);
                    uploadBatchErrors.addAll(ErrorResultBuilder.buildErrorResults(sdkObject.getObjectServiceName(), Collections.singletonList(failureReason), primaryKeyName, oDataRecord.getRetryCount(), objectName));
                    continue;
                }

                // The sequence number is read only for records that did not fail. A missing rowId
                // aborts the whole response instead of skipping one record.
                try {
                    // Every successfully uploaded record must carry a rowId
                    oDataRecord.setSequenceNumber((Integer) SyncResponseUtils.getMetadataValue(recordJson, "rowId"));
                }
                catch (JSONException exception) {
                    throw new OfflineObjectsException(2473, "OfflineObjectsError", String.format("%s: %s", "Sync upload failed with an error", "rowId key missing for a record of object - " + sdkObject.getName() + " in upload response " + exception.getMessage()), exception);
                }

                // The record can carry errors and still succeed. Whatever getKeys returns after
                // this call is reported below, and the record is still kept.
                SyncResponseUtils.logUploadFailures(intermediateErrors, sdkObject, oDataRecord);

                ArrayList<String> recordErrors = oDataRecord.getKeys();
                if (recordErrors != null && recordErrors.size() > 0) {
                    uploadBatchErrors.addAll(ErrorResultBuilder.buildErrorResults(sdkObject.getObjectServiceName(), recordErrors, primaryKeyName, oDataRecord.getRetryCount(), objectName));
                }

                // We have a successfully uploaded record
                // Set the record's parent object
                oDataRecord.setSdkObject(sdkObject);

                // Store object's primary key and value
                sdkObject.addPrimaryKeyValuePairToSet(primaryKeyName);

                // Check if we have a target json array containing dependent objects
                String[] targetObjects = ObjectSetupHelper.getTargetObjects(sdkObject);

                // Every configured target name is removed from the parent, even when the record
                // has no array under that name. This keeps child data out of the parent's own
                // fields.
                for (String targetObjectName : targetObjects) {
                    JSONArray objectArray = (JSONArray) oDataRecord.getValue(targetObjectName);
                    if (objectArray != null) {
                        // Recursively call processRecords to process dependent object record
                        processRecords(objectArray, targetObjectName);
                    }

                    // Remove dependent objects from parent as we have stored them in separate SDKObject
                    oDataRecord.asMap().remove(targetObjectName);
                }

                // Finally add the record to its object
                sdkObject.addRecord(oDataRecord);
            }
            catch (JSONException exception) {
                // Any JSON problem in any record aborts the whole response. Records already added
                // to their objects stay in objectsByName, but the exception means no result is
                // returned.
                throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", exception.toString()), exception);
            }
        }
    }

    /**
     * Apply metadata to a data record
     *
     * @param oDataRecord The record to apply metadata on
     * @param recordJson The json containing additional metadata
     */
    private static void applyRecordMetadata(DataRecord oDataRecord, JSONObject recordJson) throws OfflineObjectsException {
        // Only delete survives as a distinct action. Every other action, including the default, is
        // stored as update.
        ActionType recordAction = SyncResponseUtils.getActionOrDefault(recordJson);

        // Anything other than delete is treated as update.
        recordAction = recordAction != ActionType.delete ? ActionType.update : recordAction;
        oDataRecord.setOperation(recordAction);

        String checkSumValue = (String) SyncResponseUtils.optMetadataValue(recordJson, "checksum");
        oDataRecord.getMetadata().setHashSum(checkSumValue);

        // opstatus is read as the retry count. String.valueOf lets it arrive as a number or a
        // string, but a non-numeric value throws NumberFormatException here.
        Object retryCount = SyncResponseUtils.optMetadataValue(recordJson, "opstatus");
        if (retryCount != null) {
            oDataRecord.setRetryCount(Integer.parseInt(String.valueOf(retryCount)));
        }
    }

    /**
     * Recursively process all the objects in the upload responses.
     *
     * @throws OfflineObjectsException On any exception the error bubbles up
     */
    private void processAllObjects() throws OfflineObjectsException {
        // Process each object in the uploadResponses
        for (int jsonObjects = 0; jsonObjects < uploadResponses.length(); jsonObjects++) {
            try {
                // Get records array for this object
                JSONArray responseJsonArray = (JSONArray) uploadResponses.optJSONObject(jsonObjects).get("records");
                // optJSONObject returns null for an entry that is not an object. That case
                // surfaces as a NullPointerException, not as the JSON error below.
                String objectName = uploadResponses.optJSONObject(jsonObjects).get("name").toString();

                processRecords(responseJsonArray, objectName);
            }
            catch (JSONException exception) {
                throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", exception.getMessage()), exception);
            }
        }
    }

    /**
     * Returns the result of the upload records operation as a Map.
     * The map contains the list of successful dataObjects
     * along with uploadBatchErrors consisting of all the failures received for this call
     * @return Map of the successful dataObjects and the upload batch errors
     */
    public Map<String, Object> getResult() {
        //Construct the Map that will hold the output of the multi batch operation
        final List objects = new ArrayList<>(objectsByName.values());
        // dataObjects is a snapshot copy of the current objects. uploadBatchErrors is the live
        // internal list, so callers share it.
        return new HashMap<String, Object>() {{
            put("dataObjects", objects);
            put("uploadBatchErrors", uploadBatchErrors);
        }};
    }

}
