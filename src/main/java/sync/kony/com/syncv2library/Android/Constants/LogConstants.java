package sync.kony.com.syncv2library.Android.Constants;

public class LogConstants {
    /**
     * Two log identifier strings and one indirection level; PERF_LOG_NAME keeps a trailing space.
     */
    public static final String LOG_NAME = "KNYObjects";
    public static final String PERF_LOG_NAME = "SyncPerf ";// Log identifier for performance logs
    public static final int LOGGING_INDIRECTION_LEVEL = 1;
}
