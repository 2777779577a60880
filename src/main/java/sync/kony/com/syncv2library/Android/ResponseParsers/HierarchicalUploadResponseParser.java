/*
 * Parses an upload response, given as a JSON array of objects that each carry a "name" and a
 * "records" array. The result is one SDKObject per object name plus a list of formatted sync
 * errors. All parsing runs inside the constructor, so getRecordsToPersist only packages what was
 * already gathered. A record carrying "errmsg" becomes an error and is skipped. Any other record
 * gets its action, checksum, opstatus and rowId and its intermediate errors; its nested child
 * records are parsed recursively into their own SDKObjects and then removed from its data. JSON
 * failures surface as OfflineObjectsException 2470, and a missing rowId surfaces as 2473.
 */
package sync.kony.com.syncv2library.Android.ResponseParsers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncErrorsUtils;

/**
 * <p> The HierarchicalUploadResponseParser can be used to parse the hierarchical upload response received from the server.</p>
 *
 */
public class HierarchicalUploadResponseParser {
    /**
     * Runtime class name, used as the log tag.
     */
    private final String TAG = getClass().getName();
    private final JSONArray objects;
    /**
     * Keyed by object name and shared across recursion, so child records with the same object name
     * under different parents collect into one SDKObject.
     */
    private final Map<String, SDKObject> successObjectsMap;
    /**
     * Collects errors from every object and every nesting level, in the order the records are
     * parsed.
     */
    private final List<HashMap<String, Object>> syncErrors;

    /**
     * Parsing happens eagerly here; if it throws, no instance is returned and no partial result is
     * reachable.
     */
    public HierarchicalUploadResponseParser(JSONArray objects) throws OfflineObjectsException {
        this.objects = objects;

        successObjectsMap = new HashMap<>(32);
        syncErrors = new ArrayList<>(32);

        parseResponse();
    }

    /**
     * Each call builds a new map holding a fresh list of the SDKObjects, but "uploadBatchErrors"
     * refers to the parser's own syncErrors list rather than a copy.
     */
    public Map<String, Object> getRecordsToPersist() {

        final List<SDKObject> successObjects = new ArrayList<>(successObjectsMap.values());
        return new HashMap<String, Object>() {
            {
                put("dataObjects", successObjects);
                put("uploadBatchErrors", syncErrors);
            }
        };
    }

