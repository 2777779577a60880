/*
 * Orders DataRecords ascending by their "replaysequencenumber" value. sortBySequence sorts the
 * caller's list in place and returns that same list.
 */
package sync.kony.com.syncv2library.network;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;

public class ReplaySequenceComparator implements Comparator<DataRecord> {

    public static List<DataRecord> sortBySequence(List<DataRecord> dataRecords) {
        Collections.sort(dataRecords, new ReplaySequenceComparator());
        return dataRecords;
    }

    private static int sequenceNumberOf(DataRecord dataRecord) {
        // The value is cast to int, so it must be a non-null Integer. Any negative value counts as
        // -1, so -5 and -1 compare equal.
        return ((int) dataRecord.getValue("replaysequencenumber")) >= 0 ? (int) dataRecord.getValue("replaysequencenumber") : -1;
    }

    @Override
    public int compare(DataRecord lhs, DataRecord rhs) {
        return sequenceNumberOf(lhs) - sequenceNumberOf(rhs);
    }
}
