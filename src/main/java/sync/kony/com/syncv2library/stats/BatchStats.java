/*
 * Holds the record count and per-stage timings of one sync batch, filled in through setters and
 * read back either as a string-keyed map or as an indented text block; SyncStats keeps lists of
 * these objects and sums their record counts.
 */
package sync.kony.com.syncv2library.stats;

import java.util.HashMap;
import java.util.Map;

public class BatchStats {
    /**
     * SyncStats reads this when the batch is added, so set it before handing the object over; a
     * later change does not alter the upload and download totals already summed there.
     */
    private int numberOfRecords;
    private long requestCreationTime;
    private long networkDurationTime;
    private long responseParsingTime;
    private long sdkObjectCreationTime;
    private long dataPersistanceTime;
    private int batchNumber;

    public int getBatchNumber() {
        return batchNumber;
    }

    /**
     * Builds a new map on every call, with keys equal to the field names and the int and long
     * values boxed; the verbose flag only decides whether sdkObjectCreationTime is included.
     */
    public Map<String,Object> toMap(boolean verbose){
    	final HashMap<String,Object> map = new HashMap<>(16);
    	map.put("numberOfRecords", numberOfRecords);
    	map.put("requestCreationTime", requestCreationTime);
    	map.put("networkDurationTime", networkDurationTime);
    	map.put("responseParsingTime", responseParsingTime);
		map.put("dataPersistanceTime", dataPersistanceTime);
		map.put("batchNumber", batchNumber);
		if(!verbose){
			map.put("sdkObjectCreationTime", sdkObjectCreationTime);
		}
    	return map;
	}

    public void setBatchNumber(int batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setDataPersistanceTime(long dataPersistanceTime) {
        this.dataPersistanceTime = dataPersistanceTime;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setNetworkDurationTime(long networkDurationTime) {
        this.networkDurationTime = networkDurationTime;
    }

    public void setRequestCreationTime(long requestCreationTime) {
        this.requestCreationTime = requestCreationTime;
    }

    public void setResponseParsingTime(long responseParsingTime) {
        this.responseParsingTime = responseParsingTime;
    }

    public void setSdkObjectCreationTime(long sdkObjectCreationTime) {
        this.sdkObjectCreationTime = sdkObjectCreationTime;
    }

    @Override
    public String toString(){
        // Each value sits on its own line, indented two spaces and with no unit; SyncStats prints
        // a numbered batch header before this block.
        return "  Number of Records : "+numberOfRecords+" \n"+
                "  Request Creation Time : "+requestCreationTime+" \n"+
                "  Network Duration : "+networkDurationTime+" \n"+
                "  SDK Object Creation Time : "+sdkObjectCreationTime+" \n" +
                "  Response Parsing Time : "+responseParsingTime+" \n" +
                "  Data Persisting Time : "+dataPersistanceTime+" \n" +
                "  Batch Number : "+batchNumber+" \n";
    }
}
