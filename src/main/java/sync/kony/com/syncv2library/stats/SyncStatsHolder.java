/*
 * Holds one replaceable SyncStats reference and forwards map conversion to it.
 */
package sync.kony.com.syncv2library.stats;

import java.util.Map;

public class SyncStatsHolder {
    private SyncStats stats;
    public SyncStats getStats() {
        return stats;
    }

    public void setStats(SyncStats stats) {
        this.stats = stats;
    }

    public Map<String,Object> toMap(boolean verbose) {
        // Throws NullPointerException if setStats has not supplied a value.
        return stats.toMap(verbose);
    }
}
