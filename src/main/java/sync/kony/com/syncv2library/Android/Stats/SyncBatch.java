/*
 * Holds the record count and stage timings for one upload or download batch. Values are filled
 * through setters and read back either as multi-line text or as a key/value map. Both renderings
 * cover the same seven fields. The map can leave out the SDK object creation time when asked to.
 * Each setter stores its value as given, with no checks.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.HashMap;
import java.util.Map;

public class SyncBatch {
    /**
     * Summed by SyncStats into its upload or download total each time the batch is added there.
     */
    private int numberOfRecords; //totalRecordsUploaded in one call
    private long requestCreationTime;
    private long networkDurationTime;
    private long SDKObjectCreationTime;
    private long responseParsingTime;
    private long dataPersistenceTime;
    /**
     * Set by the caller. SyncStats.toString prints its own position-based index for each batch as
     * well, so the two numbers can differ.
     */
    private int batchNumber;

    public int getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(int batchNumber) {
        this.batchNumber = batchNumber;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public long getRequestCreationTime() {
        return requestCreationTime;
    }

    public void setRequestCreationTime(long requestCreationTime) {
        this.requestCreationTime = requestCreationTime;
    }

    public long getNetworkDurationTime() {
        return networkDurationTime;
    }

    public void setNetworkDurationTime(long networkDurationTime) {
        this.networkDurationTime = networkDurationTime;
    }

    public long getResponseParsingTime() {
        return responseParsingTime;
    }

    public void setResponseParsingTime(long responseParsingTime) {
        this.responseParsingTime = responseParsingTime;
    }

    public long getSDKObjectCreationTime() {
        return SDKObjectCreationTime;
    }

    public void setSDKObjectCreationTime(long SDKObjectCreationTime) {
        this.SDKObjectCreationTime = SDKObjectCreationTime;
    }

    public long getDataPersistenceTime() {
        return dataPersistenceTime;
    }

    public void setDataPersistenceTime(long dataPersistenceTime) {
        this.dataPersistenceTime = dataPersistenceTime;
    }

    @Override
    public String toString() {

        // 256 is only a starting capacity; seven labelled lines usually fit, and the builder grows
        // if they do not.
        final StringBuilder buffer = new StringBuilder(256);
        buffer.append("  Number of Records : ");
        buffer.append(numberOfRecords);
        buffer.append(" \n");

        buffer.append("  Request Creation Time : ");
        buffer.append(requestCreationTime);
        buffer.append(" \n");

        buffer.append("  Network Duration : ");
        buffer.append(networkDurationTime);
        buffer.append(" \n");

        buffer.append("  SDK Object Creation Time : ");
        buffer.append(SDKObjectCreationTime);
        buffer.append(" \n");

        buffer.append("  Response Parsing Time : ");
        buffer.append(responseParsingTime);
        buffer.append(" \n");

        buffer.append("  Data Persisting Time : ");
        buffer.append(dataPersistenceTime);
        buffer.append(" \n");

        buffer.append("  Batch Number : ");
        buffer.append(batchNumber);
        buffer.append(" \n");
        return buffer.toString();
    }

    /**
     * Key strings are what map consumers read, and one of them is not spelled like its field, so
     * change any key only together with its readers.
     */
    public Map<String, Object> toMap(boolean skipNonEndUserStatsDetails) {
        final HashMap<String, Object> map = new HashMap<>(16);
        map.put("numberOfRecords", numberOfRecords);
        map.put("requestCreationTime", requestCreationTime);
        map.put("networkDurationTime", networkDurationTime);
        map.put("responseParsingTime", responseParsingTime);
        map.put("dataPersistanceTime", dataPersistenceTime);
        map.put("batchNumber", batchNumber);
        // With the flag false the map holds 7 entries; with it true, "sdkObjectCreationTime" is
        // left out and 6 remain.
        if (!skipNonEndUserStatsDetails)
            map.put("sdkObjectCreationTime", SDKObjectCreationTime);
        return map;

    }
}
