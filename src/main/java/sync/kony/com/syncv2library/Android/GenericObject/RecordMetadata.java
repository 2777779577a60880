package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;

import sync.kony.com.syncv2library.Android.Constants.ActionType;

/**
 * Class that stores the metadata for a data record
 */
public class RecordMetadata {

    private String objectName;

    /**
     * Null until set; setKeys keeps the caller's list, so later changes to that list show through
     * here.
     */
    private ArrayList<String> keys;

    /**
     * Records default to the update operation unless another one is set.
     */
    private ActionType operation = ActionType.update;

    /**
     * Zero until a sequence number is set.
     */
    private int sequenceNumber;

    private boolean dirty = false;

    private int retryCount = 0;

    /**
     * Null until setHashSum is called.
     */
    private String hashSum;

    /**
     * Obtain the opration for this record
     *
     * @return operation
     */
    public ActionType getOperation() {
        return operation;
    }

    /**
     * Set the retrycount for this metadata
     *
     * @param retryCount retrycount
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Set the name of the object associated with this metadata
     *
     * @param name object name
     */
    public void setObjectName(String name) {
        objectName = name;
    }

    /**
     * Set the list of keys to this metadata record
     *
     * @param keys keys
     */
    public void setKeys(ArrayList<String> keys) {
        this.keys = keys;
    }

    /**
     * Sets the operation for this metadata instance
     *
     * @param operation operation
     */
    public void setOperation(ActionType operation) {
        this.operation = operation;
    }

    /**
     * Obtain the object name this metadata instance
     *
     * @return object name
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * Sets the sequence number for this metadata instance
     *
     * @param seqno seqno
     */
    public void setSequenceNumber(final int seqno) {
        sequenceNumber = seqno;
    }

    /**
     * Obtain the list of keys for this metadata record
     *
     * @return keys
     */
    public ArrayList<String> getKeys() {
        return keys;
    }

    /**
     * Obtain the retrycount for this metadata record
     *
     * @return retry count
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Obtains the sequence number for this metadata record
     *
     * @return sequencenumber
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * States if this record is flagged as dirty
     *
     * @return dirty
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Obtains the hash sum (checksum) of this record, as kept in konysynchashsum
     *
     * @return hash sum
     */
    public String getHashSum() {
        return hashSum;
    }

    /**
     * Sets the hash sum (checksum) of this record
     *
     * @param hashSum hash sum
     */
    public void setHashSum(String hashSum) {
        this.hashSum = hashSum;
    }
}
