/*
 * Aggregates statistics for one named sync run: start and elapsed times, plus separate ordered
 * lists of upload and download BatchStats. Adding a batch appends it and adds its record count to
 * the matching running total, while the combined synced count is computed only when
 * calculateRecordsSynced is called. toMap and toString render the whole run, nesting each batch's
 * own map or text in insertion order.
 */
package sync.kony.com.syncv2library.stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;

public class SyncStats {
    private String name;
    private long startTime;
    private long syncElapsedTime;
    private int numberOfRecordsSynced;
    private int totalDownloadedRecords;
    private int totalUploadedRecords;
    /**
     * The getters below return these lists themselves, so appending to a returned list bypasses
     * addUploadStats and leaves totalUploadedRecords unchanged.
     */
    private final ArrayList<BatchStats> uploadStats = new ArrayList<>(32);
    private final ArrayList<BatchStats> downloadStats = new ArrayList<>(32);

    public ArrayList<BatchStats> getDownloadStats() {
        return downloadStats;
    }
	
	/**
	 * Produces a flat map of the run fields plus two lists, uploadStats and downloadStats, each
	 * holding one BatchStats map per batch in the order added; the verbose flag is passed
	 * unchanged to every batch.
	 */
	public Map<String,Object> toMap(boolean verbose){
    	final ArrayList<Object> downloadList = new ArrayList<>(32);
    	final ArrayList<Object> uploadList = new ArrayList<>(32);
    	final HashMap<String,Object> map = new HashMap<>(32);
    	map.put("name",name);
    	map.put("startTime",startTime);
    	map.put("syncElapsedTime",syncElapsedTime);
    	map.put("numberOfRecordsSynced",numberOfRecordsSynced);
    	map.put("totalUploadedRecords",totalUploadedRecords);
    	map.put("totalDownloadedRecords",totalDownloadedRecords);
    	for(BatchStats batchStats:uploadStats){
    		uploadList.add(batchStats.toMap(verbose));
    	}
		map.put("uploadStats",uploadList);
		for(BatchStats batchStats:downloadStats){
			downloadList.add(batchStats.toMap(verbose));
		}
		map.put("downloadStats",downloadList);
    	return map;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
	    // A null name is stored as null without calling ObjectSetupHelper.
	    this.name = name==null?null: ObjectSetupHelper.getName(name);
    }

    /**
     * Example: adding batches of 40 and 25 records leaves totalDownloadedRecords at 65.
     */
    public void addDownloadStats(BatchStats downloadStats) {
        this.downloadStats.add(downloadStats);
        this.totalDownloadedRecords+= downloadStats.getNumberOfRecords();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setSyncElapsedTime(long syncElapsedTime) {
        this.syncElapsedTime = syncElapsedTime;
    }

    public void addUploadStats(BatchStats uploadStats) {
        this.uploadStats.add(uploadStats);
        this.totalUploadedRecords+= uploadStats.getNumberOfRecords();
    }

    public long getSyncElapsedTime() {
        return syncElapsedTime;
    }

    public int getTotalDownloadedRecords() {
        return totalDownloadedRecords;
    }

    public int getTotalUploadedRecords() {
        return totalUploadedRecords;
    }

    public ArrayList<BatchStats> getUploadStats() {
        return uploadStats;
    }

    /**
     * Adds onto the current numberOfRecordsSynced rather than resetting it, so call it once after
     * all batches are in; with uploads of 10 and downloads of 5, one call gives 15 and a second
     * call gives 30.
     */
    public void calculateRecordsSynced(){
        for(BatchStats batchStats:uploadStats){
            this.numberOfRecordsSynced +=batchStats.getNumberOfRecords();
        }
        for(BatchStats batchStats:downloadStats){
            this.numberOfRecordsSynced +=batchStats.getNumberOfRecords();
        }
    }

    @Override
    public String toString(){
        final StringBuilder statsBuilder = new StringBuilder("");
        statsBuilder.append("Name : ").append(name).append(" \n");
        statsBuilder.append("Start Time :").append(startTime).append(" ms\n");
        statsBuilder.append("Total Sync Time : ").append(syncElapsedTime).append(" ms\n");
        statsBuilder.append("Total Records Synced : ").append(numberOfRecordsSynced).append(" \n");
        statsBuilder.append("Total Records Downloaded :").append(totalDownloadedRecords).append('\n');
        statsBuilder.append("Total Records Uploaded :").append(totalUploadedRecords).append('\n');
        statsBuilder.append("Upload SyncStats\n");
        // This counter is the position in the list, starting at 1 and restarting at 1 for
        // downloads, not the batchNumber stored in each BatchStats.
        int batchNumber = 1;
        for(BatchStats batchStats: uploadStats){
            statsBuilder.append(" Upload Batch : ").append(batchNumber).append(" \n");
            batchNumber++;
            statsBuilder.append(batchStats.toString());
        }
        statsBuilder.append("Download SyncStats\n");
        batchNumber = 1;
        for(BatchStats batchStats: downloadStats){
            statsBuilder.append(" Download Batch : ").append(batchNumber).append(" \n");
            batchNumber++;
            statsBuilder.append(batchStats.toString());
        }
        return statsBuilder.toString();
    }
}
