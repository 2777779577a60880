/*
 * Turns parsed sync download replies into SDKObject record sets, grouped by object name. Both
 * public entry points check each result's opstatus. On zero, the record list goes to
 * processRecords, which builds one DataRecord per map and recurses into nested child lists named
 * by the object's relationships. On any other status, the error is logged and error results are
 * appended to the shared results list. The name-to-SDKObject map and the results list live as long
 * as the instance and are never cleared, so repeated calls accumulate and each call returns every
 * object gathered so far.
 */
package sync.kony.com.syncv2library.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.model.DownloadResponse;
import sync.kony.com.syncv2library.model.ObjectResult;
import sync.kony.com.syncv2library.model.ObjectsResponse;
import sync.kony.com.syncv2library.network.ErrorResultBuilder;
import sync.kony.com.syncv2library.network.SyncResponseUtils;

public class ObjectDownloader {

    private final String logTag = ObjectDownloader.class.getName();

    /**
     * Keyed by object name; one SDKObject per name gathers the records from every call, including
     * child records found while recursing.
     */
    private final Map<String, SDKObject> sdkObjects;
    /**
     * Error results are appended here for each failed object and handed out unchanged by
     * getResults.
     */
    private final List<HashMap<String, Object>> results;

    public ObjectDownloader() {
        this.sdkObjects = new HashMap<>(32);
        this.results = new ArrayList<>(32);
    }

    /**
     * Lazily creates the per-name SDKObject, so records of the same object arriving as top-level
     * entries or as children land in one instance.
     */
    private SDKObject getOrCreateObject(String objectName) throws OfflineObjectsException {

        SDKObject sdkObject = this.sdkObjects.get(objectName);

        if(sdkObject == null) {
            sdkObject = new SDKObject(objectName, true);
            this.sdkObjects.put(objectName, sdkObject);
        }

        return sdkObject;
    }

    private static DataRecord buildRecord(Map<String, Object> record, List<String> attributeNames)
            throws OfflineObjectsException {

        ActionType action = SyncResponseUtils.getActionFromMetadata(record);
        DataRecord dataRecord = new DataRecord();
        // Any action other than delete is stored as update.
        dataRecord.setOperation(action == ActionType.delete ? ActionType.delete : ActionType.update);
        dataRecord.getMetadata().setHashSum(SyncResponseUtils.getMetadataString(record, "checksum"));

        // Only attributes declared in the metadata are copied, and only when the record has the
        // key. For example, with attributes [id, name, orders] and record {id: 1, orders: [...],
        // extra: x}, only id is put: orders is a list and extra is undeclared.
        for(String attribute : attributeNames) {

            if(record.containsKey(attribute)) {
                Object value = record.get(attribute);

                // nested child record lists are processed separately
                if(!(value instanceof  List)) {
                    dataRecord.putValue(attribute, value);
                }
            }
        }

        return dataRecord;
    }

    /**
     * Works depth-first: each record is added to its object before its child lists are handled, so
     * child records always follow their parent.
     */
    private void processRecords(List<Object> records, String objectName) throws OfflineObjectsException {

        // region Input validation

        if(records.size() <= 0) {
            // Callers pass only non-null lists. An empty one just logs and returns before any
            // SDKObject is created for the name.
            SyncLogger.getInstance().debug(logTag, " Records are not available for object: " + objectName);
            return;
        }

        // endregion

        SDKObject sdkObject = this.getOrCreateObject(objectName);
        // Relationship and attribute names are read once per call and reused for every record in
        // the list.
        String[] objectRelationships = getRelatedObjectNames(sdkObject);
        List<String> attributeNames = new ArrayList<>(sdkObject.getMetadata().getAttributes().keySet());

        for(int i = 0; i < records.size(); i++) {
            // Each element must be a map; anything else throws ClassCastException.
            Map<String, Object> record = (Map<String, Object>) records.get(i);
            sdkObject.addRecord(buildRecord(record, attributeNames));

            for(String relatedObject : objectRelationships) {
                // Child lists are looked up under each relationship's target object name. A record
                // without that key is skipped, and each list found is processed under the target
                // name.
                List<Object> childRecords = (List<Object>) record.get(relatedObject);

                if(childRecords != null) {
                    processRecords(childRecords, relatedObject);
                }
            }
        }
    }

