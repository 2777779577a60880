package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Class that is used to represent a single record.  It abstracts the record metadata from the data.
 */
public class DataRecord {
    /**
     * Keeps the values of this record
     */
    private final HashMap<String, Object> values;
    private RecordMetadata metadata;
    private SDKObject sdkObject;

    /**
     * Default empty constructor. Values and metadata is to set via setters.
     */
    public DataRecord() {
        // The capacity of 32 is only a sizing hint; the map grows as needed.
        this.values = new HashMap<>(32);
        this.metadata = new RecordMetadata();
    }

    /**
     * Constructor with source values and sdkobject.
     *
     * @param values    inital values of the data record
     * @param sdkObject SDK object
     */
    public DataRecord(HashMap<String, Object> values, SDKObject sdkObject) {
        // The HashMap copy is shallow: later changes to the caller's map do not reach this record,
        // but the value objects are shared.
        this.values = new HashMap<>(values);
        this.metadata = new RecordMetadata();
        this.sdkObject = sdkObject;
    }

    /**
     * Gets the value for the key
     *
     * @param paramName key
     * @return associated value
     */
    public Object getValue(String paramName) {
        return values.get(paramName);
    }

    /**
     * Gets only the listed parameters from this dataRecord
     *
     * @param parameters keys to be used for returned map
     * @return map containing values for keys which exist
     */
    public HashMap<String, Object> getValuesFor(List<String> parameters) {
        // Keys absent from the record are left out of the result, while a key present with a null
        // value is included as null.
        final HashMap<String, Object> ret = new HashMap<>(8);
        for (final String k : parameters) {
            if (this.values.containsKey(k)) {
                ret.put(k, getValue(k));
            }
        }
        return ret;
    }

    /**
     * Provides the operation value associated with this record
     *
     * @return operation name
     */
    public ActionType getOperation() {
        // A new RecordMetadata starts with ActionType.update, so this returns update until
        // setOperation is called.
        return metadata.getOperation();
    }

    public void setRetryCount(int rc) {
        metadata.setRetryCount(rc);
    }

    public void putValue(String paramName, Object value) {
        values.put(paramName, value);
    }

    public void setKeys(ArrayList<String> keys) {
        metadata.setKeys(keys);
    }

    public void setOperation(ActionType operation) {
        metadata.setOperation(operation);
    }

    public void setSdkObject(SDKObject sdkObject) {
        this.sdkObject = sdkObject;
    }

    /**
     * Replacing the metadata discards the name, keys, operation and counters held by the previous
     * instance.
     */
    public void setMetadata(RecordMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Checks if provided target conditions matches the values of this data record
     *
     * @param filterParams map with keys and values that are to be used in searching
     * @return true if this data record matches all the search parameters
     */
    public boolean matchesAll(Map<String, Object> filterParams) {
        // A missing or null field value only matches a null search value
        for (Map.Entry<String, Object> entry : filterParams.entrySet()) {
            // An empty filter matches every record. Values are compared with equals, so types must
            // agree: Integer 5 does not equal Long 5.
            if (values.get(entry.getKey()) != null) {
                if (!values.get(entry.getKey()).equals(entry.getValue())) {
                    return false;
                }
            } else {
                if (entry.getValue() != null) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Obtains the object name for this dataRecord from the metadata object
     *
     * @return name of object associated to this data record
     */
    public String getObjectName() {
        return metadata.getObjectName();
    }

    /**
     * Extracts the primary keys and values out of this data record
     *
     * @param primaryKeys primary keys from dataRecord
     * @return map of the primary keys to their values in this data record
     * @throws OfflineObjectsException in case this dataRecord does not contain all primary keys
     */
    public HashMap<String, Object> extractPrimaryKeys(List<String> primaryKeys) throws
            OfflineObjectsException {
        final HashMap<String, Object> primaryKeyToValues = new HashMap<>(8);
        for (final String keyField : primaryKeys) {
            // Presence is tested with containsKey, so a key mapped to null is accepted and copied
            // as null; only an absent key throws.
            if (this.values.containsKey(keyField)) {
                primaryKeyToValues.put(keyField, getValue(keyField));
            } else {
                throw new OfflineObjectsException(2484, "OfflineObjectsError",
                        String.format("%s: %s", String.format("Primary key %s not found for record ", keyField),
                                "In upload response, primary keys are mandatory"));
            }
        }
        return primaryKeyToValues;
    }

    /**
     * Sets the object name for this dataRecord
     *
     * @param objectName objectName
     */
    public void setObjectName(final String objectName) {
        metadata.setObjectName(objectName);
    }

    /**
     * Sets the sequence number for this data record
     *
     * @param seqNo sequecne number
     */
    public void setSequenceNumber(final int seqNo) {
        metadata.setSequenceNumber(seqNo);
    }

    /**
     * Provides the map for this instance
     *
     * @return map
     */
    public HashMap<String, Object> asMap() {
        // Returns the backing map itself, so changes made through it alter this record.
        return this.values;
    }

    /**
     * Obtains the list of keys for this record
     *
     * @return list of keys
     */
    public ArrayList<String> getKeys() {
        // Null until setKeys has been called.
        return this.metadata.getKeys();
    }

    /**
     * Provides the retry count for this data record
     *
     * @return retry count
     */
    public int getRetryCount() {
        return metadata.getRetryCount();
    }

    /**
     * Provides the definition of sdkobject associated with the name of this data record
     *
     * @return sdkobject associated to object name
     */
    public SDKObject getSdkObject() {
        return sdkObject;
    }

    public RecordMetadata getMetadata() {
        return metadata;
    }
}
