/*
 * Mutable per-object batch state for a sync run. batchNumber and rsnOfPreviousBatch start from
 * defaults in Constants, batchSize and totalRecords start at 0, and each instance has a fresh
 * SyncState. Values change only through the setters.
 */
package sync.kony.com.syncv2library.model;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.network.SyncUtils;

public class SyncBatchContext {

    private int rsnOfPreviousBatch = Constants.DEFAULT_RSN_OF_PREVIOUS_BATCH;
    private int batchNumber = Constants.DEFAULT_BATCH_NUMBER;

    private SyncState state;
    private int batchSize;
    private int totalRecords;
    private int objectServiceId;

    public SyncBatchContext(SyncObject object) throws OfflineObjectsException {
        state = new SyncState();
        // Stores whatever SyncUtils.getObjectAttributeCount returns for the object's service name.
        // An OfflineObjectsException from that call aborts construction.
        objectServiceId = SyncUtils.getObjectAttributeCount(object.getObjectServiceName());
    }

    public SyncState getState() {
        return state;
    }

    public void setRsnOfPreviousBatch(int rsnOfPreviousBatch) {
        this.rsnOfPreviousBatch = rsnOfPreviousBatch;
    }

    public int getRsnOfPreviousBatch() {
        return rsnOfPreviousBatch;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getObjectServiceId() {
        return objectServiceId;
    }

    public void setBatchNumber(int batchNumber) {
        this.batchNumber = batchNumber;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public int getBatchNumber() {
        return batchNumber;
    }

    public int getTotalRecords() {
        return totalRecords;
    }
}