    /**
     * Returns one target_object name per relationship, in metadata order. With no relationships
     * the array is empty and processRecords never recurses.
     */
    private static String[] getRelatedObjectNames(SDKObject sdkObject) throws OfflineObjectsException {

        JSONArray relationships = sdkObject.getMetadata().getRawRelationships();
        String[] objectRelationships = new String[relationships.length()];

        for(int i = 0; i < relationships.length(); i++) {

            try {
                objectRelationships[i] = relationships.getJSONObject(i).getString("target_object");
            } catch (JSONException e) {
                // An entry that is not an object or has no target_object aborts the whole call
                // with code 2338, wrapping the JSONException.
                throw new OfflineObjectsException(2338,
                        "OfflineObjectsError",
                        String.format("%s: %s",
                                "Error parsing relationships",
                                "Failed to get related child objects list for object: " + sdkObject.getName()),
                        e);
            }
        }

        return objectRelationships;
    }

    /**
     * Returns the results of objects sync operation.
     *
     * @return List of object sync results.
     */
    public List<HashMap<String, Object>> getResults() {
        // Returns the live list, so later failures still show up in it.
        return this.results;
    }

    public List<SDKObject> processDownloadResponse(DownloadResponse downloadResponse, String synchronizedObject,
                                                   String objectServiceName) throws OfflineObjectsException {

        List<Object> records = downloadResponse.getRecords();
        // Unboxing means a reply without opstatus throws NullPointerException here.
        int opStatus = downloadResponse.getOpstatus();

        // Zero is success. Any other status records an error for the object and ignores whatever
        // records came with it.
        if(opStatus == 0) {

            if(records != null) {
                processRecords(records, synchronizedObject);
            } else {
                SyncLogger.getInstance().debug(logTag,
                        "Download of object is successful, with no records in the response for the object: "
                                + synchronizedObject);
            }
        } else {
            SyncLogger.getInstance().error(logTag,
                    "Error downloading object: "
                    + synchronizedObject
                        + " during object service download, error: "
                    + downloadResponse.getErrmsg()
            );

            results.addAll(ErrorResultBuilder.buildErrorResults(objectServiceName, Collections.singletonList(downloadResponse.getErrmsg()), null, opStatus, synchronizedObject));
        }

        // Covers every object gathered by this instance, not only this reply. A new list is
        // returned, or an immutable empty list when nothing was gathered.
        if(this.sdkObjects.isEmpty()) {
            return Collections.emptyList();
        }

        return new ArrayList<>(this.sdkObjects.values());
    }

    public List<SDKObject> processObjectsResponse(ObjectsResponse objectsResponse, String objectServiceName)
            throws OfflineObjectsException {

        List<ObjectResult> objectResults = objectsResponse.getObjects();

        if(objectResults != null) {
            // Objects are handled independently: a failed status on one adds its error results and
            // the loop continues.
            for(ObjectResult objectResult : objectResults) {
                String synchronizedObject = objectResult.getName();

                int opStatus = objectResult.getOpstatus();

                if(opStatus == 0) {

                    if(objectResult.getRecords() != null) {
                        processRecords(objectResult.getRecords(), synchronizedObject);
                    } else {
                        SyncLogger.getInstance().debug(logTag, "Download of object service is successful, but records key was not found in the response for the object: "
                                + synchronizedObject);
                    }

                } else {
                    SyncLogger.getInstance().error(logTag,
                            "Error downloading object: "
                            + synchronizedObject
                                    + " during object service download, error: "
                            + objectResult.getErrmsg()
                    );

                    results.addAll(ErrorResultBuilder.buildErrorResults(objectServiceName,
                            Collections.singletonList(objectResult.getErrmsg()), null, opStatus, synchronizedObject));
                }
            }
        } else {
            SyncLogger.getInstance().debug(logTag, "Download of object service is successful, but objects key was not found in the response for the object service");
        }

        if(this.sdkObjects.isEmpty()) {
            return Collections.emptyList();
        }

        return new ArrayList<>(this.sdkObjects.values());
    }
}
