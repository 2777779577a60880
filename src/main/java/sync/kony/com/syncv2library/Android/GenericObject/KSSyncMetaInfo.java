package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetaInfoUtils;

/**
 * Holds per object service sync counters loaded from stored meta info; the getters that advance a
 * counter also persist the new value.
 */
public class KSSyncMetaInfo {


    private int uploadSyncSessionNumber = 1;
    private int replaySequenceNumber = 1;
    /**
     * Generated ids count down from -1, so -1, -2, -3 are handed out in that order.
     */
    private int lastGeneratedId = -1;
    private final String objectServiceName;

    /**
     * Constructor. Sets objectServiceName
     * to the passed one. Also calls init
     * @param objectServiceName - objectServicename.
     */
    public KSSyncMetaInfo(String objectServiceName) throws OfflineObjectsException {
        this.objectServiceName = objectServiceName;
        init();
    }

    /**
     * init method. Called when object is created
     */
    private void init() throws OfflineObjectsException {

        // A null result keeps the defaults: session 1, replay sequence 1, last id -1.
        Map<String, Object> result = MetaInfoUtils.getMetaInfoForObjectServiceName(this.objectServiceName);


        if (result != null) {
            Set<String> keys = result.keySet();

            for (String keyIterator : keys) {
                if (keyIterator.equalsIgnoreCase("uploadsessionno")) {
                    // The cast unboxes an Integer; a stored value of another type or a null value
                    // fails here.
                    this.uploadSyncSessionNumber = (int)result.get(keyIterator);
                } else if (keyIterator.equalsIgnoreCase("replaysequencenumber")) {
                    this.replaySequenceNumber = (int) result.get(keyIterator);
                } else if (keyIterator.equalsIgnoreCase("lastgeneratedid")) {
                    lastGeneratedId = (int)result.get(keyIterator);

                    // generated ids are always negative
                    if (lastGeneratedId > -1) {
                        lastGeneratedId = -1;
                    }
                }
            }
        }
    }

    /**
     * method to get lastGeneratedId.
     * it decrements and persists the lastGeneratedId after
     * taking the current value of the property
     *
     * @return lastGeneratedId
     */
    public int getLastGeneratedId() throws OfflineObjectsException {

        synchronized (this) {
            // Returns the value before decrementing: with lastGeneratedId at -3 this returns -3
            // and stores -4.
            int currentGeneratedId = this.lastGeneratedId;
            this.lastGeneratedId--;

            Map<String, Object> metaInfoMap = new HashMap<>(4);
            metaInfoMap.put("lastgeneratedid", this.lastGeneratedId);
            // Persisting inside the lock keeps the stored value in step with memory; if the update
            // throws, the in-memory counter has already moved on.
            MetaInfoUtils.updateMetaInfoForObjectServiceName(this.objectServiceName, metaInfoMap);
            return currentGeneratedId;
        }
    }

    /**
     * method to get replaySequenceNumber.
     * it increments and persists the replaySequenceNumber after
     * taking the current value of the property
     *
     * @return replaySequenceNumber
     */
    public int getReplaySequenceNumber() throws OfflineObjectsException {

        synchronized (this) {
            // Returns the value before incrementing: with the counter at 5 this returns 5 and
            // stores 6.
            int oldReplaySequenceNumber = this.replaySequenceNumber;
            this.replaySequenceNumber++;

            Map<String, Object> metaInfoMap = new HashMap<>(4);
            metaInfoMap.put("replaysequencenumber", this.replaySequenceNumber);
            MetaInfoUtils.updateMetaInfoForObjectServiceName(this.objectServiceName, metaInfoMap);
            return oldReplaySequenceNumber;
        }
    }

    /**
     * method to get last replaySequenceNumber (getter).
     * returns last replay sequence number
     *
     * @return replaySequenceNumber
     */
    public int getLastReplaySequenceNumber() {

        synchronized (this) {
            // Reports the number most recently handed out by getReplaySequenceNumber, or 0 when
            // none has been handed out since the counter was 1.
            return this.replaySequenceNumber - 1;
        }
    }



    /**
     * method to get uploadSyncVersionNumber sessionNumber (getter)
     * @return uploadSyncSessionNumber
     */
    public int getUploadSyncVersionNumber() {

        synchronized (this) {
            return this.uploadSyncSessionNumber;
        }
    }
}
