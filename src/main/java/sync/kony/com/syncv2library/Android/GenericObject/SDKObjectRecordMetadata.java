/*
 * Holds one record's sync bookkeeping: its action, checksum, duplicate flag, error message,
 * intermediate errors, operation status and row id. Each value is a plain field with a getter and
 * setter, and the setters do no checks.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

public class SDKObjectRecordMetadata {
    /**
     * A new metadata object reports the update action until setAction replaces it.
     */
    private SDKObjectRecordAction action = SDKObjectRecordAction.update;
    private String checkSum;
    private boolean ignoreOfflineDuplicates = false;
    private String errorMessage;
    /**
     * Operation status starts at 0, and rowId also starts at 0 by Java default until setRowId is
     * called.
     */
    private int opStatus = 0;
    private int rowId;
    /**
     * Starts null. The setter stores the given list reference and the getter returns it unchanged,
     * so callers share one list.
     */
    private ArrayList<String> intermediateErrors;

    public SDKObjectRecordAction getAction() {
        return this.action;
    }

    public void setAction(SDKObjectRecordAction action) {
        this.action = action;
    }

    public String getCheckSum() {
        return this.checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public boolean isIgnoreOfflineDuplicates() {
        return this.ignoreOfflineDuplicates;
    }

    public void setIgnoreOfflineDuplicates(boolean ignoreOfflineDuplicates) {
        this.ignoreOfflineDuplicates = ignoreOfflineDuplicates;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ArrayList<String> getIntermediateErrorMessage() {
        return this.intermediateErrors;
    }

    public void setIntermediateErrorMessage(ArrayList<String> intermediateErrorMessage) {
        this.intermediateErrors = intermediateErrorMessage;
    }

    public int getRowId() {
        return this.rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setOpStatus(int opStatus) {
        this.opStatus = opStatus;
    }

    public int getOpStatus() {
        return this.opStatus;
    }

}
