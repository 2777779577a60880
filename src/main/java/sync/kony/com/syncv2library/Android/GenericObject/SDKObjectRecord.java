package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * A record of one object: its field values plus sync metadata and the object it belongs to.
 */
public class SDKObjectRecord {
    private final HashMap<String, Object> data;
    private SDKObjectRecordMetadata recordMetadata;
    private SDKObject parentObject;

    /**
     * constructor of SDKObjectRecord
     */
    public SDKObjectRecord() {
        this.data = new HashMap<>(32);
        this.recordMetadata = new SDKObjectRecordMetadata();
    }

    /**
     * init method of SDKObjectRecord with a prepopulated data structure
     * @param record - data to copy into this record
     * @param parentObject - object this record belongs to
     */
    public SDKObjectRecord(HashMap<String, Object> record, SDKObject parentObject) {
        // Copies the passed map, so later changes to it do not reach this record; a null map
        // throws here.
        this.data = new HashMap<>(record);
        this.recordMetadata = new SDKObjectRecordMetadata();
        this.parentObject = parentObject;
    }
    /**
     * This method will return value for the input key present in the record data
     *
     */
    public Object objectForKey(String key) {
        return this.data.get(key);
    }

    /**
     * This method will set value for the specified key in record data
     */

    public void setObjectForKey(String key, Object object) {
        this.data.put(key, object);
    }

    /**
     * This method will return parent object for this current record
     */
    public SDKObject getParentObject() {
        return parentObject;
    }
    /**
     * This method will set parent object for this current record
     */
    public void setParentObject(SDKObject parentObject) {
        this.parentObject = parentObject;
    }

    /**
     * This method will return the action of the object related to this current record
     */


    public SDKObjectRecordAction getAction() {
        return this.recordMetadata.getAction();
    }

    /**
     * This method will set the action for this current record
     */

    public void setAction(SDKObjectRecordAction action) {
        this.recordMetadata.setAction(action);
    }


    /**
     * This method will return the checksum value for the current record
     */
    public String getChecksum() {
        return this.recordMetadata.getCheckSum();
    }
    /**
     * This method will set the checksum for this current record
     */
    public void setChecksum(String checksum) {
        this.recordMetadata.setCheckSum(checksum);
    }
    /**
     * This method will set the operation status for this current record
     */
    public void setOpStatus(int opStatus) {
        this.recordMetadata.setOpStatus(opStatus);
    }
    /**
     * This method will return the operation status for this current record
     */
    public int getOpStatus() {
        return this.recordMetadata.getOpStatus();
    }

    /**
     * This method will set rowId for this current record
     */

    public void setRowId(int rowId) { this.recordMetadata.setRowId(rowId);}

    /**
     * This method will return error message for this current record
     */
    public String getErrorMessage() {
        return this.recordMetadata.getErrorMessage();
    }

    /**
     * This method  will set error message for this current record.
     */

    public void setErrorMessage(String errorMessage) {
        this.recordMetadata.setErrorMessage(errorMessage);
    }
    /**
     * This method  will return metadata related to sync operations for this current record.
     */

    public SDKObjectRecordMetadata getRecordMetadata() {
        return recordMetadata;
    }
    /**
     * This method  will set metadata related to sync operations for this current record.
     */

    public void setRecordMetadata(SDKObjectRecordMetadata recordMetadata) {
        this.recordMetadata = recordMetadata;
    }


    /**
     * method to get PK value map for present PK value for a record
     * @param primaryKeys - local PK array
     * @return - PK value from the object
     */

    public HashMap<String, Object> getPrimaryKeyValueMapOfRecord(List<String> primaryKeys) {

        // Primary keys absent from the record are left out of the map, so the result can have
        // fewer entries than primaryKeys, or none.
        HashMap<String, Object> primaryKeyValueMap = new HashMap<>(8);

        for (String primaryKey : primaryKeys) {
            // containsKey is used so a key present with a null value is still included.
            if (this.data.containsKey(primaryKey)) {
                Object primaryKeyValue = this.objectForKey(primaryKey);
                primaryKeyValueMap.put(primaryKey, primaryKeyValue);
            }
        }
        return primaryKeyValueMap;
    }
    /**
     * method to get PK values from the given record. In case of upload, response mapping related to PK is mandatory
     * if a record PK doesn't have corresponding response mapping, it'll throw an exception as a result, upload will
     * fail as we'll not be able to match with a record which is present on the server
     * @param primaryKeys - Backend PK array
     * @return Dictionary of PK value for a record for Backend PKs
     */

    public HashMap<String, Object> getPrimaryKeyValueMapOfUploadRecord(List<String> primaryKeys) throws OfflineObjectsException {
        HashMap<String, Object> primaryKeyValueMap = new HashMap<>(8);

        // Unlike getPrimaryKeyValueMapOfRecord, a single missing key aborts with code 2484 and no
        // partial map is returned.
        for (String primaryKey : primaryKeys) {
            if (!this.data.containsKey(primaryKey)) {
                throw new OfflineObjectsException(2484, "OfflineObjectsError",
                        String.format("%s: %s", String.format("Primary key %s not found for record ", primaryKey), "In upload response, primary keys are mandatory"));
            }
            Object primaryKeyValue = this.objectForKey(primaryKey);
            primaryKeyValueMap.put(primaryKey, primaryKeyValue);
        }

        return primaryKeyValueMap;
    }
    /**
     * method to check if a record contains the PK specified in the input dictionary
     * returns true/false based on if record is found or not
     */
    public boolean isGivenPKValuePairPresentInRecord(Map<String, Object> pkDataPairMap) {

        // An empty map matches any record and returns true.
        for (Map.Entry<String, Object> pkValuePair : pkDataPairMap.entrySet()) {
            // A key missing from the record counts the same as a key mapped to null, so it matches
            // only a null expected value.
            if (this.data.get(pkValuePair.getKey()) != null) {
                // Comparison uses equals, so values of different types, such as Integer and Long,
                // do not match even when numerically equal.
                if (!this.data.get(pkValuePair.getKey()).equals(pkValuePair.getValue())) {
                    return false;
                }
            } else {
                if (pkValuePair.getValue() != null) {
                    return false;
                }
            }
        }

        return true;
    }
    /**
     * Gets the current data hashmap (getter)
     *
     * @return current hashmap containing record data
     */

    public HashMap<String, Object> getData() {
        // Returns the live map, not a copy; changes made through it alter this record.
        return this.data;
    }
    /**
     * This method  will return Intermediate error of record .
     */

    public ArrayList<String> getIntermediateErrors() {
        // May be null until setIntermediateErrors is called.
        return this.recordMetadata.getIntermediateErrorMessage();
    }
    /**
     * This method  will set Intermediate error for this current record.
     */
    public void setIntermediateErrors(ArrayList<String> intermediateErrors) {
        this.recordMetadata.setIntermediateErrorMessage(intermediateErrors);
    }
}
