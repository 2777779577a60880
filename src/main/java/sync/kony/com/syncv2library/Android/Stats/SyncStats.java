/*
 * Collects the statistics for one sync run of a named object. Each batch is appended to an upload
 * or download list, and the matching running total is bumped at the same moment.
 * setNumberOfRecordsSynced sums both lists into a separate total, and toString and toMap render
 * the run followed by every batch's own rendering. setNumberOfRecordsSynced adds onto the existing
 * count rather than resetting it, so it should run once, after the last batch is added.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

public class SyncStats {

    private long startTime;
    private long syncElapsedTime;
    private String Name;
    private int numberOfRecordsSynced;
    private int totalRecordsUploaded;
    private int totalRecordsDownloaded;
    /**
     * The getters return these lists directly, so a batch added through a getter is not counted in
     * totalRecordsUploaded or totalRecordsDownloaded.
     */
    private final ArrayList<SyncBatch> uploadStats = new ArrayList<>(32);
    private final ArrayList<SyncBatch> downloadStats = new ArrayList<>(32);

    /**
     * A null name is kept as null. Any other value is shortened by
     * MetadataUtils.objectNameFromFullyQualifiedName before it is stored.
     */
    public void setName(String name) {
        if (name != null)
            Name = MetadataUtils.objectNameFromFullyQualifiedName(name);
        else
            Name = name;
    }

    public ArrayList<SyncBatch> getUploadStats() {
        return uploadStats;
    }

    /**
     * The list append comes before the total is updated, so a null batch is stored and then
     * getNumberOfRecords throws NullPointerException.
     */
    public void addUploadBatchStats(SyncBatch uploadData)
    {
        uploadStats.add(uploadData);
        totalRecordsUploaded += uploadData.getNumberOfRecords();
    }

    public ArrayList<SyncBatch> getDownloadStats() {
        return downloadStats;
    }

    public void addDownloadBatchStats(SyncBatch downloadData) {
        downloadStats.add(downloadData);
        totalRecordsDownloaded += downloadData.getNumberOfRecords();
    }

    public long getSyncElapsedTime() {
        return syncElapsedTime;
    }

    public void setSyncElapsedTime(long syncElapsedTime) {
        this.syncElapsedTime = syncElapsedTime;
    }

    /**
     * Accumulates without clearing. For example, upload batches of 10 and 5 plus a download of 20
     * add 35; a second call on the same lists brings the count to 70.
     */
    public void setNumberOfRecordsSynced() {

        for (SyncBatch upload: uploadStats) {
            numberOfRecordsSynced += upload.getNumberOfRecords();
        }
        for (SyncBatch download: downloadStats) {
            numberOfRecordsSynced += download.getNumberOfRecords();
        }
    }

    public int getTotalRecordDownloaded() {
        return totalRecordsDownloaded;
    }

    public int getTotalRecordUploaded() {
        return totalRecordsUploaded;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder(512);
        buffer.append("Name : ");
        // StringBuilder prints a null name as the text "null".
        buffer.append(Name);
        buffer.append(" \n");

        buffer.append("Start Time :");
        buffer.append(startTime);
        buffer.append(" ms\n");

        buffer.append("Total Sync Time : ");
        buffer.append(syncElapsedTime);
        buffer.append(" ms\n");

        buffer.append("Total Records Synced : ");
        buffer.append(numberOfRecordsSynced);
        buffer.append(" \n");

        buffer.append("Total Records Downloaded :");
        buffer.append(totalRecordsDownloaded);
        buffer.append('\n');

        buffer.append("Total Records Uploaded :");
        buffer.append(totalRecordsUploaded);
        buffer.append('\n');

        buffer.append("Upload SyncStats\n");
        // The printed index counts from 1 by list position and ignores each batch's stored
        // batchNumber.
        int uploadBatchNumber = 1;
        for (SyncBatch upload : uploadStats) {
            buffer.append(" Upload Batch : ");
            buffer.append(uploadBatchNumber);
            buffer.append(" \n");
            uploadBatchNumber++;
            buffer.append(upload.toString());
        }
        buffer.append("Download SyncStats\n");
        int downloadBatchNumber = 1;
        for (SyncBatch download : downloadStats) {
            buffer.append(" Download Batch : ");
            buffer.append(downloadBatchNumber);
            buffer.append(" \n");
            downloadBatchNumber++;
            buffer.append(download.toString());
        }
        return buffer.toString();
    }

    public Map<String, Object> toMap(boolean skipNonEndUserStatsDetails) {
        final HashMap<String, Object> map = new HashMap<>(32);

        map.put("name", Name);
        map.put("startTime", startTime);
        map.put("syncElapsedTime", syncElapsedTime);
        map.put("numberOfRecordsSynced", numberOfRecordsSynced);
        map.put("totalUploadedRecords", totalRecordsUploaded);
        map.put("totalDownloadedRecords", totalRecordsDownloaded);
        // The skip flag is passed to every batch, so each batch map drops sdkObjectCreationTime
        // together with the others.
        ArrayList<Map<String, Object>> uploadstats = new ArrayList<>(32);
        for (SyncBatch upload: uploadStats) {
            uploadstats.add(upload.toMap(skipNonEndUserStatsDetails));
        }
        map.put("uploadStats", uploadstats);

        ArrayList<Map<String, Object>> downloadstats = new ArrayList<>(32);
        for (SyncBatch download: downloadStats) {
            downloadstats.add(download.toMap(skipNonEndUserStatsDetails));
        }
        map.put("downloadStats", downloadstats);
        return map;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