    private void parseResponse() throws OfflineObjectsException {

        // Objects are handled in array order. A missing "records" or "name" makes get throw
        // JSONException, which is reported as error 2470.
        for (int count = 0; count < objects.length(); count++) {
            JSONArray records;
            String objectName;
            try {
                records  = (JSONArray) objects.optJSONObject(count).get("records");
                objectName = objects.optJSONObject(count).get("name").toString();
            } catch (JSONException e) {
                throw new OfflineObjectsException(2470, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while parsing json", e.getMessage()),e);
            }
            parseRecords(records,objectName);
        }
    }

    private void parseRecords(JSONArray records,String objectName) throws OfflineObjectsException{
        // Looked up before any record is read, so the object is registered in successObjectsMap
        // even when it has no records or all of its records failed.
        SDKObject sdkObject = getSDKObjectByObjectName(objectName);

        // The primary key names are read once per call and used to build each record's key map,
        // both for error reports and for the object's key set.
        List<String> primaryKeysOfARecord = sdkObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList();
        for(int j=0;j<records.length();j++){
            JSONObject jsonObject;
            SDKObjectRecord record;
            try {
                jsonObject = records.getJSONObject(j);

                // The data fields are copied first; the metadata part is applied separately in the
                // next step.
                record = RequestResponseUtils.createSDKObjectRecordFromJSONExcludingMetadata(jsonObject);

                populateSDKRecordMetadataInRecord(record, jsonObject);

                //Sync error messages as returned from the server.
                String errorMessage = (String) RequestResponseUtils.getValueForKeyFromRecordMetadata(jsonObject, "errmsg");
                
                //Intermediate errors as returned by the middleware.
                JSONObject intermediateErrorsAsReturnedByMiddleware = (JSONObject) RequestResponseUtils.getValueForKeyFromRecordMetadata(jsonObject, "intermediateErrors");

                //Logic to extract the value for primary keys for a given object from the SDKObjectRecord.
                HashMap<String, Object> primaryKeyValueMap = record.getPrimaryKeyValueMapOfUploadRecord(primaryKeysOfARecord);

                
                // A record with a server error message is logged and turned into sync errors, then
                // skipped: it gets no rowId, is not added to its SDKObject, and its child records
                // are not parsed.
                if (errorMessage != null) {

                    SyncLogger.getSharedInstance().logError(TAG, "Upload record failed for OBJECT " + objectName + " with ERROR MESSAGE " + errorMessage);
                    
                    List<String> errors = Collections.singletonList(errorMessage);
                    List<HashMap<String, Object>> syncErrorsPerRecord = SyncErrorsUtils.formatSyncErrors(
                            sdkObject.getObjectServiceName(),
                            errors,
                            primaryKeyValueMap,
                            record.getOpStatus(),
                            objectName);

                    syncErrors.addAll(syncErrorsPerRecord);
                    continue;
                }
                try {
                    // rowId must be present in the record metadata; when it is missing,
                    // JSONException is rethrown as error 2473 with the object name.
                    record.setRowId((Integer) RequestResponseUtils.getJSONRecordMetadataForKey(jsonObject, "rowId"));
                } catch (JSONException e) {
                    throw new OfflineObjectsException(2473, "OfflineObjectsError",
                            String.format("%s: %s", "Sync upload failed with an error", "rowId key missing for a record of object - " + sdkObject.getName() + " in upload response " + e.getMessage()),e);
                }

                // Intermediate errors are stored on the record and then read back from it. A
                // record that has them is reported as an error but is still kept and added to its
                // SDKObject.
                RequestResponseUtils.setIntermediateErrors(intermediateErrorsAsReturnedByMiddleware,sdkObject,record);

                ArrayList<String> intermediateErrors = record.getIntermediateErrors();

                if (intermediateErrors != null && intermediateErrors.size() > 0) {
                    syncErrors.addAll(SyncErrorsUtils.formatSyncErrors(
                            sdkObject.getObjectServiceName(),
                            intermediateErrors,
                            primaryKeyValueMap,
                            record.getOpStatus(),
                            objectName));
                }

                record.setParentObject(sdkObject);
                sdkObject.addPrimaryKeyValuePairToSet(primaryKeyValueMap);
                // The related object names come from the object's metadata, and each one is looked
                // up as a key in the record's data.
                String [] childObjectList = MetadataUtils.getRelatedObjectNameList(sdkObject);
                //check if record has child records present in it,if so parse them
                for(String childObject : childObjectList) {
                    JSONArray childRecords = (JSONArray) record.objectForKey(childObject);
                    if (childRecords != null) {
                        // Recursion follows the nesting of the response, with each child array
                        // parsed under the child's own object name.
                        parseRecords(childRecords, childObject);
                    }
                    // The child key is removed whether or not it was present, so the parent record
                    // keeps only its own fields.
                    record.getData().remove(childObject);
                }
                // The record is added after its children, so child records reach their SDKObjects
                // before the parent record reaches its own.
                sdkObject.addRecord(record);
            } catch (JSONException e) {
                // Any other JSON failure while handling a record aborts the whole parse with error
                // 2470.
                throw new OfflineObjectsException(2470, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while parsing json", e.toString()),e);
            }
        }
    }

    /**
     * Any action other than delete becomes update, so a created record is stored as an update.
     * When opstatus is absent the record's existing value is kept; a value such as "0" parses to
     * 0, and text that is not an integer throws NumberFormatException.
     */
    private static void populateSDKRecordMetadataInRecord(SDKObjectRecord sdkObjectRecord, JSONObject record) throws OfflineObjectsException{

        SDKObjectRecordAction recordAction = RequestResponseUtils.actionForRecord(record);
        if(recordAction != SDKObjectRecordAction.delete) {
            recordAction = SDKObjectRecordAction.update;
        }
        sdkObjectRecord.setAction(recordAction);
        sdkObjectRecord.setChecksum((String) RequestResponseUtils.getValueForKeyFromRecordMetadata(record,"checksum"));
        Object opStatus = RequestResponseUtils.getValueForKeyFromRecordMetadata(record,"opstatus");
        if (opStatus != null) {
            sdkObjectRecord.setOpStatus(Integer.parseInt(String.valueOf(opStatus)));
        }
    }

    /**
     * Creates the SDKObject on first use, with constructor flag true, and caches it so later
     * lookups for the same name return the same instance.
     */
    private SDKObject getSDKObjectByObjectName(String objectName) throws OfflineObjectsException{
        SDKObject sdkObject = successObjectsMap.get(objectName);
        if (sdkObject == null) {
            sdkObject = new SDKObject(objectName,true);
            successObjectsMap.put(objectName, sdkObject);
        }
        return sdkObject;
    }
}
