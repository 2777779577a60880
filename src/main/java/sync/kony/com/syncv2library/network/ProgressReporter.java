/*
 * Forwards single timing or count values into a BatchStats, one setter per method. Callers can
 * report progress without checking whether a stats object exists.
 */
package sync.kony.com.syncv2library.network;

import sync.kony.com.syncv2library.stats.BatchStats;

public class ProgressReporter {
    /**
     * Each method does nothing when batchStats is null. The value goes to the setter as given;
     * nothing here converts it or adds it to an earlier value.
     */
    public static void reportTotalObjects(BatchStats batchStats, int totalObjects) {
        if (batchStats != null) {
            batchStats.setBatchNumber(totalObjects);
        }
    }

    public static void reportElapsedTime(BatchStats batchStats, long duration) {
        if (batchStats != null) {
            batchStats.setDataPersistanceTime(duration);
        }
    }

    public static void reportRecordCount(BatchStats batchStats, int recordCount) {
        if (batchStats != null) {
            batchStats.setNumberOfRecords(recordCount);
        }
    }

    public static void reportBytes(BatchStats batchStats, long bytes) {
        if (batchStats != null) {
            batchStats.setNetworkDurationTime(bytes);
        }
    }

    public static void reportStart(BatchStats batchStats, long startTime) {
        if (batchStats != null) {
            batchStats.setRequestCreationTime(startTime);
        }
    }

    public static void reportEnd(BatchStats batchStats, long endTime) {
        if (batchStats != null) {
            batchStats.setResponseParsingTime(endTime);
        }
    }

    public static void reportDuration(BatchStats batchStats, long duration) {
        if (batchStats != null) {
            batchStats.setSdkObjectCreationTime(duration);
        }
    }
}
