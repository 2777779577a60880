/*
 * Holds int-keyed DataRecords and boolean flags in Android sparse arrays, plus a count that starts
 * at 0.
 */
package sync.kony.com.syncv2library.model;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;

public class SyncState {

    private SparseArray<DataRecord> objects;
    private SparseBooleanArray flags;

    private int count;

    public SyncState() {
        flags = new SparseBooleanArray();
        objects = new SparseArray<>();
        count = 0;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Both getters hand out the live arrays, so callers change this state directly.
     */
    public SparseArray<DataRecord> getObjects() {
        return objects;
    }

    public SparseBooleanArray getFlags() {
        return flags;
    }
}
