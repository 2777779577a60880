package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.objects.metadata.MetadataDbHelper;

/**
 * Sequence counter for keeping checkpoints for offline replicate and sync, and generating client
 * ids
 */
public class SequenceCounter {

    private final String storageKey;
    /**
     * These defaults apply when nothing is stored: session and replay numbers start at 1, and
     * generated ids start at -1 and count down.
     */
    private int uploadSessionNo = 1;
    private int replaySequenceNumber = 1;
    private int lastGeneratedId = -1;

    /**
     * Default constructor of SequenceCounter
     *
     * @param storageKey Key used to identify sequence counter
     * @throws OfflineObjectsException if reading the stored metadata fails
     */
    public SequenceCounter(final String storageKey) throws OfflineObjectsException {
        this.storageKey = storageKey;
        loadState();
    }

    /**
     * Loads state ( the metadata object for syncCounter) from previously used values from DB
     *
     * @throws OfflineObjectsException in case MetadataDbHelper.fetchMetadata method throws OfflineObjectsError
     */
    private void loadState() throws OfflineObjectsException {
        final Map<String, Object> metadata = MetadataDbHelper.fetchMetadata(this.storageKey);
        if (metadata != null) {
            for (Map.Entry<String, Object> entry : metadata.entrySet()) {
                final String k = entry.getKey();
                if (k.equalsIgnoreCase("uploadsessionno")) {
                    // The cast unboxes a stored Integer; a stored value of another type throws
                    // ClassCastException.
                    this.uploadSessionNo = (int) entry.getValue();
                } else if (k.equalsIgnoreCase("replaysequencenumber")) {
                    this.replaySequenceNumber = (int) entry.getValue();
                } else if (k.equalsIgnoreCase("lastgeneratedid")) {
                    this.lastGeneratedId = (int) entry.getValue();

                    // generated ids are negative, so a stored non-negative value is reset to -1
                    this.lastGeneratedId = this.lastGeneratedId > -1 ? -1 : this.lastGeneratedId;
                }
            }
        }
    }

    /**
     * Gets an integer as next choice for id to use
     * <p>
     * Thread-safe
     *
     * @return integer value
     */
    public int nextGeneratedId() throws OfflineObjectsException {
        synchronized (this) {

            // get next id
            final int id = lastGeneratedId--;

            // store update
            final Map<String, Object> metadata = new HashMap<>(4);
            // The stored value is the next id to hand out, not the one returned, so a reload
            // resumes without reusing an id.
            metadata.put("lastgeneratedid", lastGeneratedId);
            // The counter was lowered before this write, so if the store throws, that id is
            // skipped rather than handed out again.
            MetadataDbHelper.storeMetadata(storageKey, metadata);

            return id;
        }
    }

    /**
     * Gets an integer tracking the latest generated replaySequenceNumber
     * <p>
     * Thread-safe
     *
     * @return SequenceNumber for replay operation
     */
    public int lastReplaySequenceNumber() {
        synchronized (this) {
            // replaySequenceNumber holds the next number to issue, so the last issued one is one
            // less; before any call this returns 0.
            return this.replaySequenceNumber - 1;
        }
    }

    /**
     * Gets an integer as next choice for replaySequenceNumber to use
     * <p>
     * Thread-safe
     *
     * @return SequenceNumber for replay operation
     */
    public int nextReplaySequenceNumber() throws OfflineObjectsException {
        synchronized (this) {

            // get next id
            final int id = this.replaySequenceNumber++;

            // store update
            final Map<String, Object> metadata = new HashMap<>(4);
            metadata.put("replaysequencenumber", this.replaySequenceNumber);
            MetadataDbHelper.storeMetadata(storageKey, metadata);

            return id;
        }
    }

    /**
     * Gets an integer tracking the upload session number
     * <p>
     * Thread-safe
     *
     * @return int value
     */
    public int getUploadSessionNo() {
        synchronized (this) {
            // This class reads the session number from storage and never advances it.
            return uploadSessionNo;
        }
    }
}
